/*
 * Maps the customer number and name as fixed on one invoice, with links to the source customer and
 * to the invoice. The constructor copies the customer's current values.
 * DefaultInvoice.setCustomerData points this record back at its invoice, so both sides match when
 * they are built through that setter.
 */
package se.calrelix.venus.core.domain.invoicing.impl;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

import se.calrelix.venus.core.domain.invoicing.Customer;
import se.calrelix.venus.core.domain.invoicing.CustomerData;
import se.calrelix.venus.core.domain.invoicing.Invoice;

/**
 * The customer's number and name as written on one invoice.
 */
@Entity
public class DefaultCustomerData implements CustomerData {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;

    @Column
    private String number;

    @Column
    private String name;

    /**
     * Many invoice copies may refer to one customer, and this side stores the link.
     */
    @ManyToOne(targetEntity = DefaultCustomer.class)
    private Customer customer;

    // The invoice side owns this relation through its customerData field.
    @OneToOne(mappedBy = "customerData", targetEntity = DefaultInvoice.class)
    private Invoice invoice;

    public DefaultCustomerData() {
    }

    /**
     * A null customer leaves number and name null.
     */
    public DefaultCustomerData(Customer customer) {
        this.customer = customer;
        if (customer != null) {
            this.number = customer.getNumber();
            this.name = customer.getName();
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Invoice getInvoice() {
        return invoice;
    }

    /**
     * Only changes the in-memory reference; the invoice's customerData field decides what is
     * stored.
     */
    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }
}
