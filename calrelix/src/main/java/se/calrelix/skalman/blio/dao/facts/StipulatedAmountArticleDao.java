/*
 * Builds the article body for a table of amounts per household type over the newest years. It
 * copies the stored body's children into a new div and reads the most recent rows of
 * forbehallsbelopp. It then appends a table with one column per year and one row per label,
 * followed by a reference paragraph. Query values are first flattened into a map keyed by column
 * alias plus row number, and the table loops look them up by that key. getUpdated compares the
 * caller's date with the table's newest timestamp and keeps the later one.
 */
package se.calrelix.skalman.blio.dao.facts;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.calrelix.helper.DateHelper;
import se.calrelix.skalman.blio.dao.ArticleDao;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class StipulatedAmountArticleDao extends ArticleDao {

	/**
	 * Number of year columns; it sets the LIMIT of GET_AMOUNTS and bounds every column loop, so
	 * changing it changes both together.
	 */
	public static final int NUMBER_OF_YEARS = 5;
	/**
	 * Year is the part of ar before the first dash. Each amount goes through MySQL FORMAT and has
	 * its comma separators replaced by spaces, so 1234567 becomes "1,234,567" and then "1 234
	 * 567". Rows come newest year first.
	 */
	private static final String GET_AMOUNTS = "SELECT SUBSTRING_INDEX(ar,'-',1) AS year, " +
											  "REPLACE(FORMAT(ens,0),',',' ') AS 'single-parent', " +
											  "REPLACE(FORMAT(sambo,0),',',' ') AS partner, " +
											  "REPLACE(FORMAT(tillagg_tom6,0),',',' ') AS 'addition-per-child-below-seven-years', " +
											  "REPLACE(FORMAT(tillagg_over6,0),',',' ') AS 'addition-per-child-from-seven-years', " +
											  "ref AS reference " +
											  "FROM forbehallsbelopp " +
											  "ORDER BY ar DESC " +
											  "LIMIT " + NUMBER_OF_YEARS + "";

	
	/**
	 * Newest ts in the table as yyyy-mm-dd text, parsed by getUpdated.
	 */
	private static final String GET_UPDATED = "SELECT date_FORMAT(ts, '%Y-%m-%d') AS updated " +
											  "FROM forbehallsbelopp " +
											  "ORDER BY ts DESC " +
											  "LIMIT 1";

	@Override
	protected XmlNode getBody(final int id, final XmlNode body) {
		
		// Row labels in display order; the switch below picks the data column by the label's
		// index, so reordering this list needs the cases reordered too.
		List<String> labels = new ArrayList<String>();
		labels.add("Ensamstående");
		labels.add("Sammanboende makar/sambor");
		labels.add("Tillägg för varje barn t o m 6 år");
		labels.add("Tillägg för varje barn från 7 år");
				
		// Extract articles main body
		final XmlNode articleBody = NodeFactory.createNode("div");
		articleBody.addAttribute("id", "article-body-" + id);
		articleBody.addAttribute("class", "article-body");
		articleBody.addChildren(body.getChildren());
		
		// Get elements currently in body
		Map<String, XmlNode> nodes = new HashMap<String, XmlNode>();
		List<XmlNode> childNodes = articleBody.getChildren();
		for(XmlNode node : childNodes){
			nodes.put(node.getAttribute("id"), node);
		}
		
		XmlNode stipulatedAmounts = this.getAccessHelper().getXmlResult(GET_AMOUNTS);
		HashMap<String, String> resultStrings = new HashMap<String, String>();
		List<XmlNode> results = stipulatedAmounts.getChildren("row");
		// Each row's nbr attribute is appended to the alias, so a row with nbr 1 stores its year
		// under "year1". The loops below read numbers 1 to NUMBER_OF_YEARS, and a number with no
		// matching row makes the map lookup return null.
		for(XmlNode node : results){
			resultStrings.put("year" + node.getAttribute("nbr"), node.getChild("year").getText());
			resultStrings.put("single-parent" +  node.getAttribute("nbr"), node.getChild("single-parent").getText());
			resultStrings.put("partner" +  node.getAttribute("nbr"), node.getChild("partner").getText());
			resultStrings.put("addition-per-child-below-seven-years" +  node.getAttribute("nbr"), node.getChild("addition-per-child-below-seven-years").getText());
			resultStrings.put("addition-per-child-from-seven-years" +  node.getAttribute("nbr"), node.getChild("addition-per-child-from-seven-years").getText());
			resultStrings.put("reference" +  node.getAttribute("nbr"), node.getChild("reference").getText());
		}
		
		// Build a table from result
		XmlNode table = NodeFactory.createNode("table");
		table.addAttribute("class", "rows");
		
		// Build table header
		XmlNode thead = NodeFactory.createNode("thead");
		XmlNode thRow = NodeFactory.createNode("tr");
		// Empty corner cell above the label column keeps the year headers aligned with the data
		// cells.
		thRow.addChild(NodeFactory.createNode("th"));
		
		for(int years = 1; years <= NUMBER_OF_YEARS; years++){
			XmlNode th = NodeFactory.createNode("th");
			th.addAttribute("style", "padding-left: 1.8em");
			th.addText(resultStrings.get("year" +  years));
			thRow.addChild(th);
		}
		thead.addChild(thRow);
		table.addChild(thead);
		
		// Build table body
		XmlNode tbody = NodeFactory.createNode("tbody");
		
		int i = 0;
		for(String label : labels){
		
			XmlNode tr = NodeFactory.createNode("tr");
			// Rows alternate hi, lo, hi, lo, starting with hi at index 0.
			String className = i % 2 == 0 ? "hi" : "lo";
			tr.addAttribute("class", className);
			
			XmlNode rowLabel = NodeFactory.createNode("td");
			rowLabel.addText(label);
			tr.addChild(rowLabel);
			
			switch(i){
				case 0 :
					for(int j=1; j <= NUMBER_OF_YEARS; j++){
						XmlNode td = NodeFactory.createNode("td");
						td.addAttribute("class", "num");
						td.addText(resultStrings.get("single-parent" +  j));
						tr.addChild(td);
					}
					break;
				
				case 1:
					for(int j=1; j <= NUMBER_OF_YEARS; j++){
						XmlNode td = NodeFactory.createNode("td");
						td.addAttribute("class", "num");
						td.addText(resultStrings.get("partner" +  j));
						tr.addChild(td);
					}
					break;
					
				case 2:
					for(int j=1; j <= NUMBER_OF_YEARS; j++){
						XmlNode td = NodeFactory.createNode("td");
						td.addAttribute("class", "num");
						td.addText(resultStrings.get("addition-per-child-below-seven-years" +  j));
						tr.addChild(td);
					}
					break;
					
				case 3:
					for(int j=1; j <= NUMBER_OF_YEARS; j++){
						XmlNode td = NodeFactory.createNode("td");
						td.addAttribute("class", "num");
						td.addText(resultStrings.get("addition-per-child-from-seven-years" +  j));
						tr.addChild(td);
					}
					break;
			}
			tbody.addChild(tr);
			i++;
		}
		table.addChild(tbody);
		articleBody.addChild(table);
		
		
		XmlNode reference = NodeFactory.createNode("p");
		reference.addAttribute("class", "ref");
		// The reference text comes only from the row stored under number 1.
		reference.addText(resultStrings.get("reference1"));
		articleBody.addChild(reference);
		
		return articleBody;
	}
	
	
	@Override
	protected Date getUpdated(final String updated){
		
		Date updatedDate = DateHelper.toDate(updated);
		
		XmlNode result = this.getAccessHelper().getXmlResult(GET_UPDATED);
		Date newUpdatedDate = DateHelper.toDate(result.getText());
		
		// The later of the two dates wins; when both are equal, the passed-in date is returned.
		return updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate;
		
	}

}
