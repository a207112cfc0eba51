/*
 * Saves a financial year in one transaction after checking that it fits between its neighbours. It
 * must start the day after the previous year stops and stop the day before the next year starts.
 * Status rules also tie open and closed years together. The previous year found during the check
 * is passed to FinancialYearCopyer, which may use its accounting plan.
 */
package se.calrelix.venus.core.service.support;

import java.util.ArrayList;
import java.util.List;

import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.service.exception.ServiceException;
import se.digitman.util.DateUtilities;

public class SaveFinancialYearManager extends TransactionManager<FinancialYear> {
	
	/**
	 * Set by checkValidState, which executeImpl therefore runs before building the copyer.
	 */
	private FinancialYear previousYear = null;
	
	public SaveFinancialYearManager(EmHandler emHandler, FinancialYear fy) {
		super(emHandler, fy);
	}

	@Override
	public void executeImpl() {
		checkValidState();
        FinancialYear fy = new FinancialYearCopyer(getInputData(), previousYear, getEntityManager()).process();
        getEntityManager().persist(fy);
        getEntityManager().flush();
        setResult(fy);
	}
	
	private void checkValidState() {
		// Neighbours are taken by position in the FinancialYear.findAll result, so that query's
		// order decides which years count as previous and next.
		List<FinancialYear> siblings = new ArrayList<FinancialYear>(getEntityManager().createNamedQuery("FinancialYear.findAll").getResultList());
		if (siblings.isEmpty()) {
			return; // First financial year ever
		}
		
		FinancialYear nextYear = null;
		if (!isNew()) {
			// An existing year that is the only one stored has no neighbours and skips all checks.
			if (siblings.size() > 1) { // There'd be siblings
				for (int i = 0; i < siblings.size(); i++) {
					// If the id is not found in the list, both neighbours stay null and both
					// checks return at once.
					if (siblings.get(i).getId().equals(getInputData().getId())) {
						if (i > 0) {
							previousYear = siblings.get(i - 1);
						}
						if (siblings.size() > i + 1) {
							nextYear = siblings.get(i + 1);
						}
						break;
					}
				}
				checkVersusPrevious(previousYear);
				checkVersusNext(nextYear);
			}
		} else {
			// A new year is always placed after the last listed year. nextYear stays null, so the
			// next-year check does nothing.
			previousYear = siblings.get(siblings.size() - 1);
			checkVersusPrevious(previousYear);
			checkVersusNext(nextYear);
		}
	}

	private void checkVersusPrevious(FinancialYear previous) {
		if (previous == null) {
			return;
		}
		
		DateUtilities du = new DateUtilities(previous.getStopDate());
		// Only a difference of exactly -1 days from the previous stop date is accepted; any gap or
		// overlap throws.
		if (du.getDiffInDays(getInputData().getStartDate()) != -1) {
			throw new ServiceException("Räkenskapsåren ligger ej direkt efter varandra", null);
		}
		
		// While the previous year is not CLOSED, this year must be OPEN.
		if ((previous.getStatus() != FinancialYear.Status.CLOSED) && (getInputData().getStatus() != FinancialYear.Status.OPEN)) {
			throw new ServiceException("Räkenskapsår måste vara öppna tills föregående år är avslutat", null);
		}
	}

	private void checkVersusNext(FinancialYear next) {
		if (next == null) {
			return;
		}
		DateUtilities du = new DateUtilities(getInputData().getStopDate());
		if (du.getDiffInDays(next.getStartDate()) != -1) {
			throw new ServiceException("Räkenskapsåren ligger ej direkt efter varandra", null);
		}
		
		// Unless this year is CLOSED, the following year must still be OPEN.
		if ((getInputData().getStatus() != FinancialYear.Status.CLOSED) && (next.getStatus() != FinancialYear.Status.OPEN)) {
			throw new ServiceException("Räkenskapsår får ej öppnas om efterföljande år är avslutat", null);
		}
	}

	private boolean isNew() {
		return getInputData().getId() == null;
	}
	
}
