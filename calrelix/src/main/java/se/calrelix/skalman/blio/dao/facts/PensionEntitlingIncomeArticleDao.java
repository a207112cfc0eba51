/*
 * Fills the pension income article with figures derived from the basbelopp table. Three queries
 * run first: up to five income base amounts (type 'i'), the two latest price base amounts ('p')
 * and the two latest increased amounts ('f'). Their rows feed two year-by-amount tables, two
 * Swedish sentences and a one-column list. Each of these is attached to a child of the copied
 * body, found by its id attribute. getUpdated compares the given date with the newest ts in
 * basbelopp and keeps the later one.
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

public class PensionEntitlingIncomeArticleDao extends ArticleDao {
	
	/**
	 * For each year, newest first and at most five years, this gives 7.5 and 8.07 times the amount
	 * with no decimals and spaces as thousands separators: an amount of 60000 gives "450 000" and
	 * "484 200". The year is the part of ar before its first hyphen.
	 */
	private static final String GET_INCOME_BASE_AMOUNT = "SELECT SUBSTRING_INDEX(ar,'-',1) AS year, REPLACE(FORMAT(7.5 * belopp, 0),',',' ') AS 'highest-pension-entitling-income', REPLACE(FORMAT(8.07 * belopp,0),',',' ') AS 'income-before-deductions' FROM basbelopp WHERE typ = 'i' ORDER BY ar DESC LIMIT 5";
	/**
	 * The minimum income is 42.3% of the amount, rounded up to whole kronor: 45500 gives 19246.5,
	 * which becomes "19 247".
	 */
	private static final String GET_PRICE_BASE_AMOUNT = "SELECT SUBSTRING_INDEX(ar,'-',1) AS year, REPLACE(FORMAT(CEILING(0.423 * belopp),0),',',' ') AS 'minimum-income' FROM basbelopp WHERE typ = 'p' ORDER BY ar DESC LIMIT 2";
	/**
	 * Returns the increased amount itself, formatted the same way, for the two latest years.
	 */
	private static final String GET_INCREASED_INCOME_BASE_AMOUNT = "SELECT SUBSTRING_INDEX(ar,'-',1) AS year, REPLACE(FORMAT(belopp,0),',',' ') AS 'minimum-income-for-atp' FROM basbelopp WHERE typ = 'f' ORDER BY ar DESC LIMIT 2";
	/**
	 * Date is taken from the row with the latest ts.
	 */
	private static final String GET_UPDATED = "SELECT DATE_FORMAT(ts, '%Y-%m-%d') AS updated FROM basbelopp ORDER BY ts DESC LIMIT 1";

	@Override
	protected XmlNode getBody(int id, XmlNode body) {
		XmlNode articleBody = NodeFactory.createNode("div");
		articleBody.addAttribute("id", "article-body-" + id);
		articleBody.addAttribute("class", "article-body");
		articleBody.addChildren(body.getChildren());
		// Indexes the body's direct children by id; a later child with the same id replaces an
		// earlier one. Every element that receives content below must be found in this map.
		Map<String, XmlNode> nodes = new HashMap<String, XmlNode>();
		List<XmlNode> articleNodeList = articleBody.getChildren();
		for (XmlNode node : articleNodeList) {
			nodes.put(node.getAttribute("id"), node);
		}
		
		// #1 get content for highest pension entitling income
		XmlNode incomeBaseAmounts = getAccessHelper().getXmlResult(GET_INCOME_BASE_AMOUNT);
		List<XmlNode> incomeBaseAmountList = incomeBaseAmounts.getChildren("row");
		
		// #2 get content for minimum income
		XmlNode priceBaseAmounts = getAccessHelper().getXmlResult(GET_PRICE_BASE_AMOUNT);
		Map<String, XmlNode> priceBaseAmountNodes = new HashMap<String, XmlNode>();
		List<XmlNode> priceBaseAmountList = priceBaseAmounts.getChildren("row");
		// Rows are keyed by their "nbr" attribute, and the sentences below read keys "1" and "2",
		// so each of these two queries must return rows carrying those values.
		for (XmlNode node : priceBaseAmountList) {
			priceBaseAmountNodes.put(node.getAttribute("nbr"), node);
		}
		
		// #3 get content for minimum income for ATP
		XmlNode increasedIncomeBaseAmounts = getAccessHelper().getXmlResult(GET_INCREASED_INCOME_BASE_AMOUNT);
		Map<String, XmlNode> increasedIncomeBaseAmountNodes = new HashMap<String, XmlNode>();
		List<XmlNode> increasedIncomeBaseAmountList = increasedIncomeBaseAmounts.getChildren("row");
		for (XmlNode node : increasedIncomeBaseAmountList) {
			increasedIncomeBaseAmountNodes.put(node.getAttribute("nbr"),  node);
		}
		
		// table thead
		XmlNode maximumPensionBasedIncomeThead = NodeFactory.createNode("thead");
		XmlNode maximumPensionBasedIncomeTheadRow = NodeFactory.createNode("tr");
		// The empty first header cell sits above the label cell that starts the body row.
		XmlNode maximumPensionBasedIncomeEmptyTh = NodeFactory.createNode("th");
		maximumPensionBasedIncomeTheadRow.addChild(maximumPensionBasedIncomeEmptyTh);
		maximumPensionBasedIncomeEmptyTh.addAttribute("style", "width: 5em;");
		for (XmlNode node : incomeBaseAmountList) {
			XmlNode th = NodeFactory.createNode("th");
			th.addAttribute("style", "text-align: center;");
			th.addText(node.getChild("year").getText());
			maximumPensionBasedIncomeTheadRow.addChild(th);
		}
		maximumPensionBasedIncomeThead.addChild(maximumPensionBasedIncomeTheadRow);
		
		// table tbody
		XmlNode maximumPensionBasedIncomeTbody = NodeFactory.createNode("tbody");
		
		XmlNode maximumTbodyRow = NodeFactory.createNode("tr");
		XmlNode maximumPensionBasedIncomeLabelTd = NodeFactory.createNode("td");
		maximumPensionBasedIncomeLabelTd.addText("7,5 ibb");
		maximumTbodyRow.addChild(maximumPensionBasedIncomeLabelTd);
		
		// Iterates the same list in the same order as the header loop, so each amount lands under
		// its own year.
		for (XmlNode node : incomeBaseAmountList) {
			XmlNode td = NodeFactory.createNode("td");
			td.addAttribute("class", "num");
			td.addText(node.getChild("highest-pension-entitling-income").getText() + " kr");
			maximumTbodyRow.addChild(td);
		}
		
		maximumPensionBasedIncomeTbody.addChild(maximumTbodyRow);
		
		// The thead is added before the tbody so the header comes first in the table.
		nodes.get("maxmimal-pensionsgrundande-inkomst").addChild(maximumPensionBasedIncomeThead);
		nodes.get("maxmimal-pensionsgrundande-inkomst").addChild(maximumPensionBasedIncomeTbody);
		
		// table thead
		XmlNode maximumPensionBasedIncomeBeforeDeductionThead = NodeFactory.createNode("thead");
		XmlNode maximumPensionBasedIncomeBeforeDeductionTheadRow = NodeFactory.createNode("tr");
		XmlNode maximumPensionBasedIncomeBeforeDeductionEmptyTh = NodeFactory.createNode("th");
		maximumPensionBasedIncomeBeforeDeductionTheadRow.addChild(maximumPensionBasedIncomeBeforeDeductionEmptyTh);
		maximumPensionBasedIncomeBeforeDeductionEmptyTh.addAttribute("style", "width: 5em;");
		for (XmlNode node : incomeBaseAmountList) {
			XmlNode th = NodeFactory.createNode("th");
			th.addAttribute("style", "text-align: center;");
			th.addText(node.getChild("year").getText());
			maximumPensionBasedIncomeBeforeDeductionTheadRow.addChild(th);
		}
		maximumPensionBasedIncomeBeforeDeductionThead.addChild(maximumPensionBasedIncomeBeforeDeductionTheadRow);
		
		XmlNode maximumPensionBasedIncomeBeforeDeductionTbody = NodeFactory.createNode("tbody");
		XmlNode maximumPensionBasedIncomeBeforeDeductionTbodyRow = NodeFactory.createNode("tr");
		XmlNode maximumPensionBasedIncomeBeforeDeductionLabelTd = NodeFactory.createNode("td");
		maximumPensionBasedIncomeBeforeDeductionLabelTd.addText("8,07 ibb");
		maximumPensionBasedIncomeBeforeDeductionTbodyRow.addChild(maximumPensionBasedIncomeBeforeDeductionLabelTd);
		for (XmlNode node : incomeBaseAmountList) {
			XmlNode td = NodeFactory.createNode("td");
			td.addAttribute("class", "num");
			td.addText(node.getChild("income-before-deductions").getText() + " kr");
			maximumPensionBasedIncomeBeforeDeductionTbodyRow.addChild(td);
		}
		
		maximumPensionBasedIncomeBeforeDeductionTbody.addChild(maximumPensionBasedIncomeBeforeDeductionTbodyRow);
		nodes.get("maxmimal-pensionsgrundande-inkomst-fore-avdrag").addChild(maximumPensionBasedIncomeBeforeDeductionThead);
		nodes.get("maxmimal-pensionsgrundande-inkomst-fore-avdrag").addChild(maximumPensionBasedIncomeBeforeDeductionTbody);
		
		// # 2 minimum income
		StringBuffer minimumIncomeBuffer = new StringBuffer();
		minimumIncomeBuffer.append("För att över huvud taget komma in i systemet ");
		minimumIncomeBuffer.append("måste du ha en inkomst på 42,3% av gällande prisbasbelopp (");
		minimumIncomeBuffer.append(priceBaseAmountNodes.get("1").getChild("minimum-income").getText());
		minimumIncomeBuffer.append(" kr år ");
		minimumIncomeBuffer.append(priceBaseAmountNodes.get("1").getChild("year").getText());
		minimumIncomeBuffer.append(" och ");
		minimumIncomeBuffer.append(priceBaseAmountNodes.get("2").getChild("minimum-income").getText());
		minimumIncomeBuffer.append(" kr år ");
		minimumIncomeBuffer.append(priceBaseAmountNodes.get("2").getChild("year").getText());
		minimumIncomeBuffer.append(").");
		
		nodes.get("minsta-inkomst-for-systemet").addText(minimumIncomeBuffer.toString());
		
		// # 3 minimum income for ATP
		StringBuffer minimumAtpIncomeBufferFirstPart = new StringBuffer();
		minimumAtpIncomeBufferFirstPart.append("För att få ATP-poäng måste du ha en pensionsgrundande ");
		minimumAtpIncomeBufferFirstPart.append("inkomst på minst ett ");
		XmlNode baseAmountLink = NodeFactory.createNode("a");
		baseAmountLink.addAttribute("href", "artikel.gml?nummer=98:S32#forhojt");
		baseAmountLink.addText("förhöjt prisbasbelopp");
		StringBuffer minimumAtpIncomeBufferSecondPart = new StringBuffer();
		minimumAtpIncomeBufferSecondPart.append(" (");
		minimumAtpIncomeBufferSecondPart.append(increasedIncomeBaseAmountNodes.get("1").getChild("minimum-income-for-atp").getText());
		minimumAtpIncomeBufferSecondPart.append(" kr år ");
		minimumAtpIncomeBufferSecondPart.append(increasedIncomeBaseAmountNodes.get("1").getChild("year").getText());
		minimumAtpIncomeBufferSecondPart.append(" och ");
		minimumAtpIncomeBufferSecondPart.append(increasedIncomeBaseAmountNodes.get("2").getChild("minimum-income-for-atp").getText());
		minimumAtpIncomeBufferSecondPart.append(" kr år ");
		minimumAtpIncomeBufferSecondPart.append(increasedIncomeBaseAmountNodes.get("2").getChild("year").getText());
		// The 100 kr addition is stated only as text; the amounts shown are the stored increased
		// amounts, not raised.
		minimumAtpIncomeBufferSecondPart.append(") plus 100 kr. ");
		minimumAtpIncomeBufferSecondPart.append("Inkomsten avrundas till närmast lägre hundratal kronor.");
		nodes.get("minsta-inkomst-for-atp").addText(minimumAtpIncomeBufferFirstPart.toString());
		nodes.get("minsta-inkomst-for-atp").addChild(baseAmountLink);
		nodes.get("minsta-inkomst-for-atp").addText(minimumAtpIncomeBufferSecondPart.toString());
		
		// #1 create table body with highest pension entitling income
		XmlNode highestPensionEntitlingIncomeTbody = NodeFactory.createNode("tbody");
		for (XmlNode node : incomeBaseAmountList) {
			XmlNode tr = NodeFactory.createNode("tr");
			XmlNode td = NodeFactory.createNode("td");
			td.addAttribute("class", "num");
			td.addText(node.getChild("highest-pension-entitling-income").getText() + " kr");
			tr.addChild(td);
			highestPensionEntitlingIncomeTbody.addChild(tr);
		}
		nodes.get("hogsta-pensionsgrunande-inkomst").addChild(highestPensionEntitlingIncomeTbody);
		
		return articleBody;
	}

	@Override
	protected Date getUpdated(String updated) {
		// Returns the later of the given date and the date of the most recently stamped basbelopp
		// row; on equal dates the given one is kept.
		Date updatedDate = DateHelper.toDate(updated);
		
		XmlNode result = getAccessHelper().getXmlResult(GET_UPDATED);
		Date newUpdatedDate = DateHelper.toDate(result.getText());
		return updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate; 
	}

}
