/*
 * Fills the standard-deduction table of a dual-settlement article with four years of amounts
 * derived from type 'p' basbelopp rows, and dates the article by the later of its own date and the
 * newest change to those rows.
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

public class DualSettlementArticleDao extends ArticleDao {

  /**
   * The year is the part of ar before the first dash; the deduction is belopp * 0.000501 rounded
   * to whole units and tripled, so 1 000 000 gives 501 * 3 = 1 503, which FORMAT renders as 1,503
   * and REPLACE turns into 1 503.
   */
  private static final String GET_STANDARD_DEDUCTION = "SELECT SUBSTRING_INDEX(ar, '-', 1) AS year, REPLACE(FORMAT(ROUND(belopp * 0.000501,0) * 3,0),',',' ') AS 'standard-deduction' FROM basbelopp WHERE typ = 'p' ORDER BY ar DESC LIMIT 4";

  private static final String GET_UPDATED = "SELECT DATE_FORMAT(ts,'%Y-%m-%d') AS date FROM basbelopp WHERE typ = 'p' ORDER BY ts DESC LIMIT 1";

  @Override
  protected XmlNode getBody(final int id, final XmlNode body) {
    XmlNode articleBody = NodeFactory.createNode("div");
    articleBody.addAttribute("id", "article-body-" + id);
    articleBody.addAttribute("class", "article-body");
    articleBody.addChildren(body.getChildren());
    Map<String, XmlNode> nodes = new HashMap<>();
    List<XmlNode> children = articleBody.getChildren();
    for (XmlNode node : children) {
      nodes.put(node.getAttribute("id"), node);
    }

    // Populate the standard deduction table
    XmlNode table = nodes.get("schablonavdrag");
    XmlNode tableBody = NodeFactory.createNode("tbody");

    // Get the standard deductions from the database
    XmlNode standardDeductions = getAccessHelper().getXmlResult(GET_STANDARD_DEDUCTION);
    List<XmlNode> standardDeductionNodes = standardDeductions.getChildren("row");
    int rowIndex = 0;
    for (XmlNode node : standardDeductionNodes) {
      XmlNode tr = NodeFactory.createNode("tr");
      // Rows alternate class hi and lo starting with hi, so the newest year, which comes first, is
      // always hi.
      String className = rowIndex++ % 2 == 0 ? "hi" : "lo";
      tr.addAttribute("class", className);

      XmlNode year = NodeFactory.createNode("td");
      year.addText(node.getChild("year").getText());
      tr.addChild(year);

      XmlNode standardDeduction = NodeFactory.createNode("td");
      standardDeduction.addAttribute("class", "num");
      standardDeduction.addText(node.getChild("standard-deduction").getText() + " kr");
      tr.addChild(standardDeduction);

      tableBody.addChild(tr);
    }
    // Only a tbody is added here, so any header must already be in the stored table, which has to
    // be a direct child of the body with id schablonavdrag.
    table.addChild(tableBody);

    return articleBody;
  }

  @Override
  protected Date getUpdated(final String updated) {
    // Returns the later of the stored date and the newest type 'p' basbelopp timestamp, or the
    // stored date when they are equal.
    Date updatedDate = DateHelper.toDate(updated);
    XmlNode result = getAccessHelper().getXmlResult(GET_UPDATED);
    Date newUpdatedDate = DateHelper.toDate(result.getText());
    return updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate;
  }

}
