/*
 * Unchecked exception that carries a message and a cause, so callers need not declare it.
 */
package se.calrelix.venus.box;

public class BoxException extends RuntimeException {

    public BoxException(String msg, Throwable t) {
        super(msg, t);
    }

}
