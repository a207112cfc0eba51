package se.calrelix.venus.base.session;

/**
 *
 * The different possible operations on a FinancialYear instance.
 */
public enum FinancialYearOperation {
    ADD,
    DELETE,
    UPDATE,
    CHANGE,
    CLOSE,
    /**
     * Fired by Session when the active year itself was updated through the service.
     */
    REPLACE;

}
