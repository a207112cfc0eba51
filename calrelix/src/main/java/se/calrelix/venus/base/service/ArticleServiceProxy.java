/*
 * Forwards article reads and writes to the article service with this proxy's fingerprint, and
 * after save or delete calls the inherited notifyFromDispatchThread.
 */
package se.calrelix.venus.base.service;

import java.util.List;

import se.calrelix.venus.core.domain.invoicing.Article;
import se.calrelix.venus.core.service.ServiceProvider;

public class ArticleServiceProxy extends ObservableServiceProxy {

	private final ServiceProvider serviceProvider;
	private final String fingerprint;

	public ArticleServiceProxy(ServiceProvider serviceProvider, String fingerprint) {
		this.serviceProvider = serviceProvider;
		this.fingerprint = fingerprint;
	}

	public List<Article> findAll() {
		return serviceProvider.getArticleService().findAll(fingerprint);
	}

	public Article findById(Long id) {
		return serviceProvider.getArticleService().findById(fingerprint, id);
	}
	
	public Long save(Article article) {
		Long result = serviceProvider.getArticleService().save(fingerprint, article);
        notifyFromDispatchThread(result);
        return result;
	}

	public Long delete(Article article) {
		Long result = serviceProvider.getArticleService().delete(fingerprint, article);
        // Notifies with the Article passed in rather than the returned Long, so listeners get an
        // id after save but an Article after delete.
        notifyFromDispatchThread(article);
        return result;
	}
}
