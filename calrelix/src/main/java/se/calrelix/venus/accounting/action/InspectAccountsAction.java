/*
 * Opens the accounts window and publishes the currently selected voucher, if any, as the one whose
 * accounts it inspects.
 */
package se.calrelix.venus.accounting.action;

import java.awt.event.ActionEvent;

import org.openide.util.Utilities;

import se.calrelix.venus.accounting.gui.AccountsTopComponent;
import se.calrelix.venus.accounting.lookup.AccountNumberContexts;
import se.calrelix.venus.base.action.LookupDependantAction;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.Voucher;

/**
 * Action that can inspect transactions on an account.
 */
public final class InspectAccountsAction extends LookupDependantAction<FinancialYear> {

	/**
	 * popuptext is ignored; the menu name is always "Konton".
	 */
	public InspectAccountsAction(String popuptext) {
		this();
		putValue(NAME, "Konton");
	}
	
	public InspectAccountsAction() {
		super(HandlerFactory.getSessionHandler().getLookup(), FinancialYear.class);
	}
	
	public void actionPerformed(ActionEvent ev) {
		Voucher voucher = Utilities.actionsGlobalContext().lookup(Voucher.class);
		if (voucher != null) {
			// The copy is published instead of the selected instance itself.
			voucher = voucher.copy();
		}
        final AccountsTopComponent controlViewTopComponent = AccountsTopComponent.findInstance();  
        if (!controlViewTopComponent.isOpened()) {  
        	controlViewTopComponent.open();  
        }  
        controlViewTopComponent.requestActive();
        // Runs after the window is opened and activated; a null voucher is published too when none
        // is selected.
        AccountNumberContexts.getInstance().publishInspectedAccountsByVoucher(voucher);
	}

	@Override
	protected String getIconName() {
		return "application_form_magnify";
	}

}
