/*
 * Builds a yearly listing of allowances for travel abroad. Each year marked by a 'ref' row
 * produces a heading, a three-column country table and a reference paragraph, all appended to the
 * body child with id traktamenten-ar-land, newest year first. Within a year only the first row per
 * country is rendered, which the query ordering makes the newest one. A country text of the form
 * "A, se B" becomes a single italic row that links to B's row in the same year. getUpdated returns
 * the later of the given date and the newest datum.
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

public class AllowanceAbroadArticleDao extends ArticleDao {

	/**
	 * Rows whose land is 'ref' act as year markers and carry the reference text; each such row
	 * yields one year section.
	 */
	private static final String GET_YEARS = "SELECT YEAR(datum) AS 'year', info AS reference FROM utlandstraktamente WHERE land = 'ref' order by YEAR(datum) DESC";
	/**
	 * Excludes the marker rows. Sorting by country and then by date descending puts each country's
	 * newest row first, and the dedup loop relies on that. The amount is formatted with zero
	 * decimals and its commas are replaced by spaces.
	 */
	private static final String GET_AMOUNTS = "SELECT land AS country, REPLACE(FORMAT(belopp * 1,0),',',' ') AS amount, datum AS 'date', retro_datum AS 'apply-date', info AS information FROM utlandstraktamente WHERE land != 'ref' AND YEAR(datum) = ? ORDER BY YEAR(datum) DESC, land, datum DESC";
	private static final String GET_UPDATED = "SELECT datum FROM utlandstraktamente ORDER BY datum DESC LIMIT 1";

	@Override
	protected XmlNode getBody(int id, XmlNode body) {

		// Express reference to articlebody document.
		XmlNode articleBody = NodeFactory.createNode("div");
		articleBody.addAttribute("id", "article-body-" + id);
		articleBody.addAttribute("class", "article-body");

		// Import correctly labled body part
		articleBody.addChildren(body.getChildren());

		// Map document nodes by id.
		Map<String, XmlNode> nodes = new HashMap<String, XmlNode>();
		List<XmlNode> childNodes = articleBody.getChildren();
		for (XmlNode node : childNodes) {
			nodes.put(node.getAttribute("id"), node);
		}

		// Append contents of data part to article.
		XmlNode years = this.getAccessHelper().getXmlResult(GET_YEARS);
		List<XmlNode> yearList = years.getChildren("row");
		for (XmlNode yearNode : yearList) {
			// Appendix years allowances container.
			XmlNode allowancesContainer = NodeFactory.createNode("div");
			allowancesContainer.addAttribute("id",
					"allowance-abroad-" + yearNode.getChild("year").getText());

			XmlNode header = NodeFactory.createNode("h4");
			header.addText("Utlandstraktamenten för "
					+ yearNode.getChild("year").getText());
			allowancesContainer.addChild(header);

			XmlNode table = NodeFactory.createNode("table");
			table.addAttribute("class", "border");

			XmlNode thead = NodeFactory.createNode("thead");
			XmlNode theadRow = NodeFactory.createNode("tr");

			XmlNode theadCountry = NodeFactory.createNode("th");
			theadCountry.addText("Land");
			theadRow.addChild(theadCountry);

			XmlNode theadAmount = NodeFactory.createNode("th");
			theadAmount.addText("Belopp");
			theadRow.addChild(theadAmount);

			XmlNode theadInfo = NodeFactory.createNode("th");
			theadInfo.addText("Övrig information");
			theadRow.addChild(theadInfo);

			thead.addChild(theadRow);
			table.addChild(thead);

			// Go get the values from database.
			XmlNode tbody = NodeFactory.createNode("tbody");
			XmlNode amounts = this.getAccessHelper().getXmlResult(GET_AMOUNTS,
					yearNode.getChild("year").getText());
			List<XmlNode> amountList = amounts.getChildren("row");
			// The seed only has to differ from the first country, so the first row is always
			// rendered. After that, consecutive rows for the same country are skipped.
			String lastCountry = "...";
			for (XmlNode node : amountList) {
				if (!node.getChild("country").getText().equals(lastCountry)) {
					XmlNode tr = NodeFactory.createNode("tr");
					XmlNode country = NodeFactory.createNode("td");
					// "A, se B" splits into ["A", "B"]; a plain "A" stays as ["A"].
					String[] countryArr = node.getChild("country").getText()
							.split(", se ");
					// The date is expected as yyyy-mm-dd, so index 1 holds the month and index 2
					// the day.
					String[] dateArr = node.getChild("date").getText()
							.split("-");

					// The named anchor "year-<year>-country-<name>" is the target that the
					// cross-reference links below point to.
					XmlNode countryAnchor = NodeFactory.createNode("a");
					StringBuffer anchorBuffer = new StringBuffer();
					anchorBuffer.append("year-");
					anchorBuffer.append(yearNode.getChild("year").getText());
					anchorBuffer.append("-country-");
					anchorBuffer.append(countryArr[0]);
					countryAnchor.addAttribute("name", anchorBuffer.toString());
					country.addChild(countryAnchor);

					country.addText(countryArr[0]);
					// Only exactly two parts take the cross-reference branch; any other count
					// takes the normal row branch.
					if (countryArr.length == 2) {
						// set it on one row if we have a 'what else' country
						country.addAttribute("style", "font-style: italic;");
						country.addAttribute("colspan", "3");
						country.addText(", se ");
						XmlNode countryLink = NodeFactory.createNode("a");
						StringBuffer linkBuffer = new StringBuffer();
						// Builds "#year-<year>-country-<B>", which matches B's anchor if B has its
						// own row in that year.
						linkBuffer.append("#year-");
						linkBuffer
								.append(yearNode.getChild("year").getText());
						linkBuffer.append("-country-");
						linkBuffer.append(countryArr[1]);
						countryLink.addAttribute("href",
								linkBuffer.toString());
						countryLink.addText(countryArr[1]);
						country.addChild(countryLink);
						tr.addChild(country);
					} else {
						tr.addChild(country);
						XmlNode amount = NodeFactory.createNode("td");
						amount.addAttribute("class", "num");
						// An amount of "0" leaves the cell empty.
						if (!node.getChild("amount").getText().equals("0")) {
							amount.addText(node.getChild("amount").getText());
						}
						tr.addChild(amount);
						XmlNode information = NodeFactory.createNode("td");
						// If the month or the day is not "01", the date is shown next to the
						// country name and the apply date goes into the information cell.
						if (!dateArr[1].equals("01") || !dateArr[2].equals("01")) {
							// Only show apply info when the date is not January 1st.
							country.addText(" ");
							XmlNode infoDate = NodeFactory.createNode("span");
							infoDate.addAttribute("class", "date-info");
							infoDate.addText(node.getChild("date").getText());
							country.addChild(infoDate);
							information.addText("Gäller fr o m "
									+ node.getChild("apply-date").getText() + " ");
						}
						// Adds the information text in parentheses only when it is non-empty.
						if (!node.getChild("information").getText().equals("")) {
							information.addText("("
									+ node.getChild("information").getText()
									+ ")");
						}
						tr.addChild(information);
					}
					tbody.addChild(tr);
					tbody.addText("\n");

					// Updated only for rendered rows. Since every row with a different country is
					// rendered, this tracks each country change.
					lastCountry = node.getChild("country").getText();
				}
			}
			table.addChild(tbody);

			XmlNode reference = NodeFactory.createNode("p");
			reference.addAttribute("class", "ref");
			reference.addText(yearNode.getChild("reference").getText());

			allowancesContainer.addChild(table);
			allowancesContainer.addChild(reference);
			
			// The body must have a direct child with this id, because it is used without a null
			// check.
			nodes.get("traktamenten-ar-land").addChild(allowancesContainer);

		}

		return articleBody;
	}

	@Override
	protected Date getUpdated(String updated) {
		Date updatedDate = DateHelper.toDate(updated);
		XmlNode result = this.getAccessHelper().getXmlResult(GET_UPDATED);
		Date newUpdatedDate = DateHelper.toDate(result.getText());
		return updatedDate.before(newUpdatedDate) ? newUpdatedDate
				: updatedDate;
	}

}
