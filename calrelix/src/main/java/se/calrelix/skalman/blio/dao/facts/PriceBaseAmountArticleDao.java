/*
 * Fills a template article on base amounts with figures from the basbelopp table. getBody copies
 * the template's children into a new div, indexes them by id and reads every row once. It records
 * the first and last year for each type (price, extended, income), then fills three year tables,
 * newest year first. It also fills two impact tables whose cells are fixed shares or multiples of
 * the latest amounts. getUpdated reports the later of the stored article date and the newest
 * change in the table.
 */
package se.calrelix.skalman.blio.dao.facts;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.calrelix.helper.DateHelper;
import se.calrelix.skalman.blio.dao.ArticleDao;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

/**
 * Produces data for price base amount articles.
 */
public class PriceBaseAmountArticleDao extends ArticleDao {

  //----- Constants.
  private final static String GET_AMOUNTS = "SELECT SUBSTRING_INDEX(ar, '-', 1) AS 'year', "
      + "IF (typ = 'p', 'price', IF (typ = 'i', 'income', 'extended')) AS 'type', "
      + "REPLACE(FORMAT(belopp,0),',',' ') AS amount FROM basbelopp ORDER BY typ, ar";

  /**
   * Takes the newest ts across every type, so a change to any base amount moves the article's
   * update date.
   */
  private final static String GET_UPDATED = "SELECT DATE_FORMAT(ts,'%Y-%m-%d') "
      + "AS date FROM basbelopp ORDER BY ts DESC LIMIT 1";

  @Override
  protected XmlNode getBody(int id, XmlNode body) {
    //----- Create new body, div, for returning.
    XmlNode articleBody = NodeFactory.createNode("div");
    articleBody.addAttribute("id", "article-body-" + id);
    articleBody.addAttribute("class", "article-body");
    articleBody.addChildren(body.getChildren());

    //----- Traverse body for given replacements.
    Map<String, XmlNode> nodes = new HashMap<>();
    // Only top-level children are indexed. Each of the five ids looked up below must be among
    // them, or nodes.get returns null.
    List<XmlNode> childNodes = articleBody.getChildren();
    for (XmlNode node: childNodes) {
      nodes.put(node.getAttribute("id"), node);
    }

    //----- Get price and income base amounts from database.
    XmlNode results = this.getAccessHelper()
        .getXmlResult(GET_AMOUNTS);

    // Rows are keyed by type plus year, for example 'price' followed by the year. The year is the
    // part of ar before the first '-', and amounts come with spaces as thousand separators. The
    // SQL maps typ p to price, i to income and any other typ to extended.
    Map<String, XmlNode> resultNodes = new HashMap<>();
    List<XmlNode> resultList = results.getChildren("row");
    String firstPriceYear = "";
    String lastPriceYear = "";
    String firstIncomeYear = "";
    String lastIncomeYear = "";
    String firstExtendedYear = "";
    String lastExtendedYear = "";
    // Starting from an empty string makes the very first row count as the start of a type.
    String previousType = "";
    String currentType = "";
    String currentYear = "";
    //----- Step through result - store first and last price base amount
    //      year - also store first and last income base amount year.
    for (XmlNode node: resultList) {
      currentType = node.getChild("type").getText();
      currentYear = node.getChild("year").getText();
      //----- Check if starting first year of a type.
      if (! previousType.equals(currentType)) {
        if (currentType.equals("price")) {
          firstPriceYear = currentYear;
        } else if (currentType.equals("extended")) {
          firstExtendedYear = currentYear;
        } else {
          firstIncomeYear = currentYear;
        }
      } else {
        if (currentType.equals("price")) {
          lastPriceYear = currentYear;
        } else if (currentType.equals("extended")) {
          lastExtendedYear = currentYear;
        } else {
          lastIncomeYear = currentYear;
        }
      }
      previousType = currentType;
      // A second row with the same type and year replaces the first one in the map.
      resultNodes.put(currentType + currentYear, node);
    }

    //----- Create price base amount table.
    XmlNode priceTBody = NodeFactory.createNode("tbody");
    int i = 0;
    // Rows run from the last year down to the first, striped hi, lo, hi and so on. Every year in
    // between needs a row, since resultNodes.get returns null for a missing year.
    for (int year = Integer.parseInt(lastPriceYear); year >= Integer.parseInt(firstPriceYear); year--) {
      XmlNode tr = NodeFactory.createNode("tr");
      String className = (i++ % 2 == 0 ? "hi" : "lo");
      tr.addAttribute("class", className);
      XmlNode tdYear = NodeFactory.createNode("td");
      tdYear.addText(Integer.toString(year));
      tr.addChild(tdYear);
      XmlNode tdAmount = NodeFactory.createNode("td");
      tdAmount.addAttribute("class", "num");
      tdAmount.addText(resultNodes.get("price" + year).getChild("amount").getText() + " kr");
      tr.addChild(tdAmount);
      priceTBody.addChild(tr);
      priceTBody.addText("\n");
    }
    nodes.get("prisbasbelopp-tabell").addChild(priceTBody);

    //----- Create extended price base amount table.
    XmlNode extendedPriceTBody = NodeFactory.createNode("tbody");
    i = 0;
    // Same descending, striped layout, over the extended amounts' years.
    for (int year = Integer.parseInt(lastExtendedYear); year >= Integer.parseInt(firstExtendedYear); year--) {
      XmlNode tr = NodeFactory.createNode("tr");
      String className = (i++ % 2 == 0 ? "hi" : "lo");
      tr.addAttribute("class", className);
      XmlNode tdYear = NodeFactory.createNode("td");
      tdYear.addText(Integer.toString(year));
      tr.addChild(tdYear);
      XmlNode tdAmount = NodeFactory.createNode("td");
      tdAmount.addAttribute("class", "num");
      tdAmount.addText(resultNodes.get("extended" + year).getChild("amount").getText() + " kr");
      tr.addChild(tdAmount);
      extendedPriceTBody.addChild(tr);
      extendedPriceTBody.addText("\n");
    }
    nodes.get("forhojt-prisbasbelopp-tabell").addChild(extendedPriceTBody);

    //----- Create income base amount table.
    XmlNode incomePriceTBody = NodeFactory.createNode("tbody");
    i = 0;
    // Same layout again, over the income base amount years.
    for (int year = Integer.parseInt(lastIncomeYear); year >= Integer.parseInt(firstIncomeYear); year--) {
      XmlNode tr = NodeFactory.createNode("tr");
      String className = (i++ % 2 == 0 ? "hi" : "lo");
      tr.addAttribute("class", className);
      XmlNode tdYear = NodeFactory.createNode("td");
      tdYear.addText(Integer.toString(year));
      tr.addChild(tdYear);
      XmlNode tdAmount = NodeFactory.createNode("td");
      tdAmount.addAttribute("class", "num");
      tdAmount.addText(resultNodes.get("income" + year).getChild("amount").getText() + " kr");
      tr.addChild(tdAmount);
      incomePriceTBody.addChild(tr);
      incomePriceTBody.addText("\n");
    }
    nodes.get("inkomstbasbelopp-tabell").addChild(incomePriceTBody);

    //----- Catch one or two years base amounts and insert in amount table.
    NumberFormat formatter = new DecimalFormat("#,###,###");
    // Compares the last two price years: for a last year Y the columns are Y-1 and Y. Both headers
    // are appended to the template's existing head row.
    String priceImpactYearOne = Integer.toString(Integer.parseInt(lastPriceYear) - 1);
    String priceImpactYearTwo = lastPriceYear;
    //----- Insert year in head row.
    XmlNode priceImpactHeadRowYearOne = NodeFactory.createNode("th");
    priceImpactHeadRowYearOne.addText("Inkomståret " + priceImpactYearOne);
    nodes.get("prisbasbelopp-paverkan").getChild("thead").getChild("tr").addChild(priceImpactHeadRowYearOne);
    XmlNode ppHeadRowYearTwo = NodeFactory.createNode("th");
    ppHeadRowYearTwo.addText("Inkomståret " + priceImpactYearTwo);
    nodes.get("prisbasbelopp-paverkan").getChild("thead").getChild("tr").addChild(ppHeadRowYearTwo);
    //----- Step through all rows and calculate preset intervals.
    List<XmlNode> priceImpactNodes = nodes.get("prisbasbelopp-paverkan").getChild("tbody").getChildren("tr");
    i = 0;
    // The rule is chosen by row position, not by row content: the n-th tr gets the n-th case. Rows
    // after the eleventh fall through the switch and get empty cells.
    for (XmlNode node: priceImpactNodes) {
      // Spaces from the SQL formatting are stripped before parsing, so '47 300' becomes 47300.
      int priceOne = Integer.parseInt(resultNodes.get("price" + priceImpactYearOne).getChild("amount").getText().replace(" ", ""));
      int priceTwo = Integer.parseInt(resultNodes.get("price" + priceImpactYearTwo).getChild("amount").getText().replace(" ", ""));
      XmlNode tdOne = NodeFactory.createNode("td");
      tdOne.addAttribute("class", "num");
      XmlNode tdTwo = NodeFactory.createNode("td");
      tdTwo.addAttribute("class", "num");
      String firstColValue, secondeColValue;
      switch (i++) {
        case 0:
          tdOne.addText(formatter.format(Math.round(priceOne * 0.423)) + " kr");
          tdTwo.addText(formatter.format(Math.round(priceTwo * 0.423)) + " kr");
          break;
        case 1:
          // Half a percent rounded to the nearest 10 kr: 47 300 * 0.0005 = 23.65 rounds to 24,
          // which gives 240 kr.
          tdOne.addText(formatter.format((Math.round(priceOne * 0.0005) * 10)) + " kr");
          tdTwo.addText(formatter.format((Math.round(priceTwo * 0.0005) * 10)) + " kr");
          break;
        case 2:
          // Three percent rounded to the nearest 100 kr: 47 300 * 0.0003 = 14.19 rounds to 14,
          // which gives 1 400 kr.
          tdOne.addText(formatter.format((Math.round(priceOne * 0.0003) * 100)) + " kr");
          tdTwo.addText(formatter.format((Math.round(priceTwo * 0.0003) * 100)) + " kr");
          break;
        case 3:
          tdOne.addText(formatter.format(Math.round(priceOne * 0.5)) + " kr");
          tdTwo.addText(formatter.format(Math.round(priceTwo * 0.5)) + " kr");
          break;
        case 4:
          tdOne.addText(formatter.format(Math.round(priceOne * 7.5)) + " kr");
          tdTwo.addText(formatter.format(Math.round(priceTwo * 7.5)) + " kr");
          break;
        case 5:
          tdOne.addText(formatter.format(Math.round(priceOne * 10)) + " kr");
          tdTwo.addText(formatter.format(Math.round(priceTwo * 10)) + " kr");
          break;
        case 6:
          //----- Change rule since 2008.
          if (Integer.parseInt(priceImpactYearOne) >= 2008) {
            tdOne.addText(formatter.format(Math.round(priceOne * 0.317)) + " kr");
          } else {
            //---- Prior 2008 - 30 % rule applied.
            tdOne.addText(formatter.format(Math.round(priceOne * 0.3)) + " kr");
          }
          if (Integer.parseInt(priceImpactYearTwo) >= 2008) {
            tdTwo.addText(formatter.format(Math.round(priceTwo * 0.317)) + " kr");
          } else {
            //---- Prior 2008 - 30 % rule applied.
            tdTwo.addText(formatter.format(Math.round(priceTwo * 0.3)) + " kr");
          }
          break;
        case 7:
          tdOne.addText(formatter.format(Math.round(priceOne * 4)) + " kr");
          tdTwo.addText(formatter.format(Math.round(priceTwo * 4)) + " kr");
          break;
        case 8:
          tdOne.addText(formatter.format(Math.round(priceOne * 10)) + " kr");
          tdTwo.addText(formatter.format(Math.round(priceTwo * 10)) + " kr");
          break;
        case 9:
          tdOne.addText(formatter.format(Math.round(priceOne * 0.5)) + " kr");
          tdTwo.addText(formatter.format(Math.round(priceTwo * 0.5)) + " kr");
          break;
        case 10:
          // A column for income year 2009 shows '-' instead of four price base amounts.
          firstColValue = (priceImpactYearOne.equals("2009") ? "-"
              : formatter.format(Math.round(priceOne * 4)) + " kr");
          secondeColValue = (priceImpactYearTwo.equals("2009") ? "-"
              : formatter.format(Math.round(priceTwo * 4)) + " kr");
          tdOne.addText(firstColValue);
          tdTwo.addText(secondeColValue);
          break;
      }
      node.addChild(tdOne);
      node.addChild(tdTwo);
    }

    //----- Catch one and two years base amounts and insert in amount table.
    String incomeImpactYearOne = Integer.toString(Integer.parseInt(lastIncomeYear) - 2);
    String incomeImpactYearTwo = Integer.toString(Integer.parseInt(lastIncomeYear) - 1);
    String incomeImpactYearThree = lastIncomeYear;
    //----- Insert year in head row.
    XmlNode incomeImpactHeadRowYearOne = NodeFactory.createNode("th");
    incomeImpactHeadRowYearOne.addText("Inkomståret " + incomeImpactYearTwo);
    nodes.get("inkomstbasbelopp-paverkan").getChild("thead").getChild("tr").addChild(incomeImpactHeadRowYearOne);
    XmlNode incomeImpactHeadRowYearTwo = NodeFactory.createNode("th");
    incomeImpactHeadRowYearTwo.addText("Inkomståret " + incomeImpactYearThree);
    nodes.get("inkomstbasbelopp-paverkan").getChild("thead").getChild("tr").addChild(incomeImpactHeadRowYearTwo);
    //----- Step through all their a-c row and calculate preset intervals.
    List<XmlNode> incomeImpactNodes = nodes.get("inkomstbasbelopp-paverkan").getChild("tbody").getChildren("tr");
    i = 0;
    // Row position selects the rule here too, and only the first three rows get figures. ' kr' is
    // appended to every cell after the switch, so any later row shows just ' kr'.
    for (XmlNode node: incomeImpactNodes) {
      int incomeOne = Integer.parseInt(resultNodes.get("income" + incomeImpactYearOne).getChild("amount").getText().replace(" ", ""));
      int incomeTwo = Integer.parseInt(resultNodes.get("income" + incomeImpactYearTwo).getChild("amount").getText().replace(" ", ""));
      int incomeThree = Integer.parseInt(resultNodes.get("income" + incomeImpactYearThree).getChild("amount").getText().replace(" ", ""));
      XmlNode tdOne = NodeFactory.createNode("td");
      tdOne.addAttribute("class", "num");
      XmlNode tdTwo = NodeFactory.createNode("td");
      tdTwo.addAttribute("class", "num");
      switch (i++) {
        case 0:
          // The first two rows use each shown year's own amount, as 7.5 and 8.07 income base
          // amounts.
          tdOne.addText(formatter.format(Math.round(incomeTwo * 7.5)));
          tdTwo.addText(formatter.format(Math.round(incomeThree * 7.5)));
          break;
        case 1:
          tdOne.addText(formatter.format(Math.round(incomeTwo * 8.07)));
          tdTwo.addText(formatter.format(Math.round(incomeThree * 8.07)));
          break;
        //----- Change rule since 2009 (200 % before, 250 % from then).
        case 2:
          // The third row uses the amount from the year before each column. Both columns take the
          // 250 % or 200 % rate chosen by the middle year alone. For example, a middle year of
          // 2009 and a previous amount of 50 000 give 125 000.
          if (Integer.parseInt(incomeImpactYearTwo) >= 2009) {
            tdOne.addText(formatter.format(Math.round(incomeOne * 2.5)));
          } else {
            tdOne.addText(formatter.format(Math.round(incomeOne * 2)));
          }
          if (Integer.parseInt(incomeImpactYearTwo) >= 2009) {
            tdTwo.addText(formatter.format(Math.round(incomeTwo * 2.5)));
          } else {
            tdTwo.addText(formatter.format(Math.round(incomeTwo * 2)));
          }
          break;
      }
      tdOne.addText(" kr");
      tdTwo.addText(" kr");
      node.addChild(tdOne);
      node.addChild(tdTwo);
    }

    return articleBody;
  }

  @Override
  protected Date getUpdated(String updated) {
    Date updatedDate = DateHelper.toDate(updated);
    XmlNode result = this.getAccessHelper()
        .getXmlResult(GET_UPDATED);
    Date newUpdatedDate = DateHelper.toDate(result.getText());
    // Returns the newer of the given date and the newest ts in basbelopp; on equal dates it
    // returns the given one.
    return updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate;
  }

}
