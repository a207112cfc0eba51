/*
 * Builds a business-entertainment voucher from the wizard's entered values. The full AMOUNT is
 * booked negated on the chosen ACCOUNT. The other side is split into VAT, a deductible part and,
 * only when positive, a non-deductible remainder. When the gross amount per person exceeds the
 * grossed-up cap, the deductible part is fixed at PEOPLE × 90 and VAT is taken on that base. VAT
 * and the two expense parts go to the guide entries tagged M1, R1 and R2, and getVoucher stamps
 * the guide description and registration date.
 */
package se.calrelix.venus.accounting.wizard;

import java.util.ArrayList;
import java.util.List;

import org.openide.WizardDescriptor;

import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.AccountingPlan;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.core.domain.VatAmount;
import se.calrelix.venus.core.domain.Voucher;

/**
 * Creates vouchers for "Representation" registration guides
 *
 * 
 */
public class BusinessEntertainmentRegistrationGuideEngine extends RegistrationGuideEngine {

    /**
     * Net-of-VAT cap per person: it is multiplied by PEOPLE for the deductible part and grossed up
     * by the TWELVE rate's factor in moreThanDeductible.
     */
    private static final Double BUSINESS_ENTERTAINMENT_MAX_DEDUCTABLE = 90d;

    BusinessEntertainmentRegistrationGuideEngine(WizardDescriptor wizardDescriptor) {
        super(wizardDescriptor);
    }

    @Override
    public Voucher getVoucher() {
        Voucher voucher = getBusinessEntertainmentVoucher();
        voucher.setText(guide.getDescription());
        voucher.setDate(date);
        voucher.setCreated(date);
        return voucher;
    }

    private Voucher getBusinessEntertainmentVoucher() {
        Voucher voucher = new Voucher();
        List<TransactionRecord> transactions = new ArrayList<TransactionRecord>();
        TransactionRecord transaction = new TransactionRecord();

        AccountingPlan plan = HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getAccountingPlan();

        // documented expense
        String accountNumber = data.get("ACCOUNT").substring(0, data.get("ACCOUNT").indexOf(" ") == -1 ? data.get("ACCOUNT").length() : data.get("ACCOUNT").indexOf(" "));
        // The number looked up is the leading token of the ACCOUNT entry, cut at the first space,
        // so "6071 Entertainment" gives "6071"; an entry without a space is used whole.
        Account chargeAccount = getAccount(accountNumber, plan);
        transaction.setAccount(chargeAccount);
        // The rows that follow are derived so that they sum to AMOUNT whenever the non-deductible
        // remainder is not clamped at zero.
        transaction.setAmount(-Double.valueOf(data.get("AMOUNT")));
        transactions.add(transaction);

        // vat
        Account vatAccount = getAccount(getAccountByInfoTag("M1").getAccountNumber(), plan);
        transaction = new TransactionRecord();
        transaction.setAccount(vatAccount);
        transaction.setAmount(getBusinessEntertainmentVAT());

        transactions.add(transaction);

        // deductable
        Account deductableEntertainment = getAccount(getDeductableAccountNumber(), plan);
        transaction = new TransactionRecord();
        transaction.setAccount(deductableEntertainment);
        transaction.setAmount(getBusinessEntertainmentDeductableAmount());
        transactions.add(transaction);

        // non deductable
        if (getBusinessEntertainmentNonDeductableAmount() > 0) {
            Account nonDeductableEntertainment = getAccount(getNonDeductableAccountNumber(), plan);
            transaction = new TransactionRecord();
            transaction.setAccount(nonDeductableEntertainment);
            transaction.setAmount(getBusinessEntertainmentNonDeductableAmount());
            transactions.add(transaction);
        }

        voucher.setTransactionRecords(transactions);
        return voucher;
    }

    /**
     * Over the cap, the VAT rate is applied to the capped base, e.g. 4 guests give 4 × 90 = 360.
     * Otherwise the VAT share is extracted from the gross AMOUNT with the reverse factor.
     */
    private double getBusinessEntertainmentVAT() {
        if (moreThanDeductible()) {
            return Double.valueOf(data.get("PEOPLE")) * BUSINESS_ENTERTAINMENT_MAX_DEDUCTABLE * VatAmount.TWELVE.getValue();
        } else {
            return Double.valueOf(data.get("AMOUNT")) * VatAmount.TWELVE.getReverseValue();
        }
    }

    private double getBusinessEntertainmentDeductableAmount() {
        if (moreThanDeductible()) {
            return Double.valueOf(data.get("PEOPLE")) * BUSINESS_ENTERTAINMENT_MAX_DEDUCTABLE;
        } else {
            return Double.valueOf(data.get("AMOUNT")) - getBusinessEntertainmentVAT();
        }
    }

    private double getBusinessEntertainmentNonDeductableAmount() {
        // Clamped at zero, so a negative remainder never becomes a negative row.
        return (Double.valueOf(data.get("AMOUNT")) - getBusinessEntertainmentDeductableAmount() - getBusinessEntertainmentVAT()) < 0 ? 0 : Double.valueOf(data.get("AMOUNT")) - getBusinessEntertainmentDeductableAmount() - getBusinessEntertainmentVAT();
    }

    /**
     * Compares gross amount per person with the grossed-up cap, e.g. 1000 for 4 guests gives 250,
     * checked against 90 times the gross factor. A PEOPLE of 0 yields Infinity or NaN rather than
     * an exception; non-numeric text throws NumberFormatException.
     */
    private boolean moreThanDeductible() throws NumberFormatException {
        return Double.valueOf(data.get("AMOUNT")) / Double.valueOf(data.get("PEOPLE")) > BUSINESS_ENTERTAINMENT_MAX_DEDUCTABLE * VatAmount.TWELVE.getGrossCalculationFactor();
    }

    private String getDeductableAccountNumber() {
        return getAccountByInfoTag("R1").getAccountNumber();
    }

    private String getNonDeductableAccountNumber() {
        return getAccountByInfoTag("R2").getAccountNumber();
    }
}
