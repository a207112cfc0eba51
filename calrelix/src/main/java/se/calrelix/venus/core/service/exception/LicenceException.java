/*
 * Unchecked exception for licence failures, carrying a message and its cause.
 */
package se.calrelix.venus.core.service.exception;

public class LicenceException extends RuntimeException
{
   public LicenceException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
