/*
 * Builds the body of an article on government borrowing rates from the statslan and statslan_snitt
 * tables. getBody wraps the template's children in a div and indexes them by id. It appends a
 * striped table of every dated rate to "statslaneranta" and a Swedish sentence about the two
 * newest yearly averages to "statslaneranta-snitt". getUpdated returns the later of a passed-in
 * date and the newest rate date.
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

public class GovernmentBorrowingRateArticleDao extends ArticleDao {
	
	/**
	 * Has no LIMIT, so every stored rate becomes a table row. REPLACE turns the decimal point into
	 * a comma, for example 2.35 gives "2,35".
	 */
	private static final String GET_BORROWING_RATES = "SELECT "
														+ "datum AS 'date', " 
														+ "REPLACE(ranta,'.',',') AS 'borrowing-rate' "
														+ "FROM statslan "
														+ "ORDER BY datum DESC";
	
	/**
	 * LIMIT 2 with ORDER BY ar DESC gives the newest yearly average first and the year before it
	 * second.
	 */
	private static final String GET_AVERAGE_BORROWING_RATES = "SELECT " 
																+ "ar AS 'year', "
																+ "REPLACE(ranta,'.',',') AS 'borrowing-rate' "
															+ "FROM statslan_snitt "
															+ "ORDER BY ar DESC LIMIT 2";
	
	private static final String GET_UPDATED = "SELECT "
												+ "datum AS updated "
												+ "FROM statslan "
												+ "ORDER BY datum DESC LIMIT 1";

	@Override
	protected XmlNode getBody(int id, XmlNode body) {
		XmlNode articleBody = NodeFactory.createNode("div");
		articleBody.addAttribute("id", "article-body-" + id);
		articleBody.addAttribute("class", "article-body");
		articleBody.addChildren(body.getChildren());
		
		Map<String,XmlNode> nodes = new HashMap<String,XmlNode>();
		List<XmlNode> tables = articleBody.getChildren();
		for (XmlNode node : tables) {
			nodes.put(node.getAttribute("id"), node); 
		}
		
		// Table - Borrowing rates -> node "statslaneranta"
		// <table>
		//   <tbody>
		//   	<tr>
		//   		<td>date</td>
		//   		<td class="num">rate%</td>
		//     </tr>
		// 	 </tbody>
		// </table>
		XmlNode borrowingRates = getAccessHelper().getXmlResult(GET_BORROWING_RATES);
		List<XmlNode> borrowingRateList = borrowingRates.getChildren("row");
		XmlNode table = NodeFactory.createNode("table");
		XmlNode tbody = NodeFactory.createNode("tbody");
		// Row counter for striping: rows 0, 2, 4… get class "hi" and rows 1, 3, 5… get "lo", since
		// i is read before the increment.
		int i = 0;
		for (XmlNode node : borrowingRateList ) {
			XmlNode tr = NodeFactory.createNode("tr");
			//  Zebra
			String className = i++ % 2 == 0 ? "hi" : "lo";
			tr.addAttribute("class", className);
			XmlNode date = NodeFactory.createNode("td");
			date.addText(node.getChild("date").getText());
			tr.addChild(date);
			XmlNode rate = NodeFactory.createNode("td");
			rate.addAttribute("class", "num");
			rate.addText(node.getChild("borrowing-rate").getText() + "%");
			tr.addChild(rate);
			tbody.addChild(tr);
		}
		table.addChild(tbody);
		// Needs a top-level template child with the id "statslaneranta", since a missing id gives
		// null here.
		nodes.get("statslaneranta").addChild(table);
		
		// Info text - Average borrowing rates -> node "statslaneranta-snitt":
		// "Den genomsnittliga statslåneräntan för <year1> är enligt Skatteverkets beräkningar <rate1>% (<rate2>% för <year2>)."
		XmlNode averageBorrowingRates = getAccessHelper().getXmlResult(GET_AVERAGE_BORROWING_RATES);
		String year1 = "";
		String year2 = "";
		String rate1 = "";
		String rate2 = "";
		List<XmlNode> averageBorrowingRateList = averageBorrowingRates.getChildren("row");
		for (XmlNode node : averageBorrowingRateList) {
			// The row numbered "1" is the newest year and fills the first pair; every other row
			// goes to the second pair. With fewer than two rows, the unset values stay empty
			// strings in the sentence.
			if (node.getAttribute("nbr").equals("1")) {
				year1 = node.getChild("year").getText();
				rate1 = node.getChild("borrowing-rate").getText();
			} else {
				year2 = node.getChild("year").getText();
				rate2 = node.getChild("borrowing-rate").getText();
			}
		}
		StringBuffer averageRates = new StringBuffer();
		averageRates.append("Den genomsnittliga statslåneräntan för ");
		averageRates.append(year1);
		averageRates.append(" är enligt Skatteverkets beräkningar ");
		averageRates.append(rate1);
		averageRates.append("%");
		averageRates.append(" (");
		averageRates.append(rate2);
		averageRates.append("%");
		averageRates.append(" för ");
		averageRates.append(year2);
		averageRates.append(").");
		// Added as plain text to the node with the id "statslaneranta-snitt", which must exist
		// among the top-level template children.
		nodes.get("statslaneranta-snitt").addText(averageRates.toString());
		return articleBody;
	}
	
	@Override
	protected Date getUpdated(String updated) {
		// As in the fee article, the later of the passed-in date and the newest statslan date is
		// returned, and a tie keeps the passed-in date.
		Date updatedDate = DateHelper.toDate(updated);
		XmlNode result = getAccessHelper().getXmlResult(GET_UPDATED);
		Date newUpdatedDate = DateHelper.toDate(result.getText());
		return updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate;
	}

}
