/*
 * Unchecked exception for service failures; CustomerServiceImpl throws it on lookup errors.
 */
package se.calrelix.venus.core.service.exception;

public class ServiceException extends RuntimeException
{
   public ServiceException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
