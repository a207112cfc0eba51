/*
 * Builds the penalty interest article: the stored body is copied into a new div, and a tbody of
 * dated rates from the diskonto table is appended to its child with id "drojsmalsranta".
 * getUpdated reports the later of the article's own date and the newest rate date.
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

public class PenaltyInterestArticleDao extends ArticleDao {

	/**
	 * Both queries put this day into their WHERE clause, so only rates dated strictly after it are
	 * listed or used as the update date.
	 */
	public static final String BEGIN_DATE = "2002-06-30";
	
	/**
	 * Each rate is the stored value plus 8, rounded to one decimal, with a comma as the decimal
	 * mark and a percent sign, newest first: 2.5 gives 10.5, shown as "10,5%".
	 */
	private static final String GET_INTEREST = "SELECT datum AS date, CONCAT(REPLACE(ROUND(disk + 8,1),'.',','),'%') AS 'interest-rate' FROM diskonto WHERE datum > '" + BEGIN_DATE + "' ORDER BY datum DESC";
	private static final String GET_UPDATED = "SELECT datum AS date FROM diskonto WHERE datum > '" + BEGIN_DATE + "' ORDER BY datum DESC LIMIT 1";
	
	public PenaltyInterestArticleDao() {
		super();
	}
	
	@Override
	protected XmlNode getBody(int id, XmlNode body) {
		XmlNode articleBody = NodeFactory.createNode("div");
		articleBody.addAttribute("id", "article-body-" + id);
		articleBody.addAttribute("class", "article-body");
		articleBody.addChildren(body.getChildren());
		
		// create table
		Map<String, XmlNode> nodes = new HashMap<String, XmlNode>();
		// Direct children are indexed by id; a later child with the same id replaces an earlier
		// one.
		List<XmlNode> children = articleBody.getChildren();
		for (XmlNode node : children) {
			nodes.put(node.getAttribute("id"), node);
		}
		XmlNode table = nodes.get("drojsmalsranta");
		XmlNode tableBody = NodeFactory.createNode("tbody");
		XmlNode interestRates = getAccessHelper().getXmlResult(GET_INTEREST);
		List<XmlNode> interestRateNodes = interestRates.getChildren("row");
		int i = 0;
		for (XmlNode node : interestRateNodes) {
			XmlNode tr = NodeFactory.createNode("tr");
			// Row classes alternate, with "hi" on the first (newest) row, then "lo", and so on.
			String className = i++ % 2 == 0 ? "hi" : "lo";
			tr.addAttribute("class", className);
			XmlNode date = NodeFactory.createNode("td");
			date.addText(node.getChild("date").getText());
			tr.addChild(date);
			XmlNode interestRate = NodeFactory.createNode("td");
			interestRate.addAttribute("class", "num");
			interestRate.addText(node.getChild("interest-rate").getText());
			tr.addChild(interestRate);
			tableBody.addChild(tr);
		}
		table.addChild(tableBody);
		
		return articleBody;
	}

	@Override
	protected Date getUpdated(String updated) {
		Date updatedDate = DateHelper.toDate(updated);
		
		XmlNode result = getAccessHelper().getXmlResult(GET_UPDATED);
		Date newUpdatedDate = DateHelper.toDate(result.getText());
		// Keeps the later date; on a tie the passed-in date is returned.
		return updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate;
	}

}
