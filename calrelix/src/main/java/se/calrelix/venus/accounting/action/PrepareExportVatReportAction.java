/*
 * Opens a VatPeriodAwarePeriodDialog that runs an ExportVatReportAction.
 */
package se.calrelix.venus.accounting.action;

import se.calrelix.venus.accounting.gui.dialog.VatPeriodAwarePeriodDialog;
import se.calrelix.venus.base.action.VenusAction;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.support.gui.VenusIcon;

public class PrepareExportVatReportAction extends VenusAction {

	public PrepareExportVatReportAction() {
		this("Momsrapport");
	}

	public PrepareExportVatReportAction(String label) {
		super(label);
		putValue(SMALL_ICON, new VenusIcon("table"));
	}

	@Override
	public void performTask(Object... params) {
		if (HandlerFactory.getSessionHandler().getActiveSession() != null) {
			VatPeriodAwarePeriodDialog dialog = new VatPeriodAwarePeriodDialog(null, true);
			// ExportVatReportAction reads Dates from params[0] and params[1], so operate must
			// supply the first and last date in that order.
			dialog.operate(new ExportVatReportAction());
		}
	}

}
