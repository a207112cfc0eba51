/*
 * Produces the FinancialYear entity to persist from an incoming one. A year with an id is loaded
 * and overwritten. A new year gets a fresh voucher series "A" and a copied accounting plan. Dates,
 * status and preliminary tax are then copied from the source.
 */
package se.calrelix.venus.core.service.support;

import javax.persistence.EntityManager;

import se.calrelix.venus.core.domain.AccountingPlan;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.VoucherNumberSeries;
import se.calrelix.venus.core.service.AccountServiceImpl;
import se.calrelix.venus.core.service.exception.ServiceException;

public class FinancialYearCopyer {

	private final FinancialYear source;
	/**
	 * Used only as a fallback source of the accounting plan for a new year, and may be null.
	 */
	private final FinancialYear previousYear;
	private final EntityManager emHandler;
	private final AccountServiceImpl accountService = new AccountServiceImpl();
	
	public FinancialYearCopyer(FinancialYear source, FinancialYear previousYear, EntityManager entityManager) {
		this.previousYear = previousYear;
		this.source = source;
		this.emHandler = entityManager;
	}
	
	public FinancialYear process() {
		FinancialYear destination = null;
		if (source.getId() != null) {
			destination = emHandler.find(FinancialYear.class, source.getId());
		} else {
			destination = new FinancialYear();
			// Both sides of the year-series link are set so the relationship is consistent before
			// persisting.
			VoucherNumberSeries serie = new VoucherNumberSeries("A", "Huvudserie");
			destination.addVoucherNumberSeries(serie);
			serie.setFinancialYear(destination);
		}
		
		// Only new years get a plan; an existing year keeps the plan already stored with it.
		if (source.getId() == null) {
			AccountingPlan accountingPlanSource;
			if (source.getAccountingPlan() != null) {
				accountingPlanSource = source.getAccountingPlan();
			} else {
				// A new year with no plan of its own and no previous year cannot be built, so it
				// fails here.
				if (previousYear == null) {
					throw new ServiceException("Kontoplan saknas", null);
				}
				accountingPlanSource = previousYear.getAccountingPlan();
			}
			AccountingPlan destinationAP = new AccountingPlan();
			// The plan is copied into a new AccountingPlan, so the new year does not reuse the
			// source's plan object.
			accountService.copy(accountingPlanSource, destinationAP);
			destination.setAccountingPlan(destinationAP);
		}
		
		destination.setStartDate(source.getStartDate());
		// A null status leaves the destination's status as it is, but stop date and preliminary
		// tax are copied even when null.
		if (source.getStatus() != null) {
			destination.setStatus(source.getStatus());
		}
		
		destination.setStopDate(source.getStopDate());
		destination.setPreliminaryTax(source.getPreliminaryTax());
		
		return destination;
	}
}
