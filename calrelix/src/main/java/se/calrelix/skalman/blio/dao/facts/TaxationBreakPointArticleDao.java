/*
 * Fills the stored article's table element with layer borders and break points per year from
 * skiktgrans, newest year first. It reports the later of the caller's date and the table's newest
 * timestamp as the update time. The body's top-level children are copied into a new div and
 * indexed by id. A tbody built from every query row is appended to the element with id
 * brytpunkter; no header row is added here.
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

public class TaxationBreakPointArticleDao extends ArticleDao {

	/**
	 * Every row is read, with no limit, newest year first. Amounts are formatted by MySQL FORMAT
	 * and their comma separators are replaced by spaces, so 1234567 becomes "1 234 567".
	 */
	private static final String GET_BREAK_POINTS = "SELECT ar AS 'year', " +
													"REPLACE(FORMAT(skikt1,0),',',' ') AS 'first-layer-border', " +
													"REPLACE(FORMAT(skikt2,0),',',' ') AS 'second-layer-border', " +
													"REPLACE(FORMAT(bryt1,0),',',' ') AS 'first-break-point', " +
													"REPLACE(FORMAT(bryt2,0),',',' ') AS 'second-break-point' " +
													"FROM skiktgrans " +
													"ORDER BY ar " +
													"DESC";
	/**
	 * Newest ts as yyyy-mm-dd text, parsed by getUpdated.
	 */
	private static final String GET_UPDATED = "SELECT DATE_FORMAT(ts,'%Y-%m-%d') AS updated " +
											  "FROM skiktgrans " +
											  "ORDER BY ts DESC " +
											  "LIMIT 1";
	
	
	@Override
	protected XmlNode getBody(final int id, final XmlNode body) {
		
		// Extract articles main body
		final XmlNode articleBody = NodeFactory.createNode("div");
		articleBody.addAttribute("id", "article-body-" + id);
		articleBody.addAttribute("class", "article-body");
		articleBody.addChildren(body.getChildren());
		
		// Get elements currently in body
		Map<String, XmlNode> nodes = new HashMap<String, XmlNode>();
		// Only direct children are indexed; a later child with the same id replaces an earlier
		// one.
		List<XmlNode> nodeList = articleBody.getChildren();
		for(XmlNode node : nodeList){
			nodes.put(node.getAttribute("id"), node);
		}

		XmlNode results = this.getAccessHelper().getXmlResult(GET_BREAK_POINTS);
		List<XmlNode> resultList = results.getChildren("row");
		
		XmlNode tbody = NodeFactory.createNode("tbody");
		int i = 0;
		for(XmlNode node : resultList){
			
			XmlNode tr = NodeFactory.createNode("tr");
			// The post-increment tests the old value, so the first row gets hi, the second lo, and
			// so on.
			String className = i++ % 2 == 0? "hi": "lo";
			tr.addAttribute("class", className);
			
			XmlNode year = NodeFactory.createNode("td");
			// The year cell is bold and centred; the four amount cells below are only centred.
			year.addAttribute("style", "font-weight: bold; text-align: center;");
			year.addText(node.getChild("year").getText());
			tr.addChild(year);
			
			XmlNode firstLayerBorder = NodeFactory.createNode("td");
			firstLayerBorder.addAttribute("style", "text-align: center;");
			firstLayerBorder.addText(node.getChild("first-layer-border").getText());
			tr.addChild(firstLayerBorder);
			
			XmlNode secondLayerBorder = NodeFactory.createNode("td");
			secondLayerBorder.addAttribute("style", "text-align: center;");
			secondLayerBorder.addText(node.getChild("second-layer-border").getText());
			tr.addChild(secondLayerBorder);
			
			XmlNode firstBreakPoint = NodeFactory.createNode("td");
			firstBreakPoint.addAttribute("style", "text-align: center;");
			firstBreakPoint.addText(node.getChild("first-break-point").getText());
			tr.addChild(firstBreakPoint);
			
			XmlNode secondBreakPoint = NodeFactory.createNode("td");
			secondBreakPoint.addAttribute("style", "text-align: center;");
			secondBreakPoint.addText(node.getChild("second-break-point").getText());
			tr.addChild(secondBreakPoint);
			
			tbody.addChild(tr);
		}
		
		// Only the tbody is added. The element with id brytpunkter must be a top-level child of
		// the stored body, or this line throws a NullPointerException.
		nodes.get("brytpunkter").addChild(tbody);
		
		return articleBody;
	}

	@Override
	protected Date getUpdated(final String updated) {
		
		Date updatedDate = DateHelper.toDate(updated);
		XmlNode result =  this.getAccessHelper().getXmlResult(GET_UPDATED);
		Date newUpdatedDate = DateHelper.toDate(result.getText());
		// The later date wins; on a tie, the passed-in date is returned.
		return updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate;
	}

}
