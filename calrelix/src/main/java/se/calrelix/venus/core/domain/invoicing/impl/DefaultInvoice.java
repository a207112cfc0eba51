/*
 * Maps an invoice with its number, dates and reference, one customer-data copy and its rows.
 * Saving or removing the invoice cascades to both, and the rows are read together with it. The two
 * linking methods also set the child's reference back to the invoice, which matters for rows
 * because their side owns the relation. isSameRepresentationAs compares invoices by number and
 * reference rather than by identity.
 */
package se.calrelix.venus.core.domain.invoicing.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import se.calrelix.venus.core.domain.invoicing.ArticleData;
import se.calrelix.venus.core.domain.invoicing.CustomerData;
import se.calrelix.venus.core.domain.invoicing.Invoice;

/**
 * An invoice with its customer data and rows, which are saved and removed with it.
 */
@Entity
@NamedQueries({
    // Sorted by the numeric invoice number, so 9 comes before 10.
    @NamedQuery(name = "Invoice.findAll", query = "SELECT i FROM DefaultInvoice i ORDER BY i.number")})
public class DefaultInvoice implements Invoice {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;

    @Column
    private Integer number;

    // Stored as a date only, so any time of day is dropped when persisted; the same holds for the
    // due date.
    @Column
    @Temporal(TemporalType.DATE)
    private Date invoiceDate;

    @Column
    @Temporal(TemporalType.DATE)
    private Date dueDate;

    @Column
    private String reference;

    // This side holds the foreign key to the customer data.
    @OneToOne(targetEntity = DefaultCustomerData.class, cascade = CascadeType.ALL)
    private CustomerData customerData;

    // A row is stored linked to this invoice only if its own invoice field is set, as
    // addArticleData does.
    @OneToMany(mappedBy = "invoice", targetEntity = DefaultArticleData.class, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    private List<ArticleData> articleDataList;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public Date getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(Date invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public CustomerData getCustomerData() {
        return customerData;
    }

    // The customer data is pointed back at this invoice.
    public void setCustomerData(CustomerData customerData) {
        this.customerData = customerData;
        if (customerData != null) {
            customerData.setInvoice(this);
        }
    }

    public List<ArticleData> getArticleDataList() {
        if (articleDataList == null) {
            articleDataList = new ArrayList<ArticleData>();
        }
        return articleDataList;
    }

    // Replaces the list without setting each row's invoice field.
    public void setArticleDataList(List<ArticleData> articleDataList) {
        this.articleDataList = articleDataList;
    }

    // The row is pointed back at this invoice.
    public void addArticleData(ArticleData articleData) {
        ((DefaultArticleData) articleData).setInvoice(this);
        // The row must be a DefaultArticleData; otherwise the cast above throws ClassCastException
        // before anything is added.
        getArticleDataList().add(articleData);
    }

    // Uses the number as the display name, so an invoice without a number gives "null".
    public String getName() {
        return String.valueOf(getNumber());
    }

    // Same number and reference.
    public boolean isSameRepresentationAs(Invoice arg) {
        // Number 5 with reference "X" matches another invoice with 5 and "X"; two null references
        // match, but null and "X" do not.
        return arg != null
                && (number == null ? arg.getNumber() == null : number.equals(arg.getNumber()))
                && (reference == null ? arg.getReference() == null : reference.equals(arg.getReference()));
    }
}
