/*
 * Carries a message and the SQLException that made a transaction step fail.
 */
package se.calrelix.skalman.blio.dbaccess;

import se.calrelix.skalman.SkalmanException;

public class TransactionException extends SkalmanException
{
   public TransactionException(String msg, Throwable cause)
   {
      super(msg, cause);
   }
}
