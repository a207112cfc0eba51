/*
 * Maps a customer by number and name and lists the copies of its data written onto invoices. Each
 * invoice keeps its own copy of the number and name, so changing the customer leaves invoices
 * already written as they were. The named queries return all customers ordered by number and look
 * up customers by exact number. Since the number is a string, "10" sorts before "9".
 */
package se.calrelix.venus.core.domain.invoicing.impl;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

import se.calrelix.venus.core.domain.invoicing.Customer;
import se.calrelix.venus.core.domain.invoicing.CustomerData;

@Entity
@NamedQueries({
    @NamedQuery(name = "Customer.findAll", query = "SELECT c FROM DefaultCustomer c ORDER BY c.number"),
    @NamedQuery(name = "Customer.findByNumber", query = "SELECT c FROM DefaultCustomer c WHERE c.number = :number")})
public class DefaultCustomer implements Customer {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;

    @Column
    private String number;

    @Column
    private String name;

    // The customer copies on this customer's invoices.
    @OneToMany(mappedBy = "customer", targetEntity = DefaultCustomerData.class)
    private List<CustomerData> dataObjects;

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

    // Created on first use, so a new customer returns an empty list rather than null. The list is
    // the inverse side of the copy's customer field, so adding to it does not set that field.
    public List<CustomerData> getDataObjects() {
        if (dataObjects == null) {
            dataObjects = new ArrayList<CustomerData>();
        }
        return dataObjects;
    }

    public void setDataObjects(List<CustomerData> dataObjects) {
        this.dataObjects = dataObjects;
    }
}
