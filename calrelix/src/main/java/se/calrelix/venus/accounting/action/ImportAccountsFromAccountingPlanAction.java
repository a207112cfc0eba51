/*
 * Copies accounts the user picks in an AccountSelectionDialog into the accounting plan of the
 * active financial year. The action is built over the session lookup for FinancialYear. Each
 * picked account whose number already exists in that plan is reported and skipped, and the rest
 * are saved. One financial-year CHANGE event is fired at the end so listeners reload.
 */
package se.calrelix.venus.accounting.action;

import java.awt.event.ActionEvent;
import java.util.List;

import se.calrelix.venus.accounting.gui.dialog.AccountSelectionDialog;
import se.calrelix.venus.base.action.LookupDependantAction;
import se.calrelix.venus.base.session.FinancialYearEvent;
import se.calrelix.venus.base.session.FinancialYearOperation;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.support.gui.dialog.VenusDialog;

public final class ImportAccountsFromAccountingPlanAction extends LookupDependantAction<FinancialYear> {

	public ImportAccountsFromAccountingPlanAction() {
		super(HandlerFactory.getSessionHandler().getLookup(), FinancialYear.class);
	}
	
	public void actionPerformed(ActionEvent e) {
		AccountSelectionDialog accountSelectionDialog = new AccountSelectionDialog(null, true, true);
		accountSelectionDialog.setVisible(true);
		// Read after setVisible returns, so the list reflects what was chosen in the dialog.
		List<Account> resultingAccounts = accountSelectionDialog.getResultingAccounts();
		
		// Example: picking 1910 and 3001 when 1910 already exists in the plan shows one message
		// for 1910 and saves only 3001.
		for(Account account : resultingAccounts){
			Account accountToFind = HandlerFactory.getSessionHandler().getActiveSession().getAccountService().findByNumberAndAccountingPlan(account.getNumber(), 
					HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getAccountingPlan(), false);
			if(accountToFind != null){
				VenusDialog.showMessageDialog("Konto " + account.getNumber() + " finns redan. Det nya kontot kunde inte sparas.");
				continue;
			}
			// The picked account is moved into the active year's plan before saving, so it is
			// stored against that plan and not its source plan.
			account.setAccountingPlan(HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getAccountingPlan());
			HandlerFactory.getSessionHandler().getActiveSession().getAccountService().saveAccount(account);
		}
		// Fired once even when nothing was saved or every pick was a duplicate.
		HandlerFactory.getSessionHandler().fireFinancialYearChange(new FinancialYearEvent(HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear(), FinancialYearOperation.CHANGE));
		
	}

	@Override
	protected String getIconName() {
		return "book_previous";
	}
	
}
