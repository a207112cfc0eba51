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
 * Erbjuder tjänster för artikeln fastighetsavgiften.
 * 
 */
public class RealEstateFeeArticleDao extends ArticleDao {
    /**
     * Första året som visas i tabellen.
     */
	public static final int START_YEAR = 1999;
	
	/**
	 * Aktuellt år.
	 */
	private final int currentYear = new DateHelper().getYear();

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
        List<XmlNode> children = articleBody.getChildren();
        for (XmlNode node : children) {
        	nodes.put(node.getAttribute("id"), node);
        }
        
        XmlNode tbody = NodeFactory.createNode("tbody");
        // One row per year from START_YEAR through currentYear inclusive. currentYear is read once
        // when the object is created, so a long-lived instance keeps that year. Year 1999 gives no
        // fee 2001 - 2005 and half fee 2006 - 2010.
        for (int i = START_YEAR; i <= currentYear; i++) {
        	XmlNode tr = NodeFactory.createNode("tr");
        		XmlNode yearCell = NodeFactory.createNode("td");
        		yearCell.addText(String.valueOf(i));	
        		tr.addChild(yearCell);
        		XmlNode noFeeCell = NodeFactory.createNode("td");
        		noFeeCell.addText(String.valueOf(i + 2) + " - " + String.valueOf(i + 6));	
        		tr.addChild(noFeeCell);
        		XmlNode halfFeeCell = NodeFactory.createNode("td");
        		halfFeeCell.addText(String.valueOf(i + 7) + " - " + String.valueOf(i + 11));	
        		tr.addChild(halfFeeCell);
        	tbody.addChild(tr);
        }
        
        // Needs a top-level child with id "no-and-reduced-fee"; otherwise get() returns null and
        // this line throws.
        nodes.get("no-and-reduced-fee").addChild(tbody);
        
        return articleBody;
    }

    /**
     * Plockar ut uppdateringsdatumet.
     * 
     * @param updated uppdateringsdatum
     * @return datum nyaste av in-datum och aktuellt år.
     */
    @Override
    protected Date getUpdated(String updated) {
        Date updatedDate = DateHelper.toDate(updated);
        // January 1 of currentYear acts as a floor, so the result is never earlier than that date.
        Date newUpdatedDate = DateHelper.toDate(String.valueOf(currentYear) + "-01-01");
        return (updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate);
    }
}
