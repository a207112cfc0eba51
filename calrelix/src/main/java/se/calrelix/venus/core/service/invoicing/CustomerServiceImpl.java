/*
 * Stores customers through JPA, following the same pattern as the other invoicing services. Each
 * method gets its handler from EmHandlerFactory.get(fingerprint). Reads use the handler's manager
 * and close it in a finally block. Writes run inside an anonymous TransactionManager whose
 * execute() returns the value given to setResult. Unlike findById, findByNumber never returns null
 * for a missing customer: it throws ServiceException.
 */
package se.calrelix.venus.core.service.invoicing;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.Query;

import org.springframework.stereotype.Service;

import se.calrelix.venus.core.domain.invoicing.Customer;
import se.calrelix.venus.core.domain.invoicing.impl.DefaultCustomer;
import se.calrelix.venus.core.service.ServiceLogger;
import se.calrelix.venus.core.service.exception.ServiceException;
import se.calrelix.venus.core.service.support.EmHandlerFactory;
import se.calrelix.venus.core.service.support.TransactionManager;

@Service("customerService")
public class CustomerServiceImpl implements CustomerService
{
   @Override
   public Customer findById(String fingerprint, Long id)
   {
      ServiceLogger.log();
      Customer result = null;

      try
      {
         // Returns null when no customer has this id.
         result = EmHandlerFactory.get(fingerprint).getManager().find(DefaultCustomer.class, id);
      }
      finally
      {
         EmHandlerFactory.get(fingerprint).closeManager();
      }
      
      return result;
   }

   @Override
   public Customer findByNumber(String fingerprint, String number)
   {
      ServiceLogger.log();

      Customer result = null;

      try
      {
         // The named query "Customer.findByNumber" binds the number as its "number" parameter.
         Query query = EmHandlerFactory.get(fingerprint).getManager().createNamedQuery("Customer.findByNumber");
         query.setParameter("number", number);
         // getSingleResult needs exactly one match: none raises NoResultException, more than one
         // raises NonUniqueResultException.
         result = (Customer) query.getSingleResult();
      }
      catch (NoResultException ex)
      {
         // The message says that no customer has this number, and the JPA exception is kept as the
         // cause.
         throw new ServiceException("Kund med nummer \"" + number + "\" saknas.", ex);
      }
      catch (NonUniqueResultException nex)
      {
         // The message says that several customers share this number.
         throw new ServiceException("Det finns flera kunder med nummer \"" + number + "\".", nex);
      }
      finally
      {
         // The manager is closed after either ServiceException as well as on success.
         EmHandlerFactory.get(fingerprint).closeManager();
      }

      return result;
   }

   @Override
   public List<Customer> findAll(String fingerprint)
   {
      ServiceLogger.log();
      List<Customer> result = null;

      try
      {
         result = (List<Customer>) EmHandlerFactory.get(fingerprint).getManager().createNamedQuery("Customer.findAll").getResultList();
      }
      finally
      {
         EmHandlerFactory.get(fingerprint).closeManager();
      }

      return result;
   }

   @Override
   public Long save(String fingerprint, Customer customer)
   {
      ServiceLogger.log();

      Customer savedCustomer = new TransactionManager<Customer>(EmHandlerFactory.get(fingerprint), customer)
      {
         @Override
         public void executeImpl()
         {
            // The id of the merged copy is returned, so a new customer gets its generated id from
            // it.
            setResult(getEntityManager().merge(getInputData()));
         }
      }.execute();

      return savedCustomer.getId();
   }

   @Override
   public Long delete(String fingerprint, Customer customer)
   {
      ServiceLogger.log();

      new TransactionManager<Customer>(EmHandlerFactory.get(fingerprint), customer)
      {
         @Override
         protected void executeImpl()
         {
            // The customer is fetched again inside the transaction so remove gets a managed
            // instance.
            DefaultCustomer attachedCustomer = getEntityManager().find(DefaultCustomer.class, getInputData().getId());
            getEntityManager().remove(attachedCustomer);
         }
      }.execute();

      // Always returns null.
      return null; //Consider returning ID.
   }
}
