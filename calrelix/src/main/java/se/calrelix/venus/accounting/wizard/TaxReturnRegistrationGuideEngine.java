/*
 * Builds the voucher for the tax return guide from the inherited data map of field values, with
 * the inherited guide and date. Each non-empty field becomes one transaction record: AMOUNT is
 * negated onto the account at sort order 1, while VAT, SOC, DEDUCTED_TAX and TAX go as positive
 * amounts to the accounts tagged SD1 to SD4. Each account is resolved against the active financial
 * year's accounting plan.
 */
package se.calrelix.venus.accounting.wizard;

import java.util.ArrayList;
import java.util.List;

import org.openide.WizardDescriptor;

import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.AccountingPlan;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.core.domain.Voucher;

public class TaxReturnRegistrationGuideEngine extends RegistrationGuideEngine {
	public TaxReturnRegistrationGuideEngine(WizardDescriptor wiz) {
		super(wiz);
	}

	@Override
	public Voucher getVoucher() {
		Voucher voucher = getTaxReturnVoucher();
		voucher.setText(guide.getDescription());
		voucher.setDate(date);
		// The created stamp is the registration date too, not the current time.
		voucher.setCreated(date);
		return voucher;
	}

	private Voucher getTaxReturnVoucher() {
		Voucher voucher = new Voucher();
		// Fix the transaction records
		AccountingPlan plan = HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getAccountingPlan();
		List<TransactionRecord> lst = new ArrayList<>();

		TransactionRecord rec = new TransactionRecord();
		// An empty string skips the line, a key absent from data throws, and non-numeric text
		// makes Double.valueOf throw. Example: AMOUNT "1000" and TAX "1000" give -1000 on the
		// sort-order-1 account and +1000 on the SD4 account, which balance.
		if (data.get("AMOUNT").length() != 0) {
			rec.setAccount(getCreditAccount(plan));
			rec.setAmount(-Double.valueOf(data.get("AMOUNT")));
			lst.add(rec);
		}

		if (data.get("VAT").length() != 0) {
			// A fresh record per line; reusing rec would put the same object in the list several
			// times.
			rec = new TransactionRecord();
			rec.setAccount(getVatAccount(plan));
			rec.setAmount(Double.valueOf(data.get("VAT")));
			lst.add(rec);
		}

		if (data.get("SOC").length() != 0) {
			rec = new TransactionRecord();
			rec.setAccount(getSocAccount(plan));
			rec.setAmount(Double.valueOf(data.get("SOC")));
			lst.add(rec);
		}

		if (data.get("DEDUCTED_TAX").length() != 0) {
			rec = new TransactionRecord();
			rec.setAccount(getDeductedTaxAccount(plan));
			rec.setAmount(Double.valueOf(data.get("DEDUCTED_TAX")));
			lst.add(rec);
		}

		if (data.get("TAX").length() != 0) {
			rec = new TransactionRecord();
			rec.setAccount(getTaxAccount(plan));
			rec.setAmount(Double.valueOf(data.get("TAX")));
			lst.add(rec);
		}

		voucher.setTransactionRecords(lst);
		return voucher;
	}

	private Account getCreditAccount(AccountingPlan plan) {
		// The account number found at sort order 1 is looked up in the plan to get the Account
		// object for the record.
		return getAccount(getAccountBySortOrder(1).getAccountNumber(),plan);
	}

	private Account getVatAccount(AccountingPlan plan) {
		return getAccount(getAccountByInfoTag("SD1").getAccountNumber(),plan);
	}

	private Account getSocAccount(AccountingPlan plan) {
		return getAccount(getAccountByInfoTag("SD2").getAccountNumber(),plan);
	}

	private Account getDeductedTaxAccount(AccountingPlan plan) {
		return getAccount(getAccountByInfoTag("SD3").getAccountNumber(),plan);
	}

	private Account getTaxAccount(AccountingPlan plan) {
		return getAccount(getAccountByInfoTag("SD4").getAccountNumber(),plan);
	}
}
