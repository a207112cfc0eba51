/*
 * Saves the voucher being edited: the action is bound to the lookup of saveable vouchers, and when
 * fired it queues the voucher editor window's content for saving and then lets the registration
 * guide open if that is the default.
 */
package se.calrelix.venus.accounting.action;

import java.awt.event.ActionEvent;

import org.openide.windows.WindowManager;

import se.calrelix.venus.accounting.gui.VoucherEditorTopComponent;
import se.calrelix.venus.accounting.lookup.VoucherContexts;
import se.calrelix.venus.accounting.wizard.RegistrationGuideEngine;
import se.calrelix.venus.base.action.LookupDependantAction;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.Voucher;

public final class SaveEditedVoucherAction extends LookupDependantAction<Voucher> {

    private VoucherEditorTopComponent tc;

    public SaveEditedVoucherAction() {
        super(VoucherContexts.getInstance().getSaveableVoucherLookup(), Voucher.class);
        // The editor window is looked up only once the window system is ready, so tc is null until
        // then and actionPerformed depends on it having been set.
        WindowManager.getDefault().invokeWhenUIReady(new Runnable() {

            @Override
            public void run() {
                tc = (VoucherEditorTopComponent) WindowManager.getDefault().findTopComponent("VoucherEditorTopComponent");
            }
        });
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        tc.queueForSaving();
        RegistrationGuideEngine.openRegistrationGuideIfDefault();
    }

    protected String getIconName() {
        return "disk";
    }

    /**
     * Returns true only when the session lookup holds a financial year whose status is not CLOSED;
     * with no financial year it returns false.
     */
    protected boolean getSpecialisedEnableState() {
        FinancialYear financialYear = HandlerFactory.getSessionHandler().getLookup().lookup(FinancialYear.class);
        return financialYear != null && financialYear.getStatus() != FinancialYear.Status.CLOSED;
    }
}
