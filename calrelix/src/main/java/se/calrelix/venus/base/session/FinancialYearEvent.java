/*
 * Immutable pair of a FinancialYear and the operation applied to it; Session builds these for
 * CHANGE and REPLACE and hands them to the session handler's fireFinancialYearChange so observers
 * receive them.
 */
package se.calrelix.venus.base.session;

import se.calrelix.venus.core.domain.FinancialYear;

/**
 *
 * Represents a single event concerning a FinancialYear instance.
 */
public class FinancialYearEvent {
    private final FinancialYear financialYear;
    private final FinancialYearOperation operation;

    public FinancialYearEvent(FinancialYear financialYear, FinancialYearOperation operation) {
        this.financialYear = financialYear;
        this.operation = operation;
    }

    public FinancialYear getFinancialYear() {
        return financialYear;
    }

    public FinancialYearOperation getOperation() {
        return operation;
    }
}
