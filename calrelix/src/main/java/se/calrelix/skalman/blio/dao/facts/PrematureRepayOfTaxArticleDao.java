/*
 * Builds the body of an article on premature tax repayment. It copies a template body into a new
 * div and rewrites the text of its condition paragraph with 20 % of the price base amount for the
 * latest years in the basbelopp table. getUpdated reports the later of the stored article date and
 * the newest price base amount change, so the article shows as updated whenever those amounts
 * change.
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

public class PrematureRepayOfTaxArticleDao extends ArticleDao {

  /**
   * Sets the LIMIT of GET_AMOUNTS. getBody puts ' och ' only after the first sample, so the
   * sentence reads as 'A och B' with a value of 2.
   */
  public final static int SHOW_NUMBER_OF_YEARS = 2;

  /**
   * Each row yields a ready-made phrase: 20 % of a price base amount (typ 'p') with no decimals
   * and spaces as thousand separators, newest year first. For example, an amount of 47 300 gives
   * '9 460 kr för taxeringsåret' followed by the year.
   */
  private final static String GET_AMOUNTS = "SELECT CONCAT("
      + "REPLACE(FORMAT(belopp * 0.2,0),',',' '),' kr för taxeringsåret ',ar) "
      + "AS sample FROM basbelopp WHERE typ = 'p' ORDER BY ar DESC LIMIT "
      + SHOW_NUMBER_OF_YEARS;

  private final static String GET_UPDATED = "SELECT DATE_FORMAT(ts,'%Y-%m-%d') "
      + "AS date FROM basbelopp WHERE typ = 'p' ORDER BY ts DESC LIMIT 1";

  @Override
  protected XmlNode getBody(int id, XmlNode body) {
    //----- Create new body, div, for returning.
    XmlNode articleBody = NodeFactory.createNode("div");
    articleBody.addAttribute("id", "article-body-" + id);
    articleBody.addAttribute("class", "article-body");
    articleBody.addChildren(body.getChildren());

    //----- Traverse body for given replacements.
    Map<String, XmlNode> nodes = new HashMap<>();
    // Only top-level children are indexed by their id attribute, and a later child with the same
    // id replaces an earlier one. The condition paragraph must be one of these children, otherwise
    // the lookup below returns null.
    List<XmlNode> childNodes = articleBody.getChildren();
    for (XmlNode node: childNodes) {
      nodes.put(node.getAttribute("id"), node);
    }

    //----- Get number X amount for fortidsåterbetalning.
    XmlNode sampleResult = this.getAccessHelper()
        .getXmlResult(GET_AMOUNTS);

    //----- Build condition sentence and insert it.
    List<XmlNode> resultNodes = sampleResult.getChildren("row");
    StringBuffer conditions = new StringBuffer();
    conditions.append("Som fysisk person kan du normalt bara få förtidsåterbetalning ");
    conditions.append("om skillnaden mellan den preliminära skatten och den beräknade ");
    conditions.append("slutliga skatten är minst 0,2 prisbasbelopp (dvs ");
    int i = 0;
    for(XmlNode node: resultNodes) {
      conditions.append(node.getChild("sample").getText());
      // Because rows arrive newest first, the sentence names the latest year's amount before the
      // earlier one.
      if (i == 0) {
        conditions.append(" och ");
      }
      i++;
    }
    conditions.append(").");

    // The template text is cleared first, so the generated sentence replaces the placeholder
    // wording instead of being appended to it.
    nodes.get("villkor-for-fortidsaterbetalning").clearText();
    nodes.get("villkor-for-fortidsaterbetalning").addText(conditions.toString());

    return articleBody;
  }

  @Override
  protected Date getUpdated(String updated) {
    Date updatedDate = DateHelper.toDate(updated);
    XmlNode result = this.getAccessHelper()
        .getXmlResult(GET_UPDATED);
    Date newUpdatedDate = DateHelper.toDate(result.getText());
    // Returns the newer of the given date and the newest ts among price base amount rows; on equal
    // dates it returns the given one.
    return updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate;
  }

}
