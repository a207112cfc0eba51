package se.calrelix.venus.base.session;

/**
 * Thrown when a session cannot be set up, for example when its organisation is not found.
 */
public class SessionException extends RuntimeException
{
    public SessionException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
