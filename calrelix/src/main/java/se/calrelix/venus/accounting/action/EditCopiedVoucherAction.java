/*
 * Opens the voucher editor on an editable copy of the selected voucher, with its number reset to
 * 0. The editor window is looked up once the window system reports the UI ready, and it is kept in
 * a field. actionPerformed reopens the editor if it is closed, then passes the copy through
 * VoucherContexts rather than calling the editor directly. Its specialised enable state requires a
 * financial year in the session lookup that is not CLOSED.
 */
package se.calrelix.venus.accounting.action;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.openide.util.Utilities;
import org.openide.windows.WindowManager;

import se.calrelix.venus.accounting.gui.VoucherEditorTopComponent;
import se.calrelix.venus.accounting.lookup.VoucherContexts;
import se.calrelix.venus.base.action.LookupDependantAction;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.Voucher;

/**
 * For transferring data from a voucher to a new voucher<br/>
 * The new voucher is not identical to the selected voucher
 *
*/
public final class EditCopiedVoucherAction extends LookupDependantAction<Voucher>{

    /**
     * This stays null until the UI-ready callback runs, and actionPerformed dereferences it
     * without a check.
     */
    private VoucherEditorTopComponent tc;

    public EditCopiedVoucherAction(String popuptext) {
        // Delegates to the no-argument constructor and then overrides the action name; the
        // popuptext argument is not read.
        this();
        this.putValue(Action.NAME, "Kopiera verifikation");
    }

    public EditCopiedVoucherAction() {

        super(Utilities.actionsGlobalContext(),Voucher.class);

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

        // Make editable copy of Voucher, but set voucherNumber to 0
        Voucher voucher = getDependencyObjects().get(0).copy(false);

        voucher.setNumber(0);

        // Open VoucherEditorTopComponent with the created voucher

        VoucherContexts.getInstance().setVoucherToEdit(voucher);

    }

    @Override
    protected String getIconName() {
        return "application_double";
    }

    protected boolean getSpecialisedEnableState() {
        FinancialYear financialYear = HandlerFactory.getSessionHandler().getLookup().lookup(FinancialYear.class);
        return (financialYear != null) && (financialYear.getStatus() != FinancialYear.Status.CLOSED);
    }

}
