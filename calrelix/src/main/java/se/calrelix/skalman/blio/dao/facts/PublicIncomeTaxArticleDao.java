/*
 * Builds the article body on the state income tax brackets. It wraps the stored article's children
 * in a new div and indexes its top-level children by id. For each of the newest
 * SHOW_NUMBER_OF_YEARS rows of skiktgrans, it appends a three-row bracket table to the element
 * with id inkomstskatt-tabeller. The limits arrive from SQL as display strings, and the brackets'
 * outer edges are derived by subtracting 100 from skikt1 and adding 100 to skikt2. getUpdated
 * returns the later of the given date and the newest ts in skiktgrans. The class holds only static
 * constants, so calls share no mutable state.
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
 * Erbjuder tjänster för artikeln de statliga inkomstskatteskikten.
 * 
 */
public class PublicIncomeTaxArticleDao extends ArticleDao {
    /**
     * Antal år att visa inkomstgränserna för.
     */
	public static final int SHOW_NUMBER_OF_YEARS = 7;
	
	/** Hämtar skiktgränserna för de senaste åren. */
    private static final String GET_LIMITS =
		"SELECT" +
		" ar AS 'year-of-income'," +
		" ar + 1 AS 'year-of-taxation'," +
		" REPLACE(FORMAT(skikt1 - 100,0),',',' ') AS 'lowest-income-upper-limit'," +
		" REPLACE(FORMAT(skikt1,0),',',' ') AS 'middle-income-lower-limit'," +
		" REPLACE(FORMAT(skikt2,0),',',' ') AS 'middle-income-upper-limit'," +
		" REPLACE(FORMAT(skikt2 + 100,0),',',' ') AS 'highest-income-lower-limit'" +
		" FROM skiktgrans" +
		" ORDER BY ar DESC" +
		" LIMIT " + SHOW_NUMBER_OF_YEARS;
	
    /** Hämtar senaste ts-datetime. */
    private static final String GET_UPDATED =
    	"SELECT DATE_FORMAT(ts,'%Y-%m-%d') AS updated FROM skiktgrans ORDER BY ts DESC LIMIT 1";
	
	/**
	 * Konstruktor som anropar super.
	 */
    public PublicIncomeTaxArticleDao() {
		super();
	}

    /**
     * Plockar ut artikeln och gör justeringar.
     * Skriver in alla statliga skikt.
     * 
     * @param id artikelns id
     * @param body artikelns body som xml-fil
     * @return kopia av artikeln och med justerade skiktgränser
     */
    @Override
    protected XmlNode getBody(int id, XmlNode body) {
        // The returned body is a new div with id "article-body-" plus the id, so id 12 gives
        // "article-body-12", and it holds the stored body's children.
        XmlNode articleBody = NodeFactory.createNode("div");
        articleBody.addAttribute("id", "article-body-" + id);
        articleBody.addAttribute("class", "article-body");
        articleBody.addChildren(body.getChildren());
        
        // Only direct children are indexed, by their id attribute, so any id looked up below must
        // be on a top-level element; with a duplicate id the later child wins in the HashMap.
        Map<String,XmlNode> nodes = new HashMap<String,XmlNode>();
        List<XmlNode> nodeList = articleBody.getChildren();
        for (XmlNode node : nodeList) {
        	nodes.put(node.getAttribute("id"), node);
        }
        
        // At most SHOW_NUMBER_OF_YEARS rows come back, newest ar first. FORMAT(x,0) groups
        // thousands with commas and REPLACE turns these into spaces, so skikt1 = 413200 yields
        // "413 100" as the lowest bracket's upper limit and "413 200" as the middle bracket's
        // lower limit.
        XmlNode results = getAccessHelper().getXmlResult(GET_LIMITS);
        List<XmlNode> resultList = results.getChildren("row");
		// One table is built per row; with no rows the container receives nothing.
		for (XmlNode node : resultList) {
			XmlNode table = NodeFactory.createNode("table");
			table.addAttribute("class", "rows");
			
			XmlNode caption = NodeFactory.createNode("caption");
			StringBuffer captionBuffer = new StringBuffer();
			// For a row with ar = N, the caption reads "N+1 års taxering (inkomståret N)", because
			// the query derives the taxation year as ar + 1.
			captionBuffer.append(node.getChild("year-of-taxation").getText());
			captionBuffer.append(" års taxering (inkomståret ");
			captionBuffer.append(node.getChild("year-of-income").getText());
			captionBuffer.append(")");
			caption.addText(captionBuffer.toString());
			table.addChild(caption);

			XmlNode thead = NodeFactory.createNode("thead");
			XmlNode theadRow = NodeFactory.createNode("tr");
			
			XmlNode taxableIncome = NodeFactory.createNode("th");
			taxableIncome.addAttribute("style", "padding-right: 1.2em");
			// The heading spans the three cells for lower limit, dash and upper limit, leaving the
			// fourth column for the tax in the bracket.
			taxableIncome.addAttribute("colspan", "3");
			taxableIncome.addText("Beskattningsbar inkomst");
			theadRow.addChild(taxableIncome);
			
			XmlNode tax = NodeFactory.createNode("th");
			tax.addText("Skatt i skiktet");
			theadRow.addChild(tax);
			
			thead.addChild(theadRow);
			table.addChild(thead);
			
			XmlNode tbody = NodeFactory.createNode("tbody");
			
			// The three body rows carry the classes hi, lo and hi in turn; the first bracket
			// always starts at 0 and shows 0 kr tax.
			XmlNode firstRow = NodeFactory.createNode("tr");
			firstRow.addAttribute("class", "hi");
				XmlNode firstRowLower = NodeFactory.createNode("td");
				firstRowLower.addAttribute("class", "num");
				firstRowLower.addText("0");
				firstRow.addChild(firstRowLower);
				XmlNode firstRowDelimiter = NodeFactory.createNode("td");
				firstRowDelimiter.addAttribute("style", "text-align: center");
				firstRowDelimiter.addText(" - ");
				firstRow.addChild(firstRowDelimiter);
				XmlNode firstRowUpper = NodeFactory.createNode("td");
				firstRowUpper.addText(node.getChild("lowest-income-upper-limit").getText());
				firstRow.addChild(firstRowUpper);
				XmlNode firstRowTaxation = NodeFactory.createNode("td");
				firstRowTaxation.addText("0 kr");
				firstRow.addChild(firstRowTaxation);
			tbody.addChild(firstRow);
			
			XmlNode secondRow = NodeFactory.createNode("tr");
			secondRow.addAttribute("class", "lo");
				XmlNode secondRowLower = NodeFactory.createNode("td");
				secondRowLower.addAttribute("class", "num");
				secondRowLower.addText(node.getChild("middle-income-lower-limit").getText());
				secondRow.addChild(secondRowLower);
				XmlNode secondRowDelimiter = NodeFactory.createNode("td");
				secondRowDelimiter.addAttribute("style", "text-align: center");
				secondRowDelimiter.addText(" - ");
				secondRow.addChild(secondRowDelimiter);
				XmlNode secondRowUpper = NodeFactory.createNode("td");
				secondRowUpper.addText(node.getChild("middle-income-upper-limit").getText());
				secondRow.addChild(secondRowUpper);
				XmlNode secondRowTaxation = NodeFactory.createNode("td");
				// The 20% and 25% rates are fixed text; only the limits come from the database.
				secondRowTaxation.addText("20%");
				secondRow.addChild(secondRowTaxation);
			tbody.addChild(secondRow);
			
			XmlNode lastRow = NodeFactory.createNode("tr");
			lastRow.addAttribute("class", "hi");
				XmlNode lastRowLower = NodeFactory.createNode("td");
				lastRowLower.addAttribute("class", "num");
				lastRowLower.addText(node.getChild("highest-income-lower-limit").getText());
				lastRow.addChild(lastRowLower);
				XmlNode lastRowDelimiter = NodeFactory.createNode("td");
				lastRowDelimiter.addAttribute("style", "text-align: center");
				lastRowDelimiter.addText(" - ");
				lastRow.addChild(lastRowDelimiter);
				// The top bracket has no upper limit, so its cell stays empty and the row keeps
				// four cells like the others.
				XmlNode lasetRowUpper = NodeFactory.createNode("td");
				lastRow.addChild(lasetRowUpper);
				XmlNode lastRowTaxation = NodeFactory.createNode("td");
				lastRowTaxation.addText("25%");
				lastRow.addChild(lastRowTaxation);
			tbody.addChild(lastRow);
			
			table.addChild(tbody);
			
			// Tables are appended in query order, newest year first, and each is followed by a
			// newline text node. An absent inkomstskatt-tabeller id makes get return null, and the
			// addChild call then throws NullPointerException.
			nodes.get("inkomstskatt-tabeller").addChild(table);
			nodes.get("inkomstskatt-tabeller").addText("\n");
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
        // If the table's newest ts falls on a later day than the given date, that day is returned;
        // on equal dates before is false, so the given date is kept.
        Date updatedDate = DateHelper.toDate(updated);
        XmlNode result = getAccessHelper().getXmlResult(GET_UPDATED);
        Date newUpdatedDate = DateHelper.toDate(result.getText());
        return (updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate);
    }
}
