/*
 * Opens a ReportDateDialog and hands it an ExportGeneralLedgerAction to run.
 */
package se.calrelix.venus.accounting.action;

import org.openide.windows.WindowManager;

import se.calrelix.venus.accounting.gui.dialog.ReportDateDialog;
import se.calrelix.venus.base.action.VenusAction;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.support.gui.VenusIcon;

public class PrepareExportGeneralLedgerAction extends VenusAction {

	public PrepareExportGeneralLedgerAction() {
		this("Huvudbok");
	}

	public PrepareExportGeneralLedgerAction(String label) {
		super(label);
		putValue(SMALL_ICON, new VenusIcon("table"));
	}

	@Override
	public void performTask(Object... params) {
		// Requires both an active session and a financial year; otherwise the call does nothing
		// and shows no message.
		if (HandlerFactory.getSessionHandler().getActiveSession() != null && HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear() != null) {
			new ReportDateDialog(WindowManager.getDefault().getMainWindow(), true, true, true).operate(new ExportGeneralLedgerAction());
		}
	}

}
