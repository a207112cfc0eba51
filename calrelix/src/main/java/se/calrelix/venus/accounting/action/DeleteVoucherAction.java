/*
 * Offers deletion of the voucher currently selected in the global action context.
 * getSpecialisedEnableState computes the enable state and also stores the selected voucher in a
 * field that actionPerformed later reads, so the enable check has to run before the action fires.
 * The deletion itself is only queued in VoucherContexts, after a yes/no confirmation and a check
 * that the voucher belongs to the active financial year.
 */
package se.calrelix.venus.accounting.action;

import java.awt.event.ActionEvent;

import org.openide.util.Utilities;

import se.calrelix.venus.accounting.lookup.VoucherContexts;
import se.calrelix.venus.base.action.LookupDependantAction;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.Voucher;
import se.calrelix.venus.support.gui.dialog.VenusDialog;

public final class DeleteVoucherAction extends LookupDependantAction<Voucher> {

    private Voucher selectedVoucher;

    @Override
    protected String getIconName() {      
        return "application_delete";
    }

    public DeleteVoucherAction() {
        super(
                Utilities.actionsGlobalContext().lookupResult(Voucher.class));
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        if (VenusDialog.Result.YES == VenusDialog.showYesNoDialog("Vill du ta bort verifikation: "+selectedVoucher.getVoucherNumber().toString())) {

            // Voucher has to be deleted from current financial year
            if (HandlerFactory.getSessionHandler().getActiveSession().getVoucherService().isFromFinancialYear(selectedVoucher,HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear())) {
                VoucherContexts.getInstance().addVoucherToDelete(selectedVoucher);
            }
            else {
                VenusDialog.showMessageDialog("Denna verifikation ligger inte i det aktiva räkenskapsåret och kan inte tas bort.");
            }
        }

    }

    protected boolean getSpecialisedEnableState() {

        FinancialYear financialYear = HandlerFactory.getSessionHandler().getLookup().lookup(FinancialYear.class);

        // A missing financial year, or one with CLOSED status, disables the action whatever is
        // selected.
        boolean enabledYear = (financialYear != null) && (financialYear.getStatus() != FinancialYear.Status.CLOSED);


        selectedVoucher = this.getDependencyObjects().get(0);

        // Whether a voucher can be deleted is decided by VoucherContexts, the same object that
        // later receives the delete request.
        return enabledYear && (selectedVoucher != null)
                && VoucherContexts.getInstance().isDeleteable(selectedVoucher);
    }
}
