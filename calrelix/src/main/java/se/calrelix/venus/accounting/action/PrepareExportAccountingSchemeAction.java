/*
 * Menu action that starts the accounting scheme export, available only while a session with a
 * financial year is active.
 */
package se.calrelix.venus.accounting.action;

import se.calrelix.venus.base.action.VenusAction;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.support.gui.VenusIcon;

public final class PrepareExportAccountingSchemeAction extends VenusAction {

	public PrepareExportAccountingSchemeAction() {
		this("Räkenskapsschema");
	}
	
	public PrepareExportAccountingSchemeAction(String label) {
		super(label);
		putValue(SMALL_ICON, new VenusIcon("table"));
	}
	
	public void performTask(Object... params) {
		if (HandlerFactory.getSessionHandler().getActiveSession() != null && HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear() != null) {
			// Delegates directly with a null event, with no date dialog in between.
			new ExportAccountingSchemeAction().actionPerformed(null);
		}
	}

	/**
	 * Same condition as performTask, so the action is shown disabled whenever it would do nothing.
	 */
	public boolean isEnabled() {
		return (HandlerFactory.getSessionHandler().getActiveSession() != null && HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear() != null);
	}
	/**
	 * Returns this fixed name even when the label constructor was given another text.
	 */
	public String getName() {
		return "Räkenskapsschema";
	}
}
