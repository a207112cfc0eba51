/*
 * Opens a ReportDateDialog and hands it an ExportJournalAction to run.
 */
package se.calrelix.venus.accounting.action;

import org.openide.windows.WindowManager;

import se.calrelix.venus.accounting.gui.dialog.ReportDateDialog;
import se.calrelix.venus.base.action.VenusAction;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.support.gui.VenusIcon;

public class PrepareExportJournalAction extends VenusAction {

	public PrepareExportJournalAction() {
		this("Dagbok");
	}

	public PrepareExportJournalAction(String label) {
		super(label);
		putValue(SMALL_ICON, new VenusIcon("table"));
	}

	@Override
	public void performTask(Object... params) {
		// Only an active session is checked; a missing financial year is not.
		if (HandlerFactory.getSessionHandler().getActiveSession() != null) {
			new ReportDateDialog(WindowManager.getDefault().getMainWindow(), true, true, true).operate(new ExportJournalAction());
		}
	}

}
