/*
 * Renders basic deduction tables for up to five income years, with a select element and a small
 * script that show one year at a time. getBody copies the article's children into a new div and
 * queries the distinct years. For each year it adds an option to the selector and a div whose id
 * is year plus the income year, filled from a second query for that year's brackets. The div whose
 * income year equals the computed current year starts visible. A note on pensioners and the
 * displayYear script are appended last.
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

public class BasicDeductionArticleDao extends ArticleDao {

	/**
	 * year-of-income is the part of inkar before the first hyphen, and year-of-taxation is inkar
	 * plus one. current-year is the previous calendar year until May 6 and the current year from
	 * then on, so the matching year is shown by default. LIMIT 5 caps the selector at five rows,
	 * newest first.
	 */
	private static final String GET_YEARS = "SELECT DISTINCT SUBSTRING_INDEX(inkar,'-',1) AS 'year-of-income', inkar + 1 AS 'year-of-taxation', IF (TO_DAYS(CURDATE()) < TO_DAYS(CONCAT(YEAR(CURDATE()), '-05-06')), YEAR(CURDATE()) - 1, YEAR(CURDATE())) AS 'current-year' FROM grundavdrag ORDER BY inkar DESC LIMIT 5";
	/**
	 * Amounts are formatted in SQL with commas swapped for spaces, so 12345 becomes 12 345. An
	 * upper bound of 0 shows the fixed text osv, and a deduction of 0 shows tax ink. Brackets come
	 * in ascending order of their lower bound.
	 */
	private static final String GET_BASIC_DEDUCTIONS = "SELECT REPLACE(FORMAT(fr_o_m,0),',',' ') AS 'min-income',IF(t_o_m = 0,'osv',REPLACE(FORMAT(t_o_m,0),',',' ')) AS 'max-income',IF(avdrag = 0, 'tax ink',REPLACE(FORMAT(avdrag,0),',',' ')) AS deduction FROM grundavdrag WHERE inkar = ? ORDER BY fr_o_m";

    private static final String GET_UPDATED = "SELECT DATE_FORMAT(ts,'%Y-%m-%d') AS updated FROM grundavdrag ORDER BY ts DESC LIMIT 1";

	
	
	@Override
	protected XmlNode getBody(int id, XmlNode body) {
		XmlNode articleBody = NodeFactory.createNode("div");
		articleBody.addAttribute("id", "article-body-" + id);
		articleBody.addAttribute("class", "article-body");
		// Append the given body
		articleBody.addChildren(body.getChildren());
		Map<String, XmlNode> nodes = new HashMap<String, XmlNode>();
		List<XmlNode> childNodes = articleBody.getChildren();
		for (XmlNode node : childNodes) {
			nodes.put(node.getAttribute("id"), node);
		}

		// YEARS
		XmlNode years = getAccessHelper().getXmlResult(GET_YEARS);
    	List<XmlNode> results = years.getChildren("row");
    	// Container
        // <div>
    	//   <label for="basic-deduction-year-selector">Välj inkomstår: </label>
    	//   <select id="basic-deduction-year-selector" onchange="displayYear(this.options[this.selectedIndex].value);">
    	//     <option value="2011">2011</option>
    	//     <option value="2010">2010</option>
    	//   </select>
    	// </div>
    	XmlNode basicDeductionYearSelectorContainer = NodeFactory.createNode("div");
    	XmlNode basicDeductionYearSelectorLabel = NodeFactory.createNode("label");
    	basicDeductionYearSelectorLabel.addText("Välj inkomstår: ");
    	basicDeductionYearSelectorLabel.addAttribute("for", "basic-deduction-year-selector");
    	basicDeductionYearSelectorContainer.addChild(basicDeductionYearSelectorLabel);
    	XmlNode basicDeductionYearSelector = NodeFactory.createNode("select");
    	basicDeductionYearSelector.addAttribute("id", "basic-deduction-year-selector");
    	// The handler passes the chosen option value to displayYear, which is defined by the
    	// script added at the end of the body.
    	basicDeductionYearSelector.addAttribute("onchange", "displayYear(this.options[this.selectedIndex].value);");
    	basicDeductionYearSelectorContainer.addChild(basicDeductionYearSelector);
    	articleBody.addChild(basicDeductionYearSelectorContainer);
    	// Display
		XmlNode display = NodeFactory.createNode("div");
		// displayYear walks the child nodes of the element with id display, so the year divs must
		// be direct children of this div.
		display.addAttribute("id", "display");
		articleBody.addChild(display);
    	for (XmlNode year : results) {
    		// Add option for the select element
    		XmlNode option = NodeFactory.createNode("option");
    		option.addAttribute("value", year.getChild("year-of-income").getText());
    		option.addText(year.getChild("year-of-income").getText());
    		basicDeductionYearSelector.addChild(option);
    		basicDeductionYearSelector.addText("\n");

        	// Container
    		// <div id="year2010" style="display: none">
    		//   <h4>Grundavdrag för inkomståret 2010</h4>
    		//   <table>
        	XmlNode basicDeductionContainer = NodeFactory.createNode("div");
    		// This id must equal 'year' plus the option value in displayYear; both use the same
    		// income year text, so picking an option finds its div.
    		basicDeductionContainer.addAttribute("id", "year" + year.getChild("year-of-income").getText());
    		// Only a year equal to current-year starts visible. If none of the listed years
    		// matches, every year div starts hidden until the user picks one.
    		if (year.getChild("year-of-income").getText().equals(year.getChild("current-year").getText())) {
    			basicDeductionContainer.addAttribute("style", "display: block;");
    		} else {
    			basicDeductionContainer.addAttribute("style", "display: none;");
    		}
        	XmlNode basicDeductionHeader = NodeFactory.createNode("h4");
        	// The header shows the income year followed by the taxation year from the same row,
        	// which the query computes as inkar plus one.
        	StringBuffer header = new StringBuffer();
        	header.append("Grundavdrag för inkomståret ");
        	header.append(year.getChild("year-of-income").getText());
        	header.append(" (taxeringen ");
        	header.append(year.getChild("year-of-taxation").getText());
        	header.append(")");
        	basicDeductionHeader.addText(header.toString());
        	basicDeductionContainer.addChild(basicDeductionHeader);
        	XmlNode basicDeductionTable = NodeFactory.createNode("table");
        	
        	//   Table head
        	//   <thead>
        	XmlNode basicDeductionThead = NodeFactory.createNode("thead");
        	XmlNode basicDeductionTheadRow = NodeFactory.createNode("tr");
        	XmlNode basicDeductionTheadFrom = NodeFactory.createNode("th");
        	basicDeductionTheadFrom.addText("Fr o m");
        	basicDeductionTheadRow.addChild(basicDeductionTheadFrom);
        	XmlNode basicDeductionTheadTo = NodeFactory.createNode("th");
        	basicDeductionTheadTo.addText("T o m");
        	basicDeductionTheadRow.addChild(basicDeductionTheadTo);
        	XmlNode basicDeductionTheadDeduction = NodeFactory.createNode("th");
        	basicDeductionTheadDeduction.addText("Avdrag");
        	basicDeductionTheadRow.addChild(basicDeductionTheadDeduction);
        	basicDeductionThead.addChild(basicDeductionTheadRow);
        	//   </thead>
        	//   <tbody>
        	basicDeductionTable.addChild(basicDeductionThead);
        	XmlNode basicDeductionTbody = NodeFactory.createNode("tbody");
        	
        	// One query per year, with the income year text bound as the inkar parameter; an empty
        	// result leaves this year's tbody without rows.
        	XmlNode rowResults = getAccessHelper().getXmlResult(GET_BASIC_DEDUCTIONS, year.getChild("year-of-income").getText());
        	List<XmlNode> rows = rowResults.getChildren("row");
        	
        	int i = 0;
        	for (XmlNode row: rows) {
            	//     <tr>
        		XmlNode tr = NodeFactory.createNode("tr");
        		// i is declared inside the year loop, so striping restarts at hi for each year's
        		// table.
        		String className = (i++ % 2 == 0) ? "hi" : "lo";
        		tr.addAttribute("class", className);
        		//       <td class="num">
        		XmlNode tdFrom = NodeFactory.createNode("td");
        		tdFrom.addAttribute("class", "num");
        		tdFrom.addText(row.getChild("min-income").getText());
        		tr.addChild(tdFrom);
        		//       <td class="num">
        		XmlNode tdTo = NodeFactory.createNode("td");
        		tdTo.addAttribute("class", "num");
        		tdTo.addText(row.getChild("max-income").getText());
        		tr.addChild(tdTo);
        		//       <td class="num">
        		XmlNode tdDeduction = NodeFactory.createNode("td");
        		tdDeduction.addAttribute("class", "num");
        		tdDeduction.addText(row.getChild("deduction").getText());
        		tr.addChild(tdDeduction);
        		//     </tr>
        		basicDeductionTbody.addChild(tr);
        		basicDeductionTbody.addText("\n");
        	}
    		//   </tbody>
        	//   </table>
        	//   </div>
        	basicDeductionTable.addChild(basicDeductionTbody);
    		basicDeductionContainer.addChild(basicDeductionTable);
    		display.addChild(basicDeductionContainer);
    		// The newline text nodes between year divs are skipped by displayYear, which only
    		// toggles nodes named div.
    		display.addText("\n");
    	}    	
    	// The pensioner note and the script are added after the loop, so they follow the year
    	// display in the body.
    	XmlNode pensionHeader = NodeFactory.createNode("h4");
    	pensionHeader.addText("Ålderspensionärer");
    	XmlNode pensionText = NodeFactory.createNode("p");
    	pensionText.addText("Från och med inkomståret 2009 får personer som fyllt 65 år vid årets ingång ett ");
    	XmlNode pensionLink = NodeFactory.createNode("a");
    	pensionLink.addAttribute("href", "http://www.skatteverket.se/download/18.58a1634211f85df4dce800010372/grundavdrag%2Bpension%C3%A4rer.pdf");
    	pensionLink.addAttribute("target", "skv");
    	pensionLink.addText("särskilt grundavdrag");
    	pensionText.addChild(pensionLink);
    	pensionText.addText(".");
    	articleBody.addChild(pensionHeader);
    	articleBody.addChild(pensionText);
    	
    	XmlNode selectYearScript = NodeFactory.createNode("script");
    	selectYearScript.addAttribute("type", "text/javascript");
    	StringBuffer script = new StringBuffer();
    	script.append("\nfunction displayYear(year) {\n");
    	// The generated function shows the div child of display whose id is 'year' plus the chosen
    	// value and hides every other div child.
    	script.append("var containers = document.getElementById('display').childNodes;\n"); 
    	script.append("for (var i = 0; i < containers.length; i++) { "); 
    		script.append("if (containers[i].nodeName.toLowerCase() == 'div') "); 
    		script.append("containers[i].style.display = (containers[i].id == 'year' + year) ? 'block' : 'none'; }\n"); 
    	script.append("}\n");
    	selectYearScript.addText(script.toString());
    	articleBody.addChild(selectYearScript);
		return articleBody;
	}	

	@Override
	protected Date getUpdated(String updated) {
        Date updatedDate = DateHelper.toDate(updated);
        XmlNode result = getAccessHelper().getXmlResult(GET_UPDATED);
    	Date newUpdatedDate = DateHelper.toDate(result.getText());
        // Keeps the later of the stored date and the newest grundavdrag timestamp; on equal dates
        // the stored one is returned.
        return updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate;
	}

	
}
