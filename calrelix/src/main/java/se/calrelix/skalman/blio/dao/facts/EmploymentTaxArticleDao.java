/*
 * Builds the body of an article about employer fees by filling the tables in an article template
 * with rows from the arbetsgivaravgifter table. getBody wraps the template's children in a new div
 * and indexes its top-level children by id. It then runs GET_FEES and walks the rows. The row
 * numbered "1" fills the info text and the four-band fee table, and every row adds one year column
 * to the specification table. getUpdated compares a passed-in date with the newest row timestamp
 * and returns the later one.
 */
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

public class EmploymentTaxArticleDao extends ArticleDao {
	
	/**
	 * How many of the newest year rows GET_FEES fetches, and so how many year columns the
	 * specification table gets; it is joined into the LIMIT clause when the class is loaded.
	 */
	public static final int SHOW_NUMBER_OF_YEARS = 6;

	/*
	 * SQL:
	 * 		* Hämta och returnera de SHOW_NUMBER_OF_YEARS (6) senaste rader, sorterat efter ar DESC
	 * 		* Ta ut ar via split...
	 * 		* ar-66 och ar-26
	 * 		* SQL: select substring_index("2005-2006","-",1);
	 * 		* youth-employment-tax:
	 * 		* (youth-employment-tax = alderspension + efterlevandepension/4 + sjukforsakring/4 + arbetsskade/4 + foraldraforsakring/4 + arbetsmarknad/4 + allman_lon/4)
	 * 
	 * 	* year
	 * 	* first-group-end (ar - 66)
	 * 	* second-group-start (ar - 26)
	 * 	* retirement-pension (alderspension)
	 * 	* survivor-pension (efterlevandepension)
	 * 	* health-insurance (sjukforsakring)
	 * 	* work-related-injury (arbetsskade)
	 * 	* parental-insurance (foraldraforsakring)
	 * 	* employment-market (arbetsmarknad)
	 *  * general-wage (allman_lon)
	 * 	* youth-employment-tax
	 *  * total (alderspension + efterlevandepension + sjukforsakring + arbetsskade + foraldraforsakring + arbetsmarknad + allman_lon)
	 */
	private static final String GET_FEES = "SELECT "
											+ "SUBSTRING_INDEX(ar,'-',1) AS 'year', "
											+ "ar - 66 AS 'first-group-end', "
											+ "ar - 26 AS 'second-group-start', "
											+ "alderspension AS 'retirement-pension', "
											+ "efterlevandepension AS 'survivor-pension', "
											+ "sjukforsakring AS 'health-insurance', "
											+ "arbetsskade AS 'work-related-injury', "
											+ "foraldraforsakring AS 'parental-insurance', "
											+ "arbetsmarknad AS 'employment-market', "
											+ "allman_lon AS 'general-wage', "
											+ "RPAD(LEFT(efterlevandepension / 4,4) + "
												+ "LEFT(sjukforsakring / 4,4) + "
												+ "LEFT(arbetsskade / 4,4) + "
												+ "LEFT(foraldraforsakring / 4,4) + "
												+ "LEFT(arbetsmarknad / 4,4) + "
												+ "LEFT(allman_lon / 4,4) + "
												+ "alderspension,5,'0') AS 'youth-employment-tax', "
											+ "alderspension + efterlevandepension + sjukforsakring + arbetsskade + foraldraforsakring + arbetsmarknad + allman_lon AS 'total' "
										+ "FROM arbetsgivaravgifter "
										+ "ORDER BY ar DESC "
										+ "LIMIT " + SHOW_NUMBER_OF_YEARS;
	
	/**
	 * Gives the newest ts value as yyyy-mm-dd text in a single row, for getUpdated to compare.
	 */
	private static final String GET_UPDATED = "SELECT "
												+ "DATE_FORMAT(ts, '%Y-%m-%d') AS updated "
											+ "FROM arbetsgivaravgifter "
											+ "ORDER BY ts DESC LIMIT 1";

	/**
	 * Requires top-level template children with the ids "arbetsgivaravgifter",
	 * "arbetsgivaravgifter-specifikation" and "arbetsgivaravgifter-info", because nodes.get on a
	 * missing id gives null and the later addChild or getText calls throw.
	 */
	@Override
	protected XmlNode getBody(int id, XmlNode body) {
		XmlNode articleBody = NodeFactory.createNode("div");
		articleBody.addAttribute("id", "article-body-" + id);
		articleBody.addAttribute("class", "article-body");
		// The template's children go straight under the new div, so the edits made through the map
		// below show up in the returned articleBody.
		articleBody.addChildren(body.getChildren());
		
		// Only direct children are indexed, so a target table nested deeper is not found; a later
		// child with the same id replaces an earlier one.
		Map<String,XmlNode> nodes = new HashMap<String,XmlNode>();
		List<XmlNode> childNodes = articleBody.getChildren();
		for (XmlNode node : childNodes) {
			nodes.put(node.getAttribute("id"), node); 
		}
		
		// Always two decimals with grouping, for example 31.42 gives "31.42" and 7 gives "7.00".
		// Separator characters follow the JVM's default locale.
		NumberFormat formatter = new DecimalFormat("#,###,##0.00");
		// Rows come newest year first because of ORDER BY ar DESC, so table columns also run from
		// newest to oldest.
		XmlNode sampleResult = getAccessHelper().getXmlResult(GET_FEES);
		List<XmlNode> resultNodes = sampleResult.getChildren("row");
		
		// <table id="arbetsgivaravgifter">
		XmlNode employmentTaxTable = nodes.get("arbetsgivaravgifter");
		// Filled only inside the branch for row "1" and attached to the fee table after the loop;
		// with no rows it stays empty.
		XmlNode employmentTaxTableBody = NodeFactory.createNode("tbody");
		
		// <table id="arbetsgivaravgifter-specifikation">
		XmlNode employmentTaxSpecificationTable = nodes.get("arbetsgivaravgifter-specifikation");
		XmlNode specificationTableHead = NodeFactory.createNode("thead");
		XmlNode specificationTableRow = NodeFactory.createNode("tr");
		// The empty header cell sits above the label column, so the year headers added in the loop
		// line up with the fee cells.
		XmlNode specificationTableEmptyLabel = NodeFactory.createNode("th");
		specificationTableRow.addChild(specificationTableEmptyLabel);
		specificationTableHead.addChild(specificationTableRow);
		XmlNode specificationTableBody = NodeFactory.createNode("tbody");
		
		// Label rows are created before the loop so that each pass can append one cell per year to
		// each of them; the order of these blocks sets the row order of the table.
		XmlNode retirementPensionRow = NodeFactory.createNode("tr");
		XmlNode retirementPensionLabel = NodeFactory.createNode("td");
		retirementPensionLabel.addText("Ålderspensionsavgift");
		retirementPensionRow.addChild(retirementPensionLabel);
		specificationTableBody.addChild(retirementPensionRow);
		
		XmlNode survivorPensionRow = NodeFactory.createNode("tr");
		XmlNode survivorPensionLabel = NodeFactory.createNode("td");
		survivorPensionLabel.addText("Överlevandepensionsavgift");
		survivorPensionRow.addChild(survivorPensionLabel);
		specificationTableBody.addChild(survivorPensionRow);
		
		XmlNode healthInsuranceRow = NodeFactory.createNode("tr");
		XmlNode healthInsuranceLabel = NodeFactory.createNode("td");
		healthInsuranceLabel.addText("Sjukförsäkringsavgift");
		healthInsuranceRow.addChild(healthInsuranceLabel);
		specificationTableBody.addChild(healthInsuranceRow);
		
		XmlNode workRelatedInjuryRow = NodeFactory.createNode("tr");
		XmlNode workRelatedInjuryLabel = NodeFactory.createNode("td");
		workRelatedInjuryLabel.addText("Arbetsskadeavgift");
		workRelatedInjuryRow.addChild(workRelatedInjuryLabel);
		specificationTableBody.addChild(workRelatedInjuryRow);
		
		XmlNode parentalInsuranceRow = NodeFactory.createNode("tr");
		XmlNode parentalInsuranceLabel = NodeFactory.createNode("td");
		parentalInsuranceLabel.addText("Föräldraförsäkringsavgift");
		parentalInsuranceRow.addChild(parentalInsuranceLabel);
		specificationTableBody.addChild(parentalInsuranceRow);
		
		XmlNode employmentMarketRow = NodeFactory.createNode("tr");
		XmlNode employmentMarketLabel = NodeFactory.createNode("td");
		employmentMarketLabel.addText("Arbetsmarknadsavgift");
		employmentMarketRow.addChild(employmentMarketLabel);
		specificationTableBody.addChild(employmentMarketRow);
		
		XmlNode generalWageRow = NodeFactory.createNode("tr");
		XmlNode generalWageLabel = NodeFactory.createNode("td");
		generalWageLabel.addText("Allmän löneavgift");
		generalWageRow.addChild(generalWageLabel);
		specificationTableBody.addChild(generalWageRow);
		
		// Summary row whose bold label matches the bold per-year total cells added in the loop.
		XmlNode totalRow = NodeFactory.createNode("tr");
		XmlNode totalLabel = NodeFactory.createNode("td");
		totalLabel.addAttribute("style", "font-weight: bold;");
		totalLabel.addText("Summa");
		totalRow.addChild(totalLabel);
		specificationTableBody.addChild(totalRow);
		
		for (XmlNode node : resultNodes ) {
			// The first result (number 1) is the latest year; it also fills in the info text and the employment tax table
			if (node.getAttribute("nbr").equals("1")) {
				// Replace [inkar] in node arbetsgivaravgifter-info with the year
				String newText = nodes.get("arbetsgivaravgifter-info").getText().replaceAll("\\[inkar\\]", node.getChild("year").getText());
				nodes.get("arbetsgivaravgifter-info").clearText();
				nodes.get("arbetsgivaravgifter-info").addText(newText);
				
				// <row>
				XmlNode etRowOne = NodeFactory.createNode("tr");
				
				// <cell> 
				XmlNode etRowOneCellOne = NodeFactory.createNode("td");
				// Fixed band with a literal 0% that is not read from the database.
				etRowOneCellOne.addText("Födda 1937 och tidigare");
				etRowOne.addChild(etRowOneCellOne);
				
				// <cell>
				XmlNode etRowOneCellTwo = NodeFactory.createNode("td");
				etRowOneCellTwo.addAttribute("class", "num");
				etRowOneCellTwo.addText("0%");
				etRowOne.addChild(etRowOneCellTwo);
				employmentTaxTableBody.addChild(etRowOne);
				
				// <row>
				XmlNode etRowTwo = NodeFactory.createNode("tr");
				
				// <cell>
				XmlNode etRowTwoCellOne = NodeFactory.createNode("td");
				// first-group-end is the year minus 66. For a year of 2010 the label reads "Födda
				// 1938 - 1944".
				etRowTwoCellOne.addText("Födda 1938 - " + node.getChild("first-group-end").getText());
				etRowTwo.addChild(etRowTwoCellOne);
				
				// <cell>
				XmlNode etRowTwoCellTwo = NodeFactory.createNode("td");
				etRowTwoCellTwo.addAttribute("class", "num");
				// This band pays only the retirement pension fee, so its rate is that one column
				// rather than the total.
				etRowTwoCellTwo.addText(formatter.format(Double.parseDouble(node.getChild("retirement-pension").getText())) + "%");
				etRowTwo.addChild(etRowTwoCellTwo);
				employmentTaxTableBody.addChild(etRowTwo);
				
				// <row>
				XmlNode etRowThree = NodeFactory.createNode("tr");
				
				// <cell>
				XmlNode etRowThreeCellOne = NodeFactory.createNode("td");
				// second-group-start is the year minus 26, so 2010 gives "Födda 1984 och senare".
				etRowThreeCellOne.addText("Födda " + node.getChild("second-group-start").getText() + " och senare");
				etRowThree.addChild(etRowThreeCellOne);
				
				// <cell>
				XmlNode etRowThreeCellTwo = NodeFactory.createNode("td");
				etRowThreeCellTwo.addAttribute("class", "num");
				// The query computes youth-employment-tax as the retirement pension plus a quarter
				// of each other fee. Each quarter is cut to four characters by LEFT, and the sum
				// is padded with '0' or cut to five characters by RPAD. For example, 1.17/4 =
				// 0.2925 becomes 0.29, and a sum of 15.4 becomes "15.40".
				etRowThreeCellTwo.addText(formatter.format(Double.parseDouble(node.getChild("youth-employment-tax").getText())) + "%");
				etRowThree.addChild(etRowThreeCellTwo);
				employmentTaxTableBody.addChild(etRowThree);
				
				// <row>
				XmlNode etRowFour = NodeFactory.createNode("tr");
				
				// <cell>
				XmlNode etRowFourCellOne = NodeFactory.createNode("td");
				etRowFourCellOne.addText("Övriga");
				etRowFour.addChild(etRowFourCellOne);
				
				// <cell>
				XmlNode etRowFourCellTwo = NodeFactory.createNode("td");
				etRowFourCellTwo.addAttribute("class", "num");
				// Everyone outside the named bands pays the full sum of all seven fees.
				etRowFourCellTwo.addText(formatter.format(Double.parseDouble(node.getChild("total").getText())) + "%");
				etRowFour.addChild(etRowFourCellTwo);
				employmentTaxTableBody.addChild(etRowFour);
			}
			
			// One year header per row, added in query order, so each column matches the cells
			// appended to the fee rows in the same pass.
			XmlNode th = NodeFactory.createNode("th");
			th.addText(node.getChild("year").getText());
			specificationTableRow.addChild(th);
			
			XmlNode retirementPension = NodeFactory.createNode("td");
			retirementPension.addAttribute("class", "num");
			// Each fee row receives exactly one cell per pass, which keeps every row the same
			// width as the header row.
			retirementPension.addText(formatter.format(Double.parseDouble(node.getChild("retirement-pension").getText())) + "%");
			retirementPensionRow.addChild(retirementPension);
			
			XmlNode survivorPension = NodeFactory.createNode("td");
			survivorPension.addAttribute("class", "num");
			survivorPension.addText(formatter.format(Double.parseDouble(node.getChild("survivor-pension").getText())) + "%");
			survivorPensionRow.addChild(survivorPension);
			
			XmlNode healthInsurance = NodeFactory.createNode("td");
			healthInsurance.addAttribute("class", "num");
			healthInsurance.addText(formatter.format(Double.parseDouble(node.getChild("health-insurance").getText())) + "%");
			healthInsuranceRow.addChild(healthInsurance);
			
			XmlNode workRelatedInjury = NodeFactory.createNode("td");
			workRelatedInjury.addAttribute("class", "num");
			workRelatedInjury.addText(formatter.format(Double.parseDouble(node.getChild("work-related-injury").getText())) + "%");
			workRelatedInjuryRow.addChild(workRelatedInjury);
			
			XmlNode parentalInsurance = NodeFactory.createNode("td");
			parentalInsurance.addAttribute("class", "num");
			parentalInsurance.addText(formatter.format(Double.parseDouble(node.getChild("parental-insurance").getText())) + "%");
			parentalInsuranceRow.addChild(parentalInsurance);
			
			XmlNode employmentMarket = NodeFactory.createNode("td");
			employmentMarket.addAttribute("class", "num");
			employmentMarket.addText(formatter.format(Double.parseDouble(node.getChild("employment-market").getText())) + "%");
			employmentMarketRow.addChild(employmentMarket);
			
			XmlNode generalWage = NodeFactory.createNode("td");
			generalWage.addAttribute("class", "num");
			generalWage.addText(formatter.format(Double.parseDouble(node.getChild("general-wage").getText())) + "%");
			generalWageRow.addChild(generalWage);
			
			XmlNode total = NodeFactory.createNode("td");
			total.addAttribute("class", "num");
			// Bold, like the "Summa" label, so the total row stands out in every column.
			total.addAttribute("style", "font-weight: bold");
			total.addText(formatter.format(Double.parseDouble(node.getChild("total").getText())) + "%");
			totalRow.addChild(total);
		}
		// Add and return pre-built body
		employmentTaxTable.addChild(employmentTaxTableBody);
		// The thead is appended before the tbody so the year headers come first in the table.
		employmentTaxSpecificationTable.addChild(specificationTableHead);
		employmentTaxSpecificationTable.addChild(specificationTableBody);
		return articleBody;
	}

	/**
	 * Returns the later of the passed-in date and the newest ts in the table; when they are equal
	 * the passed-in date is returned, because before is false.
	 */
	@Override
	protected Date getUpdated(String updated) {
		Date updatedDate = DateHelper.toDate(updated);
		XmlNode result = getAccessHelper().getXmlResult(GET_UPDATED);
		// The result node's text is taken as the single updated value from GET_UPDATED and
		// converted by DateHelper.toDate.
		Date newUpdatedDate = DateHelper.toDate(result.getText());
		return updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate;
	}
}
