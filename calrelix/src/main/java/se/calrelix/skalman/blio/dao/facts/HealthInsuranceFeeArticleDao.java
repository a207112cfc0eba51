/*
 * Builds the body of a health insurance fee article and reports its last update date, as the
 * getBody and getUpdated overrides of ArticleDao. getBody copies the stored body's children into a
 * new div and indexes them by their id attribute. It then fills the element with id
 * "sjukforsakringsavgifter" with a header and rows built from the newest egenavgifter rows. It
 * also replaces bracketed placeholders in the "info" element with two price base amounts.
 * getUpdated returns the later of the stored date and the newest egenavgifter timestamp.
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

public class HealthInsuranceFeeArticleDao extends ArticleDao {

  /**
   * Caps the fee rows fetched, and so the number of year columns in the fee table.
   */
  public static final int SHOW_NUMBER_OF_YEARS = 5;
  
  /**
   * Takes the year as the part of ar before its first '-' and swaps decimal points for commas, so
   * 7.5 becomes 7,5; rows come newest first, so year columns run from newest to oldest left to
   * right.
   */
  private static final String GET_FEES = 
    "SELECT SUBSTRING_INDEX(ar,'-',1) AS year, " + 
      "REPLACE(sjukforsakring,'.',',') AS 'no-waiting-period', " + 
      "REPLACE(karens_3,'.',',') AS 'three-days-waiting-period', " + 
      "REPLACE(karens_30,'.',',') AS 'thirty-days-waiting-period' " + 
    "FROM egenavgifter " + 
    "ORDER BY ar DESC " + 
    "LIMIT " + SHOW_NUMBER_OF_YEARS;
  
  /**
   * Multiplies the price base amount by 7.5, rounds it and swaps the thousands commas from FORMAT
   * for spaces, e.g. 47300 * 7.5 = 354750 gives "354,750" and then "354 750"; only type 'p' rows
   * are used, and only the two newest.
   */
  private static final String GET_BASE_AMOUNTS = 
    "SELECT SUBSTRING_INDEX(ar,'-',1) AS year, " + 
      "REPLACE(FORMAT(belopp * 7.5,0),',',' ') AS amount " + 
    "FROM basbelopp " + 
    "WHERE typ = 'p' " + 
    "ORDER BY ar DESC " + 
    "LIMIT 2";
  
  /**
   * Formats the newest timestamp as yyyy-mm-dd so getUpdated can parse it with DateHelper.
   */
  private static final String GET_UPDATED =
    "SELECT DATE_FORMAT(ts, '%Y-%m-%d') AS updated " + 
    "FROM egenavgifter " +
    "ORDER BY ts DESC " +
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
    List<XmlNode> nodeList = articleBody.getChildren();
    // A later child with the same id replaces an earlier one in the map.
    for (XmlNode node : nodeList) {
      nodes.put(node.getAttribute("id"), node);
    }
    
    // Get fees info
    //
    XmlNode results = this.getAccessHelper().getXmlResult(GET_FEES);
    List<XmlNode> resultList = results.getChildren("row");
    
    // Build the table header
    //
    XmlNode thead = NodeFactory.createNode("thead");

    // An empty corner cell sits above the column of row labels, so each year header lines up with
    // its value cells.
    XmlNode theadRow = NodeFactory.createNode("tr");
    XmlNode emptyTh = NodeFactory.createNode("th");
    theadRow.addChild(emptyTh);
    thead.addChild(theadRow);
  
    // Build the table body
    //
    XmlNode tbody = NodeFactory.createNode("tbody");

    // Each of the three rows starts with only its label; the loop below appends one value cell per
    // year, in the same order as the year headers.
    XmlNode noWaitingPeriodRow = NodeFactory.createNode("tr");
    XmlNode noWaitingPeriodLabel = NodeFactory.createNode("td");
    noWaitingPeriodLabel.addText("ingen karensdag");
    noWaitingPeriodRow.addChild(noWaitingPeriodLabel);
    tbody.addChild(noWaitingPeriodRow);

    XmlNode threeDaysWaitingPeriodRow = NodeFactory.createNode("tr");
    XmlNode threeDaysWaitingPeriodLabel = NodeFactory.createNode("td");
    threeDaysWaitingPeriodLabel.addText("tre karensdagar");
    threeDaysWaitingPeriodRow.addChild(threeDaysWaitingPeriodLabel);
    tbody.addChild(threeDaysWaitingPeriodRow);

    XmlNode thirtyDaysWaitingPeriodRow = NodeFactory.createNode("tr");
    XmlNode thirtyDaysWaitingPeriodLabel = NodeFactory.createNode("td");
    thirtyDaysWaitingPeriodLabel.addText("trettio karensdagar");
    thirtyDaysWaitingPeriodRow.addChild(thirtyDaysWaitingPeriodLabel);
    tbody.addChild(thirtyDaysWaitingPeriodRow);

    // Each result row becomes one table column: a year header plus one percentage cell in each of
    // the three rows.
    for (XmlNode node : resultList) {
      XmlNode year = NodeFactory.createNode("th");
      year.addText(node.getChild("year").getText());
      theadRow.addChild(year);
      
      XmlNode noWait = NodeFactory.createNode("td");
      noWait.addAttribute("class", "num");
      noWait.addText(node.getChild("no-waiting-period").getText() + "%");
      noWaitingPeriodRow.addChild(noWait);

      XmlNode threeDaysWait = NodeFactory.createNode("td");
      threeDaysWait.addAttribute("class", "num");
      threeDaysWait.addText(node.getChild("three-days-waiting-period").getText() + "%");
      threeDaysWaitingPeriodRow.addChild(threeDaysWait);
  
      XmlNode thirtyDaysWait = NodeFactory.createNode("td");
      thirtyDaysWait.addAttribute("class", "num");
      thirtyDaysWait.addText(node.getChild("thirty-days-waiting-period").getText() + "%");
      thirtyDaysWaitingPeriodRow.addChild(thirtyDaysWait);
    }
    
    // The body must contain an element with this id, otherwise get returns null and the call
    // throws NullPointerException.
    nodes.get("sjukforsakringsavgifter").addChild(thead);
    nodes.get("sjukforsakringsavgifter").addChild(tbody);
    
    // Get price base amounts for info paragraph
    //
    XmlNode priceBaseAmounts = this.getAccessHelper().getXmlResult(GET_BASE_AMOUNTS);
    
    List<XmlNode> priceBaceAmountList = priceBaseAmounts.getChildren("row");
    Map<String,String> priceBaseAmountNodes = new HashMap<String,String>();
    for (XmlNode node : priceBaceAmountList) {
      // Keys join the column name with the row's nbr attribute; the placeholders below read only
      // the entries for nbr 1 and 2.
      priceBaseAmountNodes.put("year" + node.getAttribute("nbr"), node.getChild("year").getText());
      priceBaseAmountNodes.put("amount" + node.getAttribute("nbr"), node.getChild("amount").getText());
    }
  
    // Replaces [belopp1], [belopp2], [ar1] and [ar2]; if an entry is missing, get returns null and
    // replaceAll throws NullPointerException.
    String newText = nodes.get("info").getText().
      replaceAll("\\[belopp1\\]", priceBaseAmountNodes.get("amount1")).
      replaceAll("\\[belopp2\\]", priceBaseAmountNodes.get("amount2")).
      replaceAll("\\[ar1\\]", priceBaseAmountNodes.get("year1")).
      replaceAll("\\[ar2\\]", priceBaseAmountNodes.get("year2"));

    // The text is cleared first so the substituted text replaces the old text instead of being
    // appended to it.
    nodes.get("info").clearText();
    nodes.get("info").addText(newText);
    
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
