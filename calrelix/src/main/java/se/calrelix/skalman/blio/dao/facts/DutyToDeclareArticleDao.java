/*
 * Writes the two newest yearly amounts derived from type 'p' basbelopp rows into the rules text of
 * a duty-to-declare article, and dates the article by the later of its own date and the newest
 * change to those rows.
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

public class DutyToDeclareArticleDao extends ArticleDao {

  /**
   * The amount is belopp * 0.423 with no decimals and spaces as thousands separators, so 50 000
   * gives 21 150; only the two newest years are read.
   */
  private static final String GET_AMOUNTS = "SELECT SUBSTRING_INDEX(ar,'-',1) AS year, REPLACE(FORMAT(belopp * 0.423,0),',',' ') AS amount FROM basbelopp WHERE typ = 'p' ORDER BY ar DESC LIMIT 2";

  private static final String GET_UPDATED = "SELECT DATE_FORMAT(ts, '%Y-%m-%d') AS updated FROM basbelopp WHERE typ = 'p' ORDER BY ts DESC LIMIT 1";

  @Override
  protected XmlNode getBody(final int id, XmlNode body) {
    XmlNode articleBody = NodeFactory.createNode("div");
    articleBody.addAttribute("id", "article-body-" + id);
    articleBody.addAttribute("class", "article-body");
    articleBody.addChildren(body.getChildren());
    Map<String, XmlNode> nodes = new HashMap<>();
    List<XmlNode> tables = articleBody.getChildren();
    for (XmlNode node : tables) {
      nodes.put(node.getAttribute("id"), node);
    }

    // Replace the tags [belopp1], [ar1] [belopp2] 
    // and [ar2] with the values from the database.
    XmlNode generalPensionFee = getAccessHelper().getXmlResult(GET_AMOUNTS);
    // Rows are keyed by their nbr attribute, so the result must hold rows numbered 1 and 2; if
    // either is missing, get returns null and the chain below throws NullPointerException.
    Map<String, XmlNode> replacementNodes = new HashMap<>();
    List<XmlNode> replacements = generalPensionFee.getChildren("row");
    for (XmlNode node : replacements) {
      replacementNodes.put("year" + node.getAttribute("nbr"), node);
    }
    // The text is read from the regler element itself and, with its four placeholders replaced,
    // written into its li child in place of that child's text.
    String newText = nodes.get("regler").getText()
        .replaceAll("\\[belopp1\\]", replacementNodes.get("year1").getChild("amount").getText())
        .replaceAll("\\[belopp2\\]", replacementNodes.get("year2").getChild("amount").getText())
        .replaceAll("\\[ar1\\]", replacementNodes.get("year1").getChild("year").getText())
        .replaceAll("\\[ar2\\]", replacementNodes.get("year2").getChild("year").getText());

    nodes.get("regler").getChild("li").clearText();
    nodes.get("regler").getChild("li").addText(newText);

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
