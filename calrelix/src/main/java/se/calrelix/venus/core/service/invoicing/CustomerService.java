/*
 * Lists, finds by id or number, saves and deletes customers; every method takes a fingerprint
 * string first.
 */
package se.calrelix.venus.core.service.invoicing;

import java.util.List;

import se.calrelix.venus.core.domain.invoicing.Customer;

public interface CustomerService
{
   List<Customer> findAll(String fingerprint);

   Customer findById(String fingerprint, Long id);

   Customer findByNumber(String fingerprint, String number);

   Long save(String fingerprint, Customer customer);

   Long delete(String fingerprint, Customer customer);
}
