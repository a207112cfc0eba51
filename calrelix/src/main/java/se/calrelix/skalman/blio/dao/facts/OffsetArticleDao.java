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
 * An implementation of the {@link se.calrelix.skalman.blio.dao.ArticleDao ArticleDao}.
 * This class is responsible for generate the body part of a article with
 * amounts derived from the price base amounts.
 */
public class OffsetArticleDao extends ArticleDao {
	
	/**
	 * Takes the four latest years of type p amounts, newest first, each halved. SUBSTRING_INDEX
	 * keeps the part before the first hyphen, so 2010-01-01 becomes 2010, and a value without a
	 * hyphen stays whole. A base amount of 42301 gives 21150.5.
	 */
	private static final String GET_AMOUNTS = "SELECT SUBSTRING_INDEX(ar,'-',1) AS 'year', belopp/2 AS amount FROM basbelopp WHERE typ = 'p' ORDER BY ar DESC LIMIT 4";	

	/**
	 * Latest change among type p rows only, as yyyy-mm-dd.
	 */
	private static final String GET_UPDATED = "SELECT DATE_FORMAT(ts,'%Y-%m-%d') AS date FROM basbelopp WHERE typ = 'p' ORDER BY ts DESC LIMIT 1";
	
	/**
	 * Generates the body part of the article.
	 * 
	 */
	@Override
	protected XmlNode getBody(int id, XmlNode body) {
				
		// Create article body as a div.
		XmlNode articleBody = NodeFactory.createNode("div");
		articleBody.addAttribute("id", "article-body-" + id);
		articleBody.addAttribute("class", "article-body");
		
		// Add nodes from already generated body xml to article body div.
		articleBody.addChildren(body.getChildren());
		
		// Create a map with nodes id as key.
		Map<String, XmlNode> nodes = new HashMap<String, XmlNode>();
		List<XmlNode> childNodes = articleBody.getChildren();
		for (XmlNode node : childNodes) {
			nodes.put(node.getAttribute("id"), node);
		}

		XmlNode results = getAccessHelper().getXmlResult(GET_AMOUNTS);
		List<XmlNode> resultList = results.getChildren("row");
		// Rounds half-even to whole kronor, so 21150.5 shows as 21,150 kr, grouped per the default
		// locale.
		NumberFormat formatter = new DecimalFormat("#,###,##0");
		
		// Create table and headers.
		XmlNode table = NodeFactory.createNode("table");
		table.addAttribute("class", "border");
		
		XmlNode thead = NodeFactory.createNode("thead");
		XmlNode theadRow = NodeFactory.createNode("tr");
		XmlNode theadYear = NodeFactory.createNode("th");
		theadYear.addText("År");
		theadRow.addChild(theadYear);
		XmlNode theadAmount = NodeFactory.createNode("th");
		theadAmount.addText("Belopp");
		theadRow.addChild(theadAmount);
		thead.addChild(theadRow);
		table.addChild(thead);
		
		XmlNode tbody = NodeFactory.createNode("tbody");
		for (XmlNode node : resultList) {
			XmlNode row = NodeFactory.createNode("tr");
			XmlNode year = NodeFactory.createNode("td");
			year.addText(node.getChild("year").getText());
			row.addChild(year);
			XmlNode amount = NodeFactory.createNode("td");
			amount.addAttribute("class", "num");
			amount.addText(formatter.format(Double.parseDouble(node.getChild("amount").getText())) + " kr");
			row.addChild(amount);
			tbody.addChild(row);
		}
		table.addChild(tbody);
		
		articleBody.addChild(table);
		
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
		// When the two dates are equal, the passed date is returned.
		Date newUpdatedDate = DateHelper.toDate(result.getText());
		
		// Return the latest date.
		return (updatedDate.before(newUpdatedDate)) ? newUpdatedDate : updatedDate;
	}	
}
