/*
 * Builds an article body from a stored template and one row of the egenavgifter table. getBody
 * reads that row with GET_DEDUCTIONS, turns it into percentage rates, and uses the rates plus year
 * labels to fill a text placeholder and a generated HTML table. The template's children are copied
 * into a new div and indexed by id, and the code writes into the nodes with ids
 * info-schablonavdrag-egenavgifter and schablonavdrag-egenavgifter, so both must exist. Each rate
 * comes from a sum x as 100x/(100+x) and is raised to a minimum rate where lower. getUpdated
 * reports the later of the given date and the newest ts in the same table.
 */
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

public class StandardDeductionOnSelfEmployedContributionArticleDao extends ArticleDao {

	/**
	 * Selects the row whose ar equals the year six months before today, so in the first half of a
	 * year the previous year's row is used. LEFT cuts each halved column to its first four
	 * characters: 7.5 gives 3.75, and 3.14159 gives 1.57 (from 1.570795). The unhalved values are
	 * returned under the base- names. getBody reads only the first row.
	 */
	private static final String GET_DEDUCTIONS = "SELECT " +
		"SUBSTRING_INDEX(ar,'-',1) AS 'year-of-income', " +
		"ar + 1 AS 'year-of-taxation', " +
		"'38' AS 'first-group-start', " +
		"RIGHT(ar - 66,2) AS 'first-group-end', " +
		"RIGHT(ar - 26,2) AS 'second-group-start', " +
		"alderspension AS base, " +
		"(efterlevandepension + arbetsskade + foraldraforsakring + arbetsmarknad) AS 'base-fee', " +
		"(LEFT(efterlevandepension / 2,4) + LEFT(arbetsskade / 2,4) + LEFT(foraldraforsakring / 2,4) + LEFT(arbetsmarknad / 2,4)) AS fee, " +
		"allman_lon AS 'base-wage', " +
		"LEFT(allman_lon / 2,4) AS 'wage', " +
		"sjukforsakring AS 'base-qualifying-period-one-day', " +
		"LEFT(sjukforsakring / 2,4) AS 'qualifying-period-one-day', " +
		"karens_3 AS 'base-qualifying-period-three-days', " +
		"LEFT(karens_3 / 2,4) AS 'qualifying-period-three-days', " +
		"karens_30 AS 'base-qualifying-period-thirty-days', " +
		"LEFT(karens_30 / 2,4) AS 'qualifying-period-thirty-days' " +
		"FROM egenavgifter " +
		"WHERE ar = YEAR(DATE_SUB(CURDATE(),INTERVAL 6 MONTH))";

	/**
	 * Returns the newest ts in the whole table as yyyy-MM-dd text, for getUpdated.
	 */
	private static final String GET_UPDATED = "SELECT " +
		"DATE_FORMAT(ts, '%Y-%m-%d') AS updated " +
		"FROM egenavgifter " +
		"ORDER BY ts DESC LIMIT 1";

	@Override
	protected XmlNode getBody(int id, XmlNode body) {
		XmlNode articleBody = NodeFactory.createNode("div");
		articleBody.addAttribute("id", "article-body-" + id);
		articleBody.addAttribute("class", "article-body");

		articleBody.addChildren(body.getChildren());

		// Maps each top-level child by its id. A later child with the same id replaces an earlier
		// one, and children without an id all go under the null key.
		Map<String,XmlNode> nodes = new HashMap<String,XmlNode>();
		List<XmlNode> childNodes = articleBody.getChildren();
		for (XmlNode node : childNodes) {
			nodes.put(node.getAttribute("id"), node); 
		}

		// Expects the query to return a row, and the parse calls below expect every column to hold
		// numeric text.
		XmlNode result = getAccessHelper().getXmlResult(GET_DEDUCTIONS).getChild("row");
		// Gives two fixed decimals and grouping separators, using the default locale's symbols;
		// for example, 9.0909 becomes 9.09.
		NumberFormat formatter = new DecimalFormat("#,###,###.00");

		String yearOfIncome = result.getChild("year-of-income").getText();
		String yearOfTaxation = result.getChild("year-of-taxation").getText();
		String firstGroupStart = result.getChild("first-group-start").getText();
		String firstGroupEnd = result.getChild("first-group-end").getText();
		String secondGroupStart = result.getChild("second-group-start").getText();

		// Sums the four unhalved columns for the info text. Double.toString is used, so the value
		// is not rounded; only the decimal point is swapped for a comma, e.g. 28.97 becomes
		// "28,97".
		Double selfEmployedContribution = Double.parseDouble(result.getChild("base").getText()) + Double.parseDouble(result.getChild("base-fee").getText()) + Double.parseDouble(result.getChild("base-wage").getText()) + Double.parseDouble(result.getChild("base-qualifying-period-one-day").getText());
		String selfEmployedContributionString = selfEmployedContribution.toString().replace(".",",");

		// Sets the lowest rate any cell may show, 100*base/(100+base); a base of 10 gives 9.09.
		// Any group rate below it is displayed as this formatted value instead.
		Double minimumFee = 100.0 * (Double.parseDouble(result.getChild("base").getText()) / (100 + Double.parseDouble(result.getChild("base").getText())));
		String minimumFeeString = formatter.format(minimumFee);

		// Group two adds the halved, truncated fee and wage to the full base. Each
		// qualifying-period variant below then adds the matching halved column.
		Double groupTwoBase = Double.parseDouble(result.getChild("fee").getText()) + Double.parseDouble(result.getChild("wage").getText()) + Double.parseDouble(result.getChild("base").getText());

		Double groupTwoOneDayBase = groupTwoBase + Double.parseDouble(result.getChild("qualifying-period-one-day").getText());
		// For example, a sum of 25 gives 100*25/125 = 20.00.
		Double groupTwoOneDay = 100.0 * (groupTwoOneDayBase / (groupTwoOneDayBase + 100));
		String groupTwoOneDayString = (groupTwoOneDay < minimumFee) ? minimumFeeString : formatter.format(groupTwoOneDay);

		Double groupTwoThreeDaysBase = groupTwoBase + Double.parseDouble(result.getChild("qualifying-period-three-days").getText());
		Double groupTwoThreeDays = 100.0 * (groupTwoThreeDaysBase / (groupTwoThreeDaysBase + 100));
		String groupTwoThreeDaysString = (groupTwoThreeDays < minimumFee) ? minimumFeeString : formatter.format(groupTwoThreeDays);

		Double groupTwoThirtyDaysBase = groupTwoBase + Double.parseDouble(result.getChild("qualifying-period-thirty-days").getText());
		Double groupTwoThirtyDays = 100.0 * (groupTwoThirtyDaysBase / (groupTwoThirtyDaysBase + 100));
		String groupTwoThirtyDaysString = (groupTwoThirtyDays < minimumFee) ? minimumFeeString : formatter.format(groupTwoThirtyDays);

		// Group three uses only the full, unhalved columns.
		Double groupThreeBase = Double.parseDouble(result.getChild("base-fee").getText()) + Double.parseDouble(result.getChild("base-wage").getText()) + Double.parseDouble(result.getChild("base").getText());

		Double groupThreeOneDayBase = groupThreeBase + Double.parseDouble(result.getChild("base-qualifying-period-one-day").getText());
		// Algebraically equal to the 100x/(100+x) used for the other groups.
		Double groupThreeOneDay = (100 * (groupThreeOneDayBase / 100))/(1 + (groupThreeOneDayBase / 100));
		String groupThreeOneDayString = (groupThreeOneDay < minimumFee) ? minimumFeeString : formatter.format(groupThreeOneDay);

		Double groupThreeThreeDaysBase = groupThreeBase + Double.parseDouble(result.getChild("base-qualifying-period-three-days").getText());
		Double groupThreeThreeDays = (100 * (groupThreeThreeDaysBase / 100))/(1 + (groupThreeThreeDaysBase / 100));
		String groupThreeThreeDaysString = (groupThreeThreeDays < minimumFee) ? minimumFeeString : formatter.format(groupThreeThreeDays);

		Double groupThreeThirtyDaysBase = groupThreeBase + Double.parseDouble(result.getChild("base-qualifying-period-thirty-days").getText());
		Double groupThreeThirtyDays = (100 * (groupThreeThirtyDaysBase / 100))/(1 + (groupThreeThirtyDaysBase / 100));
		String groupThreeThirtyDaysString = (groupThreeThirtyDays < minimumFee) ? minimumFeeString : formatter.format(groupThreeThirtyDays);

		// Groups four and five are groups two and three with 10 subtracted from the sum before the
		// same rate formula is applied. They fill the two columns under the Stödområde heading.
		Double groupFourBase = groupTwoBase - 10;

		Double groupFourOneDayBase = groupFourBase + Double.parseDouble(result.getChild("qualifying-period-one-day").getText());
		Double groupFourOneDay = 100.0 * (groupFourOneDayBase / (groupFourOneDayBase + 100));
		String groupFourOneDayString = (groupFourOneDay < minimumFee) ? minimumFeeString : formatter.format(groupFourOneDay);

		Double groupFourThreeDaysBase = groupFourBase + Double.parseDouble(result.getChild("qualifying-period-three-days").getText());
		Double groupFourThreeDays = 100.0 * (groupFourThreeDaysBase / (groupFourThreeDaysBase + 100));
		String groupFourThreeDaysString = (groupFourThreeDays < minimumFee) ? minimumFeeString : formatter.format(groupFourThreeDays);

		Double groupFourThirtyDaysBase = groupFourBase + Double.parseDouble(result.getChild("qualifying-period-thirty-days").getText());
		Double groupFourThirtyDays = 100.0 * (groupFourThirtyDaysBase / (groupFourThirtyDaysBase + 100));
		String groupFourThirtyDaysString = (groupFourThirtyDays < minimumFee) ? minimumFeeString : formatter.format(groupFourThirtyDays);

		Double groupFiveBase =groupThreeBase - 10;
			
		Double groupFiveOneDayBase = groupFiveBase + Double.parseDouble(result.getChild("base-qualifying-period-one-day").getText());
		Double groupFiveOneDay = 100.0 * (groupFiveOneDayBase / (groupFiveOneDayBase + 100));
		String groupFiveOneDayString = (groupFiveOneDay < minimumFee) ? minimumFeeString : formatter.format(groupFiveOneDay);

		Double groupFiveThreeDaysBase = groupFiveBase + Double.parseDouble(result.getChild("base-qualifying-period-three-days").getText());
		Double groupFiveThreeDays = 100.0 * (groupFiveThreeDaysBase / (groupFiveThreeDaysBase + 100));
		String groupFiveThreeDaysString = (groupFiveThreeDays < minimumFee) ? minimumFeeString : formatter.format(groupFiveThreeDays);

		Double groupFiveThirtyDaysBase = groupFiveBase + Double.parseDouble(result.getChild("base-qualifying-period-thirty-days").getText());
		Double groupFiveThirtyDays = 100.0 * (groupFiveThirtyDaysBase / (groupFiveThirtyDaysBase + 100));
		String groupFiveThirtyDaysString = (groupFiveThirtyDays < minimumFee) ? minimumFeeString : formatter.format(groupFiveThirtyDays);

		// Replace the placeholders in the info text.
		String newText = nodes.get("info-schablonavdrag-egenavgifter").getText().replaceAll("\\[inkar\\]",yearOfIncome).replaceAll("\\[taxar\\]",yearOfTaxation).replaceAll("\\[egenavg\\]",selfEmployedContributionString);
		// Replaces the old text wholesale: the text is cleared and the substituted copy is added
		// back. replaceAll reads $ and backslash in a replacement specially, and the inserted
		// values here are digits and a comma.
		nodes.get("info-schablonavdrag-egenavgifter").clearText();
		nodes.get("info-schablonavdrag-egenavgifter").addText(newText);

		// Create table header - variable amount of people's ages.
       		XmlNode thead = NodeFactory.createNode("thead");
		      	thead.addText("\n");
       		// Builds three header rows: a title across all six columns, a row whose last two
       		// columns carry the Stödområde heading, and the column labels.
       		XmlNode theadRowOne = NodeFactory.createNode("tr");
        		XmlNode theadRowOneTh = NodeFactory.createNode("th");
            		theadRowOneTh.addAttribute("colspan","6");
            		theadRowOneTh.addText("Schablonavdrag för inkomståret " + yearOfIncome + " (taxeringen " + yearOfTaxation + ")");
        		theadRowOne.addChild(theadRowOneTh);
        	thead.addChild(theadRowOne);
        	thead.addText("\n");

       		XmlNode theadRowTwo = NodeFactory.createNode("tr");
        		XmlNode theadRowTwoThOne = NodeFactory.createNode("th");
            		theadRowTwoThOne.addAttribute("colspan","4");
        		theadRowTwo.addChild(theadRowTwoThOne);

        		XmlNode theadRowTwoThTwo = NodeFactory.createNode("th");
            		theadRowTwoThTwo.addAttribute("colspan","2");
            		theadRowTwoThTwo.addText("Stödområde");
        		theadRowTwo.addChild(theadRowTwoThTwo);
        	thead.addChild(theadRowTwo);
        	thead.addText("\n");

       		XmlNode theadRowThree = NodeFactory.createNode("tr");
        		XmlNode theadRowThreeThOne = NodeFactory.createNode("th");
            		theadRowThreeThOne.addText("Karensdagar");
        		theadRowThree.addChild(theadRowThreeThOne);

        		XmlNode theadRowThreeThTwo = NodeFactory.createNode("th");
            		theadRowThreeThTwo.addText("Födda " + firstGroupStart + "-" + firstGroupEnd);
        		theadRowThree.addChild(theadRowThreeThTwo);

        		XmlNode theadRowThreeThThree = NodeFactory.createNode("th");
            		theadRowThreeThThree.addText("Födda " + secondGroupStart + "-");
        		theadRowThree.addChild(theadRowThreeThThree);

        		XmlNode theadRowThreeThFour = NodeFactory.createNode("th");
            		theadRowThreeThFour.addText("Övriga");
        		theadRowThree.addChild(theadRowThreeThFour);

        		XmlNode theadRowThreeThFive = NodeFactory.createNode("th");
				StringBuffer headerBuffer = new StringBuffer();
				headerBuffer.append("Födda ");
				headerBuffer.append(firstGroupStart);
				headerBuffer.append("-");
				headerBuffer.append(firstGroupEnd);
				headerBuffer.append(" samt ");
				headerBuffer.append(secondGroupStart);
				headerBuffer.append("-");
            		theadRowThreeThFive.addText(headerBuffer.toString());
        		theadRowThree.addChild(theadRowThreeThFive);
				
				// The sixth label reuses the same Övriga header node object.
				XmlNode theadRowThreeThSix = theadRowThreeThFour;
		theadRowThree.addChild(theadRowThreeThSix);
        	thead.addChild(theadRowThree);
        	thead.addText("\n");
		// Appends header and body to the existing table node, so anything the template already
		// holds there stays ahead of them.
		nodes.get("schablonavdrag-egenavgifter").addText("\n");
		nodes.get("schablonavdrag-egenavgifter").addChild(thead);
		nodes.get("schablonavdrag-egenavgifter").addText("\n");

		// Create table body - variable amount of days.
       		XmlNode tbody = NodeFactory.createNode("tbody");
		      	tbody.addText("\n");
       		// Each row holds its cells in this order: qualifying days, minimum rate, then groups
       		// two, three, four and five, matching the header labels.
       		XmlNode firstRow = NodeFactory.createNode("tr");
			XmlNode firstRowCell1 = NodeFactory.createNode("td");
			      	firstRowCell1.addText("1");
			firstRow.addChild(firstRowCell1);

			XmlNode firstRowCell2 = NodeFactory.createNode("td");
			      	firstRowCell2.addText(minimumFeeString + "%");
			firstRow.addChild(firstRowCell2);

			XmlNode firstRowCell3 = NodeFactory.createNode("td");
			      	firstRowCell3.addText(groupTwoOneDayString + "%");
			firstRow.addChild(firstRowCell3);

			XmlNode firstRowCell4 = NodeFactory.createNode("td");
			      	firstRowCell4.addText(groupThreeOneDayString + "%");
			firstRow.addChild(firstRowCell4);

			XmlNode firstRowCell5 = NodeFactory.createNode("td");
			      	firstRowCell5.addText(groupFourOneDayString + "%");
			firstRow.addChild(firstRowCell5);

			XmlNode firstRowCell6 = NodeFactory.createNode("td");
			      	firstRowCell6.addText(groupFiveOneDayString + "%");
			firstRow.addChild(firstRowCell6);
		tbody.addChild(firstRow);
		tbody.addText("\n");

		XmlNode secondRow = NodeFactory.createNode("tr");
			XmlNode secondRowCell1 = NodeFactory.createNode("td");
			      	secondRowCell1.addText("3");
			secondRow.addChild(secondRowCell1);

			XmlNode secondRowCell2 = NodeFactory.createNode("td");
			      	// This empty cell spans the 3-day and 30-day rows in the minimum-rate column,
			      	// which is why the third row has only five cells.
			      	secondRowCell2.addAttribute("rowspan","2");
			secondRow.addChild(secondRowCell2);

			XmlNode secondRowCell3 = NodeFactory.createNode("td");
			      	secondRowCell3.addText(groupTwoThreeDaysString + "%");
			secondRow.addChild(secondRowCell3);

			XmlNode secondRowCell4 = NodeFactory.createNode("td");
			      	secondRowCell4.addText(groupThreeThreeDaysString + "%");
			secondRow.addChild(secondRowCell4);

			XmlNode secondRowCell5 = NodeFactory.createNode("td");
			      	secondRowCell5.addText(groupFourThreeDaysString + "%");
			secondRow.addChild(secondRowCell5);

			XmlNode secondRowCell6 = NodeFactory.createNode("td");
			      	secondRowCell6.addText(groupFiveThreeDaysString + "%");
			secondRow.addChild(secondRowCell6);
		tbody.addChild(secondRow);
		tbody.addText("\n");

		XmlNode thirdRow = NodeFactory.createNode("tr");
			XmlNode thirdRowCell1 = NodeFactory.createNode("td");
			      	thirdRowCell1.addText("30");
			thirdRow.addChild(thirdRowCell1);

			XmlNode thirdRowCell3 = NodeFactory.createNode("td");
			      	thirdRowCell3.addText(groupTwoThirtyDaysString + "%");
			thirdRow.addChild(thirdRowCell3);

			XmlNode thirdRowCell4 = NodeFactory.createNode("td");
			      	thirdRowCell4.addText(groupThreeThirtyDaysString + "%");
			thirdRow.addChild(thirdRowCell4);

			XmlNode thirdRowCell5 = NodeFactory.createNode("td");
			      	thirdRowCell5.addText(groupFourThirtyDaysString + "%");
			thirdRow.addChild(thirdRowCell5);

			XmlNode thirdRowCell6 = NodeFactory.createNode("td");
			      	thirdRowCell6.addText(groupFiveThirtyDaysString + "%");
			thirdRow.addChild(thirdRowCell6);
		tbody.addChild(thirdRow);
		tbody.addText("\n");
		nodes.get("schablonavdrag-egenavgifter").addChild(tbody);
		nodes.get("schablonavdrag-egenavgifter").addText("\n");

		return articleBody;
	}

	@Override
	protected Date getUpdated(String updated) {
		// Returns the later of the passed date and the table's newest ts; when they are equal, the
		// passed date is returned.
		Date updatedDate = DateHelper.toDate(updated);
		XmlNode result = getAccessHelper().getXmlResult(GET_UPDATED);
		Date newUpdatedDate = DateHelper.toDate(result.getText());
		return updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate;
	}	
}
