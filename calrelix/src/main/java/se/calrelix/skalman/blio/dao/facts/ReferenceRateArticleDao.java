package se.calrelix.skalman.blio.dao.facts;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.calrelix.helper.DateHelper;
import se.calrelix.skalman.blio.dao.ArticleDao;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

/**
 * Erbjuder tjänster för artikeln referensräntan.
 * 
 */
public class ReferenceRateArticleDao extends ArticleDao {
    /** Datum från vilket räntorna visas. */
	public static final String START_DATE = "2002-07-01";
	
	/** Hämtar alla räntor sedan START_DATE. */
    private static final String GET_BANK_RATE =
		"SELECT" +
		" datum AS date," +
		"REPLACE(disk,'.',',') AS 'bank-rate'" +
        " FROM diskonto" +
		" WHERE datum >= '" + START_DATE + "'" +
		" ORDER BY datum DESC";
	
    /** Hämtar senaste datum. */
    private static final String GET_UPDATED =
        "SELECT datum AS date" +
        " FROM diskonto" +
        " WHERE datum >= '" + START_DATE + "'" +
        " ORDER BY datum DESC" +
        " LIMIT 1";
	
	/**
	 * Konstruktor som anropar super.
	 */
    public ReferenceRateArticleDao() {
		super();
	}

    /**
     * Plockar ut artikeln och gör justeringar.
     * 
     * @param id artikelns id
     * @param body artikelns body som xml-fil
     * @return kopia av artikeln och med tabell över räntorna
     */
    @Override
    protected XmlNode getBody(int id, XmlNode body) {
        XmlNode articleBody = NodeFactory.createNode("div");
        articleBody.addAttribute("id", "article-body-" + id);
        articleBody.addAttribute("class", "article-body");
        articleBody.addChildren(body.getChildren());
        
        Map<String,XmlNode> nodes = new HashMap<String,XmlNode>();
        List<XmlNode> children = articleBody.getChildren();
        for (XmlNode node : children) {
        	nodes.put(node.getAttribute("id"), node);
        }
        
        // The rates table is the top-level child with id "referensranta". A new tbody is appended
        // after its existing content, even when no rows are returned.
        XmlNode table = nodes.get("referensranta");
        XmlNode tableBody = NodeFactory.createNode("tbody");
        
        // All rates from START_DATE on, newest first. The decimal point in disk is turned into a
        // comma, so 2.5 becomes "2,5" and is shown as "2,5%".
        XmlNode bankRates = getAccessHelper().getXmlResult(GET_BANK_RATE);
        List<XmlNode> bankRateNodes = bankRates.getChildren("row");
        int i = 0;
        for (XmlNode node : bankRateNodes) {
        	XmlNode tr = NodeFactory.createNode("tr");
        	// Row classes alternate, starting with "hi" on the newest rate.
        	String className = ((i++ % 2 == 0) ? "hi" : "lo");
        	tr.addAttribute("class", className);
        	
        	XmlNode date = NodeFactory.createNode("td");
        	date.addText(node.getChild("date").getText());
        	tr.addChild(date);
        	
        	XmlNode bankRate = NodeFactory.createNode("td");
        	bankRate.addAttribute("class", "num");
        	bankRate.addText(node.getChild("bank-rate").getText() + "%");
        	tr.addChild(bankRate);
        	
        	tableBody.addChild(tr);
        }
        
        table.addChild(tableBody);
        
        return articleBody;
    }
    
    /**
     * Plockar ut uppdateringsdatumet.
     * 
     * @param updated uppdateringsdatum
     * @return datum nyaste av in-datum och i-data utifrån databasen.
     */
    @Override
    protected Date getUpdated(String updated) {
        // Returns the later of the given date and the newest datum on or after START_DATE.
        Date updatedDate = DateHelper.toDate(updated);
        XmlNode result = getAccessHelper().getXmlResult(GET_UPDATED);
        Date newUpdatedDate = DateHelper.toDate(result.getText());
        return (updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate);
    }
}
