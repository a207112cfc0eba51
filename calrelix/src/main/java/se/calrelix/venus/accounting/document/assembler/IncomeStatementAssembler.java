/*
 * Builds an income-statement XML document with three balance columns: the selected period, the
 * year to date through endDate, and the same calendar span in the previous financial year.
 * process() first picks the financial year that contains both selected dates. It then builds three
 * "main-node" groups from fixed header and account-range arguments, and ends with a result node
 * that sums those groups. Each group holds "sub-node" sections of account rows whose balances come
 * from summing voucher transactions. Gross profit depends on instance fields filled while the
 * earlier groups are built, so the order of the getMainNode calls matters.
 */
package se.calrelix.venus.accounting.document.assembler;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.core.domain.Voucher;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.core.service.document.AbstractAssembler;
import se.calrelix.venus.core.support.AccountSequencer;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlDocument;
import se.digitman.lightxml.XmlNode;
import se.digitman.util.DateUtilities;

public class IncomeStatementAssembler extends AbstractAssembler {
	
	private final Organisation organisation;
	private FinancialYear financialYear;
	private final Date startDate;
	private final Date endDate;
	private List<Voucher> vouchers;
	private XmlNode root;

	/**
	 * The rörelseIntäkter fields receive the totals of the "Material och varor" sub-node in
	 * createSubNode.
	 */
	private Double rörelseIntäkterPeriod = 0.0;
	private Double rörelseIntäkterUtgSaldo = 0.0;
	private Double rörelseIntäkterAckFöregåendeÅr = 0.0;

	/**
	 * The materialOchRåvaror fields receive the totals of the "Rörelseintäkter" main node in
	 * getMainNode.
	 */
	private Double materialOchRåvarorPeriod = 0.0;
	private Double materialOchRåvarorUtgSaldo = 0.0;
	private Double materialOchRåvarorAckFöregåendeÅr = 0.0;
	
	/**
	 * This list is filled in process() and read by getActuallFinancialYearBySelectedDates and
	 * getPreviousFinancialYear, so neither can run before process().
	 */
	List<FinancialYear> financialYears;
	
	public IncomeStatementAssembler(Organisation organisation, FinancialYear financialYear, Date startDate, Date endDate) {
		super();
		this.organisation = organisation;
		this.financialYear = financialYear;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	@Override
	public XmlDocument process() {
		financialYears = HandlerFactory.getSessionHandler().getActiveSession().getFinancialYears();
		
		// If no year contains both dates, the year passed to the constructor stays in use.
		financialYear = getActuallFinancialYearBySelectedDates();
		
		root = NodeFactory.createNode("report");
		
		root.addAttribute("organisation", organisation.getName());
		root.addAttribute("financial-year", financialYear.toString());
		root.addAttribute("start-period", new DateUtilities(startDate).toString());
		root.addAttribute("end-period", new DateUtilities(endDate).toString());
		// The first argument is the group header, and the rest come in pairs of sub-node header
		// and account range, for example "Försäljning" with "3000-3799".
		root.addChild(getMainNode("Rörelseintäkter", "Försäljning", "3000-3799", "Övriga rörelseintäkter", "3800-3999"));
		root.addChild(getMainNode("Rörelsekostnader", "Material och varor", "4000-4999", "Övriga externa rörelseutgifter", "5000-6999", "Utgifter för personal", "7000-7699", "Avskrivningar / nedskrivningar", "7700-7899", "Övriga rörelsekostnader", "7900-7999"));
		// An empty header gives this group no header and no footer text.
		root.addChild(getMainNode("", "Finansiella poster", "8000-8499", "Extraordinära poster", "8700-8799", "Bokslutsdispositioner", "8800-8899", "Skatter", "8900-8998"));
		// The result node must be built last because it sums the attributes of the main nodes
		// already under root.
		root.addChild(getResultNode());
		
		return new XmlDocument(root);
	}
	
	private FinancialYear getActuallFinancialYearBySelectedDates() {
		for(FinancialYear year : financialYears){
			// Both bounds are inclusive, and the first year in list order that contains the span
			// is returned.
			if((startDate.after(year.getStartDate()) || startDate.equals(year.getStartDate())) &&
					(endDate.before(year.getStopDate()) || endDate.equals(year.getStopDate()))){
				return year;
			}
		}
		return financialYear;
	}

	private XmlNode getResultNode(){
		XmlNode node = NodeFactory.createNode("main-node");
		node.addAttribute("header", "");
		node.addAttribute("footer", "Årets resultat");
		node.addAttribute("period-balance", formatBalance(getPeriodBalanceSum("period-balance")));
		node.addAttribute("year-balance", formatBalance(getPeriodBalanceSum("year-balance")));
		node.addAttribute("prev-year-balance", formatBalance(getPeriodBalanceSum("prev-year-balance")));
		return node;
	}
	
	/**
	 * Each value is parsed back from its formatted text after the non-breaking spaces are removed.
	 * The gross-profit node sits inside a main node, not directly under root, so it is not counted
	 * twice.
	 */
	private Double getPeriodBalanceSum(String attribute) {
		Double result = 0.0;
		for(XmlNode node: root.getChildren()){
			result += Double.valueOf(node.getAttribute(attribute).replaceAll("\u00a0", ""));
		}
		return result;
	}

	private XmlNode getMainNode(String... arguments){
		Double periodSum = 0.0;
		Double yearSum = 0.0;
		Double prevYearSum = 0.0;
		
		XmlNode node = NodeFactory.createNode("main-node");
		node.addAttribute("header", arguments[0]);
		node.addAttribute("footer", !arguments[0].isEmpty()? "Summa " + arguments[0].toLowerCase(): "");
		
		// The arguments after the header must come in pairs, because arguments[i+1] is read for
		// every odd i.
		for(int i=1; i < arguments.length; i+=2){
			XmlNode subNode = createSubNode(arguments[i], arguments[i+1]);
			
			periodSum += Double.valueOf(subNode.getAttribute("period-balance").replaceAll("\u00a0", ""));
			yearSum += Double.valueOf(subNode.getAttribute("year-balance").replaceAll("\u00a0", ""));
			prevYearSum += Double.valueOf(subNode.getAttribute("prev-year-balance").replaceAll("\u00a0", ""));
			
			// An empty sub-node is dropped from the output, but its zero sums have already been
			// added.
			if(!subNode.getChildren().isEmpty()){
				node.addChild(subNode);
			}
			// The gross-profit node is added right after the "Material och varor" section, even if
			// that section was dropped as empty. By this point createSubNode has just set the
			// rörelseIntäkter fields.
			if(arguments[i].equalsIgnoreCase("Material och varor")){
				node.addChild(addGrossProfitNode());
			}
		}
		
		// Only the first group matches here, so its totals are stored before the second group
		// needs them for gross profit.
		if(arguments[0].equalsIgnoreCase("Rörelseintäkter")){
			materialOchRåvarorPeriod = periodSum;
			materialOchRåvarorUtgSaldo = yearSum;
			materialOchRåvarorAckFöregåendeÅr = prevYearSum;
		}
		
		node.addAttribute("period-balance", formatBalance(periodSum));
		node.addAttribute("year-balance", formatBalance(yearSum));
		node.addAttribute("prev-year-balance", formatBalance(prevYearSum));
		return node;
	}
	
	/**
	 * Adds the stored "Rörelseintäkter" group totals to the "Material och varor" totals. Costs are
	 * negative amounts, so revenue of 500 and materials of -200 give 300.
	 */
	private XmlNode addGrossProfitNode() {
		XmlNode node = NodeFactory.createNode("sub-node");
		node.addAttribute("footer", "Bruttovinst");
		node.addAttribute("period-balance", formatBalance(rörelseIntäkterPeriod + materialOchRåvarorPeriod));
		node.addAttribute("year-balance", formatBalance(rörelseIntäkterUtgSaldo + materialOchRåvarorUtgSaldo));
		node.addAttribute("prev-year-balance", formatBalance(rörelseIntäkterAckFöregåendeÅr + materialOchRåvarorAckFöregåendeÅr));
		return node;
	}
	
	private XmlNode createSubNode(String header, String accountSpan) {
		Double periodSum = 0.0;
		Double yearSum = 0.0;
		Double prevYearSum = 0.0;
		
		XmlNode node = NodeFactory.createNode("sub-node");
		node.addAttribute("header", header);
		node.addAttribute("footer", !header.isEmpty()? "Summa " + header.toLowerCase(): "");
		
		// Every call loads all accounts of the year again, and AccountSequencer then narrows them
		// to the given range.
		List<Account> accountsToSequence = HandlerFactory.getSessionHandler().getActiveSession().getAccountService().findAccountsByFinancialYearId(financialYear.getId());
		List<Account> accounts = new AccountSequencer(accountsToSequence).getAccounts(true, accountSpan);
		
		for(Account account : accounts){
			// Each of the three balances runs its own voucher query for the account.
			Double tmpPeriodBalance = getPeriodBalance(account);
			Double tmpThisYearBalance = getThisPeriodClosingBalance(account);
			Double tmpPreviousYearBalance = getPreviousYearBalance(account);
			
			XmlNode accountNode = NodeFactory.createNode("account-node");
			accountNode.addAttribute("account", account.toString());
			accountNode.addAttribute("period-balance", formatBalance(tmpPeriodBalance));
			accountNode.addAttribute("year-balance", formatBalance(tmpThisYearBalance));
			accountNode.addAttribute("prev-year-balance", formatBalance(tmpPreviousYearBalance));
			
			periodSum += tmpPeriodBalance;
			yearSum += tmpThisYearBalance;
			prevYearSum += tmpPreviousYearBalance;
			
			node.addChild(accountNode);
		}
		
		if(header.equalsIgnoreCase("Material och varor")){
			rörelseIntäkterPeriod = periodSum;
			rörelseIntäkterUtgSaldo = yearSum;
			rörelseIntäkterAckFöregåendeÅr = prevYearSum;
		}
		
		node.addAttribute("period-balance", formatBalance(periodSum));
		node.addAttribute("year-balance", formatBalance(yearSum));
		node.addAttribute("prev-year-balance", formatBalance(prevYearSum));
		
		return node;
	}

	private Double getPeriodBalance(Account account) {
		Double result = 0.0;
		
		// The vouchers field is only scratch space and is replaced on each call.
		vouchers = HandlerFactory.getSessionHandler().getActiveSession().getVoucherService().findByAccountNumberAndFinancialYearId(account.getNumber(), financialYear.getId());
		
		for(Voucher voucher: vouchers){
			if(isInDateSpan(voucher, startDate, endDate)){
				List<TransactionRecord> transactions = voucher.getTransactionRecords();
				for(TransactionRecord transaction : transactions){
					// Account numbers are compared here ignoring case, whereas the general ledger
					// compares them with equals.
					if(transaction.getAccount().getNumber().equalsIgnoreCase(account.getNumber())){
						result += transaction.getAmount();
					}
				}
			}
		}
		
		return result;
	}

	private Double getThisPeriodClosingBalance(Account account) {
		Double result = 0.0;
		
		vouchers = HandlerFactory.getSessionHandler().getActiveSession().getVoucherService().findByAccountNumberAndFinancialYearId(account.getNumber(), financialYear.getId());
		
		for(Voucher voucher: vouchers){
			// Year-to-date runs from the financialYear field's start through endDate.
			if(isInDateSpan(voucher, financialYear.getStartDate(), endDate)){
				List<TransactionRecord> transactions = voucher.getTransactionRecords();
				for(TransactionRecord transaction : transactions){
					if(transaction.getAccount().getNumber().equalsIgnoreCase(account.getNumber())){
						result += transaction.getAmount();
					}
				}
			}			
		}
		
		return result;
	}
	
	private Double getPreviousYearBalance(Account account){
		Double result = 0.0;
		
		// If no year ends on the day before the current year starts, the result is null and the
		// column stays at 0.
		FinancialYear previousFinancialYear = getPreviousFinancialYear();
		// Uses the same calendar dates one year back. 29 February becomes 28 February, so
		// 2024-02-29 becomes 2023-02-28.
		Date sDate = getSameDateLastYear(startDate);
		Date eDate = getSameDateLastYear(endDate);
		
		if(previousFinancialYear != null){		
			vouchers = HandlerFactory.getSessionHandler().getActiveSession().getVoucherService().findByAccountNumberAndFinancialYearId(account.getNumber(), previousFinancialYear.getId());
			
			for(Voucher voucher : vouchers){
				if(isInDateSpan(voucher, sDate, eDate)){
					List<TransactionRecord> transactions = voucher.getTransactionRecords();
					for(TransactionRecord transaction: transactions){
						if(transaction.getAccount().getNumber().equalsIgnoreCase(account.getNumber())){
							result += transaction.getAmount();
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Finds the year whose stop date is the day before the current year's start date.
	 */
	private FinancialYear getPreviousFinancialYear() {
		FinancialYear result = null;
		
		Date prevYearEnd;	
		
		Calendar calendar = Calendar.getInstance();	
		calendar.setTime(financialYear.getStartDate());
		
		// Kolla om räkenskapsåret börjar den första januari
		if(calendar.get(Calendar.DAY_OF_YEAR) == 1){		
			prevYearEnd = new DateUtilities((calendar.get(Calendar.YEAR)-1) + "-12-31").get();
		} else {									
			// For other start days, stepping back one day of the year gives the previous year's
			// last day.
			calendar.set(Calendar.DAY_OF_YEAR, (calendar.get(Calendar.DAY_OF_YEAR))-1); 
			prevYearEnd = calendar.getTime();
		}
		
		for(FinancialYear year : financialYears){
			DateUtilities du = new DateUtilities(year.getStopDate());
			// The first year in list order whose stop date falls on that day is used.
			if(du.equalsDate(prevYearEnd)) {
				result = year;
				break;
			}
		}
		return result;
	}
	
	private Date getSameDateLastYear(Date lastYearDate){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(lastYearDate);
		
		// Going back one year keeps the day and month wherever that day exists in the earlier
		// year.
		calendar.add(Calendar.YEAR, -1);
		
		return calendar.getTime();
	}
}
