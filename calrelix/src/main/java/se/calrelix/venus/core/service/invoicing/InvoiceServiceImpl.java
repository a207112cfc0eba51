/*
 * Stores invoices through JPA using the same pattern as the article and customer services. Reads
 * close the manager in a finally block. Writes run in an anonymous TransactionManager. save()
 * first gives an unnumbered invoice the next number, one above the highest stored number.
 */
package se.calrelix.venus.core.service.invoicing;

import java.util.List;

import org.springframework.stereotype.Service;

import se.calrelix.venus.core.domain.invoicing.Invoice;
import se.calrelix.venus.core.domain.invoicing.impl.DefaultInvoice;
import se.calrelix.venus.core.service.ServiceLogger;
import se.calrelix.venus.core.service.support.EmHandlerFactory;
import se.calrelix.venus.core.service.support.TransactionManager;

@Service("invoiceService")
public class InvoiceServiceImpl implements InvoiceService
{
   @Override
   public Invoice findById(String fingerprint, Long id)
   {
      ServiceLogger.log();
      Invoice result = null;

      try
      {
         result = EmHandlerFactory.get(fingerprint).getManager().find(DefaultInvoice.class, id);
      }
      finally
      {
         EmHandlerFactory.get(fingerprint).closeManager();
      }

      return result;
   }

   @Override
   public List<Invoice> findAll(String fingerprint)
   {
      ServiceLogger.log();
      List<Invoice> result = null;

      try
      {
         result = (List<Invoice>) EmHandlerFactory.get(fingerprint).getManager().createNamedQuery("Invoice.findAll").getResultList();
      }
      finally
      {
         EmHandlerFactory.get(fingerprint).closeManager();
      }

      return result;
   }

   @Override
   public Long save(String fingerprint, Invoice invoice)
   {
      ServiceLogger.log();

      // The number is assigned only when missing, so an invoice that already has a number keeps it
      // on every save.
      if (invoice.getNumber() == null)
         invoice.setNumber(getNextNumber(fingerprint));

      Invoice savedInvoice = new TransactionManager<Invoice>(EmHandlerFactory.get(fingerprint), invoice)
      {
         @Override
         public void executeImpl()
         {
            // The merged copy is the result, and its id is what save returns.
            setResult(getEntityManager().merge(getInputData()));
         }
      }.execute();

      return savedInvoice.getId();
   }

   @Override
   public Long delete(String fingerprint, Invoice invoice)
   {
      ServiceLogger.log();

      new TransactionManager<Invoice>(EmHandlerFactory.get(fingerprint), invoice)
      {
         @Override
         protected void executeImpl()
         {
            // The invoice is fetched again by id inside the transaction so remove gets a managed
            // instance.
            DefaultInvoice attachedInvoice = getEntityManager().find(DefaultInvoice.class, getInputData().getId());
            getEntityManager().remove(attachedInvoice);
         }
      }.execute();

      // Always returns null.
      return null; //Consider returning ID.
   }

   private Integer getNextNumber(String fingerprint)
   {

      // MAX runs over all stored invoices, e.g. a highest number of 41 gives 42.
      Object result = EmHandlerFactory.get(fingerprint).getManager().createQuery("SELECT MAX(number) FROM DefaultInvoice").getSingleResult();
      // With no invoices MAX yields null and numbering starts at 1; toString lets any numeric type
      // the query returns be parsed.
      return result != null ? Integer.valueOf(result.toString()) + 1 : 1;
   }
}
