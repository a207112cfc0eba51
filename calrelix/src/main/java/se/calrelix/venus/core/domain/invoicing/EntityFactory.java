/*
 * Static creation point for the invoicing entities, so callers work with the interface types while
 * the Default classes stay behind these methods. Data objects are built from an existing Article
 * or Customer, so that parent must be created first.
 */
package se.calrelix.venus.core.domain.invoicing;

import se.calrelix.venus.core.domain.invoicing.impl.DefaultArticle;
import se.calrelix.venus.core.domain.invoicing.impl.DefaultArticleData;
import se.calrelix.venus.core.domain.invoicing.impl.DefaultCustomer;
import se.calrelix.venus.core.domain.invoicing.impl.DefaultCustomerData;
import se.calrelix.venus.core.domain.invoicing.impl.DefaultInvoice;

/**
 * The class is abstract and has only static methods, so it is used without an instance.
 */
public abstract class EntityFactory {

    public static Article createArticle() {
        return new DefaultArticle();
    }

    public static ArticleData createArticleData(Article article) {
        return new DefaultArticleData(article);
    }

    public static Customer createCustomer() {
        return new DefaultCustomer();
    }

    public static CustomerData createCustomerData(Customer customer) {
        return new DefaultCustomerData(customer);
    }

    public static Invoice createInvoice() {
        return new DefaultInvoice();
    }
}
