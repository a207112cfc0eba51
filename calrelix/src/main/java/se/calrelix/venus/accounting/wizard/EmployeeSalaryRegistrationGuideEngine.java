/*
 * Builds a salary voucher from the wizard's AMOUNT, TAX and ACCOUNT values, adding one transaction
 * per guide entry and dropping none, even zero rows. Entries numbered 27xx carry TAX with the
 * entry's sign. The 19xx entry is replaced by the user's chosen account and carries the signed
 * AMOUNT. Every other entry gets its percentage share of AMOUNT plus the signed TAX.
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
 * Creates vouchers for "Employee Salary" registration guides
 *
 * 
 */
public class EmployeeSalaryRegistrationGuideEngine extends RegistrationGuideEngine {

    public EmployeeSalaryRegistrationGuideEngine(WizardDescriptor wizardDescriptor) {
        super(wizardDescriptor);
    }

    @Override
    public Voucher getVoucher() {
        Voucher voucher = getEmployeeSalaryVoucher();
        voucher.setText(guide.getDescription());
        voucher.setDate(date);
        voucher.setCreated(date);
        return voucher;
    }

    private Voucher getEmployeeSalaryVoucher() {
        Voucher voucher = new Voucher();
        List<TransactionRecord> transactions = new ArrayList<TransactionRecord>();
        AccountingPlan plan = HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getAccountingPlan();
        for (RegistrationGuideAccount guideAccount : guide.getAccounts()) {
            TransactionRecord transaction = new TransactionRecord();
            Account account;
            if (isVatAccount(guideAccount)) {
                account = getAccount(guideAccount.getAccountNumber(), plan);
                // Example: TAX 3000 on an entry with a negative percentage gives -3000.
                transaction.setAmount(getSign(guideAccount) * Double.valueOf(data.get("TAX")));
            } else if (is19Account(guideAccount)) {
                // the chosen account replaces the guide's 19xx account
                String accountNumber = data.get("ACCOUNT").substring(0, data.get("ACCOUNT").indexOf(" ") == -1 ? data.get("ACCOUNT").length() : data.get("ACCOUNT").indexOf(" "));
                // Only the leading token of ACCOUNT, up to its first space, is looked up.
                account = getAccount(accountNumber, plan);
                transaction.setAmount(getSign(guideAccount) * Double.valueOf(data.get("AMOUNT")));
            } else {
                account = getAccount(guideAccount.getAccountNumber(), plan);
                // Example with AMOUNT 20000, TAX 6000 and percentage 100: 20000 + 6000 = 26000 on
                // this entry; with -100 the result is -26000.
                transaction.setAmount((guideAccount.getBalancePercentage() / 100 * Double.valueOf(data.get("AMOUNT"))) + getSign(guideAccount) * Double.valueOf(data.get("TAX")));
            }

            transaction.setAccount(account);
            transactions.add(transaction);
        }

        voucher.setTransactionRecords(transactions);
        return voucher;
    }

    private boolean isVatAccount(RegistrationGuideAccount guideAccount) {
        // Unlike the default engine, 25xx and 26xx entries get no special treatment here; they
        // fall into the percentage branch.
        return guideAccount.getAccountNumber().toString().startsWith("27");
    }

    private double getSign(RegistrationGuideAccount guideAccount) {
        return guideAccount.getBalancePercentage() >= 0 ? 1 : -1;
    }

    private boolean is19Account(RegistrationGuideAccount guideAccount) {
        return guideAccount.getAccountNumber().toString().startsWith("19");
    }
}
