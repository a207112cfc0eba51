/*
 * Unchecked exception for invalid entity state, such as a FinancialYear start that does not come
 * before its stop.
 */
package se.calrelix.venus.core.domain;

public class VenusEntityException extends RuntimeException {
    public VenusEntityException(String message, Throwable cause) {
        super(message, cause);
    }
}
