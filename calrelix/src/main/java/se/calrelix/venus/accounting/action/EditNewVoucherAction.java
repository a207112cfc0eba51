/*
 * Opens the voucher editor on a blank voucher. The action depends on a FinancialYear in the
 * session lookup, and its specialised enable state rejects a missing or CLOSED year.
 */
package se.calrelix.venus.accounting.action;

import java.awt.event.ActionEvent;

import org.openide.windows.WindowManager;

import se.calrelix.venus.accounting.gui.VoucherEditorTopComponent;
import se.calrelix.venus.accounting.lookup.VoucherContexts;
import se.calrelix.venus.base.action.LookupDependantAction;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.Voucher;

public final class EditNewVoucherAction extends LookupDependantAction<FinancialYear>{

    private VoucherEditorTopComponent tc;

    public EditNewVoucherAction() {

        super(
                HandlerFactory.getSessionHandler().getLookup(),
                FinancialYear.class
        );

        // The editor is found only once the window system is ready; until then tc is null and
        // actionPerformed would fail on it.
        WindowManager.getDefault().invokeWhenUIReady(new Runnable() {

            public void run() {
                tc = (VoucherEditorTopComponent) WindowManager.getDefault().findTopComponent("VoucherEditorTopComponent");
            }
        });
    }

    public void actionPerformed(ActionEvent ev) {

        // Increased robustness
        if (!tc.isOpened()) {
                tc.open();
            }

        // A new empty Voucher is published on each call, so the editor never receives an instance
        // that was edited before.
        VoucherContexts.getInstance().setVoucherToEdit(
                new Voucher()
        );

    }

    @Override
    protected String getIconName() {
        return "application_add";
    }

    protected boolean getSpecialisedEnableState() {

        FinancialYear financialYear = HandlerFactory.getSessionHandler().getLookup().lookup(FinancialYear.class);

        return (financialYear != null) && (financialYear.getStatus() != FinancialYear.Status.CLOSED);
    }

}
