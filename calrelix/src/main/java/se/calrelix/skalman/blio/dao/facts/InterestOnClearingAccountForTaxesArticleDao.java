package se.calrelix.skalman.blio.dao.facts;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.calrelix.helper.DateHelper;
import se.calrelix.skalman.blio.dao.ArticleDao;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

/**
 * An implementation of the {@link se.calrelix.skalman.blio.dao.ArticleDao ArticleDao}
 * generating the body part of an article with basic interest and interest information.
 */
public class InterestOnClearingAccountForTaxesArticleDao extends ArticleDao {

	/**
	 * Rows come newest first, and the loop below relies on that order to end each period the day
	 * before the next newer one starts. previous-end-date is that day, so a start of 2009-06-01
	 * gives 2009-05-31. For a basic interest of 2 the derived rates are: income 0.90, tax arrears
	 * 2.50, deficit 17. From 2009-06-01 the arrears rate is at least 1.25, so a basic interest of
	 * 0.5 gives 1.25 instead of 0.625.
	 */
	private static final String GET_INTERESTS = "SELECT datum AS 'start-date', "
		+ "DATE_FORMAT(DATE_SUB(datum,INTERVAL 1 DAY), '%Y-%m-%d') AS 'previous-end-date', "
		+ "DATE_FORMAT(datum,'%Y') AS 'year', "
		+ "ranta * 1 AS interest, "
		+ "ranta * 0.45 AS 'interest-income', "
		+ "IF (datum >= '2009-06-01', IF (ranta * 1.25 < 1.25, 1.25, ranta * 1.25), ranta * 1.25) AS 'interest-expense-on-tax-arrears', "
		+ "ranta + 15 AS 'interest-expense-on-deficit' "
		+ "FROM basranta ORDER BY datum DESC";

	/**
	 * Only the newest ts counts, returned as a yyyy-mm-dd string for DateHelper.toDate.
	 */
	private static final String GET_UPDATED = "SELECT DATE_FORMAT(ts, '%Y-%m-%d') AS updated FROM basranta ORDER BY ts DESC LIMIT 1";	

	/**
	 * Generates the body part of the article.
	 * 
	 */
	@Override
	protected XmlNode getBody(int id, XmlNode body) {

		// Grouping and decimal symbols come from the default locale. The integer pattern rounds
		// half-even, so a basic interest of 0.5 shows as 0 and 1.5 shows as 2.
		NumberFormat integerFormatter = new DecimalFormat("#,###,##0");
		NumberFormat doubleFormatter = new DecimalFormat("#,###,##0.00");

		// Create article body as a div.
		XmlNode articleBody = NodeFactory.createNode("div");
		articleBody.addAttribute("id", "article-body-" + id);
		articleBody.addAttribute("class", "article-body");

		// Add nodes from already generated body xml to article body div.
		articleBody.addChildren(body.getChildren());

		// Create a map with nodes id as key.
		Map<String, XmlNode> nodes = new HashMap<String, XmlNode>();
		// The lookups below need the body to hold elements with the ids basranta, rantor and
		// basranta-info. A missing one fails with a NullPointerException when it is first used. If
		// an id occurs twice, the last element wins.
		List<XmlNode> childNodes = articleBody.getChildren();
		for (XmlNode node : childNodes) {
			nodes.put(node.getAttribute("id"), node);
		}

		XmlNode results = getAccessHelper().getXmlResult(GET_INTERESTS);
		List<XmlNode> resultList = results.getChildren("row");

		// Create basic interest table.
		XmlNode basicInterestTable = nodes.get("basranta");

		// Create header for basic interest table.
		XmlNode basicInterestThead = NodeFactory.createNode("thead");
		XmlNode basicInterestThRow = NodeFactory.createNode("tr");
		XmlNode basicInterestThPeriod = NodeFactory.createNode("th");
		// Spans the start, separator and end cells of each basic interest row.
		basicInterestThPeriod.addAttribute("colspan", "3");
		basicInterestThPeriod.addText("Period");
		basicInterestThRow.addChild(basicInterestThPeriod);
		XmlNode basicInterestThInterest = NodeFactory.createNode("th");
		basicInterestThInterest.addText("Basränta");
		basicInterestThRow.addChild(basicInterestThInterest);
		basicInterestThead.addChild(basicInterestThRow);
		basicInterestTable.addChild(basicInterestThead);

		// Create container for basic interest information.
		XmlNode basicInterestTbody = NodeFactory.createNode("tbody");

		// Create interests table.
		XmlNode interestTable = nodes.get("rantor");

		XmlNode interestThead = NodeFactory.createNode("thead");
		XmlNode interestThRow = NodeFactory.createNode("tr");
		// Empty header cell above the label column of the interests table.
		XmlNode interestThEmpty = NodeFactory.createNode("th");

		interestThRow.addChild(interestThEmpty);
		interestThead.addChild(interestThRow);
		interestTable.addChild(interestThead);

		XmlNode interestTbody = NodeFactory.createNode("tbody");
				
		// Interest row - interest income.
		XmlNode interestRowOne = NodeFactory.createNode("tr");
		XmlNode interestRowOneLabel = NodeFactory.createNode("td");
		interestRowOneLabel.addText("Intäktsränta på skattekontot");
		interestRowOne.addChild(interestRowOneLabel);
		interestTbody.addChild(interestRowOne);

		// Interest row - interest cost (deficit <= 10 000).
		XmlNode interestRowTwo = NodeFactory.createNode("tr");
		XmlNode interestRowTwoLabel = NodeFactory.createNode("td");
		interestRowTwoLabel.addText("Kostnadsränta på underskott <= 10 000 kr");
		interestRowTwo.addChild(interestRowTwoLabel);
		interestTbody.addChild(interestRowTwo);

		// Interest row - interest cost (deficit > 10 000).
		XmlNode interestRowThree = NodeFactory.createNode("tr");
		XmlNode interestRowThreeLabel = NodeFactory.createNode("td");
		interestRowThreeLabel.addText("Kostnadsränta på underskott > 10 000 kr");
		interestRowThree.addChild(interestRowThreeLabel);
		interestTbody.addChild(interestRowThree);

		// Interest row - interest cost (tax arrear <= 30 000).
		XmlNode interestRowFour = NodeFactory.createNode("tr");
		XmlNode interestRowFourLabel = NodeFactory.createNode("td");
		interestRowFourLabel.addText("Kostnadsränta på kvarskatt <= 30 000 kr");
		interestRowFour.addChild(interestRowFourLabel);
		interestTbody.addChild(interestRowFour);

		// Interest row - interest cost (tax arrear > 30 000).
		XmlNode interestRowFive = NodeFactory.createNode("tr");
		XmlNode interestRowFiveLabel = NodeFactory.createNode("td");
		interestRowFiveLabel.addText("Kostnadsränta på kvarskatt > 30 000 kr");
		interestRowFive.addChild(interestRowFiveLabel);
		interestTbody.addChild(interestRowFive);

		// Period headers, columns one to three.
		XmlNode interestPeriodThOne = NodeFactory.createNode("th");
		XmlNode interestPeriodThTwo = NodeFactory.createNode("th");
		XmlNode interestPeriodThThree = NodeFactory.createNode("th");
		
		// Interest row 1, column 1.
		XmlNode interestRowOneTdOne = NodeFactory.createNode("td");
		interestRowOneTdOne.addAttribute("class", "num");
		// Interest row 2, column 1.
		XmlNode interestRowTwoTdOne = NodeFactory.createNode("td");
		interestRowTwoTdOne.addAttribute("class", "num");
		// Interest row 3, column 1.
		XmlNode interestRowThreeTdOne = NodeFactory.createNode("td");
		interestRowThreeTdOne.addAttribute("class", "num");
		// Interest row 4, column 1.
		XmlNode interestRowFourTdOne = NodeFactory.createNode("td");
		interestRowFourTdOne.addAttribute("class", "num");
		// Interest row 5, column 1.
		XmlNode interestRowFiveTdOne = NodeFactory.createNode("td");
		interestRowFiveTdOne.addAttribute("class", "num");

		// Interest row 1, column 2.
		XmlNode interestRowOneTdTwo = NodeFactory.createNode("td");
		interestRowOneTdTwo.addAttribute("class", "num");
		// Interest row 2, column 2.
		XmlNode interestRowTwoTdTwo = NodeFactory.createNode("td");
		interestRowTwoTdTwo.addAttribute("class", "num");
		// Interest row 3, column 2.
		XmlNode interestRowThreeTdTwo = NodeFactory.createNode("td");
		interestRowThreeTdTwo.addAttribute("class", "num");
		// Interest row 4, column 2.
		XmlNode interestRowFourTdTwo = NodeFactory.createNode("td");
		interestRowFourTdTwo.addAttribute("class", "num");
		// Interest row 5, column 2.
		XmlNode interestRowFiveTdTwo = NodeFactory.createNode("td");
		interestRowFiveTdTwo.addAttribute("class", "num");

		// Interest row 1, column 3.
		XmlNode interestRowOneTdThree = NodeFactory.createNode("td");
		interestRowOneTdThree.addAttribute("class", "num");
		// Interest row 2, column 3.
		XmlNode interestRowTwoTdThree = NodeFactory.createNode("td");
		interestRowTwoTdThree.addAttribute("class", "num");
		// Interest row 3, column 3.
		XmlNode interestRowThreeTdThree = NodeFactory.createNode("td");
		interestRowThreeTdThree.addAttribute("class", "num");
		// Interest row 4, column 3.
		XmlNode interestRowFourTdThree = NodeFactory.createNode("td");
		interestRowFourTdThree.addAttribute("class", "num");
		// Interest row 5, column 3.
		XmlNode interestRowFiveTdThree = NodeFactory.createNode("td");
		interestRowFiveTdThree.addAttribute("class", "num");
		
		// Holds the day before the start of the newer row handled just before, which is the end of
		// the current row's period. It is empty for the first row, so the rows with nbr 2 and 3
		// must follow a row that set it, or substring(2) throws.
		String basicInterestPreviousDate = "";
		int rowIndex = 0;
		DateHelper dateHelper = new DateHelper();

		// nbr 1 fills the third column and the [aktuell] text, nbr 2 the second column and nbr 3
		// the first. Every row, whatever its nbr, also goes through the basic interest table code
		// below.
		for (XmlNode node : resultList) {

			// Handle the record with the current interests.
			// It is placed in the third column of the interests table.
			if (node.getAttribute("nbr").equals("1")) {

				// Update the current interests information through out the article body.
				StringBuffer replacementText = new StringBuffer();
				replacementText.append("(");
				replacementText.append(integerFormatter.format(Double.parseDouble(node.getChild("interest").getText())));
				replacementText.append("% från och med ");

				// A current row starting 2009-06-01 is described as from april 2009, not from the
				// month of its start date.
				if (node.getChild("start-date").getText().equals("2009-06-01")) {
					replacementText.append("april 2009");
				} else {
					replacementText.append(dateHelper.getMonthName(node.getChild("start-date").getText()));
					replacementText.append(" ");
					replacementText.append(node.getChild("year").getText());
				}

				replacementText.append(")");
				// Every [aktuell] in the basranta-info text is replaced, giving text such as "(2%
				// från och med <month> 2008)". The basic interest is rounded to a whole number
				// here.
				String newText = nodes.get("basranta-info").getText().replaceAll("\\[aktuell\\]", replacementText.toString());
				// The text is cleared first so the node holds only the replaced string.
				nodes.get("basranta-info").clearText();
				nodes.get("basranta-info").addText(newText);

				// Period information.
				String period = node.getChild("start-date").getText().substring(2).replaceAll("-", "") + " -";
				// Add period information to the third column in the interests table.
				interestPeriodThThree.addText(period);

				// The period above renders 2009-06-01 as "090601 -" and is left open. Rows two and
				// four both show the basic interest itself, row three shows basic plus 15 and row
				// five the tax arrears rate.
				interestRowOneTdThree.addText(doubleFormatter.format(Double.parseDouble(node.getChild("interest-income").getText())) + "%");
				interestRowTwoTdThree.addText(doubleFormatter.format(Double.parseDouble(node.getChild("interest").getText())) + "%");
				interestRowThreeTdThree.addText(doubleFormatter.format(Double.parseDouble(node.getChild("interest-expense-on-deficit").getText())) + "%");
				interestRowFourTdThree.addText(doubleFormatter.format(Double.parseDouble(node.getChild("interest").getText())) + "%");
				interestRowFiveTdThree.addText(doubleFormatter.format(Double.parseDouble(node.getChild("interest-expense-on-tax-arrears").getText())) + "%");				

			// Handle the record with the previous interests.
			} else if (node.getAttribute("nbr").equals("2")) {

				// Period information.
				String period = node.getChild("start-date").getText().substring(2).replaceAll("-", "")
					+ " - "
					+ basicInterestPreviousDate.substring(2).replaceAll("-","");

				// Add period information to the second column in the interests table.
				interestPeriodThTwo.addText(period);

				// Add information for interests, second column in the interests table.
				interestRowOneTdTwo.addText(doubleFormatter.format(Double.parseDouble(node.getChild("interest-income").getText())) + "%");
				// Here the period is closed by the end date left by the newer row, e.g. "080701 -
				// 090531".
				interestRowTwoTdTwo.addText(doubleFormatter.format(Double.parseDouble(node.getChild("interest").getText())) + "%");
				interestRowThreeTdTwo.addText(doubleFormatter.format(Double.parseDouble(node.getChild("interest-expense-on-deficit").getText())) + "%");
				interestRowFourTdTwo.addText(doubleFormatter.format(Double.parseDouble(node.getChild("interest").getText())) + "%");
				interestRowFiveTdTwo.addText(doubleFormatter.format(Double.parseDouble(node.getChild("interest-expense-on-tax-arrears").getText())) + "%");

			
			// Handle the record with the interests before the previous ones.
			} else if (node.getAttribute("nbr").equals("3")) {

				// Period information.
				String period = node.getChild("start-date").getText().substring(2).replaceAll("-", "")
					+ " - "
					+ basicInterestPreviousDate.substring(2).replaceAll("-","");

				// Add period information to the first column in the interests table.
				interestPeriodThOne.addText(period);

				// Add information for interests, first column in the interests table.
				interestRowOneTdOne.addText(doubleFormatter.format(Double.parseDouble(node.getChild("interest-income").getText())) + "%");
				interestRowTwoTdOne.addText(doubleFormatter.format(Double.parseDouble(node.getChild("interest").getText())) + "%");
				interestRowThreeTdOne.addText(doubleFormatter.format(Double.parseDouble(node.getChild("interest-expense-on-deficit").getText())) + "%");
				interestRowFourTdOne.addText(doubleFormatter.format(Double.parseDouble(node.getChild("interest").getText())) + "%");
				interestRowFiveTdOne.addText(doubleFormatter.format(Double.parseDouble(node.getChild("interest-expense-on-tax-arrears").getText())) + "%");

			}

			// A record starting 2009-06-01 gets no row in the basic interest table.
			if (node.getChild("start-date").getText().equals("2009-06-01")) {
				// The skipped row still sets the end date, so the next older row ends on
				// 2009-05-31 and, by the check below, shows no end date. rowIndex is not advanced,
				// so the hi/lo striping stays unbroken.
				basicInterestPreviousDate = node.getChild("previous-end-date").getText();
				continue;
			}

			// Visible rows alternate hi, lo, hi, starting with hi.
			String className = (rowIndex++ % 2 == 0) ? "hi" : "lo";

			// === Interest in basic interest table. ===

			XmlNode basicInterestRow = NodeFactory.createNode("tr");
			basicInterestRow.addAttribute("class", className);
			XmlNode basicInterestStart = NodeFactory.createNode("td");
			basicInterestStart.addText(node.getChild("start-date").getText());
			basicInterestRow.addChild(basicInterestStart);
			XmlNode basicInterestSeparator = NodeFactory.createNode("td");
			basicInterestSeparator.addText(" - ");
			basicInterestRow.addChild(basicInterestSeparator);
			XmlNode basicInterestEnd = NodeFactory.createNode("td");

			// No end date is shown when the previous end date is 2009-05-31.
			if (!basicInterestPreviousDate.equals("2009-05-31")) {
				// The newest row also gets an empty end date, since nothing newer has set one.
				basicInterestEnd.addText(basicInterestPreviousDate);
			}
						
			basicInterestRow.addChild(basicInterestEnd);
			XmlNode basicInterestPercentage = NodeFactory.createNode("td");
			basicInterestPercentage.addAttribute("class", "num");
			basicInterestPercentage.addText(integerFormatter.format(Double.parseDouble(node.getChild("interest").getText())) + "%");
			basicInterestRow.addChild(basicInterestPercentage);
			basicInterestTbody.addChild(basicInterestRow);

			// Must stay last in the loop so that the next, older row ends the day before this one
			// starts.
			basicInterestPreviousDate = node.getChild("previous-end-date").getText();
		}

		// Add nodes to interests table.
		interestThRow.addChild(interestPeriodThOne);
		interestRowOne.addChild(interestRowOneTdOne);
		interestRowTwo.addChild(interestRowTwoTdOne);
		interestRowThree.addChild(interestRowThreeTdOne);
		interestRowFour.addChild(interestRowFourTdOne);
		interestRowFive.addChild(interestRowFiveTdOne);

		interestThRow.addChild(interestPeriodThTwo);
		interestRowOne.addChild(interestRowOneTdTwo);
		interestRowTwo.addChild(interestRowTwoTdTwo);
		interestRowThree.addChild(interestRowThreeTdTwo);
		interestRowFour.addChild(interestRowFourTdTwo);
		interestRowFive.addChild(interestRowFiveTdTwo);

		interestThRow.addChild(interestPeriodThThree);
		interestRowOne.addChild(interestRowOneTdThree);
		interestRowTwo.addChild(interestRowTwoTdThree);
		interestRowThree.addChild(interestRowThreeTdThree);
		interestRowFour.addChild(interestRowFourTdThree);
		interestRowFive.addChild(interestRowFiveTdThree);

		// Add row with interest information to interests table
		interestTable.addChild(interestTbody);

		// Add row with basic interest information to basic interest table
		basicInterestTable.addChild(basicInterestTbody);
		
		// Return the article body.
		return articleBody;
	}
	
	/**
	 * Returns the later of the passed date and the latest update in the database.
	 * 
	 */
	@Override
	protected Date getUpdated(String updated) {
		
		// Transform the passed string to a date.
		Date updatedDate = DateHelper.toDate(updated);
		
		// Get updated date from database.
		XmlNode result = getAccessHelper().getXmlResult(GET_UPDATED);
		// When the passed date and the database date are equal, the passed date is returned.
		Date newUpdatedDate = DateHelper.toDate(result.getText());
		
		// Return the latest date.
		return (updatedDate.before(newUpdatedDate)) ? newUpdatedDate : updatedDate;
	}	
}
