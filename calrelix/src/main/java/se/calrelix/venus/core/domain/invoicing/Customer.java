/*
 * Contract for a customer entity with a number and a name. Its data objects are the CustomerData
 * records that point back to it.
 */
package se.calrelix.venus.core.domain.invoicing;

import java.io.Serializable;
import java.util.List;

import se.calrelix.venus.core.domain.DomainEntity;

public interface Customer extends Serializable, DomainEntity {

    public void setId(Long id);

    void setName(String name);

    void setNumber(String number);

    public String getNumber();

    List<CustomerData> getDataObjects();

    void setDataObjects(List<CustomerData> dataObjects);
}
