/*
 * Renders two parts of a year-end exchange rate article. A heading, an intro line and a table of
 * euro countries are appended to euro-lander-bokslut. Then one rate table per distinct date is
 * appended to valutakurser-bokslut, newest date first. All rates come from one query sorted by
 * date. The outer loop starts a table whenever the date changes, and an inner loop rescans the
 * whole list for rows with that date. Rows alternate between the hi and lo classes. getUpdated
 * returns the later of the given date and the newest rate date.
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

public class AnnualAccountExhangeRateArticleDao extends ArticleDao {

	/**
	 * Joins each rate to its country through the currency code. Ordering by date descending keeps
	 * all rows for one date together, which the date-change loop depends on.
	 */
	private static final String GET_EXCHANGE_RATES = "SELECT c.land AS country, c.antal AS multiplier, c.kort AS 'currency-code', e.kop AS 'exchange-rate-buy', e.salj AS 'exchange-rate-sell', e.datum AS 'date' FROM valuta_bokslut_datum AS e, valuta_bokslut_land AS c WHERE c.kort = e.valuta ORDER BY e.datum DESC, c.land";
	/**
	 * Leaves out countries whose euro column equals the literal in the WHERE clause, and turns
	 * &nbsp; entities in names into plain spaces.
	 */
	private static final String GET_COUNTRYS_USING_EURO = "SELECT REPLACE(land,'&nbsp;',' ') AS country, euro AS 'switch-date' FROM valuta_bokslut_land WHERE euro != '2025-12-31' ORDER BY land";
	private static final String GET_UPDATED = "SELECT datum AS updated FROM valuta_bokslut_datum ORDER BY datum DESC LIMIT 1";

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

		// Start building the article.
		XmlNode euroHeader = NodeFactory.createNode("h4");
		euroHeader.addText("Länder som använder euro");
		nodes.get("euro-lander-bokslut").addChild(euroHeader);

		XmlNode euroInfo = NodeFactory.createNode("p");
		euroInfo.addText("Följande länder har gått över till euro:");
		nodes.get("euro-lander-bokslut").addChild(euroInfo);

		XmlNode euroCountryResults = this.getAccessHelper().getXmlResult(
				GET_COUNTRYS_USING_EURO);
		List<XmlNode> euroCountryList = euroCountryResults.getChildren("row");

		XmlNode euroTable = NodeFactory.createNode("table");
		euroTable.addAttribute("class", "border");

		XmlNode euThead = NodeFactory.createNode("thead");
		XmlNode euThRow = NodeFactory.createNode("tr");
		XmlNode euThCountry = NodeFactory.createNode("th");
		euThCountry.addText("Land");
		euThRow.addChild(euThCountry);
		XmlNode euThSwitchDate = NodeFactory.createNode("th");
		euThSwitchDate.addText("Datum för övergång");
		euThRow.addChild(euThSwitchDate);
		euThead.addChild(euThRow);
		euroTable.addChild(euThead);

		XmlNode euTbody = NodeFactory.createNode("tbody");
		int euroIndex = 0;
		for (XmlNode node : euroCountryList) {
			XmlNode tr = NodeFactory.createNode("tr");

			// Alternate rows.
			String className = (euroIndex++ % 2 == 0) ? "hi" : "lo";
			tr.addAttribute("class", className);

			XmlNode country = NodeFactory.createNode("td");
			country.addText(node.getChild("country").getText());
			tr.addChild(country);

			XmlNode switchDate = NodeFactory.createNode("td");
			switchDate.addText(node.getChild("switch-date").getText());
			tr.addChild(switchDate);

			euTbody.addChild(tr);
		}
		euroTable.addChild(euTbody);
		nodes.get("euro-lander-bokslut").addChild(euroTable);

		// Time to get the exchange rates and list them.
		XmlNode exchangeRateResults = this.getAccessHelper().getXmlResult(
				GET_EXCHANGE_RATES);
		List<XmlNode> exchangeRateResultList = exchangeRateResults
				.getChildren("row");
		// The seed only has to differ from the first row's date, so the first row starts a table.
		String lastDate = "1970-01-01";
		for (XmlNode dateNode : exchangeRateResultList) {

			// One table per date.
			if (!lastDate.equals(dateNode.getChild("date").getText())) {

				XmlNode exchangeRatesTable = NodeFactory.createNode("table");
				exchangeRatesTable.addAttribute("class", "rows");
				exchangeRatesTable.addAttribute("id", "exchange-rate-"
						+ dateNode.getChild("date").getText());
				XmlNode caption = NodeFactory.createNode("caption");
				caption.addText(dateNode.getChild("date").getText());
				exchangeRatesTable.addChild(caption);

				XmlNode thead = NodeFactory.createNode("thead");
				XmlNode theadRow = NodeFactory.createNode("tr");
				XmlNode countryTh = NodeFactory.createNode("th");
				countryTh.addText("Land");
				theadRow.addChild(countryTh);
				XmlNode multiplierTh = NodeFactory.createNode("th");
				multiplierTh.addText("Antal");
				theadRow.addChild(multiplierTh);
				XmlNode currencyCodeTh = NodeFactory.createNode("th");
				currencyCodeTh.addText("Valuta");
				theadRow.addChild(currencyCodeTh);
				XmlNode buyRateTh = NodeFactory.createNode("th");
				buyRateTh.addText("Köpkurs");
				theadRow.addChild(buyRateTh);
				XmlNode sellRateTh = NodeFactory.createNode("th");
				sellRateTh.addText("Säljkurs");
				theadRow.addChild(sellRateTh);
				thead.addChild(theadRow);
				exchangeRatesTable.addChild(thead);

				XmlNode tbody = NodeFactory.createNode("tbody");
				// Reset for every table, so each table's zebra pattern starts with hi.
				int i = 0;
				// Rescans the full result for each date, so for example 3 dates and 30 rows cost
				// 90 comparisons.
				for (XmlNode node : exchangeRateResultList) {
					if (dateNode.getChild("date").getText().equals(
							node.getChild("date").getText())) {
						XmlNode tr = NodeFactory.createNode("tr");

						// alternate classes for that zebra look
						String className = (i++ % 2 == 0) ? "hi" : "lo";
						tr.addAttribute("class", className);

						XmlNode country = NodeFactory.createNode("td");
						country.addText(node.getChild("country").getText());
						tr.addChild(country);

						XmlNode multiplier = NodeFactory.createNode("td");
						multiplier.addAttribute("class", "num");
						multiplier
								.addText(node.getChild("multiplier").getText());
						tr.addChild(multiplier);

						XmlNode currencyCode = NodeFactory.createNode("td");
						currencyCode.addText(node.getChild("currency-code")
								.getText());
						tr.addChild(currencyCode);

						XmlNode buyExchangeRate = NodeFactory.createNode("td");
						buyExchangeRate.addAttribute("class", "num");
						buyExchangeRate.addText(node
								.getChild("exchange-rate-buy").getText());
						tr.addChild(buyExchangeRate);

						XmlNode sellExchangeRate = NodeFactory.createNode("td");
						sellExchangeRate.addAttribute("class", "num");
						sellExchangeRate.addText(node
								.getChild("exchange-rate-sell").getText());
						tr.addChild(sellExchangeRate);

						tbody.addChild(tr);
					}
				}
				exchangeRatesTable.addChild(tbody);
				nodes.get("valutakurser-bokslut").addChild(exchangeRatesTable);
				nodes.get("valutakurser-bokslut").addText("\n");
				// Set after the table is built, so later rows with the same date fail the outer
				// test.
				lastDate = dateNode.getChild("date").getText();
			}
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
