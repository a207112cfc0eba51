/*
 * Builds a voucher that is not saved, holding one transaction record for each "account" node of
 * the VAT report assembled for the date range. Each record's account is looked up by the node's
 * number in the active financial year's accounting plan. Its amount is taken from the node's debit
 * text or credit text. The record for account 2650 also gets a text chosen by the sign of its
 * amount.
 */
package se.calrelix.venus.accounting.gui.support;

import java.util.Date;
import java.util.List;

import se.calrelix.venus.accounting.document.assembler.VatReportAssembler;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.core.domain.Voucher;
import se.digitman.lightxml.XmlDocument;
import se.digitman.lightxml.XmlNode;

/**
 * Responsible for managing and delivering cancelation data for VAT reports
 *
 */
public class VatCancelingVoucherManager {
	
	private final Date startDate;
	private final Date endDate;

	
	public VatCancelingVoucherManager(final Date startDate, final Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
		
	}
	public Voucher execute() {
		final FinancialYear financialYear = HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear();
		
		/*
		 * The voucher is not persisted here.
		 */
		
		final Voucher result = new Voucher();

		final XmlDocument vatDocument= (new VatReportAssembler(this.startDate, this.endDate)).process();			

		final List<XmlNode> vatTransactionNodes = vatDocument.getRoot().getChildren("account");

		//Internally identifies the actual account for every transaction in the result list
		for (XmlNode transactionNode : vatTransactionNodes) {
		
			final Account account = HandlerFactory.getSessionHandler().getActiveSession().
				getAccountService().findByNumberAndAccountingPlan(transactionNode.getAttribute("number"), financialYear.getAccountingPlan());
		
			final TransactionRecord transaction = new TransactionRecord();			
			transaction.setAccount(account);
			// Uses the debit text if it is non-empty, else the credit text, else "0.0". The credit
			// text is used as written, so any sign comes from the report itself. Commas become
			// dots so that "1234,50" parses as 1234.5.
			Double amount = Double.valueOf(((!transactionNode.getAttribute("debit").equals("")) ? transactionNode.getAttribute("debit") : ((!transactionNode.getAttribute("credit").equals("")) ? transactionNode.getAttribute("credit") : "0.0")).toString().replaceAll(",", "."));
			transaction.setAmount(amount);
			if (transactionNode.getAttribute("number").equals("2650")) {
				// A positive amount gets the first text; zero and negative amounts get the second.
				if(transaction.getAmount() > 0) {
					transaction.setText("Att f\u00e5 tillbaka");
				} else {
					transaction.setText("Att betala");
				}
				
			}
			result.addTransactionRecord(transaction);
		}
		return result;
	}
}
