package se.calrelix.venus.base.service;

import java.util.Date;
import java.util.List;

import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.core.service.ServiceProvider;

/**
 * This class is intended for requesting documents from the service provider and receive the formatted
 * document back.
 *
 */
public class DocumentServiceProxy {

	private final ServiceProvider serviceProvider;
	
	/**
	 * The fingerprint argument is accepted but not stored.
	 */
	public DocumentServiceProxy(ServiceProvider serviceProvider, String fingerprint) {
		this.serviceProvider = serviceProvider;
	}

	/**
	 * Returns the general ledger for the given organisation, financial year and date range.
	 * @param organisation
	 * @param financialYear
	 * @param dateFrom
	 * @param dateTo
	 * @param accounts
	 * @param showAccountHistory
	 * @return The general ledger document
	 */
	public String getGeneralLedger(Organisation organisation, FinancialYear financialYear, Date dateFrom,
			Date dateTo, List<Account> accounts, boolean showAccountHistory) {
		
		// Delegates all arguments unchanged; the returned String is the formatted document
		// produced by the document service.
		return serviceProvider.getDocumentService().getGeneralLedger(organisation,
				financialYear, dateFrom, dateTo, accounts, showAccountHistory);
	}
}
