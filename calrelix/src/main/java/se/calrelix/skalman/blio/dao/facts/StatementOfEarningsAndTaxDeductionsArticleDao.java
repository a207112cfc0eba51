/*
 * Fills an article template with the latest statement-of-earnings deadline from aktuella_datum.
 * getBody reads that row, writes a sentence with its day, month and year into the
 * kontrolluppgifter-info node, and uses the row's year to replace placeholders in the
 * kontrollupgift-exempel node. getUpdated applies the same row filter and reports whichever is
 * later: the given date or that row's ts.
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

public class StatementOfEarningsAndTaxDeductionsArticleDao extends ArticleDao {

	/**
	 * Selects the latest matching row dated at most eight months ahead of today. %e gives the day
	 * without a leading zero, and getBody appends the month name and year.
	 */
	private static final String GET_DATE = "SELECT " +
		"datum AS 'date', " +
		"CONCAT_WS(' ',info,'och den anställde senast den', DATE_FORMAT(datum,'%e')) AS information " +
		"FROM aktuella_datum " +
		"WHERE info LIKE 'Kontrolluppgifter för inkomståret %' " +
		"AND datum <= DATE_ADD(CURDATE(), INTERVAL 8 MONTH) " +
		"ORDER BY datum DESC LIMIT 1";

	private static final String GET_UPDATED = "SELECT " +
		"DATE_FORMAT(ts, '%Y-%m-%d') as updated " +
		"FROM aktuella_datum " +
		"WHERE info LIKE 'Kontrolluppgifter för inkomståret %' " +
		"AND datum <= DATE_ADD(CURDATE(), INTERVAL 8 MONTH) " +
		"ORDER BY datum DESC LIMIT 1";

	@Override
	protected XmlNode getBody(int id, XmlNode body) {
		XmlNode articleBody = NodeFactory.createNode("div");
		articleBody.addAttribute("id", "article-body-" + id);
		articleBody.addAttribute("class", "article-body");

		articleBody.addChildren(body.getChildren());

		Map<String,XmlNode> nodes = new HashMap<String,XmlNode>();
		List<XmlNode> childNodes = articleBody.getChildren();
		for (XmlNode node : childNodes) {
			nodes.put(node.getAttribute("id"), node); 
		}

		XmlNode sampleResult = getAccessHelper().getXmlResult(GET_DATE);
		String infoDate = sampleResult.getChild("row").getChild("date").getText();
		DateHelper dateHelper = new DateHelper();
		// Expects both the row and the kontrolluppgifter-info node to exist; its old text is
		// replaced entirely.
		String infoText = sampleResult.getChild("row").getChild("information").getText() + " " + dateHelper.getMonthName(infoDate) + " " + dateHelper.getYear(infoDate) + ".";
		nodes.get("kontrolluppgifter-info").clearText();
		nodes.get("kontrolluppgifter-info").addText(infoText);

		// The deadline's year is the taxation year, and the income year is the one before it. They
		// replace [tax] and [ink] respectively.
		int yearOfTaxation = new DateHelper().getYear(infoDate);
		int yearOfIncome = yearOfTaxation - 1;

		XmlNode sample = nodes.get("kontrollupgift-exempel");

		String newText = sample.getText().replaceAll("\\[ink\\]", "" + yearOfIncome).replaceAll("\\[tax\\]", "" + yearOfTaxation);

		sample.clearText();
		sample.addText(newText);

		return articleBody;
	}

	@Override
	protected Date getUpdated(String updated) {
		// Returns the later of the passed date and the selected row's ts, or the passed date when
		// they are equal.
		Date updatedDate = DateHelper.toDate(updated);
		XmlNode result = getAccessHelper().getXmlResult(GET_UPDATED);
		Date newUpdatedDate = DateHelper.toDate(result.getText());
		return updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate;
	}	
}
