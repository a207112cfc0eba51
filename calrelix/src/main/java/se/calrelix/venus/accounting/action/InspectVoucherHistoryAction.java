/*
 * Opens and activates the voucher history window for the voucher selected in the global context.
 */
package se.calrelix.venus.accounting.action;

import java.awt.event.ActionEvent;

import org.openide.util.Utilities;

import se.calrelix.venus.accounting.gui.VoucherHistoryTopComponent;
import se.calrelix.venus.base.action.LookupDependantAction;
import se.calrelix.venus.core.domain.Voucher;

public final class InspectVoucherHistoryAction extends LookupDependantAction<Voucher> {

	public InspectVoucherHistoryAction(String popuptext) {
		this();
		putValue(NAME, "Inspektera historik");
	}
	
	public InspectVoucherHistoryAction() {
		super(Utilities.actionsGlobalContext(), Voucher.class);
	}
	
	public void actionPerformed(ActionEvent e) {
		VoucherHistoryTopComponent.findInstance().open();
        VoucherHistoryTopComponent.findInstance().requestActive();
	}

	@Override
	protected String getIconName() {
		return "application_cascade_magnify";
	}
	
	@Override
	protected boolean getSpecialisedEnableState() {
		Voucher voucher = Utilities.actionsGlobalContext().lookup(Voucher.class);
		return (voucher != null && voucher.isSubstitute());
	}
}
