/*
 * One month of a financial year, or the closing period after its last month. The constructor adds
 * a month offset to the year's start and sets day 1. If the result falls past the stop date, the
 * period becomes the closing period, whose start and end are both the stop date.
 */
package se.calrelix.venus.core.domain;

import java.util.Date;

import se.digitman.util.DateUtilities;

public class AccountingPeriod {

    private final FinancialYear financialYear;
    private DateUtilities start;
    private final boolean closingPeriod;

    public AccountingPeriod(int startOffsetMonth, FinancialYear financialYear) {
        this.financialYear = financialYear;
        start = new DateUtilities(financialYear.getStartDate()).addMonths(startOffsetMonth).setDay(1);
        closingPeriod = start.after(financialYear.getStopDate());
        if (closingPeriod) {
            start = new DateUtilities(financialYear.getStopDate());
        }
    }

    public String getName() {
        // The year is followed by a two-digit month, so year 2021 and month 3 give "202103". The
        // closing period gives the year followed by " Bokslut".
        return "" + getYear() + (isClosingPeriod() ? " Bokslut" : String.format("%02d", getMonth()));
    }

    public int getMonth() {
        return isClosingPeriod() ? 0 : start.getMonth();
    }

    public int getYear() {
        return start.getYear();
    }

    public Date getStart() {
        return isClosingPeriod() ? financialYear.getStopDate() : start.get();
    }

    public Date getEnd() {
        return isClosingPeriod() ? financialYear.getStopDate() : start.setLastDayOfMonth().get();
    }

    public boolean isClosingPeriod() {
        return this.closingPeriod;
    }

    /**
     * A period that is not the closing period becomes writeable once its start is not after today.
     */
    public boolean isWriteable() {
        return isClosingPeriod() || (start.before(new Date()) || start.equalsDate(new Date()));
    }

    public FinancialYear getFinancialYear() {
        return financialYear;
    }

    @Override
    public String toString() {
        return getName();
    }
}
