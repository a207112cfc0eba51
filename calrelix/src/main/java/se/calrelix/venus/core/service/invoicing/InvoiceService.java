/*
 * Finds, lists, saves and deletes invoices; every method takes a fingerprint string first.
 */
package se.calrelix.venus.core.service.invoicing;

import java.util.List;

import se.calrelix.venus.core.domain.invoicing.Invoice;

public interface InvoiceService
{
   Invoice findById(String fingerprint, Long id);

   List<Invoice> findAll(String fingerprint);

   Long save(String fingerprint, Invoice invoice);

   Long delete(String fingerprint, Invoice invoice);
}
