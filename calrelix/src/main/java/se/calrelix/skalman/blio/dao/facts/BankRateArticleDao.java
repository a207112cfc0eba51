/*
 * Renders the bank rate series as table rows inside a placeholder element of the article body. The
 * article's children are copied into a new div and indexed by their id attribute. The element with
 * id diskonto then receives a tbody holding one striped row per database row, newest first,
 * limited to dates before END_DATE. getUpdated returns the later of the stored date and the newest
 * such row date.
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

public class BankRateArticleDao extends ArticleDao {

	public static final String END_DATE = "2002-07-01";

	/**
	 * END_DATE is concatenated as a literal, so only rows strictly before it appear; the alias
	 * bank-rate becomes the child name read in getBody.
	 */
	private static final String GET_BANK_RATE = "SELECT datum AS date,disk AS 'bank-rate' FROM diskonto WHERE datum < '" + END_DATE + "' ORDER BY datum DESC";
    private static final String GET_UPDATED = "SELECT datum AS date FROM diskonto WHERE datum < '"+ END_DATE + "' ORDER BY datum DESC LIMIT 1";
	
	
	@Override
	protected XmlNode getBody(int id, XmlNode body) {
		XmlNode articleBody = NodeFactory.createNode("div");
		articleBody.addAttribute("id", "article-body-" + id);
		articleBody.addAttribute("class", "article-body");
		// Append the given body
		articleBody.addChildren(body.getChildren());
		// Append the values from the db to the placeholder "diskonto"
		Map<String, XmlNode> nodes = new HashMap<String, XmlNode>();
		List<XmlNode> children = articleBody.getChildren();
		for (XmlNode node : children) {
			// Only direct children are indexed, and a later child with the same id replaces an
			// earlier one in the map.
			nodes.put(node.getAttribute("id"), node);
		}
        // The body must contain a direct child with id diskonto; the tbody built below is appended
        // to it after the loop.
        XmlNode table = nodes.get("diskonto");
        XmlNode tableBody = NodeFactory.createNode("tbody");
		XmlNode bankRates = getAccessHelper().getXmlResult(GET_BANK_RATE);
		List<XmlNode> bankRateNodes = bankRates.getChildren("row");
		int i = 0;
		for (XmlNode node : bankRateNodes) {
			XmlNode tr = NodeFactory.createNode("tr");
			// Striping starts at hi for the newest row and alternates with lo.
			String className = (i++ % 2 == 0) ? "hi" : "lo";
			tr.addAttribute("class", className);			
			
			XmlNode date = NodeFactory.createNode("td");
			date.addText(node.getChild("date").getText());
			tr.addChild(date);
			
			XmlNode bankRate = NodeFactory.createNode("td");
			bankRate.addAttribute("class", "num");
			// The rate text is copied as stored, without number formatting.
			bankRate.addText(node.getChild("bank-rate").getText());
			tr.addChild(bankRate);
			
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
        // Keeps the later of the stored date and the newest row date before END_DATE; on equal
        // dates the stored one is returned.
        return updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate;
	}

}
