/*
 * Unchecked exception that wraps a message and its cause, so methods throwing it need not declare
 * it.
 */
package se.calrelix.venus.accounting.action;

public class AccountingActionException extends RuntimeException {
    public AccountingActionException(String message, Throwable cause) {
        super(message, cause);
    }
}
