/*
 * Builds the car-benefit fact article by moving the template's child nodes into a new div and
 * indexing them by their id attribute. It then fills named children with text and table rows made
 * from database figures: two price base amounts, the two latest 30 November borrowing rates and a
 * calculator link URL, plus fixed petrol figures. getBody expects children with ids
 * prisbasbelopp-info, skatteverket-lank, sexarsbilar, sexarsbilar-info and drivmedelsforman-info;
 * if one is absent, nodes.get returns null and the call throws. getUpdated returns the later of
 * the given date and the newest basbelopp timestamp.
 */
package se.calrelix.skalman.blio.dao.facts;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.calrelix.helper.DateHelper;
import se.calrelix.skalman.blio.dao.ArticleDao;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class CarBenefitArticleDao extends ArticleDao {

	// Fixed values, not read from the database
	public static final String PETROL_PRICE = "12";
	/**
	 * Equals 120% of PETROL_PRICE (12 × 1.2 = 14.4), written with a decimal comma. The text prints
	 * "120% x 12 = 14,40", so the two constants must change together.
	 */
	public static final String VALUE_OF_PETROL_PRICE_FRINGE_BENEFITS = "14,40";

	/**
	 * Sorts the matching link names in descending order and keeps only the first one's url.
	 */
	private static final String GET_SKV_LINK = "SELECT url FROM lankar WHERE lank_name LIKE 'Bilförmånsberäkning för%' ORDER BY lank_name DESC LIMIT 1";
	/**
	 * Yields 0 when the newest typ 'p' row lies after the current year, otherwise 1. The value
	 * becomes the row offset in GET_BASE_AMOUNT, so either the two newest rows are kept or the
	 * newest is skipped.
	 */
	private static final String GET_LIMIT_START = "SELECT IF (ar > YEAR(CURDATE()), 0, 1) AS 'limit-start' FROM basbelopp WHERE typ = 'p' ORDER BY ar DESC LIMIT 1";
	/**
	 * FORMAT(x,0) rounds to a whole number with comma thousands separators, and REPLACE turns
	 * those commas into spaces. For example, 52500 becomes "52 500" and its times-four column "210
	 * 000". LIMIT ?, 2 returns two rows, newest first, after skipping the given offset.
	 */
	private static final String GET_BASE_AMOUNT = "SELECT SUBSTRING_INDEX(ar,'-',1) AS year, REPLACE(FORMAT(belopp,0),',',' ') AS 'base-amount', REPLACE(FORMAT(belopp * 4,0),',',' ') AS 'base-amount-times-four' FROM basbelopp WHERE typ = 'p' ORDER BY ar DESC LIMIT ?, 2";
	/**
	 * Only dates ending in -11-30 match, and the two newest are returned. The decimal point
	 * becomes a comma, so 2.35 is shown as "2,35".
	 */
	private static final String GET_GOVERNMENT_BORROWING_RATE = "SELECT YEAR(datum) AS year, REPLACE(ranta,'.',',') AS 'borrowing-rate' FROM statslan WHERE datum LIKE ('%-11-30') ORDER BY datum DESC LIMIT 2";
	/**
	 * Reads the newest timestamp over all basbelopp rows, whatever their typ, as yyyy-mm-dd text
	 * for DateHelper.toDate.
	 */
	private static final String GET_UPDATED = "SELECT DATE_FORMAT(ts, '%Y-%m-%d') AS updated FROM basbelopp ORDER BY ts DESC LIMIT 1";

	@Override
	protected XmlNode getBody(int id, XmlNode body) {
		// Create the new article part
		XmlNode articleBody = NodeFactory.createNode("div");
		articleBody.addAttribute("id", "article-body-" + id);
		articleBody.addAttribute("class", "article-body");
		
		// Adds the article body nodes to the newly created article body node
		articleBody.addChildren(body.getChildren());
		
		Map<String, XmlNode> nodes = new HashMap<String, XmlNode>();
		List<XmlNode> articleNodes = articleBody.getChildren();
		for (XmlNode node : articleNodes) {
			// A later child with the same id replaces the earlier one in the map.
			nodes.put(node.getAttribute("id"), node);
		}
		
		// Skips the newest base amount unless it belongs to a coming year,
		// then gets the two relevant base amounts
		XmlNode startLimitNode = this.getAccessHelper().getXmlResult(GET_LIMIT_START);
		// The single value, 0 or 1, is parsed into the offset passed to the next query.
		int limitStart = Integer.parseInt(startLimitNode.getText());
		XmlNode baseAmounts = this.getAccessHelper().getXmlResult(GET_BASE_AMOUNT, limitStart);
		
		// Adds every individual base amount node to a map so they can be referred to by row number
		Map<String, XmlNode> baseAmountNodes = new HashMap<String, XmlNode>();
		List<XmlNode> baseAmountYears = baseAmounts.getChildren("row");
		for (XmlNode node : baseAmountYears) {
			// Rows are keyed "year" plus their nbr attribute. The code below reads year1 and
			// year2, and year1 is the newer row because the query sorts newest first.
			baseAmountNodes.put("year" + node.getAttribute("nbr"), node);
		}
		
		// Gets the relevant borrowing rates from the database
		XmlNode governmentBorrowingRates = this.getAccessHelper().getXmlResult(GET_GOVERNMENT_BORROWING_RATE);
		
		// Adds every individual borrowing rate node to a map so they can be referred to by row number
		Map<String, XmlNode> governmentBorrowingRateNodes = new HashMap<String, XmlNode>();
		List<XmlNode> governmentBorrowingRateYears = governmentBorrowingRates.getChildren("row");
		for (XmlNode node : governmentBorrowingRateYears) {
			governmentBorrowingRateNodes.put("year" + node.getAttribute("nbr"), node);
		}
		
		// Gets the values to be able to compose some texts below
		String baseAmountYear2 = baseAmountNodes.get("year1").getChild("year").getText();
		String baseAmountYear1 = baseAmountNodes.get("year2").getChild("year").getText();
		
		String baseAmount2 = baseAmountNodes.get("year1").getChild("base-amount").getText();
		String baseAmount1 = baseAmountNodes.get("year2").getChild("base-amount").getText();

		String baseAmountTimesFour2 = baseAmountNodes.get("year1").getChild("base-amount-times-four").getText();
		String baseAmountTimesFour1 = baseAmountNodes.get("year2").getChild("base-amount-times-four").getText();
		
		// The borrowing-rate years come from the 30 November dates and are paired with the base
		// amount years only by their position.
		String governmentBorrowingRateYear2 = governmentBorrowingRateNodes.get("year1").getChild("year").getText();
		String governmentBorrowingRateYear1 = governmentBorrowingRateNodes.get("year2").getChild("year").getText();
		
		String governmentBorrowingRate2 = governmentBorrowingRateNodes.get("year1").getChild("borrowing-rate").getText();
		String governmentBorrowingRate1 = governmentBorrowingRateNodes.get("year2").getChild("borrowing-rate").getText();
		
		// Adds the info text for the price base amount
		StringBuffer baseAmountFirstText = new StringBuffer();
		// The newer year is written first, e.g. "För <newer> används prisbasbeloppet 52 500 kr och
		// statslåneräntan (SLR) 30/11 <year>, 2,35%." The same sentence then follows for the older
		// year.
		baseAmountFirstText.append("För ");
		baseAmountFirstText.append(baseAmountYear2);
		baseAmountFirstText.append(" används prisbasbeloppet ");
		baseAmountFirstText.append(baseAmount2);
		baseAmountFirstText.append(" kr och statslåneräntan (SLR) 30/11 ");
		baseAmountFirstText.append(governmentBorrowingRateYear2);
		baseAmountFirstText.append(", ");
		baseAmountFirstText.append(governmentBorrowingRate2);
		baseAmountFirstText.append("%. För ");
		baseAmountFirstText.append(baseAmountYear1);
		baseAmountFirstText.append(" används prisbasbeloppet ");
		baseAmountFirstText.append(baseAmount1);
		baseAmountFirstText.append(" kr och SLR 30/11 ");
		baseAmountFirstText.append(governmentBorrowingRateYear1);
		baseAmountFirstText.append(", ");
		baseAmountFirstText.append(governmentBorrowingRate1);
		baseAmountFirstText.append("%.");
		nodes.get("prisbasbelopp-info").addText(baseAmountFirstText.toString());

		// Creates and adds the link to the paragraph where the link text should appear
		XmlNode skvLink = this.getAccessHelper().getXmlResult(GET_SKV_LINK);
		// The text of the single result row is used directly as the href.
		String linkUrl = skvLink.getText();
		nodes.get("skatteverket-lank").addText("Du kan med hjälp av ");
		XmlNode skvLinkNode = NodeFactory.createNode("a");
		skvLinkNode.addAttribute("href", linkUrl);
		// A named target makes repeated clicks open in the same browser window or tab.
		skvLinkNode.addAttribute("target", "skv");
		skvLinkNode.addText("Skatteverkets beräkningsprogram");
		nodes.get("skatteverket-lank").addChild(skvLinkNode);
		nodes.get("skatteverket-lank").addText(" räkna ut förmånsvärdet för valfri bilmodell.");
		
		// Creates and adds the table rows with the lowest new-car price per year
		XmlNode sixYearsCarsBody = NodeFactory.createNode("tbody");
		
		// The older year goes in the first row and the newer year in the second, each paired with
		// four times its base amount.
		XmlNode sycRowOne = NodeFactory.createNode("tr");
		
		XmlNode sycRowOneYear = NodeFactory.createNode("td");
		sycRowOneYear.addText(baseAmountYear1);
		sycRowOne.addChild(sycRowOneYear);
		
		XmlNode sycRowOneLowestPrice = NodeFactory.createNode("td");
		sycRowOneLowestPrice.addText(baseAmountTimesFour1);
		sycRowOne.addChild(sycRowOneLowestPrice);
		
		sixYearsCarsBody.addChild(sycRowOne);
		
		XmlNode sycRowTwo = NodeFactory.createNode("tr");
		
		XmlNode sycRowTwoYear = NodeFactory.createNode("td");
		sycRowTwoYear.addText(baseAmountYear2);
		sycRowTwo.addChild(sycRowTwoYear);
		
		XmlNode sycRowTwoLowestPrice = NodeFactory.createNode("td");
		sycRowTwoLowestPrice.addText(baseAmountTimesFour2);
		sycRowTwo.addChild(sycRowTwoLowestPrice);
		
		sixYearsCarsBody.addChild(sycRowTwo);
		
		nodes.get("sexarsbilar").addChild(sixYearsCarsBody);
		
		
		// Adds the info text regarding the six-year-old car explanatory text
		StringBuffer sixYearsCarsInfo = new StringBuffer();
		sixYearsCarsInfo.append("Om sexårsbilens nybilspris (inklusive extrautrustning) är lägre än detta ska alltså ");
		// Uses the newer year's times-four amount, matching the year named at the end of the
		// sentence.
		sixYearsCarsInfo.append(baseAmountTimesFour2);
		sixYearsCarsInfo.append(" kr användas som nybilspris vid beräkningen av förmånsvärdet för år ");
		sixYearsCarsInfo.append(baseAmountYear2);
		sixYearsCarsInfo.append(".");
		nodes.get("sexarsbilar-info").addText(sixYearsCarsInfo.toString());
		
		
		// Adds the text about the fringe benefit value calculated on petrol price
		
		StringBuffer petrolFringeBenefitInfoFirst = new StringBuffer();
		petrolFringeBenefitInfoFirst.append("Om företaget står för drivmedlet för den privata ");
		petrolFringeBenefitInfoFirst.append("körningen ska denna förmån värderas till ");
		// Text, emphasised node and text are added in this order, so "120% av marknadsvärdet" is
		// rendered emphasised in the middle of the sentence.
		nodes.get("drivmedelsforman-info").addText(petrolFringeBenefitInfoFirst.toString());
		
		XmlNode petrolFringeBenefitInfoEmfasedNode = NodeFactory.createNode("em");
		petrolFringeBenefitInfoEmfasedNode.addText("120% av marknadsvärdet");
		nodes.get("drivmedelsforman-info").addChild(petrolFringeBenefitInfoEmfasedNode);
		
		StringBuffer petrolFringeBenefitInfoSecond = new StringBuffer();
		petrolFringeBenefitInfoSecond.append(" (inklusive moms) för drivmedlet för den privata körningen. ");
		petrolFringeBenefitInfoSecond.append("Vid ett bensinpris på ");
		petrolFringeBenefitInfoSecond.append(PETROL_PRICE);
		petrolFringeBenefitInfoSecond.append(" kr per liter blir förmånsvärdet 120% x ");
		petrolFringeBenefitInfoSecond.append(PETROL_PRICE);
		petrolFringeBenefitInfoSecond.append(" = ");
		petrolFringeBenefitInfoSecond.append(VALUE_OF_PETROL_PRICE_FRINGE_BENEFITS);
		petrolFringeBenefitInfoSecond.append(" kr per liter bensin.");
		nodes.get("drivmedelsforman-info").addText(petrolFringeBenefitInfoSecond.toString());
		
		
		return articleBody;
	}

	@Override
	protected Date getUpdated(String updated) {
		// The later date wins; on a tie the given date is returned.
		Date updatedDate = DateHelper.toDate(updated);
		XmlNode result = this.getAccessHelper().getXmlResult(GET_UPDATED);
		Date newUpdatedDate = DateHelper.toDate(result.getText());
		return updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate;
	}

}
