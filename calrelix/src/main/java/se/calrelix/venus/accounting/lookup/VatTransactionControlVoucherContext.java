/*
 * Singleton exposing one lookup with the vouchers chosen for VAT transaction control. Publishing
 * replaces the whole set, and null empties it. A financial-year change or a user-service
 * notification empties it too, through update.
 */
package se.calrelix.venus.accounting.lookup;

import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.Voucher;

/**
 * gui-kontext för verifikat
 */
public class VatTransactionControlVoucherContext implements Observer {

    /**
     * Built when the class loads; the constructor registers it with the session handler, which
     * must exist by then.
     */
    private static VatTransactionControlVoucherContext INSTANCE =
        new VatTransactionControlVoucherContext();

    private InstanceContent vatControlContent = new InstanceContent();
    private Lookup vatControlLookup = new AbstractLookup(vatControlContent);

    private VatTransactionControlVoucherContext() {
        HandlerFactory.getSessionHandler().addFinancialYearObserver(this);
        HandlerFactory.getSessionHandler().getUserService().addObserver(this);
    }

    public static VatTransactionControlVoucherContext getInstance() {
        return INSTANCE;
    }

    public Lookup getVatTransactionControlLookup() {
        return vatControlLookup;
    }

    public void publishVatTransactionControlVouchers(List<Voucher> vouchers) {
        // Each voucher in the list becomes its own instance in the lookup; null is treated as an
        // empty list, so it clears the lookup.
        vatControlContent.set(vouchers != null ? vouchers :
            Collections.<Voucher>emptyList(),
                              null);
    }

    public void update(Observable observable, Object arg) {
        publishVatTransactionControlVouchers(null);
    }
}
