/*
 * Contract for an invoice entity with a number, an invoice date, a due date, a free-text
 * reference, its CustomerData and its ArticleData lines. It is also compared by reference through
 * ReferenceComparable.
 */
package se.calrelix.venus.core.domain.invoicing;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import se.calrelix.venus.core.domain.DomainEntity;
import se.calrelix.venus.core.domain.ReferenceComparable;

public interface Invoice extends Serializable, DomainEntity, ReferenceComparable<Invoice> {

    void setId(Long id);

    Date getDueDate();

    Date getInvoiceDate();

    Integer getNumber();

    List<ArticleData> getArticleDataList();

    void setDueDate(Date dueDate);

    void setInvoiceDate(Date invoiceDate);

    void setNumber(Integer number);

    CustomerData getCustomerData();

    void setCustomerData(CustomerData customerData);

    void setArticleDataList(List<ArticleData> articleDataList);

    /**
     * addArticleData adds a single line, whereas setArticleDataList replaces the whole list.
     */
    void addArticleData(ArticleData articleData);

    String getReference();

    void setReference(String reference);
}
