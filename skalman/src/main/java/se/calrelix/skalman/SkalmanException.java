/*
 * Unchecked exception with a message and cause, so callers need not declare it.
 */
package se.calrelix.skalman;

public class SkalmanException extends RuntimeException {

    public SkalmanException(Throwable cause) {
        super(cause);
    }

    public SkalmanException(String message, Throwable cause) {
        super(message, cause);
    }
}
