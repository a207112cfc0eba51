/*
 * Renders an article body with a year picker and one block per year of regional per-square-metre
 * housing benefit amounts, pulled from the database. The caller's body children are wrapped in a
 * new div, and its direct children are indexed by their id attribute. For each year that has a
 * source, an option goes into select-year and a block goes into years-container. Each block holds
 * an information paragraph, a region table and the source text. Only the current year's option is
 * selected and only its block is visible. getUpdated returns the later of the given date and the
 * newest timestamp in the year table.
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

public class AccomodationBenefitArticleDao extends ArticleDao {

	/**
	 * Computed once, when the instance is built, and kept as text so it can be compared directly
	 * with the year column. If no listed year matches it, no option is selected and every year
	 * block is hidden.
	 */
	private final String currentYear = String
			.valueOf((new DateHelper()).getYear());

	/**
	 * Returns at most ten years, newest first; years without a reference are skipped, so every
	 * rendered block has source text.
	 */
	private static final String GET_YEARS = "SELECT ar AS year, kommentar AS information, referens AS source FROM bostadsforman_ar WHERE referens IS NOT null AND referens != '' ORDER BY ar DESC LIMIT 10";
	/**
	 * FORMAT with zero decimals followed by a comma-to-space replace turns 12345.6 into "12,346"
	 * and then into "12 346". The single parameter is the year.
	 */
	private static final String GET_BENEFITS = "SELECT r.region, ar.ar AS year, REPLACE(FORMAT(ar.per_ar,0),',',' ') AS 'per-year', REPLACE(FORMAT(ar.per_manad,0),',',' ')  AS 'per-month' FROM bostadsforman_region AS r, bostadsforman_ar_region AS ar WHERE r.id = ar.region AND ar.ar = ?";
	private static final String GET_UPDATED = "SELECT DATE_FORMAT(ts, '%Y-%m-%d') AS updated FROM bostadsforman_ar ORDER BY ts DESC LIMIT 1";

	@Override
	protected XmlNode getBody(int id, XmlNode body) {

		// Express reference to articlebody document.
		XmlNode articleBody = NodeFactory.createNode("div");
		// Using the article id in the element id keeps ids distinct when several articles share a
		// page.
		articleBody.addAttribute("id", "article-body-" + id);
		articleBody.addAttribute("class", "article-body");

		// Import correctly labled body part
		articleBody.addChildren(body.getChildren());

		// Map document nodes by id.
		Map<String, XmlNode> nodes = new HashMap<String, XmlNode>();
		// Only direct children are indexed. Children without an id are stored under a null key,
		// and a later duplicate id overwrites an earlier one.
		List<XmlNode> children = articleBody.getChildren();
		for (XmlNode node : children) {
			nodes.put(node.getAttribute("id"), node);
		}

		// Append contents of data part to article.
		// Get benefits per years and region.
		XmlNode years = this.getAccessHelper().getXmlResult(GET_YEARS);
		// The body must contain direct children with ids select-year and years-container, because
		// both are used below without a null check.
		XmlNode selectYear = nodes.get("select-year");
		XmlNode yearsContainer = nodes.get("years-container");
		List<XmlNode> yearList = years.getChildren("row");
		for (XmlNode node : yearList) {

			XmlNode option = NodeFactory.createNode("option");
			// The same current-year test decides both the selected option here and the visible
			// block below.
			if (node.getChild("year").getText().equals(this.currentYear)) {
				option.addAttribute("selected", "true");
			}
			option.addAttribute("value", node.getChild("year").getText());
			option.addText(node.getChild("year").getText());
			selectYear.addChild(option);

			XmlNode div = NodeFactory.createNode("div");
			div.addAttribute("id", "year" + node.getChild("year").getText());
			if (node.getChild("year").getText().equals(this.currentYear)) {
				div.addAttribute("style", "display: block;");
			} else {
				div.addAttribute("style", "display: none;");
			}

			XmlNode information = NodeFactory.createNode("p");
			information.addAttribute("style",
					"margin-top: 3em; float: right; width: 330px;");
			information.addText(node.getChild("information").getText());
			div.addChild(information);

			XmlNode table = NodeFactory.createNode("table");
			table.addAttribute("class", "border");

			XmlNode caption = NodeFactory.createNode("caption");
			caption.addAttribute("style",
					"color: #006; font-size: 14px; font-weight: bold;");
			caption.addText(node.getChild("year").getText());
			table.addChild(caption);

			XmlNode tableHead = NodeFactory.createNode("thead");
			XmlNode thRowOne = NodeFactory.createNode("tr");
			XmlNode thThOne = NodeFactory.createNode("th");
			thThOne.addAttribute("colspan", "3");
			thThOne.addAttribute("style", "text-align: center;");
			thThOne.addText("Bostadsförmån per kvm");
			thRowOne.addChild(thThOne);
			tableHead.addChild(thRowOne);

			XmlNode thRowTwo = NodeFactory.createNode("tr");
			XmlNode thRegion = NodeFactory.createNode("th");
			thRegion.addText("Region");
			thRowTwo.addChild(thRegion);

			XmlNode thPerYear = NodeFactory.createNode("th");
			thPerYear.addText("Per år");
			thRowTwo.addChild(thPerYear);

			XmlNode thPerMonth = NodeFactory.createNode("th");
			thPerMonth.addText("Per månad");
			thRowTwo.addChild(thPerMonth);
			tableHead.addChild(thRowTwo);

			table.addChild(tableHead);

			XmlNode tableBody = NodeFactory.createNode("tbody");
			// Runs one more query for each listed year, so up to ten extra queries per render.
			XmlNode benefits = this.getAccessHelper().getXmlResult(
					GET_BENEFITS, node.getChild("year").getText());
			List<XmlNode> benefitList = benefits.getChildren("row");
			// A year with no region rows still gets a table, with its caption and header but an
			// empty tbody.
			for (XmlNode row : benefitList) {
				XmlNode tbRow = NodeFactory.createNode("tr");

				XmlNode tbRegion = NodeFactory.createNode("td");
				tbRegion.addText(row.getChild("region").getText());
				tbRow.addChild(tbRegion);

				XmlNode tbPerYear = NodeFactory.createNode("td");
				tbPerYear.addAttribute("class", "num");
				tbPerYear.addText(row.getChild("per-year").getText());
				tbRow.addChild(tbPerYear);

				XmlNode tbPerMonth = NodeFactory.createNode("td");
				tbPerMonth.addAttribute("class", "num");
				tbPerMonth.addText(row.getChild("per-month").getText());
				tbRow.addChild(tbPerMonth);

				tableBody.addChild(tbRow);
			}
			table.addChild(tableBody);
			div.addChild(table);

			XmlNode citeRef = NodeFactory.createNode("p");
			citeRef.addAttribute("class", "citeref");
			citeRef.addText(node.getChild("source").getText());
			div.addChild(citeRef);

			yearsContainer.addChild(div);
			// The newline text node separates the year blocks in the serialized output.
			yearsContainer.addText("\n");
		}

		return articleBody;
	}

	@Override
	protected Date getUpdated(String updated) {
		// Returns whichever date is later; when the two are equal, the passed-in date is kept.
		Date updatedDate = DateHelper.toDate(updated);
		XmlNode result = this.getAccessHelper().getXmlResult(GET_UPDATED);
		Date newUpdatedDate = DateHelper.toDate(result.getText());
		return updatedDate.before(newUpdatedDate) ? newUpdatedDate
				: updatedDate;
	}
}
