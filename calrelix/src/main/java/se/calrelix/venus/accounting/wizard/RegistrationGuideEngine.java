/*
 * Base for the engines that turn a completed registration wizard into a voucher. The constructor
 * copies the guide, the entered-values map and the registration date from wizard properties into
 * fields that subclasses read in getVoucher. Shared helpers find guide entries by info tag or sort
 * order. They also resolve account numbers in an accounting plan, saving a nameless account and
 * firing a financial-year change when the number is not found. A static entry point shows a
 * first-run dialog and opens the guide action according to stored preferences.
 */
package se.calrelix.venus.accounting.wizard;

import java.util.Date;
import java.util.Map;

import org.openide.WizardDescriptor;
import org.openide.util.NbPreferences;

import se.calrelix.venus.accounting.action.OpenRegistrationGuideAction;
import se.calrelix.venus.accounting.gui.dialog.FirstTimeVoucherListOpenedDialog;
import se.calrelix.venus.accounting.options.AccountingOptionsPanel;
import se.calrelix.venus.accounting.wizard.xml.RegistrationGuide;
import se.calrelix.venus.accounting.wizard.xml.RegistrationGuideAccount;
import se.calrelix.venus.base.session.FinancialYearEvent;
import se.calrelix.venus.base.session.FinancialYearOperation;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.AccountingPlan;
import se.calrelix.venus.core.domain.Voucher;

/**
 * Creates vouchers for registration guides
 *
 * 
 */
public abstract class RegistrationGuideEngine {

    protected RegistrationGuide guide;
    protected Map<String, String> data;
    protected Date date;

    public RegistrationGuideEngine(WizardDescriptor wizardDescriptor) {
        // The property keys must match those the wizard sets; a missing key leaves the field null.
        this.guide = (RegistrationGuide) wizardDescriptor.getProperty("registrationGuideName");
        this.data = (Map<String, String>) wizardDescriptor.getProperty("registrationGuideData");
        this.date = (Date) wizardDescriptor.getProperty("registrationDate");
    }

    public abstract Voucher getVoucher();

    boolean isInGuide() {
        return guide.getType() == RegistrationGuide.Type.IN;
    }

    boolean isOutGuide() {
        return guide.getType() == RegistrationGuide.Type.OUT;
    }

    boolean isMiscGuide() {
        return guide.getType() == RegistrationGuide.Type.MISCELLANOUS;
    }

    /**
     * Returns the first entry whose tag matches, or null if none does; infoTag must be non-null
     * since equals is called on it.
     */
    RegistrationGuideAccount getAccountByInfoTag(String infoTag) {
        RegistrationGuideAccount result = null;
        for (RegistrationGuideAccount account : guide.getAccounts()) {
            if (infoTag.equals(account.getInfoTag())) {
                result = account;
                break;
            }
        }
        return result;
    }

    RegistrationGuideAccount getAccountBySortOrder(Integer sortOrder) {
        RegistrationGuideAccount result = null;
        for (RegistrationGuideAccount account : guide.getAccounts()) {
            // Compares unboxed values, so equal numbers match even when they are distinct Integer
            // objects.
            if (sortOrder.intValue() == account.getSortOrder().intValue()) {
                result = account;
                break;
            }
        }
        return result;
    }

    Account getAccount(String number, AccountingPlan plan) {
        Account account = null;

        // Any exception from the lookup is treated as not found, so a failed query also leads to a
        // new account being created.
        try {
            account = HandlerFactory.getSessionHandler().getActiveSession().getAccountService().findByNumberAndAccountingPlan(number, plan);
        } catch (Exception ex) {
        }

        if (account == null) {
            // the missing account is created as an empty
            // account without a name
            account = createMissingAccount(account, number, plan);
        }
        return account;
    }

    private Account createMissingAccount(Account account, String accountNumber, AccountingPlan plan) {
        // The incoming account argument is overwritten; only the number and plan matter. The id
        // returned by saveAccount is set on the same object that is returned.
        account = new Account(accountNumber, "");
        account.setAccountingPlan(plan);
        Long accountId = HandlerFactory.getSessionHandler().getActiveSession().getAccountService().saveAccount(account);
        account.setId(accountId);
        // Fires a financial-year CHANGE event after the save so listeners are told the plan has
        // gained an account.
        HandlerFactory.getSessionHandler().fireFinancialYearChange(new FinancialYearEvent(HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear(), FinancialYearOperation.CHANGE));
        return account;
    }

    public static void openRegistrationGuideIfDefault() {
        if (HandlerFactory.getSessionHandler().getActiveSession() == null ||
                HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear() == null) {
            return;
        }

        // Defaults to true, so the dialog appears until false is stored under this key; nothing in
        // this method stores it.
        boolean firstTime = NbPreferences.forModule(RegistrationGuideEngine.class).getBoolean("FIRST_TIME_VOUCHERLIST_OPENED", true);
        if(firstTime) {
            FirstTimeVoucherListOpenedDialog firstTimeDialog = new FirstTimeVoucherListOpenedDialog(null, true);
            firstTimeDialog.setVisible(true);
        }

        // Read from the accounting options panel's preference node rather than this class's node,
        // so the setting made in that panel controls this.
        boolean openRegistrationGuide = NbPreferences.forModule(AccountingOptionsPanel.class).getBoolean("OPEN_REGISTRATION_GUIDE_AS_DEFAULT", true);
        if(openRegistrationGuide) {
            // The action is invoked directly with a null event.
            new OpenRegistrationGuideAction().actionPerformed(null);
        }
    }
}
