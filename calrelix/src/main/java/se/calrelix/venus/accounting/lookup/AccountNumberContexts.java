/*
 * Singleton holding two NetBeans lookups that GUI parts share: one with the account numbers under
 * inspection, and one with the account used for filtering. Each publish call replaces the whole
 * content of its lookup, so listeners see only the latest set. On construction it registers with
 * the session handler for financial-year changes and with the user service. Any notification from
 * either one clears the filtering lookup.
 */
package se.calrelix.venus.accounting.lookup;

import java.util.Collections;
import java.util.Observable;
import java.util.Observer;

import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.Voucher;

/**
 * gui-kontext för kontonummer
 */
public class AccountNumberContexts implements Observer {

    /**
     * Created when the class loads, so the session handler from HandlerFactory must already be
     * available then.
     */
    private static AccountNumberContexts INSTANCE = new AccountNumberContexts();

    private InstanceContent accountInspectionContent = new InstanceContent();
    private Lookup accountInspectionLookup =
        new AbstractLookup(accountInspectionContent);

    private InstanceContent accountFilteringContent = new InstanceContent();
    private Lookup accountFilteringLookup =
        new AbstractLookup(accountFilteringContent);

    private AccountNumberContexts() {
        HandlerFactory.getSessionHandler().addFinancialYearObserver(this);
        HandlerFactory.getSessionHandler().getUserService().addObserver(this);
    }

    public static AccountNumberContexts getInstance() {
        return INSTANCE;
    }

    public Lookup getAccountInspectionLookup() {
        return accountInspectionLookup;
    }

    public void publishInspectedAccountsByVoucher(Voucher voucher) {
        if (voucher != null) {
            // A null voucher leaves the previous account numbers in place rather than clearing
            // them.
            accountInspectionContent.set(voucher.getAccountNumbers(), null);
        }
    }

    public void publishInspectedAccountsByLabel(String label) {
        accountInspectionContent.set(Collections.singletonList(label), null);
    }

    public Lookup getAccountFilteringLookup() {
        return accountFilteringLookup;
    }

    public void publishAccountFilteringContent(Account account) {
        // Passing null empties the filtering lookup, which is how update clears it.
        accountFilteringContent.set(account != null ?
            Collections.singleton(account) :
            Collections.EMPTY_LIST, null);
    }

    /**
     * Ignores which observable fired and its argument; any financial-year or user change resets
     * the account filter.
     */
    public void update(Observable observable, Object arg) {
        publishAccountFilteringContent(null);
    }
}
