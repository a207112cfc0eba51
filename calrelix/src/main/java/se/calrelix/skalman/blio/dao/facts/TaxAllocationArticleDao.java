/*
 * Fills a placeholder table in the stored article with one row per year and rate read from
 * statslan. It reports the later of the caller's date and the newest statslan date as the update
 * time. The body's top-level children are copied into a new div and indexed by id so the table
 * element can be found. A header row and a body built from the query rows are then appended to it.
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

public class TaxAllocationArticleDao extends ArticleDao {

	private static final String GET_UPDATED = "SELECT datum AS updated FROM statslan ORDER BY datum DESC LIMIT 1";
	/**
	 * Only November rows from years after 2004 are used, newest first. The shown year is the row's
	 * year plus two. The rate is ranta times 0.72 rounded to four decimals, with the point turned
	 * into a comma, so a November row with ranta 3.5 yields 2.52, shown with a comma.
	 */
	private static final String GET_INTERESTS = "SELECT SUBSTRING_INDEX(ROUND(YEAR(datum) + 2,0),'.',1) AS 'year', " +
												"REPLACE(ROUND(ranta * 0.72,4),'.',',') AS 'default-interest-rate' " +
												"FROM statslan " +
												"WHERE MONTH(datum) = 11 " +
												"AND YEAR(datum) > 2004 " +
												"ORDER BY datum " +
												"DESC";
	
	
	@Override
	protected XmlNode getBody(final int id, final XmlNode body) {

		final XmlNode articleBody = NodeFactory.createNode("div");
		articleBody.addAttribute("id", "article-body-" + id);
		articleBody.addAttribute("class", "article-body");
		articleBody.addChildren(body.getChildren());
		
		// Get elements currently in body
		Map<String, XmlNode> nodes = new HashMap<String, XmlNode>();
		List<XmlNode> children = articleBody.getChildren();
		for(XmlNode node : children){
			nodes.put(node.getAttribute("id"), node);
		}
		
		// Build the rates table in the article's placeholder element
		XmlNode table = nodes.get("schablonrantor");
		XmlNode tableHead = NodeFactory.createNode("thead");
		XmlNode thRow = NodeFactory.createNode("tr");
		XmlNode thTaxYear = NodeFactory.createNode("th");
		thTaxYear.addText("Taxeringsår");
		thRow.addChild(thTaxYear);
		XmlNode thDefaultInterest = NodeFactory.createNode("th");
		thDefaultInterest.addText("Schablonränta");
		thRow.addChild(thDefaultInterest);
		tableHead.addChild(thRow);
		table.addChild(tableHead);
		
		XmlNode tableBody = NodeFactory.createNode("tbody");
		XmlNode interestRates = this.getAccessHelper().getXmlResult(GET_INTERESTS);
		List<XmlNode> interestRateNodes = interestRates.getChildren("row");
		for(XmlNode node : interestRateNodes){
			XmlNode tr = NodeFactory.createNode("tr");

			
			XmlNode date = NodeFactory.createNode("td");
			date.addText(node.getChild("year").getText());
			tr.addChild(date);
			
			XmlNode interestRate = NodeFactory.createNode("td");
			interestRate.addText(node.getChild("default-interest-rate").getText());
			tr.addChild(interestRate);
			tableBody.addChild(tr);

		}
		table.addChild(tableBody);
		
		return articleBody;
	}

	@Override
	protected Date getUpdated(final String updated) {
		
		Date updatedDate = DateHelper.toDate(updated);
		
		XmlNode result = this.getAccessHelper().getXmlResult(GET_UPDATED);
		Date newUpdatedDate = DateHelper.toDate(result.getText());
		
		// The later of the two dates wins; when both are equal, the passed-in date is returned.
		return updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate;
	}

}
