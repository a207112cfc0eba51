/*
 * Builds the article table from the two newest basbelopp rows of typ 'i', showing each year with
 * 100 times its amount. The rows are appended as a tbody to the template child whose id is
 * max-100-inkomstbasbelopp. getUpdated returns the later of the given date and the newest typ 'i'
 * timestamp.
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

public class CloseCompanyArticleDao extends ArticleDao {

	/**
	 * Multiplies by 100 and formats with space separators, e.g. 74300 becomes "7 430 000"; rows
	 * come newest first.
	 */
	private static final String GET_AMOUNTS = "SELECT REPLACE(FORMAT(belopp * 100,0),',',' ') AS amount, SUBSTRING_INDEX(ar,'-',1) AS 'year' FROM basbelopp WHERE typ = 'i' ORDER BY ar DESC LIMIT 2";
	private static final String GET_UPDATED = "SELECT DATE_FORMAT(ts,'%Y-%m-%d') AS date FROM basbelopp WHERE typ = 'i' ORDER BY ts DESC LIMIT 1";
	
	@Override
	protected XmlNode getBody(int id, XmlNode body) {
		// Create the new article part
		XmlNode articleBody = NodeFactory.createNode("div");
		articleBody.addAttribute("id", "article-body-" + id);
		articleBody.addAttribute("class", "article-body");
		
		// Adds the article body nodes to the newly created article body node
		articleBody.addChildren(body.getChildren());
		
		Map<String, XmlNode> nodes = new HashMap<String, XmlNode>();
		List<XmlNode> childNodes = articleBody.getChildren();
		for (XmlNode node : childNodes) {
			nodes.put(node.getAttribute("id"), node);
		}
		
		XmlNode sampleResult = this.getAccessHelper().getXmlResult(GET_AMOUNTS);
		List<XmlNode> resultNodes = sampleResult.getChildren("row");
		
		XmlNode tbody = NodeFactory.createNode("tbody");
		
		int i = 0;
		for(XmlNode node : resultNodes) {
			XmlNode tr = NodeFactory.createNode("tr");
			// The counter starts at 0, so the first row is "hi", the second "lo", and so on
			// alternately.
			String className = i++ % 2 == 0 ? "hi" : "lo"; 
			tr.addAttribute("class", className);
			
			XmlNode year = NodeFactory.createNode("td");
			year.addText(node.getChild("year").getText());
			tr.addChild(year);
			
			XmlNode amount = NodeFactory.createNode("td");
			amount.addAttribute("class", "num");
			// The amount cell gets class num and a " kr" suffix after the formatted number.
			amount.addText(node.getChild("amount").getText() + " kr");
			tr.addChild(amount);
			
			tbody.addChild(tr);
		}
		
		nodes.get("max-100-inkomstbasbelopp").addChild(tbody);
		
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
