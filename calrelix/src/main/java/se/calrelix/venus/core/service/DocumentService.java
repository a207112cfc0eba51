/*
 * Produces a general ledger as a String for an organisation, financial year, date range and chosen
 * accounts.
 */
package se.calrelix.venus.core.service;

import java.util.Date;
import java.util.List;

import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.meta.Organisation;

public interface DocumentService {
    /**
     * The showHistory flag is passed through to the ledger build.
     */
    public String getGeneralLedger(Organisation organisation, FinancialYear financialYear, Date startDate, Date stopDate, List<Account> accounts, boolean showHistory);
}
