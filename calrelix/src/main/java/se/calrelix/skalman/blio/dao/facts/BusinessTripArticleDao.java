/*
 * Fills four placeholder elements of an article body with tables of standard deduction amounts per
 * year. The article's children are copied into a new div and indexed by id. One query returns up
 * to eight years. Three passes then fill placeholders 1 to 3 with a header row listing the years
 * and body rows holding the amounts chosen for that pass. The fourth placeholder takes the
 * children of a node built by AllowanceDao.
 */
package se.calrelix.skalman.blio.dao.facts;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.calrelix.helper.DateHelper;
import se.calrelix.skalman.blio.dao.AllowanceDao;
import se.calrelix.skalman.blio.dao.ArticleDao;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class BusinessTripArticleDao extends ArticleDao {

	public static final int SHOW_NUMBER_OF_YEARS = 8;

	/**
	 * Each amount is belopp times 0.000501, rounded to a whole number and then multiplied by 10,
	 * 5, 7 or 3, with commas replaced by spaces. For example, belopp 44000 gives 22.044, which
	 * rounds to 22 and yields 220, 110, 154 and 66. Rows come newest year first.
	 */
	private static final String GET_DEDUCTIONS = "SELECT SUBSTRING_INDEX(ar,'-',1) AS 'year', REPLACE(FORMAT(ROUND(belopp * 0.000501,0) * 10,0),',',' ') as 'full-maximum-deduction', REPLACE(FORMAT(ROUND(belopp * 0.000501,0) * 5,0),',',' ') as 'half-maximum-deduction', REPLACE(FORMAT(ROUND(belopp * 0.000501,0) * 7,0),',',' ') as 'point-seven-maximum-deduction', REPLACE(FORMAT(ROUND(belopp * 0.000501,0) * 3,0),',',' ') as 'point-three-maximum-deduction' FROM basbelopp WHERE typ = 'p' ORDER BY ar DESC LIMIT 8";
    private static final String GET_UPDATED = "SELECT DATE_FORMAT(ts,'%Y-%m-%d') AS date FROM basbelopp WHERE typ = 'p' ORDER BY ts DESC LIMIT 1";
	
	@Override
	protected XmlNode getBody(int id, XmlNode body) {
		XmlNode articleBody = NodeFactory.createNode("div");
		articleBody.addAttribute("id", "article-body-" + id);
		articleBody.addAttribute("class", "article-body");
		// Append the given body
		articleBody.addChildren(body.getChildren());
		// Append the values from the db to the placeholders "schablonavdrag-[1..3]"
		Map<String, XmlNode> nodes = new HashMap<String, XmlNode>();
		List<XmlNode> childNodes = articleBody.getChildren();
		for (XmlNode node : childNodes) {
			// Only direct children are indexed by id, so the placeholders schablonavdrag-1 to
			// schablonavdrag-4 must be direct children of the body.
			nodes.put(node.getAttribute("id"), node);
		}

		XmlNode results = getAccessHelper().getXmlResult(GET_DEDUCTIONS);
    	List<XmlNode> resultList = results.getChildren("row");
		
    	// Pass 1 shows the times 10 and times 5 amounts. Pass 2 shows the times 7 and times 5
    	// amounts. Pass 3 shows only the times 3 amount, in a single row.
    	for (int i = 1; i <= 3; i++) {
			XmlNode table = NodeFactory.createNode("table");
			table.addAttribute("class", "border");
	    	XmlNode thead = NodeFactory.createNode("thead");
	    	XmlNode theadRow = NodeFactory.createNode("tr");
			XmlNode tbody = NodeFactory.createNode("tbody");
	    	XmlNode thLabel = NodeFactory.createNode("th");
	    	thLabel.addText("Schablonavdrag");
	    	theadRow.addChild(thLabel);
	    	XmlNode firstRow = NodeFactory.createNode("tr");
	    	XmlNode secondRow = NodeFactory.createNode("tr");
	    	// Row labels are added before the year loop, so each row starts with its label cell
	    	// under the Schablonavdrag heading.
	    	if (i == 1) {
	    		// First
		    	XmlNode firstRowLabel = NodeFactory.createNode("td");
		    	firstRowLabel.addText("Hel dag");
		    	firstRow.addChild(firstRowLabel);
		    	// Second
		    	XmlNode secondRowLabel = NodeFactory.createNode("td");
		    	secondRowLabel.addText("Halv dag");
		    	secondRow.addChild(secondRowLabel);
		    	tbody.addChild(firstRow);
		    	tbody.addChild(secondRow);
	    	} else if (i == 2) {
	    		// First
		    	XmlNode firstRowLabel = NodeFactory.createNode("td");
		    	firstRowLabel.addText("Efter tre månader");
		    	firstRow.addChild(firstRowLabel);
		    	// Second
		    	XmlNode secondRowLabel = NodeFactory.createNode("td");
		    	secondRowLabel.addText("Efter två år");
		    	secondRow.addChild(secondRowLabel);
		    	tbody.addChild(firstRow);
		    	tbody.addChild(secondRow);
	    	} else if (i == 3) {
	    		// First
		    	XmlNode firstRowLabel = NodeFactory.createNode("td");
		    	firstRowLabel.addText("Efter tre månader");
		    	firstRow.addChild(firstRowLabel);
		    	tbody.addChild(firstRow);
	    	}
	    	// Each result row adds one header cell and one cell per body row of the pass, so the
	    	// columns line up with the year headings, newest year leftmost.
	    	for (XmlNode node : resultList) {
		    	XmlNode yearLabel = NodeFactory.createNode("th");
		    	yearLabel.addText(node.getChild("year").getText());
		    	theadRow.addChild(yearLabel);
		    	if (i == 1) {
			    	XmlNode firstRowCell = NodeFactory.createNode("td");
			    	firstRowCell.addAttribute("class", "num");
			    	firstRowCell.addText(node.getChild("full-maximum-deduction").getText());
			    	firstRow.addChild(firstRowCell);
			    	XmlNode secondRowCell = NodeFactory.createNode("td");
			    	secondRowCell.addAttribute("class", "num");
			    	secondRowCell.addText(node.getChild("half-maximum-deduction").getText());
			    	secondRow.addChild(secondRowCell);
		    	} else if (i == 2) {
			    	XmlNode firstRowCell = NodeFactory.createNode("td");
			    	firstRowCell.addAttribute("class", "num");
			    	firstRowCell.addText(node.getChild("point-seven-maximum-deduction").getText());
			    	firstRow.addChild(firstRowCell);
			    	XmlNode secondRowCell = NodeFactory.createNode("td");
			    	secondRowCell.addAttribute("class", "num");
			    	// Pass 2 reuses the half-maximum amount, times 5, for its second row.
			    	secondRowCell.addText(node.getChild("half-maximum-deduction").getText());
			    	secondRow.addChild(secondRowCell);
		    	} else if (i == 3) {
			    	XmlNode firstRowCell = NodeFactory.createNode("td");
			    	firstRowCell.addAttribute("class", "num");
			    	firstRowCell.addText(node.getChild("point-three-maximum-deduction").getText());
			    	firstRow.addChild(firstRowCell);
		    	}
	    	}
	    	thead.addChild(theadRow);
	    	// The thead and tbody are appended directly to the placeholder, which must exist for
	    	// each i from 1 to 3.
	    	nodes.get("schablonavdrag-" + i).addChild(thead);
	    	nodes.get("schablonavdrag-" + i).addChild(tbody);
    	}
    	
    	// The fourth table is taken from AllowanceDao
		XmlNode defaultReductionsTableFour = new AllowanceDao().getReductionsTable(3);
		nodes.get("schablonavdrag-4").addChildren(defaultReductionsTableFour.getChildren());
		
		return articleBody;
	}	

	@Override
	protected Date getUpdated(String updated) {
        Date updatedDate = DateHelper.toDate(updated);
        XmlNode result = getAccessHelper().getXmlResult(GET_UPDATED);
    	Date newUpdatedDate = DateHelper.toDate(result.getText());
        // Keeps the later of the stored date and the newest type p timestamp; on equal dates the
        // stored one is returned.
        return updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate;
	}

	
}
