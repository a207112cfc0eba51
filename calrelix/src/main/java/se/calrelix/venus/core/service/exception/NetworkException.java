/*
 * Unchecked exception for network failures, carrying a message and its cause.
 */
package se.calrelix.venus.core.service.exception;

public class NetworkException extends RuntimeException
{
   public NetworkException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
