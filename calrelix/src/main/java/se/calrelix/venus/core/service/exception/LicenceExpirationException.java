/*
 * Expired-licence failure; code catching LicenceException also catches this one.
 */
package se.calrelix.venus.core.service.exception;

public class LicenceExpirationException extends LicenceException
{
   public LicenceExpirationException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
