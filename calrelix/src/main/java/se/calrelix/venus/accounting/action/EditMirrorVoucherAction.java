/*
 * Opens the voucher editor on a reversing voucher for the selected one. Each transaction record is
 * copied with the same account and a negated amount, under the same number series, with a text
 * naming the original. As in the sibling editor actions, the editor component is resolved after
 * the UI is ready, and the new voucher reaches it through VoucherContexts.
 */
package se.calrelix.venus.accounting.action;

import java.awt.event.ActionEvent;

import org.openide.util.Utilities;
import org.openide.windows.WindowManager;

import se.calrelix.venus.accounting.gui.VoucherEditorTopComponent;
import se.calrelix.venus.accounting.lookup.VoucherContexts;
import se.calrelix.venus.base.action.LookupDependantAction;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.core.domain.Voucher;

public final class EditMirrorVoucherAction extends LookupDependantAction<Voucher>{

    private VoucherEditorTopComponent tc;
    private Voucher selectedVoucher;

    public EditMirrorVoucherAction() {

        super(Utilities.actionsGlobalContext(),Voucher.class);


        WindowManager.getDefault().invokeWhenUIReady(new Runnable() {

            public void run() {
                tc = (VoucherEditorTopComponent) WindowManager.getDefault().findTopComponent("VoucherEditorTopComponent");
            }
        });
    }

    public void actionPerformed(ActionEvent e) {

        // Increased robustness
        if (!tc.isOpened()) {
                tc.open();
            }

        selectedVoucher = this.getDependencyObjects().get(0);

        VoucherContexts.getInstance().setVoucherToEdit(
                getMirroredVoucher(selectedVoucher));

    }

    protected String getIconName() {
        return  "";
    }

    /**
     * Example: records of +500 on one account and -500 on another become -500 and +500, so the
     * mirror cancels the original once both are booked. Only account and amount are carried over
     * to each new record.
     */
    private Voucher getMirroredVoucher(Voucher voucher) {

        Voucher mirroredVoucher = new Voucher();

        // Text in the voucher description
        mirroredVoucher.setText("Spegelvänder verifikation "+voucher.getName()+" ("+voucher.getText()+")");
        mirroredVoucher.setVoucherNumberSeries(voucher.getVoucherNumberSeries());

        TransactionRecord mirroredTransaction;

        for (TransactionRecord transaction : voucher.getTransactionRecords()) {

            mirroredTransaction = new TransactionRecord();

            mirroredTransaction.setAccount(transaction.getAccount());

            mirroredTransaction.setAmount(-transaction.getAmount());

            mirroredVoucher.addTransactionRecord(mirroredTransaction);

        }

        return mirroredVoucher;
    }

}
