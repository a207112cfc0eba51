/*
 * Reads, saves and deletes articles; every method takes a fingerprint string first, followed by
 * the id or article.
 */
package se.calrelix.venus.core.service.invoicing;

import java.util.List;

import se.calrelix.venus.core.domain.invoicing.Article;

public interface ArticleService
{
   Article findById(String fingerprint, Long id);

   List<Article> findAll(String fingerprint);

   Long save(String fingerprint, Article article);

   Long delete(String fingerprint, Article article);
}
