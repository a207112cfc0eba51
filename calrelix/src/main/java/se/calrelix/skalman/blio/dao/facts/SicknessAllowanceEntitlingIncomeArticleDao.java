/*
 * Builds the article on the highest sickness-benefit qualifying income. The stored body is wrapped
 * in a new div, and its top-level children are indexed by id. A one-row table of the newest
 * SHOW_NUMBER_OF_YEARS years and their amounts, 7.5 times belopp, is added to the element
 * hogsta-sjukpenninggrundande-inkomst. The footnote element undantag-2006 is removed unless a
 * column shows EXEMPTION_2006. getUpdated returns the later of the given date and the newest ts
 * among the typ 'p' rows of basbelopp.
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

/**
 * Erbjuder tjänster för artikeln om högsta sjukpenninggrundande inkomst.
 * 
 */
public class SicknessAllowanceEntitlingIncomeArticleDao extends ArticleDao {
    /**
     * Antal år att visa beloppen för.
     */
	public static final int SHOW_NUMBER_OF_YEARS = 8;
	
	/** År som får en fotnot om undantag i tabellen. */
    public static final String EXEMPTION_2006 = "2006";
	
	/** Hämtar alla beloppsgränser. */
    private static final String GET_AMOUNTS =
		"SELECT" +
		" SUBSTRING_INDEX(ar,'-',1) AS year," +
		" REPLACE(FORMAT(belopp * 7.5,0),',',' ') AS amount," +
		" REPLACE(FORMAT(belopp * 10,0),',',' ') AS 'parents-allowance'" +
		" FROM basbelopp" +
		" WHERE typ = 'p'" +
		" ORDER BY ar DESC" +
		" LIMIT " + SHOW_NUMBER_OF_YEARS;
	
    /** Hämtar senaste ts-datetime. */
    private static final String GET_UPDATED =
    	"SELECT DATE_FORMAT(ts, '%Y-%m-%d') AS updated FROM basbelopp WHERE typ = 'p' ORDER BY ts DESC LIMIT 1";
	
	/**
	 * Konstruktor som anropar super.
	 */
    public SicknessAllowanceEntitlingIncomeArticleDao() {
		super();
	}

    /**
     * Plockar ut artikeln och gör justeringar.
     * 
     * @param id artikelns id
     * @param body artikelns body som xml-fil
     * @return kopia av artikeln och med justerade beloppsgränser
     */
    @Override
    protected XmlNode getBody(int id, XmlNode body) {
        XmlNode articleBody = NodeFactory.createNode("div");
        articleBody.addAttribute("id", "article-body-" + id);
        articleBody.addAttribute("class", "article-body");
        articleBody.addChildren(body.getChildren());
        
        Map<String,XmlNode> nodes = new HashMap<String,XmlNode>();
        List<XmlNode> nodeList = articleBody.getChildren();
        for (XmlNode node : nodeList) {
        	nodes.put(node.getAttribute("id"), node);
        }
        
        // Amounts are 7.5 times belopp, rounded to whole units with spaces between thousands, so
        // belopp 47300 gives 354750, shown as "354 750". Rows are keyed "year" plus their nbr
        // attribute, for example "year1".
        XmlNode results = getAccessHelper().getXmlResult(GET_AMOUNTS);
        List<XmlNode> resultList = results.getChildren("row");
        Map<String, XmlNode> resultNodes = new HashMap<String, XmlNode>();
        for (XmlNode node : resultList) {
    		resultNodes.put("year" + node.getAttribute("nbr"), node);
    	}
        
        // Set only when a shown year matches EXEMPTION_2006; it decides below whether the footnote
        // stays.
        boolean showExemption = false;
        
        XmlNode thead = NodeFactory.createNode("thead");
        XmlNode theadRow = NodeFactory.createNode("tr");
        
        XmlNode tbody = NodeFactory.createNode("tbody");
        XmlNode tbodyRow = NodeFactory.createNode("tr");
        // Columns run from key year1 to year8 in that order. Each of the SHOW_NUMBER_OF_YEARS keys
        // must exist, since a missing row makes get return null and the chained getChild throw
        // NullPointerException.
        for (int i = 1; i <= SicknessAllowanceEntitlingIncomeArticleDao.SHOW_NUMBER_OF_YEARS; i++) {

            XmlNode th = NodeFactory.createNode("th");
            String year = resultNodes.get("year" + i).getChild("year").getText();
            th.addText(year);
            // The matching year's header gets a superscript 1 that refers to the footnote.
            if (year.equals(SicknessAllowanceEntitlingIncomeArticleDao.EXEMPTION_2006)) {
            	showExemption = true;
            	XmlNode sup = NodeFactory.createNode("sup");
            	sup.addText("1");
            	th.addChild(sup);
            }
            theadRow.addChild(th);
            
            XmlNode td = NodeFactory.createNode("td");
            td.addText(resultNodes.get("year" + i).getChild("amount").getText());
            tbodyRow.addChild(td);
        }
        
        // Header and body are attached after the loop, so the table has one header row of years
        // above one row of amounts, with one column per year.
        thead.addChild(theadRow);
        tbody.addChild(tbodyRow);
        nodes.get("hogsta-sjukpenninggrundande-inkomst").addChild(thead);
        nodes.get("hogsta-sjukpenninggrundande-inkomst").addChild(tbody);
        
        // The footnote is dropped only when no shown year equals EXEMPTION_2006. It is looked up
        // in the same index of direct children, so it must be one of them.
        if (!showExemption) {
        	articleBody.removeChild(nodes.get("undantag-2006"));
        }
        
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
        // The given date wins on a tie because before is false for equal dates; a later ts day in
        // the database replaces it.
        Date updatedDate = DateHelper.toDate(updated);
        XmlNode result = getAccessHelper().getXmlResult(GET_UPDATED);
        Date newUpdatedDate = DateHelper.toDate(result.getText());
        return (updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate);
    }
}
