/*
 * Opens the voucher number series dialog from an action that depends on the session lookup's
 * FinancialYear, with enablement narrowed by getSpecialisedEnableState.
 */
package se.calrelix.venus.accounting.action;

import java.awt.event.ActionEvent;

import se.calrelix.venus.accounting.gui.dialog.VoucherNumberSeriesDialog;
import se.calrelix.venus.base.action.LookupDependantAction;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.FinancialYear;

public final class AddVoucherNumberSeriesAction extends LookupDependantAction<FinancialYear> {

    @Override
    protected String getIconName() {
        return "report_edit";
    }

    public AddVoucherNumberSeriesAction() {
        // The base class gets the same session lookup and FinancialYear type that
        // getSpecialisedEnableState queries.
        super(HandlerFactory.getSessionHandler().getLookup(),FinancialYear.class);
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // A new dialog is built on each invocation with a null parent.
        new VoucherNumberSeriesDialog(null, true).setVisible(true);

    }

    /**
     * Enabled only while a financial year is in the session lookup and that year is not closed.
     */
    protected boolean getSpecialisedEnableState() {
        FinancialYear financialYear = HandlerFactory.getSessionHandler().getLookup().lookup(FinancialYear.class);
        return (financialYear != null)
                && (financialYear.getStatus() != FinancialYear.Status.CLOSED);
    }
}
