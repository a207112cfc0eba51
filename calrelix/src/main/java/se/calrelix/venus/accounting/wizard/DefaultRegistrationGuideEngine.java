/*
 * Turns any registration guide into a voucher by walking the guide's account entries in order and
 * deriving one transaction per entry from the wizard's AMOUNT, VAT and ACCOUNT values. Entries
 * numbered 25xx or 26xx take the VAT amount with the entry's sign. The charge entry (+100 on an in
 * guide, -100 on an out guide) is redirected to the user's chosen account. Other entries take
 * AMOUNT times ±1 when their percentage scales to ±1, and signed AMOUNT minus VAT otherwise. Rows
 * that come out as zero are dropped.
 */
package se.calrelix.venus.accounting.wizard;

import java.util.ArrayList;
import java.util.List;

import org.openide.WizardDescriptor;

import se.calrelix.venus.accounting.wizard.xml.RegistrationGuideAccount;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.AccountingPlan;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.core.domain.Voucher;

/**
 * Default guide that should work for any guides. Note that this guide might not be 
 * accurate since it can only calculate in a default way that might not be accurate
 * for a specific kind of guide (e g representation, employee salary, private withdrawals)
 * If special logic is required for specific registration guides this class must be 
 * subclassed and used explicitly.  
 *
 * 
 */
public class DefaultRegistrationGuideEngine extends RegistrationGuideEngine {

    public DefaultRegistrationGuideEngine(WizardDescriptor wizardDescriptor) {
        super(wizardDescriptor);
    }

    @Override
    public Voucher getVoucher() {
        Voucher voucher = getDefaultVoucher();
        voucher.setText(guide.getDescription());
        voucher.setDate(date);
        voucher.setCreated(date);
        return voucher;
    }

    private Voucher getDefaultVoucher() {
        Voucher voucher = new Voucher();
        List<TransactionRecord> transactions = new ArrayList<TransactionRecord>();
        Account account;
        TransactionRecord transaction;

        // fill voucher
        List<RegistrationGuideAccount> guideAccounts = guide.getAccounts();
        AccountingPlan plan = HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getAccountingPlan();

        for (RegistrationGuideAccount guideAccount : guideAccounts) {
            transaction = new TransactionRecord();

            if (isVatAccount(guideAccount)) {
                account = getAccount(guideAccount.getAccountNumber(), plan);
                // Only the sign of the entry's percentage is used, e.g. VAT "250" on a -100 or a
                // -25 entry both give -250.
                transaction.setAmount(getSign(guideAccount) * Double.valueOf(data.get("VAT")));
            } else {
                // if it's a chargeAccount then use the chosen account instead
                if (guideAccount.getBalancePercentage() == 100 && isInGuide() || guideAccount.getBalancePercentage() == -100 && isOutGuide()) {
                    String accountNumber = data.get("ACCOUNT").substring(0, data.get("ACCOUNT").indexOf(" ") == -1 ? data.get("ACCOUNT").length() : data.get("ACCOUNT").indexOf(" "));
                    account = getAccount(accountNumber, plan);
                } else {
                    account = getAccount(guideAccount.getAccountNumber(), plan);
                }

                // Example with AMOUNT 1250 and VAT 250: a +100 entry gets 1250, a -100 entry gets
                // -1250, and any other positive percentage gets 1000 (amount minus VAT).
                if (Math.abs(getCalculatedBalancePercentage(guideAccount)) == 1) {
                    transaction.setAmount(getCalculatedBalancePercentage(guideAccount) * Double.valueOf(data.get("AMOUNT")));
                } else {
                    transaction.setAmount(getSign(guideAccount) * getResultingAmount());
                }
            }

            transaction.setAccount(account);
            // Zero rows are skipped, e.g. a VAT entry when VAT is 0, so a VAT-free purchase
            // produces no VAT line.
            if (transaction.getAmount() != 0) {
                transactions.add(transaction);
            }
        }

        voucher.setTransactionRecords(transactions);
        return voucher;
    }

    private Double getResultingAmount() {
        Double amount = Double.valueOf(data.get("AMOUNT"));
        Double vat = Double.valueOf(data.get("VAT"));
        return amount - vat;
    }

    private double getCalculatedBalancePercentage(RegistrationGuideAccount account) {
        // Scales a percentage to a factor, e.g. -100 becomes -1, for comparison against ±1 above.
        return account.getBalancePercentage() / 100;
    }

    private boolean isVatAccount(RegistrationGuideAccount guideAccount) {
        // Entries are classed by number prefix only: 2510 or 2641 count as VAT, 2440 does not.
        return guideAccount.getAccountNumber().toString().startsWith("25") || guideAccount.getAccountNumber().toString().startsWith("26");
    }

    private double getSign(RegistrationGuideAccount guideAccount) {
        return guideAccount.getBalancePercentage() >= 0 ? 1 : -1;
    }
}
