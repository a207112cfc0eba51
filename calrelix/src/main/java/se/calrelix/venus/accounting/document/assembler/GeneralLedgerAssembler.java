/*
 * Builds a general-ledger report as an XML document for the given accounts over the span from
 * beginDate to endDate. For each account, process() starts from the opening balance plus the
 * movements between the start of the active financial year and the day before beginDate. It then
 * walks the account's vouchers within the span and emits one row for each transaction on that
 * account, updating a running balance and debit/credit totals. When showHistory is set, each row
 * is followed by rows from the vouchers it replaced. Session services are reached through
 * HandlerFactory on every lookup.
 */
package se.calrelix.venus.accounting.document.assembler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.core.domain.Voucher;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlDocument;
import se.digitman.lightxml.XmlNode;
import se.digitman.util.DateUtilities;

public class GeneralLedgerAssembler extends AbstractAssembler {

	private final Organisation organisation;
	private final Date beginDate;
	private final Date endDate;
	/**
	 * Accounts are processed in list order, and each one becomes an "account" element under
	 * "period".
	 */
	private final List<Account> accounts;
	/**
	 * This flag adds the voucher signature in parentheses to each row number and also emits the
	 * rows of replaced vouchers.
	 */
	private final boolean showHistory;
	
	public GeneralLedgerAssembler(Organisation organisation, Date beginDate, Date endDate, List<Account> accounts, boolean showHistory) {
		
		this.organisation = organisation;
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.accounts = accounts;
		this.showHistory = showHistory;
	}
	
	@Override
	public XmlDocument process() {

		XmlNode reportNode = NodeFactory.createNode("report");
		XmlDocument boxDoc = new XmlDocument(reportNode);
		
		boxDoc.getRoot().addAttribute("company-name", organisation.getName());
		boxDoc.getRoot().addAttribute("report-date", new DateUtilities(new Date()).toString());

		XmlNode periodNode = NodeFactory.createNode("period");
		periodNode.addAttribute("begins", new DateUtilities(beginDate).toString());
		periodNode.addAttribute("ends", new DateUtilities(endDate).toString());
		
		
		XmlNode accountNode;
		XmlNode voucherTransactionNode;
		
		// These three totals are reset for each account, so no values carry over from one account
		// to the next.
		Double accumulatedBalance, transactionDebit, transactionCredit;
		
		for( Account account : accounts )
		{
			transactionDebit = 0d;
			transactionCredit = 0d;			
			
			// Example: an opening balance of 1000 plus -300 of earlier movements in the year gives
			// 700, which is written as opening-debit.
			accumulatedBalance = account.getOpeningBalance() + getAccountBalanceUpToBeginDate( account );
			
			accountNode = NodeFactory.createNode("account");
			accountNode.addAttribute("number", account.getNumber());
			// The column is chosen by the sign of the accumulated opening balance, which is also
			// the value written. Exactly one of the two attributes is non-empty.
			accountNode.addAttribute("opening-debit", accumulatedBalance >= 0 ? formatBalance( accumulatedBalance ) : "" );
			accountNode.addAttribute("opening-credit", accumulatedBalance < 0 ? formatBalance( accumulatedBalance ) : "" );

			// Vouchers are looked up by the active session's financial year rather than by
			// beginDate, and are then narrowed to the date span below.
			List<Voucher> vouchersByAccount = HandlerFactory.getSessionHandler().getActiveSession().getVoucherService().findByAccountNumberAndFinancialYearId(account.getNumber(), HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearId(), true);

			for( Voucher voucher : vouchersByAccount ){
				if( isInDateSpan(voucher, beginDate, endDate) ){
					
					for( TransactionRecord transaction : voucher.getTransactionRecords() )
					{
						// A voucher can post to several accounts, so only the rows for this
						// account are emitted.
						if( transaction.getAccount().getNumber().equals(account.getNumber()) )
						{
							voucherTransactionNode = NodeFactory.createNode("voucher-transaction");
							voucherTransactionNode.addAttribute("number", voucher.getName()+(showHistory ? " ("+voucher.getSignature()+")" : "" ));
							voucherTransactionNode.addAttribute("voucher-date", new DateUtilities(voucher.getDate()).toString());
							voucherTransactionNode.addAttribute("label", voucher.getText());
							// A zero amount counts as a debit, so every row fills exactly one of
							// the two columns.
							if( transaction.getAmount() >= 0 ){
								voucherTransactionNode.addAttribute("debit", formatBalance( transaction.getAmount() ).toString());
								voucherTransactionNode.addAttribute("credit", "");
								transactionDebit += transaction.getAmount();
							}else{
								voucherTransactionNode.addAttribute("debit", "");
								voucherTransactionNode.addAttribute("credit", formatBalance( transaction.getAmount() ).toString() );
								// Credit amounts are negative and are added as they are, so
								// transactions-credit is zero or negative.
								transactionCredit += transaction.getAmount();
							}
							
							// The running balance follows the order in which the service returns
							// vouchers and rows. After the 700 above, a row of -200 shows a
							// balance of 500.
							accumulatedBalance += transaction.getAmount();
							voucherTransactionNode.addAttribute("accumulated-balance", formatBalance( accumulatedBalance ));
							accountNode.addChild(voucherTransactionNode);
							
							// Historik för verifikat om sådan finns
							if( showHistory )
								accountNode.addChildren( getVoucherHistoryTransactions(voucher, account) );
						}
					}
				}
			}
			
			accountNode.addAttribute("transactions-debit", formatBalance( transactionDebit ));
			accountNode.addAttribute("transactions-credit", formatBalance( transactionCredit ));
			accountNode.addAttribute("accumulated-balance", formatBalance( accumulatedBalance ));

			// The raw opening balance is tested here, not accumulatedBalance. An account with no
			// rows in the span and a zero opening balance is left out even if it moved earlier in
			// the year.
			if( !accountNode.getChildren().isEmpty() || account.getOpeningBalance() != 0 )
				periodNode.addChild( accountNode );
		}
		
		boxDoc.getRoot().addChild(periodNode);
		return boxDoc;
	}
	
	/**
	 * Returns the account's movement from the start of the financial year through the day before
	 * beginDate.
	 */
	private Double getAccountBalanceUpToBeginDate(Account account)
	{
		// Om startdatum är samma dag som räkneskapens startdatum behöver vi inte
		// räkna belopp
		if( HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getStartDate().equals( beginDate ) )
			return 0.0;
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime( beginDate );
		// The Calendar is lenient, so day zero rolls back to the last day of the previous year. A
		// beginDate on the first of March gives the last day of February.
		calendar.set( Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR)-1 ); //Dagen före startdatum
		
		// Both ends come from the active session's financial year, so the result depends on the
		// session and not on the organisation field.
		return HandlerFactory.getSessionHandler().getActiveSession().getAccountService().getBalanceBetweenDates( account.getNumber(), HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getStartDate(), calendar.getTime());
	}
	
	/**
	 * Collects rows for the account from every voucher that the given voucher replaced, directly
	 * or through a chain, excluding the voucher itself.
	 */
	private List<XmlNode> getVoucherHistoryTransactions(Voucher voucher, Account account)
	{
		List<XmlNode> historyNodes = new ArrayList<XmlNode>();
		XmlNode historyNode;
		
		List<Voucher> historicVouchers = new ArrayList<Voucher>();
		
		// The chain is followed one step at a time until getSubstitutedVoucher returns null, so
		// the nearest replaced voucher comes first.
		while( voucher != null  )
		{
			voucher = voucher.getSubstitutedVoucher();
			if (voucher != null)
			{
				historicVouchers.add( voucher );
			}
		}
		
		for( Voucher voucherHistory : historicVouchers )
		{
			for( TransactionRecord transaction : voucherHistory.getTransactionRecords() )
			{
				if( account.getNumber().equals(transaction.getAccount().getNumber()) )
				{
					historyNode = NodeFactory.createNode("voucher-transaction");
					historyNode.addAttribute("number", voucherHistory.getName() + " (" + voucherHistory.getSignature() + ")" );
					historyNode.addAttribute("voucher-date", new DateUtilities(voucherHistory.getDate()).toString());
					historyNode.addAttribute("label", voucherHistory.getText());
					// Historic amounts are wrapped in parentheses and never added to the totals or
					// the running balance.
					if( transaction.getAmount() >= 0 ){
						historyNode.addAttribute("debit", "(" + formatBalance( transaction.getAmount() ).toString() + ")");
						historyNode.addAttribute("credit", "");
					}else{
						historyNode.addAttribute("debit", "");
						historyNode.addAttribute("credit", "(" + formatBalance( transaction.getAmount() ).toString() + ")" );
					}
					// The text "Historia" stands in the balance column, which marks these rows as
					// history and not as movements.
					historyNode.addAttribute("accumulated-balance", "Historia" );
					historyNodes.add(historyNode);
				}
			}
		}
		
		return historyNodes;
	}
}
