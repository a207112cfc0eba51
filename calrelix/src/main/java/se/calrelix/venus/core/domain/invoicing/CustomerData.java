/*
 * Contract for the customer details attached to one Invoice. It holds its own number and name
 * beside a link to its Customer.
 */
package se.calrelix.venus.core.domain.invoicing;

import java.io.Serializable;

import se.calrelix.venus.core.domain.DomainEntity;

public interface CustomerData extends Serializable, DomainEntity {

    void setId(Long id);

    void setName(String name);

    void setNumber(String number);

    public String getNumber();

    Invoice getInvoice();

    void setInvoice(Invoice invoice);

    public Customer getCustomer();

    void setCustomer(Customer customer);
}
