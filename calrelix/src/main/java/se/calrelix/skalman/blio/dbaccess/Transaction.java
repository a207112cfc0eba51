/*
 * Wraps one connection with auto-commit turned off, so several statements run as a single unit
 * ended by exactly one commit or rollback. The field initializer takes the connection from a
 * shared factory before the constructor body switches auto-commit off. Ending the transaction
 * restores auto-commit, closes the connection and clears the field, so getConnection returns null
 * afterwards.
 */
package se.calrelix.skalman.blio.dbaccess;

import java.sql.Connection;
import java.sql.SQLException;

import se.calrelix.logging.BlLogger;

/**********************************************************************************************************************
 * Hanterar en databas-transaktion. Efter commit eller rollback stängs uppkopplingen.
 *********************************************************************************************************************/
public class Transaction
{
   private static BlioConnectionFactory connectionFactory = new BlioConnectionFactory();

   private Connection connection = connectionFactory.getConnection();

   public Transaction()
   {
      try
      {
         getConnection().setAutoCommit(false);
      }
      catch (SQLException ex)
      {
         throw new TransactionException("Illegal state: connection is not transactive", ex);
      }
   }

   public Connection getConnection()
   {
      return connection;
   }
   
   public void commit()
   {
      try
      {
         getConnection().commit();
         // Reached only if commit succeeds; if commit fails, the connection stays open and
         // rollback can still be called.
         cleanup();
      }
      catch (SQLException ex)
      {
         throw new TransactionException("Commit failed", ex);
      }
   }

   public void rollback()
   {
      try
      {
         getConnection().rollback();
         cleanup();
      }
      catch (SQLException ex)
      {
         throw new TransactionException("Rollback failed", ex);
      }
   }

   private void cleanup()
   {
      try
      {
         getConnection().setAutoCommit(true);
      }
      catch (SQLException ex)
      {
         BlLogger.logError(ex);
      }
      try
      {
         getConnection().close();
      }
      catch (SQLException ex)
      {
         BlLogger.logError(ex);
      }
      connection = null;
   }
}
