/*
 * Singleton holding the lookups that track voucher editing: the one voucher currently saveable,
 * queues of vouchers to save and to delete, and the voucher being edited. The two queues are also
 * visible together through a proxy lookup. The constructor listens to the global action context,
 * so whenever a voucher appears there it becomes the voucher to edit. queueForSaving moves the
 * saveable voucher into the save queue. Marking a voucher for deletion resets the editor to a new,
 * empty voucher. Whether a voucher may be deleted is decided by a node factory set from outside.
 */
package se.calrelix.venus.accounting.lookup;

import java.util.Collections;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.Utilities;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.ProxyLookup;

import se.calrelix.venus.accounting.gui.voucher.VoucherNodeFactory;
import se.calrelix.venus.core.domain.Voucher;

/**
 * gui-kontext för verifikat
 */
public class VoucherContexts {

    private static VoucherContexts INSTANCE = new VoucherContexts();

    private InstanceContent saveableVoucherContent = new InstanceContent();
    private Lookup saveableVoucherLookup =
        new AbstractLookup(saveableVoucherContent);

    /** lista med verifikat som ska sparas */
    private InstanceContent vouchersToSaveContent = new InstanceContent();
    private Lookup vouchersToSaveLookup =
        new AbstractLookup(vouchersToSaveContent);

    /** lista med verifikat som ska raderas */
    private InstanceContent vouchersToDeleteContent = new InstanceContent();
    private Lookup vouchersToDeleteLookup =
        new AbstractLookup(vouchersToDeleteContent);

    /** lookup för verifikat som ska sparas eller raderas */
    private Lookup voucherChangingLookup =
        new ProxyLookup(vouchersToSaveLookup, vouchersToDeleteLookup);

    private InstanceContent voucherToEditContent = new InstanceContent();
    private Lookup voucherToEditLookup =
        new AbstractLookup(voucherToEditContent);

    /**
     * Kept as a field so the result, and with it the listener, stays reachable; a result
     * referenced only locally could be collected and stop reporting changes.
     */
    private Lookup.Result<Voucher> globalContextResult;

    private VoucherNodeFactory voucherNodeFactory = null;

    private VoucherContexts() {
        globalContextResult =
                Utilities.actionsGlobalContext().lookupResult(Voucher.class);
        globalContextResult.addLookupListener(new LookupListener() {

            public void resultChanged(LookupEvent ev) {
                // Re-reads the global context rather than the event; when the new selection holds
                // no voucher, the voucher being edited stays as it was.
                Voucher voucherToEdit =
                    Utilities.actionsGlobalContext().lookup(Voucher.class);

                if (voucherToEdit != null) {
                    setVoucherToEdit(voucherToEdit);
                }
            }
        });
    }

    public static VoucherContexts getInstance() {
        return INSTANCE;
    }

    public Lookup getSaveableVoucherLookup() {
        return saveableVoucherLookup;
    }

    public void setSaveableVoucher(Voucher voucher) {
        // Replaces any earlier saveable voucher, so the lookup holds at most one.
        saveableVoucherContent.set(Collections.singletonList(voucher), null);
    }

    public void clearSaveableVoucherLookup() {
        saveableVoucherContent.set(Collections.<Voucher>emptyList(), null);
    }

    /**
     * Clears the saveable lookup before queueing, so the voucher moves rather than ending up in
     * both; does nothing when no voucher is saveable.
     */
    public void queueForSaving() {
        Voucher voucherToSave = getSaveableVoucherLookup().
                                        lookup(Voucher.class);
                if (voucherToSave != null) {
                    clearSaveableVoucherLookup();
                    addVoucherToSave(voucherToSave);
                }
    }

    public Lookup getVouchersToDeleteLookup() {
        return vouchersToDeleteLookup;
    }

    public void addVoucherToDelete(Voucher voucher) {
        vouchersToDeleteContent.add(voucher);
        // After marking for deletion the editor is handed a fresh Voucher, so the deleted one is
        // no longer shown for editing.
        setVoucherToEdit(new Voucher());
    }

    public void removeVoucherToDelete(Voucher voucher) {
        vouchersToDeleteContent.remove(voucher);
    }

    public Lookup getVouchersToSaveLookup() {
        return vouchersToSaveLookup;
    }

    public void addVoucherToSave(Voucher voucher) {
        vouchersToSaveContent.add(voucher);
    }

    public void removeVoucherToSave(Voucher voucher) {
        vouchersToSaveContent.remove(voucher);
    }

    public Lookup getVoucherChangingLookup() {
        return voucherChangingLookup;
    }

    public void setVoucherToEdit(Voucher voucher) {
        voucherToEditContent.set(Collections.singletonList(voucher), null);
    }

    public Lookup getVoucherToEditLookup() {
        return voucherToEditLookup;
    }

    public void setVoucherNodeFactory(VoucherNodeFactory voucherNodeFactory) {
        this.voucherNodeFactory = voucherNodeFactory;
    }

    public boolean isDeleteable(Voucher voucher) {
        // False until setVoucherNodeFactory has been called with a non-null factory.
        return voucherNodeFactory != null &&
            voucherNodeFactory.isDeleteable(voucher);
    }
}
