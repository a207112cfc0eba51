/*
 * Builds a balance-sheet report as an XML tree for one organisation and financial year, counting
 * only vouchers dated between a start and an end date. process loads the year's accounts into a
 * field and builds two main nodes, assets and equity with liabilities. Each main node is built
 * from middle nodes, which group sub-nodes for account-number spans. Every level sums the opening,
 * period and closing balances of the level below and hides empty or all-zero children, while still
 * counting them in its sums. Two boolean fields, raised in process just before the equity section,
 * let one later sub-node append a previous-years result row and a calculated-profit row, then
 * clear themselves.
 */
package se.calrelix.venus.accounting.document.assembler;

import java.util.ArrayList;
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

/**
 * process is the only entry point; the private helpers read fields set by the constructor and by
 * process, so they depend on process having loaded accountsToSequence first.
 */
public class BalanceSheetReportAssembler extends AbstractAssembler
{
	private final Organisation organisation;
	private final FinancialYear financialYear;
	private final Date startDate;
	private final Date endDate;
	/**
	 * Holds the voucher list from the most recent balance lookup; each call to getPeriodBalance or
	 * getClosingBalance replaces it.
	 */
	private List<Voucher> vouchers;
	/**
	 * Every account of the financial year, loaded at the start of process; createSubNode takes the
	 * accounts of each span from this list.
	 */
	private List<Account> accountsToSequence;
	/**
	 * While true, the next sub-node for which the calculated profit is non-zero gets a 'Beräknat
	 * resultat' row and resets this to false, so the row appears once.
	 */
	private boolean addCalculatedProfits = false;
	/**
	 * Works like addCalculatedProfits, but for the 'Föregående års resultat' row built from all
	 * earlier financial years.
	 */
	private boolean addpreviousYearResult = false;
	
	
	/**
	 * Only stores the parameters; no lookups happen until process is called.
	 */
	public BalanceSheetReportAssembler(Organisation organisation,
			FinancialYear financialYear, 
			Date startDate, 
			Date endDate)	
	{
		this.organisation = organisation;
		this.financialYear = financialYear;
		this.startDate = startDate;
		this.endDate = endDate;
	}


	/* (non-Javadoc)
	 * @see se.calrelix.venus.core.service.document.AbstractAssembler#process()
	 */
	@Override
	public XmlDocument process()
	{
        // Must run before any createSubNode call, which reads this field.
        accountsToSequence = HandlerFactory.getSessionHandler()
                .getActiveSession().getAccountService()
                .findAccountsByFinancialYearId(financialYear.getId());
		
		XmlNode root = NodeFactory.createNode("report");
		root.addAttribute("organisation", organisation.getName());
		root.addAttribute("financial-year", financialYear.toString());
		root.addAttribute("start-period", new DateUtilities(startDate).toString());
		root.addAttribute("end-period", new DateUtilities(endDate).toString());
		
		// Collects the middle nodes of one section until getMainNode wraps and sums them.
		List<XmlNode> mainNodes = new ArrayList<>();
		
		// Tillgångar------------------------------------------------------------
		mainNodes.add(createMiddleNode(	"",
										"Anläggningstillgångar",
										"1000-1399"));
		
		// Header first, then four pairs of sub header and account span, nine arguments in total.
		mainNodes.add(createMiddleNode(	"Omsättningstillgångar",
										"Varulager mm",
										"1400-1499",
										"Fordringar",
										"1500-1799",
										"Kortfristiga placeringar",
										"1800-1899",
										"Kassa och bank",
										"1900-1999"));
		
		root.addChild(getMainNode(	"Tillgångar",
									mainNodes));
		
		// getMainNode has already attached the nodes it keeps, so clearing only empties the list
		// for the equity section.
		mainNodes.clear();

		// Eget kapital m fremmande kapital------------------------------------------------
		addCalculatedProfits = true; 
		// Both flags are raised only now, so the calculated rows cannot land in an asset sub-node;
		// 'Eget kapital' is the first sub-node built afterwards and gets them when they apply.
		addpreviousYearResult = true;
		
		mainNodes.add(createMiddleNode(	"",
										"Eget kapital",
										"2000-2099",
										"Obeskattade reserver",
										"2100-2199",
										"Avsättningar",
										"2200-2299",
										"Långfristiga skulder",
										"2300-2399",
										"Kortfristiga skulder",
										"2400-2999"));
		
		root.addChild(getMainNode(	"Eget och främmande kapital",
									mainNodes));		
		
		return new XmlDocument(root);
	}
	
	
	/**
	 * periodSum, yearSum and prevYearSum hold the opening, period and closing sums. A middle node
	 * is counted even when hidden, and shown only when one of its three balances is non-zero.
	 */
	private XmlNode getMainNode(String header, List<XmlNode> middleNodes)
	{
		Double periodSum = 0.0D, yearSum = 0.0D, prevYearSum = 0.0D;
		XmlNode node = NodeFactory.createNode("main-node");		
		node.addAttribute("header", header);
		node.addAttribute("footer", "Summa " + header.toLowerCase());
		
		for(XmlNode middleNode : middleNodes)
		{
			periodSum+= Double.valueOf(middleNode.getAttribute("opening-balance").replaceAll("\\u00a0", ""));
			yearSum+= Double.valueOf(middleNode.getAttribute("period-balance").replaceAll("\\u00a0", ""));
			prevYearSum+= Double.valueOf(middleNode.getAttribute("closing-balance").replaceAll("\\u00a0", ""));
			// The same three attributes are parsed again, with a literal non-breaking space as the
			// pattern, only to decide whether the middle node is shown.
			if(isIncludingCalculatedNode(Double.valueOf(middleNode.getAttribute("opening-balance")
                    .replaceAll("\u00a0", "")), 
					Double.valueOf(middleNode.getAttribute("period-balance")
                            .replaceAll("\u00a0", "")), 
					Double.valueOf(middleNode.getAttribute("closing-balance")
                            .replaceAll("\u00a0", ""))))
				node.addChild(middleNode);			
		}
		node.addAttribute("opening-balance", formatBalance(periodSum));
		node.addAttribute("period-balance", formatBalance(yearSum));
		node.addAttribute("closing-balance", formatBalance(prevYearSum));
		
		return node;
	}
	
	/**
	 * arguments[0] is the header and the rest must be sub header and account span pairs, so the
	 * count must be odd. An even count makes arguments[i + 1] throw
	 * ArrayIndexOutOfBoundsException. Example: the nine-argument call gives pairs at i = 1, 3, 5
	 * and 7.
	 */
	private XmlNode createMiddleNode(String ...arguments)
	{
		Double periodSum = 0.0D, yearSum = 0.0D, prevYearSum = 0.0D;
		XmlNode node = NodeFactory.createNode("middle-node");
		node.addAttribute("header", arguments[0]);
		// An empty header, as for the first asset group and the equity group, leaves out the
		// footer attribute.
		if(!arguments[0].isEmpty())
			node.addAttribute("footer", "Summa " + arguments[0].toLowerCase());		
		
		// Remaining arguments come in pairs: sub header followed by account span
		for(int i = 1; i < arguments.length; i+= 2)
		{	
			XmlNode subNode = createSubNode(arguments[i], arguments[i + 1]);
			periodSum+= Double.valueOf(subNode.getAttribute("opening-balance").replaceAll("\\u00a0", ""));
			yearSum+= Double.valueOf(subNode.getAttribute("period-balance").replaceAll("\\u00a0", ""));
			prevYearSum+= Double.valueOf(subNode.getAttribute("closing-balance").replaceAll("\\u00a0", ""));
			
			// A sub-node with no children adds only zeros above, since each of its rows is hidden
			// only when all three balances are zero.
			if(!subNode.getChildren().isEmpty())
				node.addChild(subNode);
		}
		
		node.addAttribute("opening-balance", formatBalance(periodSum));
		node.addAttribute("period-balance", formatBalance(yearSum));
		node.addAttribute("closing-balance", formatBalance(prevYearSum));		
		
		return node;
	}
	
	/**
	 * Each row, whether shown or not, is added into the sub-node totals.
	 */
	private XmlNode createSubNode(String header, String accountSpan)
	{
		Double periodSum = 0.0;
		Double yearSum = 0.0;
		Double prevYearSum = 0.0;
		Double tmpPeriodBalance, tmpThisYearBalance, tmpPreviousYearBalance;

		XmlNode node = NodeFactory.createNode("sub-node");		
		node.addAttribute("header", header);
		node.addAttribute("footer", "Summa " + header.toLowerCase());

		// The span string, such as 1400-1499, is passed to AccountSequencer together with the
		// accounts loaded in process.
		List<Account> accounts = new AccountSequencer(accountsToSequence)
			.getAccounts(true, new String[]{accountSpan});
		
		for (Account account : accounts) {
		    tmpPeriodBalance = getOpeningBalance(account);
		    tmpThisYearBalance = getPeriodBalance(account);
		    // getClosingBalance repeats the voucher sum and adds the opening balance, so closing
		    // equals opening plus period. Example: opening 1000 and vouchers of 250 and -100 give
		    // period 150 and closing 1150.
		    tmpPreviousYearBalance = getClosingBalance(account);
		    XmlNode accountNode = NodeFactory.createNode("account-node");
		    accountNode.addAttribute("account", account.toString());
		    accountNode.addAttribute("opening-balance", formatBalance(tmpPeriodBalance));
		    accountNode.addAttribute("period-balance", formatBalance(tmpThisYearBalance));
		    accountNode.addAttribute("closing-balance", formatBalance(tmpPreviousYearBalance));
		    periodSum += tmpPeriodBalance;
		    yearSum += tmpThisYearBalance;
		    prevYearSum += tmpPreviousYearBalance;
		    
		    if(isIncludingCalculatedNode(tmpPeriodBalance, tmpThisYearBalance, tmpPreviousYearBalance))
		        node.addChild(accountNode);
		}
		
		// The flag is cleared only inside this block, so while earlier years sum to zero it stays
		// set and the check repeats for the next sub-node.
		if(isIncludingPreviousYearResult() && addpreviousYearResult)
		{
			FinancialYear previousFinancialYear = HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearService().getPreviousFinancialYear(financialYear);
			if(previousFinancialYear != null)
			{
				// The earlier years' result is carried unchanged: period 0 and closing equal to
				// opening, e.g. 70 in both.
				Double calcOpening = getTotalPreviousProfit(previousFinancialYear);
				Double calcPeriod = 0.0D;
				Double calcClosing = calcOpening;

				XmlNode calculatedProfitNode = NodeFactory.createNode("account-node");		
				calculatedProfitNode.addAttribute("account", "Föregående års resultat");
				calculatedProfitNode.addAttribute("opening-balance", formatBalance(calcOpening));
				calculatedProfitNode.addAttribute("period-balance", formatBalance(calcPeriod));
				calculatedProfitNode.addAttribute("closing-balance", formatBalance(calcClosing));

				periodSum+= calcOpening;
				yearSum+= calcPeriod;
				prevYearSum+= calcClosing;

				if(isIncludingCalculatedNode(calcOpening, calcPeriod, calcClosing))
					node.addChild(calculatedProfitNode);
			}
			addpreviousYearResult = false;
			
		}
		if(isIncludingCalculatedProfit() && addCalculatedProfits)
		{
			Double calcOpening = 0D;
			// Period runs from startDate to endDate, while closing runs from the year start to
			// endDate, so with a mid-year start the two differ.
			Double calcPeriod = getPeriodCalculatedProfit(startDate, endDate);
			Double calcClosing = getClosingCalculatedProfit(financialYear, endDate);

			XmlNode calculatedProfitNode = NodeFactory.createNode("account-node");		
			calculatedProfitNode.addAttribute("account", "Beräknat resultat");
			calculatedProfitNode.addAttribute("opening-balance", formatBalance(calcOpening));
			calculatedProfitNode.addAttribute("period-balance", formatBalance(calcPeriod));
			calculatedProfitNode.addAttribute("closing-balance", formatBalance(calcClosing));

			periodSum+= calcOpening;
			yearSum+= calcPeriod;
			prevYearSum+= calcClosing;

			if(isIncludingCalculatedNode(calcOpening, calcPeriod, calcClosing))
				node.addChild(calculatedProfitNode);
			addCalculatedProfits = false;
		}
		node.addAttribute("opening-balance", formatBalance(periodSum));
		node.addAttribute("period-balance", formatBalance(yearSum));
		node.addAttribute("closing-balance", formatBalance(prevYearSum));
		
		return node;
	}

	
	/**
	 * Any non-zero amount, however small, shows the row; a null argument throws
	 * NullPointerException when it is unboxed.
	 */
	private boolean isIncludingCalculatedNode(Double calcOpening, Double calcPeriod, Double calcClosing)
	{
		return (calcOpening != 0 || calcPeriod != 0 || calcClosing!= 0);
	}
	
	
	private Double getOpeningBalance(Account account)
	{
		return account.getOpeningBalance();
	}
	
	
	/**
	 * Sums amounts posted to this account on the year's vouchers that isInDateSpan places between
	 * startDate and endDate. A voucher can carry records on several accounts, so only records
	 * whose account number matches, ignoring case, are added.
	 */
	private Double getPeriodBalance(Account account)
	{
		Double result = 0.0D;
		
		vouchers = HandlerFactory.getSessionHandler().getActiveSession()
                .getVoucherService()
                .findByAccountNumberAndFinancialYearId(account.getNumber(), 
				financialYear.getId());
		
		for(Voucher voucher : vouchers)
		{	
			if(isInDateSpan(voucher, startDate, endDate))
			{
				List<TransactionRecord> transactions = voucher.getTransactionRecords();
				for(TransactionRecord transaction : transactions)
					if(transaction.getAccount().getNumber()
							.equalsIgnoreCase(account.getNumber()))
						result+= transaction.getAmount();
			}
		}
		
		return result;
	}

	
	/**
	 * The same voucher sum as getPeriodBalance, with the opening balance added at the end.
	 */
	private Double getClosingBalance(Account account)
	{
		Double result = 0.0D;
		
		vouchers = HandlerFactory.getSessionHandler().getActiveSession()
                .getVoucherService()
                .findByAccountNumberAndFinancialYearId(account.getNumber(), financialYear.getId());
		for(Voucher voucher : vouchers)		{	
			if(isInDateSpan(voucher, startDate, endDate))
			{
				List<TransactionRecord> transactions = voucher.getTransactionRecords();
				for(TransactionRecord transaction : transactions)
					if(transaction.getAccount().getNumber()
							.equalsIgnoreCase(account.getNumber()))
						result+= transaction.getAmount();
			}
		}
		result+= getOpeningBalance(account);
		return result;
	}	
	
	/**
	 * Negates the net balance of accounts 1000-2999 between the dates. Because -0.0 == 0.0 in
	 * Java, both zeros turn into positive 0.0. Example: a net of 5000 gives -5000.
	 */
	private Double getPeriodCalculatedProfit(Date beginDate, Date stopDate)
	{
		double result = -HandlerFactory.getSessionHandler().getActiveSession().getAccountService()
			.getBalanceBetweenDates("1000-2999", beginDate, stopDate);
		return result == -0.0 ? 0.0D : result;
	}
	
	
	/**
	 * Always counts from the given year's start date up to stopDate.
	 */
	private Double getClosingCalculatedProfit(FinancialYear year, Date stopDate)
	{
		double result = -HandlerFactory.getSessionHandler().getActiveSession().getAccountService()
				.getBalanceBetweenDates("1000-2999", year.getStartDate(), stopDate);
		return result == -0.0 ? 0.0D : result;
	}	
	
	
	/**
	 * True exactly when getClosingCalculatedProfit for this year and endDate would be non-zero.
	 */
	private boolean isIncludingCalculatedProfit()
	{
		double result =  HandlerFactory.getSessionHandler().getActiveSession().getAccountService()
				.getBalanceBetweenDates("1000-2999", financialYear.getStartDate(), endDate);
		return !(result == 0.0D);
	}
	
	
	/**
	 * With no previous year, getTotalPreviousProfit returns 0, so this returns false.
	 */
	private boolean isIncludingPreviousYearResult()
	{
		FinancialYear previousFinancialYear = HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearService().getPreviousFinancialYear(financialYear);
		double result =  getTotalPreviousProfit(previousFinancialYear);
		return !(result == 0.0D);
	}
	
	
	/**
	 * Walks back until getPreviousFinancialYear returns null, adding each year's calculated profit
	 * over its full start to stop date. Example: profits of 100 and -30 give 70; null input gives
	 * 0.
	 */
	private Double getTotalPreviousProfit(FinancialYear previousFinancialYear)
	{
		double result = 0;
		while(previousFinancialYear != null)
		{
			result+= getClosingCalculatedProfit(previousFinancialYear, previousFinancialYear.getStopDate());			
			previousFinancialYear = HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearService().getPreviousFinancialYear(previousFinancialYear);
		}
		return result;
	}
}
