/*
 * Builds an HTML article body that lists stock quotes for one date as a striped table, appended
 * after the article's own children. The two-argument getBody looks up the newest quote date
 * through getLastDate and passes it to the three-argument form. That form queries the rows for the
 * date, sorted by name. getUpdated reports the later of the stored updated date and the newest
 * quote timestamp.
 */
package se.calrelix.skalman.blio.dao.facts;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import se.calrelix.helper.DateHelper;
import se.calrelix.skalman.blio.dao.ArticleDao;
import se.calrelix.skalman.blio.dbaccess.AccessHelper;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class AnnualAccountStockExchangeRateArticleDao extends ArticleDao {

    /**
     * Returns one row per stock for the bound date, sorted by name; the date is bound as the
     * string DateHelper produces.
     */
    private static final String GET_RATES = 
        "SELECT id, name AS label, rate, list, isin, date, DATE_FORMAT(ts, '%Y-%m-%d') as timestamp " +  
        "FROM stock_quotes " +
		"WHERE date = ? " +
		"ORDER BY name";
    private static final String GET_UPDATED = 
        "SELECT DATE_FORMAT(ts, '%Y-%m-%d') AS updated " +
        "FROM stock_quotes " +
        "ORDER BY ts DESC LIMIT 1";
    private static final String GET_LATEST_DATE = "SELECT DISTINCT date FROM stock_quotes ORDER BY date DESC LIMIT 1";


    /**
     * Static because getLastDate is static and cannot reach the instance getAccessHelper(); the
     * instance methods use the inherited helper instead.
     */
    private static AccessHelper accessHelper = new AccessHelper();

	/**
	 * Returns the body of the article for the last date there is rates for.
	 */
	@Override
	protected XmlNode getBody(int id, XmlNode body) {
		return getBody(id, body, getLastDate());
	}

	protected XmlNode getBody(int id, XmlNode body, Date date) {
		// Grouping and decimal symbols come from the default locale; under an English locale
		// 1234.5 is shown as 1,234.50 and 0.5 as 0.50.
		NumberFormat doubleFormatter = new DecimalFormat("#,###,##0.00");
		XmlNode articleBody = NodeFactory.createNode("div");
		articleBody.addAttribute("id", "article-body-" + id);
		articleBody.addAttribute("class", "article-body");
		// Append the given body
		articleBody.addChildren(body.getChildren());
		// Append a table with the rates from the db after the body
		String dateString = DateHelper.toDateString(date);
		XmlNode result = getAccessHelper().getXmlResult(GET_RATES, dateString);
		List<XmlNode> resultList = result.getChildren("row");
		XmlNode table = NodeFactory.createNode("table");
		table.addAttribute("class","rows");
		// The caption takes the date of the first row, so the query must return at least one row
		// for the given date.
		XmlNode caption = NodeFactory.createNode("caption", resultList.get(0).getChild("date").getText());
		table.addChild(caption);
		// Add the header row.
		XmlNode thead = NodeFactory.createNode("thead");
		XmlNode thTr = NodeFactory.createNode("tr");
		thTr.addChild(NodeFactory.createNode("th", "Aktie"));
        XmlNode thRate = NodeFactory.createNode("th", "Kurs");
        thRate.addAttribute("class", "num");
		thTr.addChild(thRate);
		thTr.addChild(NodeFactory.createNode("th", "Lista"));
		thTr.addChild(NodeFactory.createNode("th", "ISIN"));
		thead.addChild(thTr);
		table.addChild(thead);
		XmlNode tbody = NodeFactory.createNode("tbody");
		int i = 0;
		for (XmlNode node : resultList) {
		    XmlNode tr = NodeFactory.createNode("tr");
		    // Alternates row classes starting with hi: rows 0, 2 and 4 get hi, and rows 1 and 3
		    // get lo.
		    tr.addAttribute("class", (i++ % 2 == 0) ? "hi" : "lo");
		    tr.addChild(NodeFactory.createNode("td", node.getChild("label").getText()));
		    // The rate text must parse as a double before it is formatted.
		    XmlNode rate = NodeFactory.createNode("td", doubleFormatter.format(Double.parseDouble(node.getChild("rate").getText())));
		    rate.addAttribute("class", "num");
		    tr.addChild(rate);
		    tr.addChild(NodeFactory.createNode("td", node.getChild("list").getText()));
		    tr.addChild(NodeFactory.createNode("td", node.getChild("isin").getText()));
		    tbody.addChild(tr);
		}
		table.addChild(tbody);
		articleBody.addChild(table);
		return articleBody;
	}

	public static Date getLastDate() {
		XmlNode result = accessHelper.getXmlResult(GET_LATEST_DATE);
        // Reads the newest distinct quote date and converts the result node's text with
        // DateHelper.
        return DateHelper.toDate(result.getText());
	}

	@Override
	protected Date getUpdated(String updated) {
        Date updatedDate = DateHelper.toDate(updated);
        XmlNode result = getAccessHelper().getXmlResult(GET_UPDATED);
    	Date newUpdatedDate = DateHelper.toDate(result.getText());
        // Keeps the later of the two dates; when they are equal, the passed-in date is returned.
        return updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate;
	}


}
