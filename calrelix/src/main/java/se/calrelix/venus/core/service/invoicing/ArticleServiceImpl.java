/*
 * Stores articles through JPA. Each method gets its handler from
 * EmHandlerFactory.get(fingerprint). Reads use the handler's manager directly and close it in a
 * finally block. Writes go through an anonymous TransactionManager whose executeImpl does the work
 * and whose execute() returns what setResult stored.
 */
package se.calrelix.venus.core.service.invoicing;

import java.util.List;

import org.springframework.stereotype.Service;

import se.calrelix.venus.core.domain.invoicing.Article;
import se.calrelix.venus.core.domain.invoicing.impl.DefaultArticle;
import se.calrelix.venus.core.service.ServiceLogger;
import se.calrelix.venus.core.service.support.EmHandlerFactory;
import se.calrelix.venus.core.service.support.TransactionManager;

@Service("articleService")
public class ArticleServiceImpl implements ArticleService
{
   @Override
   public Article findById(String fingerprint, Long id)
   {
      ServiceLogger.log();
      Article result = null;

      try
      {
         // JPA find returns null when no article has this id, and that null is returned.
         result = EmHandlerFactory.get(fingerprint).getManager().find(DefaultArticle.class, id);
      }
      finally
      {
         // Runs even when the query throws, so the manager is closed on every path.
         EmHandlerFactory.get(fingerprint).closeManager();
      }

      return result;
   }

   @Override
   public List<Article> findAll(String fingerprint)
   {
      ServiceLogger.log();
      List<Article> result = null;

      try
      {
         result = (List<Article>) EmHandlerFactory.get(fingerprint).getManager().createNamedQuery("Article.findAll").getResultList();
      }
      finally
      {
         EmHandlerFactory.get(fingerprint).closeManager();
      }

      return result;
   }

   @Override
   public Long save(String fingerprint, Article article)
   {
      ServiceLogger.log();

      Article savedArticle = new TransactionManager<Article>(EmHandlerFactory.get(fingerprint), article)
      {
         @Override
         public void executeImpl()
         {
            // merge returns the managed copy, and its id is what save returns, so a new article's
            // generated id comes from the copy.
            setResult(getEntityManager().merge(getInputData()));
         }
      }.execute();

      return savedArticle.getId();
   }

   @Override
   public Long delete(String fingerprint, Article article)
   {
      ServiceLogger.log();

      new TransactionManager<Article>(EmHandlerFactory.get(fingerprint), article)
      {
         @Override
         protected void executeImpl()
         {
            // The article is looked up again by id inside the transaction because remove needs an
            // instance managed by this manager.
            DefaultArticle attachedArticle = getEntityManager().find(DefaultArticle.class, getInputData().getId());
            getEntityManager().remove(attachedArticle);
         }
      }.execute();

      // Always returns null.
      return null; //Consider returning ID.
   }
}
