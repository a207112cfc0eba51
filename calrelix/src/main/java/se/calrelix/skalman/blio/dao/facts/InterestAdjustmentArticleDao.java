/*
 * Builds the body of an interest adjustment article and reports its last update date, as the
 * getBody and getUpdated overrides of ArticleDao. getBody copies the stored body's children into a
 * new div and indexes them by their id attribute. It then appends to the element with id
 * "rantefordelning" a tbody with one row for each November statslan entry from 1993 onward.
 * getUpdated returns the later of the stored date and the newest November date in statslan.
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

public class InterestAdjustmentArticleDao extends ArticleDao{

  /**
   * Reads only November rows after 1992 and labels each with the following year. The positive
   * adjustment adds 5 to ranta for years after 1996, 1 for 1993 and 3 for 1994 to 1996; the
   * negative adjustment adds 1. For example, ranta 2.5 in November 2010 gives year 2011 with 7.5
   * and 3.5 before the comma swap.
   */
  private static final String GET_INTEREST_ADJUSTMENTS = 
    "SELECT YEAR(DATE_ADD(datum, interval 1 year)) AS year, " + 
      "REPLACE(ROUND(ranta + IF(YEAR(datum) > 1996, 5, IF (YEAR(datum) = 1993, 1, 3)),2),'.',',') AS 'positive-adjustment', " + 
      "REPLACE(ROUND(ranta + 1,2),'.',',') AS 'negative-adjustment' " + 
    "FROM statslan " + 
    "WHERE MONTH(datum) = 11 " + 
      "AND YEAR(datum) > 1992 " + 
    "ORDER BY datum DESC";

  /**
   * Returns datum without DATE_FORMAT, so DateHelper has to parse the column's own text form.
   */
  private static final String GET_UPDATED =
    "SELECT datum AS updated " + 
    "FROM statslan " +
    "WHERE MONTH(datum) = 11 " + 
    "ORDER BY datum DESC " +
    "LIMIT 1";
  
  @Override
  protected XmlNode getBody(int id, XmlNode body) {
    
    XmlNode articleBody = NodeFactory.createNode("div");
    articleBody.addAttribute("id", "article-body-" + id);
    articleBody.addAttribute("class", "article-body");
    articleBody.addChildren(body.getChildren());
    
    Map<String,XmlNode> nodes = new HashMap<String,XmlNode>();
    
    // Find article body nodes to later modify
    //
    List<XmlNode> tables = articleBody.getChildren();
    // A later child with the same id replaces an earlier one in the map.
    for (XmlNode node : tables) {
      nodes.put(node.getAttribute("id"), node);
    }
    
    // Get interest adjustment data
    //
    XmlNode adjustments = this.getAccessHelper().getXmlResult(GET_INTEREST_ADJUSTMENTS);
    List<XmlNode> adjustmentList = adjustments.getChildren("row");
    
    XmlNode tbody = NodeFactory.createNode("tbody");

    // Rows keep the query's newest-first order, with cells for year, positive adjustment and
    // negative adjustment.
    for (XmlNode node : adjustmentList) {
      XmlNode tr = NodeFactory.createNode("tr");
      XmlNode year = NodeFactory.createNode("td");
      year.addText(node.getChild("year").getText());
      tr.addChild(year);
      
      XmlNode positiveAdjustment = NodeFactory.createNode("td");
      positiveAdjustment.addAttribute("class", "num");
      positiveAdjustment.addText(node.getChild("positive-adjustment").getText() + "%");
      tr.addChild(positiveAdjustment);

      XmlNode negativeAdjustment = NodeFactory.createNode("td");
      negativeAdjustment.addAttribute("class", "num");
      negativeAdjustment.addText(node.getChild("negative-adjustment").getText() + "%");
      tr.addChild(negativeAdjustment);

      tbody.addChild(tr);
    }
    
    // The body must contain an element with this id, otherwise get returns null and the call
    // throws NullPointerException.
    nodes.get("rantefordelning").addChild(tbody);
    
    return articleBody;
  }
  
  @Override
  protected Date getUpdated(String updated) {
    
    Date updatedDate = DateHelper.toDate(updated);

    XmlNode result = this.getAccessHelper().getXmlResult(GET_UPDATED);
    Date newUpdatedDate = DateHelper.toDate(result.getText());
    
    // Keeps the later date; when both are equal, the stored date is returned.
    return updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate;
  }
}
