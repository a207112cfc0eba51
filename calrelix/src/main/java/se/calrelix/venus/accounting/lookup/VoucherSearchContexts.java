/*
 * Singleton with one lookup carrying the vouchers that a voucher search filters by. Publishing
 * replaces the content, and null means empty. Financial-year and user-service notifications clear
 * it.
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
 * gui-kontext för verifikatsökning
 */
public class VoucherSearchContexts implements Observer {

    /**
     * Built when the class loads; the constructor registers with the session handler, which must
     * be ready then.
     */
    private static VoucherSearchContexts INSTANCE =
        new VoucherSearchContexts();

    private InstanceContent voucherSearchFilteringContent =
        new InstanceContent();
    private Lookup voucherSearchFilteringLookup =
        new AbstractLookup(voucherSearchFilteringContent);

    private VoucherSearchContexts() {
        HandlerFactory.getSessionHandler().addFinancialYearObserver(this);
        HandlerFactory.getSessionHandler().getUserService().addObserver(this);
    }

    public static VoucherSearchContexts getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the voucher search filtering lookup, the only lookup this class holds.
     */
    public Lookup getAccountInspectionLookup() {
        return voucherSearchFilteringLookup;
    }

    public void publishVoucherToFilterBy(List<Voucher> vouchers) {

        // Null becomes an empty list, so update clears the filter by publishing null.
        voucherSearchFilteringContent.set(vouchers != null ?
                                          vouchers :
                                          Collections.<Voucher> emptyList(),
                                          null);
    }

    public void update(Observable observable, Object arg) {
        publishVoucherToFilterBy(null);
    }
}
