package se.calrelix.venus.accounting.gui.dialog;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

import se.calrelix.venus.accounting.lookup.VoucherContexts;
import se.calrelix.venus.core.domain.Voucher;

/**
 * Asks what to do with a changed voucher before the voucher editor leaves it.
 */
public final class SaveVoucherDialog {

    private static final String SAVE = "Spara";
    private static final String DISCARD = "Spara inte";
    private static final String CANCEL = "Avbryt";

    private SaveVoucherDialog() {
    }

    /**
     * A balanced voucher with at least two rows may be saved (it is queued for saving), or its
     * changes dropped; any other voucher can only have its changes dropped. Returns true when the
     * editor may go on to the next voucher, false when the user cancels and keeps editing.
     */
    public static boolean handleSaveBeforeChangeCase(Voucher voucher, boolean balanced) {
        boolean saveable = balanced && voucher.getTransactionRecords().size() > 1;
        String message = saveable
                ? "Verifikationen har ändrats. Vill du spara ändringarna?"
                : "<html>Verifikationen är inte i balans och kan inte sparas.<br/>Vill du kasta ändringarna?</html>";
        Object[] options = saveable ? new Object[] {SAVE, DISCARD, CANCEL} : new Object[] {DISCARD, CANCEL};
        NotifyDescriptor descriptor = new NotifyDescriptor(message, "Ändrad verifikation",
                NotifyDescriptor.DEFAULT_OPTION, NotifyDescriptor.QUESTION_MESSAGE, options, options[0]);
        Object result = DialogDisplayer.getDefault().notify(descriptor);
        if (SAVE.equals(result)) {
            VoucherContexts.getInstance().addVoucherToSave(voucher);
        }
        return SAVE.equals(result) || DISCARD.equals(result);
    }
}
