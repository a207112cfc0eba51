/*
 * Builds the body of an interest benefit article and reports its last update date, as the getBody
 * and getUpdated overrides of ArticleDao. getBody copies the stored body's children into a new div
 * and indexes them by their id attribute. It writes a sentence about the two newest floating-rate
 * benchmarks into the element with id "lan-med-rorlig-ranta". It then appends, for each of the two
 * newest income years, an intro paragraph, a currency rate table and a reference note, followed by
 * a closing paragraph. getUpdated returns the later of the stored date and the newest
 * jamforelserantor timestamp.
 */
package se.calrelix.skalman.blio.dao.facts;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import se.calrelix.helper.DateHelper;
import se.calrelix.skalman.blio.dao.ArticleDao;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class InterestBenefitArticleDao extends ArticleDao {

  /**
   * Only rows dated 30 November count; each gives the following year's rate as ranta plus 1, so
   * ranta 1.25 on 2011-11-30 becomes year 2012 with rate 2,25.
   */
  private static final String GET_GOVERNMENT_BORROWING_RATES = 
    "SELECT YEAR(DATE_ADD(datum, INTERVAL 1 YEAR)) AS year, " + 
      "REPLACE(ROUND(ranta + 1,2),'.',',') AS rate " + 
    "FROM statslan " + 
    "WHERE datum LIKE ('%-11-30') " + 
    "ORDER BY datum DESC " + 
    "LIMIT 2";
    
  /**
   * Each currency column is formatted with two decimals and a decimal comma; the two newest years
   * are fetched, and ref is returned as reference for the note under each table.
   */
  private static final String GET_CURRENCIES = 
    "SELECT SUBSTRING_INDEX(ar,'-',1) AS year," +
      "REPLACE(FORMAT(usd,2),'.',',') AS usd, " +
      "REPLACE(FORMAT(gbp,2),'.',',') AS gbp, " +
      "REPLACE(FORMAT(chf,2),'.',',') AS chf, " +
      "REPLACE(FORMAT(jpy,2),'.',',') AS jpy, " +
      "REPLACE(FORMAT(eur,2),'.',',') AS eur, " +
      "REPLACE(FORMAT(dkk,2),'.',',') AS dkk, " +
      "REPLACE(FORMAT(nok,2),'.',',') AS nok, " +
      "REPLACE(FORMAT(cad,2),'.',',') AS cad, " +
      "REPLACE(FORMAT(aud,2),'.',',') AS aud, " +
      "ref AS reference " +
    "FROM jamforelserantor " +
    "ORDER BY ar DESC " +
    "LIMIT 2";
  
  private static final String GET_UPDATED =
    "SELECT DATE_FORMAT(ts, '%Y-%m-%d') AS updated " + 
    "FROM jamforelserantor " +
    "ORDER BY ts DESC " +
    "LIMIT 1";
      
  @Override
  protected XmlNode getBody(int id, XmlNode body) {
    
    // A TreeMap iterates its codes alphabetically (aud, cad, chf, dkk, eur, gbp, jpy, nok, usd),
    // which fixes the table row order; each code must match a column alias in GET_CURRENCIES.
    SortedMap<String,String> currencies = new TreeMap<String,String>();
    currencies.put("usd", "amerikanska dollar");
    currencies.put("gbp", "brittiska pund");
    currencies.put("chf", "schweiziska franc");
    currencies.put("jpy", "japanska yen");
    currencies.put("eur", "euro");
    currencies.put("dkk", "danska kronor");
    currencies.put("nok", "norska kronor");
    currencies.put("cad", "kanadensiska dollar");
    currencies.put("aud", "australiensiska dollar");
    
    XmlNode articleBody = NodeFactory.createNode("div");
    articleBody.addAttribute("id", "article-body-" + id);
    articleBody.addAttribute("class", "article-body");
    articleBody.addChildren(body.getChildren());
    
    Map<String,XmlNode> nodes = new HashMap<String,XmlNode>();
    
    // Find article body nodes to later modify
    //
    List<XmlNode> tables = articleBody.getChildren();
    for (XmlNode node : tables) {
      nodes.put(node.getAttribute("id"), node);
    }
    
    // Get currency benchmark rates
    //
    XmlNode results = this.getAccessHelper().getXmlResult(GET_CURRENCIES);

    // Collect values keyed by column name and row number
    // 
    Map<String,String> tableNodes = new HashMap<String,String>();
    
    List<XmlNode> resultList = results.getChildren("row");
    for (XmlNode node : resultList) {
      // Keys join the column name with the row's nbr attribute, e.g. "usd1" or "year2"; the tables
      // below read only nbr 1 and 2.
      tableNodes.put("year" + node.getAttribute("nbr"), node.getChild("year").getText());
      tableNodes.put("reference" + node.getAttribute("nbr"), node.getChild("reference").getText());
      Iterator it = currencies.keySet().iterator();
      while (it.hasNext()) {
        String key = (String) it.next();
        // If a currency code has no matching column in the row, getChild returns null and getText
        // throws NullPointerException.
        tableNodes.put(key + node.getAttribute("nbr"), node.getChild(key).getText());
      }
    }
    
    // Get government borrowing rates
    //
    XmlNode borrowingRates = this.getAccessHelper().getXmlResult(GET_GOVERNMENT_BORROWING_RATES);

    // Collect values keyed by column name and row number
    //
    Map<String,String> rateMap = new HashMap<String,String>();
    
    List<XmlNode> borrowingRateList = borrowingRates.getChildren("row");
    for (XmlNode node : borrowingRateList) {
      rateMap.put("year" + node.getAttribute("nbr"), node.getChild("year").getText());
      rateMap.put("rate" + node.getAttribute("nbr"), node.getChild("rate").getText());
    }
    
    // Construct paragraph stating benchmark interest rate
    //
    StringBuffer rateInfoBuffer = new StringBuffer();
    // Missing entries show up as the text "null", because StringBuffer.append writes null that
    // way.
    rateInfoBuffer.append("För ");
    rateInfoBuffer.append(rateMap.get("year1"));
    rateInfoBuffer.append(" är jämförelseräntan för lån med rörlig ränta ");
    rateInfoBuffer.append(rateMap.get("rate1"));
    rateInfoBuffer.append("% (");
    rateInfoBuffer.append(rateMap.get("rate2"));
    rateInfoBuffer.append("% för ");
    rateInfoBuffer.append(rateMap.get("year2"));
    rateInfoBuffer.append(").");
    
    // The span returned by getChild is dropped and the generated sentence is added as text; when
    // there is no span, the sentence is simply appended.
    XmlNode last = nodes.get("lan-med-rorlig-ranta").getChild("span");
    if (last != null) {
      nodes.get("lan-med-rorlig-ranta").removeChild(last);
    }
    nodes.get("lan-med-rorlig-ranta").addText(rateInfoBuffer.toString());

    // Builds one block for each of the two years, reading the entries whose keys end in 1 and then
    // 2.
    for (int i = 1; i <= 2; i++) {
      
      XmlNode label = NodeFactory.createNode("p");
      label.addText("För inkomståret " + tableNodes.get("year" + i) + " gäller följande jämförelseräntor:");
      articleBody.addChild(label);
      
      XmlNode table = NodeFactory.createNode("table");
      table.addAttribute("class", "rows");
      
      XmlNode thead = NodeFactory.createNode("thead");
      XmlNode thRow = NodeFactory.createNode("tr");
      XmlNode thCurrency = NodeFactory.createNode("th");
      thCurrency.addAttribute("colspan", "2");
      thCurrency.addAttribute("style", "text-align: left;");
      thCurrency.addText("Valuta");
      thRow.addChild(thCurrency);
      XmlNode thInterest = NodeFactory.createNode("th");
      thInterest.addText("Ränta");
      thRow.addChild(thInterest);
      thead.addChild(thRow);
      table.addChild(thead);

      XmlNode tbody = NodeFactory.createNode("tbody");
      Iterator it = currencies.keySet().iterator();
      int row = 0;
      while (it.hasNext()) {
        String key = (String) it.next();
        XmlNode tr = NodeFactory.createNode("tr");
        // Rows alternate between the classes hi and lo, starting with hi for the first currency.
        String className = (row++ % 2 == 0 ? "hi" : "lo");
        tr.addAttribute("class", className);
        XmlNode currency = NodeFactory.createNode("td");
        currency.addText(key);
        tr.addChild(currency);
        XmlNode currencyDescription = NodeFactory.createNode("td");
        currencyDescription.addText(currencies.get(key));
        tr.addChild(currencyDescription);
        XmlNode interest = NodeFactory.createNode("td");
        interest.addText(tableNodes.get(key + i) + "%");
        tr.addChild(interest);
        tbody.addChild(tr);
      }
      
      table.addChild(tbody);
      articleBody.addChild(table);
      
      XmlNode ref = NodeFactory.createNode("p");
      ref.addAttribute("class", "ref");
      ref.addText("(" + tableNodes.get("reference" + i) + ")");
      articleBody.addChild(ref);
      // A newline separates each year's block from the next.
      articleBody.addText("\n");
    }

    // The closing paragraph follows both tables, so it always ends the body.
    XmlNode finalParagraph = NodeFactory.createNode("p");
    StringBuffer finalTextBuffer = new StringBuffer();
    finalTextBuffer.append("Ovanstående jämförelseräntor används dock ");
    finalTextBuffer.append("bara om den anställde står för valutarisken. ");
    finalTextBuffer.append("I andra fall räknas lånet som om det tagits ");
    finalTextBuffer.append("i svenska kronor.");
    finalParagraph.addText(finalTextBuffer.toString());
    articleBody.addChild(finalParagraph);
    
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
