/*
 * Builds the body of an article on dividends from closely held companies by filling placeholder
 * elements of a stored article body with figures from the basbelopp and statslan tables. getBody
 * wraps the stored children in a new div and indexes its direct children by id. It then runs one
 * query for the four newest years and turns each result row into a row in four tables, while also
 * building two explanatory sentences and filling one placeholder in a wage-basis table. getUpdated
 * reports whichever is later: the article's own date or the newest change to either source table.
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
import se.digitman.lightxml.DocumentToXmlNodeParser;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class DividendForCloseCompanyArticleDao extends ArticleDao {

  /**
   * Pairs each type 'i' basbelopp row with the statslan rows dated November of the year before it,
   * newest first, at most four rows. For a basbelopp of 50 000 in year 2010 this gives income year
   * 2011 and default amount 125 000 (factor 2.5 since 2011 > 2008). It also gives wage-based
   * dividend 3 000 000, maximum block wage 500 000 (factor 10 since 2010 > 2007) and total wage 50
   * 000 * 4 / 0.05 = 4 000 000. The two interest columns are the statslan rate plus 3 and plus 9.
   */
  private static final String GET_AMOUNTS = "SELECT b.ar + 0 AS 'year-of-wage-payment', "
      + "b.ar + 1 AS 'year-of-income', "
      + "b.belopp * IF(ar + 1 > 2008, 2.5, 2) AS 'default-amount', "
      + "b.belopp AS 'basic-income-amount', "
      + "b.belopp * 60 AS 'wage-based-dividend', "
      + "if (b.ar <= 2007, b.belopp * 15, b.belopp * 10) AS 'maximum-block-wage', "
      + "b.belopp * 4 / 0.05 AS 'total-wage', "
      + "s.ranta + 3 AS 'saved-dividend', "
      + "s.ranta + 9 AS 'splitting-interest' "
      + "FROM basbelopp AS b, statslan AS s "
      + "WHERE b.ar - 1 = YEAR(s.datum) AND MONTH(s.datum) = 11 AND b.typ = 'i' "
      + "ORDER BY b.ar DESC " + "LIMIT 4";

  /**
   * Returns one date, formatted yyyy-mm-dd, from the newest timestamp on either a type 'i'
   * basbelopp row or a November statslan row; each pair from the cross join keeps the later of its
   * two timestamps.
   */
  private static final String GET_UPDATED = "SELECT IF(b.ts > s.ts, DATE_FORMAT(b.ts,'%Y-%m-%d'), "
      + "DATE_FORMAT(s.ts,'%Y-%m-%d')) AS updated "
      + "FROM basbelopp AS b, statslan AS s "
      + "WHERE b.typ = 'i' AND MONTH(s.datum) = 11 "
      + "ORDER BY IF (b.ts > s.ts, b.ts, s.ts) DESC LIMIT 1";

  @Override
  protected XmlNode getBody(final int id, XmlNode body) {
    XmlNode articleBody = NodeFactory.createNode("div");
    articleBody.addAttribute("id", "article-body-" + id);
    articleBody.addAttribute("class", "article-body");
    articleBody.addChildren(body.getChildren());
    // Indexes only direct children by their id attribute, so every table and paragraph looked up
    // below must be a top-level child; with duplicate ids the last one wins.
    Map<String, XmlNode> nodes = new HashMap<>();
    List<XmlNode> childNodes = articleBody.getChildren();
    for (XmlNode node : childNodes) {
      nodes.put(node.getAttribute("id"), node);
    }

    XmlNode results = getAccessHelper().getXmlResult(GET_AMOUNTS);
    List<XmlNode> resultList = results.getChildren("row");
    // Both formatters group thousands with the default locale's separator; the second always shows
    // two decimals, so 3.5 becomes 3.50 before the percent sign is added.
    NumberFormat integerFormatter = new DecimalFormat("#,###,##0");
    NumberFormat doubleFormatter = new DecimalFormat("#,###,##0.00");

    // Each of the four tables gets its header here, before the loop, and its tbody only after the
    // loop, so the header precedes the body; a table missing from the stored body makes nodes.get
    // return null and addChild throw NullPointerException.
    XmlNode standardDeductionTable = nodes.get("schablonregeltabell");
    XmlNode sdThead = NodeFactory.createNode("thead");
    XmlNode sdTheadRow = NodeFactory.createNode("tr");
    XmlNode sdTheadYear = NodeFactory.createNode("th");
    sdTheadYear.addText("Inkomstår");
    sdTheadRow.addChild(sdTheadYear);
    XmlNode sdTheadAmount = NodeFactory.createNode("th");
    sdTheadAmount.addText("Schablonbelopp");
    sdTheadRow.addChild(sdTheadAmount);
    sdThead.addChild(sdTheadRow);
    standardDeductionTable.addChild(sdThead);
    XmlNode sdTbody = NodeFactory.createNode("tbody");

    XmlNode interestBasedDividendTable = nodes.get("gransbeloppstabell");
    XmlNode ibdThead = NodeFactory.createNode("thead");
    XmlNode ibdTheadRow = NodeFactory.createNode("tr");
    XmlNode ibdTheadYear = NodeFactory.createNode("th");
    ibdTheadYear.addText("Inkomstår");
    ibdTheadRow.addChild(ibdTheadYear);
    XmlNode ibdTheadAmount = NodeFactory.createNode("th");
    ibdTheadAmount.addText("Klyvningsränta");
    ibdTheadRow.addChild(ibdTheadAmount);
    ibdThead.addChild(ibdTheadRow);
    interestBasedDividendTable.addChild(ibdThead);
    XmlNode ibdTbody = NodeFactory.createNode("tbody");

    XmlNode maximumBlockWageTable = nodes.get("sparregeltabell");
    XmlNode mbwThead = NodeFactory.createNode("thead");
    XmlNode mbwTheadRow = NodeFactory.createNode("tr");
    XmlNode mbwTheadYear = NodeFactory.createNode("th");
    mbwTheadYear.addText("Gränsbelopp för år");
    mbwTheadRow.addChild(mbwTheadYear);
    XmlNode mbwTheadWageYear = NodeFactory.createNode("th");
    mbwTheadWageYear.addText("Löner utbetalda år");
    mbwTheadRow.addChild(mbwTheadWageYear);
    XmlNode mbwTheadIbb = NodeFactory.createNode("th");
    mbwTheadIbb.addText("IBB");
    mbwTheadRow.addChild(mbwTheadIbb);
    XmlNode mbwTheadMaxWage = NodeFactory.createNode("th");
    mbwTheadMaxWage.addText("Spärrlönetak (10 IBB)");
    mbwTheadRow.addChild(mbwTheadMaxWage);
    XmlNode mbwTheadTotalWage = NodeFactory.createNode("th");
    mbwTheadTotalWage.addText("vid totala löner på");
    mbwTheadRow.addChild(mbwTheadTotalWage);
    mbwThead.addChild(mbwTheadRow);
    maximumBlockWageTable.addChild(mbwThead);
    XmlNode mbwTbody = NodeFactory.createNode("tbody");

    XmlNode incrementedInterestTable = nodes.get("upprakningsrantetabell");
    XmlNode iiThead = NodeFactory.createNode("thead");
    XmlNode iiTheadRow = NodeFactory.createNode("tr");
    XmlNode iiTheadYear = NodeFactory.createNode("th");
    iiTheadYear.addText("Inkomstår");
    iiTheadRow.addChild(iiTheadYear);
    XmlNode iiTheadAmount = NodeFactory.createNode("th");
    iiTheadAmount.addText("Uppräkningsränta");
    iiTheadRow.addChild(iiTheadAmount);
    iiThead.addChild(iiTheadRow);
    incrementedInterestTable.addChild(iiThead);
    XmlNode iiTbody = NodeFactory.createNode("tbody");

    // The years are kept as strings because they are compared with the query's text values, which
    // must read as plain integers such as 2023 to match.
    String currentYear = new DateHelper().getYear() + "";
    String previousYear = Integer.parseInt(currentYear) - 1 + "";
    // Two buffers keep the previous-year sentence ahead of the current-year sentence in the
    // output, even though rows arrive newest first and the current year's row is met first.
    StringBuffer calculatedDividendBufferTwo = new StringBuffer();
    StringBuffer calculatedDividendBufferOne = new StringBuffer();
    for (XmlNode node : resultList) {
      // If this is the previous year's basicAmount
      if (node.getChild("year-of-wage-payment").getText().equals(previousYear)) {
        calculatedDividendBufferOne
            .append("Vid beräkningen används inkomstbasbeloppet året före beskattningsåret. ");
        calculatedDividendBufferOne.append("För utdelningsberäkning för inkomståret ");
        calculatedDividendBufferOne.append(node.getChild("year-of-income").getText());
        calculatedDividendBufferOne
            .append(" används alltså inkomstbasbeloppet för ");
        calculatedDividendBufferOne.append(node.getChild("year-of-wage-payment").getText())
            .append(", dvs ");
        // The amount arrives as text, is parsed to double and reformatted, so 52100 is shown as
        // 52,100 in an English locale.
        calculatedDividendBufferOne.append(integerFormatter.format(Double.parseDouble(node
            .getChild("basic-income-amount").getText())));
        calculatedDividendBufferOne.append(" kr. ");
      }
      // If this is the current basicAmount
      if (node.getChild("year-of-wage-payment").getText().equals(currentYear)) {
        calculatedDividendBufferTwo.append("För inkomståret ");
        calculatedDividendBufferTwo.append(node.getChild("year-of-income").getText());
        calculatedDividendBufferTwo.append(" gäller ");
        calculatedDividendBufferTwo.append(node.getChild("year-of-wage-payment").getText());
        calculatedDividendBufferTwo.append(" års inkomstbasbelopp, ");
        calculatedDividendBufferTwo.append(integerFormatter.format(Double.parseDouble(node
            .getChild("basic-income-amount").getText())));
        calculatedDividendBufferTwo.append(" kr.");
        // The placeholder [lonebaseradutdelning] may sit anywhere inside the wage-basis table. The
        // table is therefore serialised to a string, the placeholder is replaced, and the string
        // is parsed back. The parsed root's children then replace the table's children, while the
        // table node itself stays in place. With a wage-based dividend of 3 000 000 for 2023, the
        // inserted text reads (3,000,000 kr för löner utbetalade under 2023) in an English locale.
        XmlNode wageBasisTable = nodes.get("loneunderlagstabell");
        String wbString = wageBasisTable.toString();
        String wbInfo = "(" + integerFormatter.format(Double.parseDouble(node
            .getChild("wage-based-dividend").getText()))
            + " kr för löner utbetalade under " + node.getChild("year-of-wage-payment").getText()
            + ")";
        XmlNode parsedWageBasis = new DocumentToXmlNodeParser(wbString.replaceAll(
            "\\[lonebaseradutdelning\\]", wbInfo)).parse();
        wageBasisTable.removeChildren();
        wageBasisTable.addChildren(parsedWageBasis.getChildren());
      }
      // Populates the tables
      XmlNode sdRow = NodeFactory.createNode("tr");
      XmlNode sdYear = NodeFactory.createNode("td");
      sdYear.addText(node.getChild("year-of-income").getText());
      sdRow.addChild(sdYear);
      XmlNode sdAmount = NodeFactory.createNode("td");
      sdAmount.addAttribute("class", "num");
      sdAmount.addText(integerFormatter.format(Double.parseDouble(node
          .getChild("default-amount").getText()))
          + " kr");
      sdRow.addChild(sdAmount);
      sdTbody.addChild(sdRow);

      XmlNode ibdRow = NodeFactory.createNode("tr");
      XmlNode ibdYear = NodeFactory.createNode("td");
      ibdYear.addText(node.getChild("year-of-wage-payment").getText());
      ibdRow.addChild(ibdYear);
      XmlNode ibdAmount = NodeFactory.createNode("td");
      ibdAmount.addAttribute("class", "num");
      ibdAmount.addText(doubleFormatter.format(Double.parseDouble(node
          .getChild("splitting-interest").getText()))
          + "%");
      ibdRow.addChild(ibdAmount);
      ibdTbody.addChild(ibdRow);

      XmlNode mbwRow = NodeFactory.createNode("tr");
      XmlNode mbwYear = NodeFactory.createNode("td");
      mbwYear.addText(node.getChild("year-of-income").getText());
      mbwRow.addChild(mbwYear);
      XmlNode mbwWageYear = NodeFactory.createNode("td");
      mbwWageYear.addText(node.getChild("year-of-wage-payment").getText());
      mbwRow.addChild(mbwWageYear);
      mbwTbody.addChild(mbwRow);
      XmlNode mbwIbb = NodeFactory.createNode("td");
      mbwIbb.addAttribute("class", "num");
      mbwIbb.addText(integerFormatter.format(Double.parseDouble(node
          .getChild("basic-income-amount").getText()))
          + " kr");
      mbwRow.addChild(mbwIbb);
      XmlNode mbwBlockWage = NodeFactory.createNode("td");
      mbwBlockWage.addAttribute("class", "num");
      mbwBlockWage.addText(integerFormatter.format(Double.parseDouble(node
          .getChild("maximum-block-wage").getText()))
          + " kr");
      mbwRow.addChild(mbwBlockWage);
      XmlNode mbwTotalWage = NodeFactory.createNode("td");
      mbwTotalWage.addAttribute("class", "num");
      mbwTotalWage.addText(integerFormatter.format(Double.parseDouble(node
          .getChild("total-wage").getText()))
          + " kr");
      mbwRow.addChild(mbwTotalWage);

      XmlNode iiRow = NodeFactory.createNode("tr");
      XmlNode iiYear = NodeFactory.createNode("td");
      iiYear.addText(node.getChild("year-of-wage-payment").getText());
      iiRow.addChild(iiYear);
      XmlNode iiAmount = NodeFactory.createNode("td");
      iiAmount.addAttribute("class", "num");
      iiAmount.addText(doubleFormatter.format(Double.parseDouble(node.getChild("saved-dividend")
          .getText()))
          + "%");
      iiRow.addChild(iiAmount);
      iiTbody.addChild(iiRow);
    }
    // Any text already in the calculation paragraph is cleared, then the previous-year and
    // current-year sentences are added in that order; a year with no matching row leaves its
    // buffer empty.
    nodes.get("utdelningsberakning").clearText();
    nodes.get("utdelningsberakning").addText(calculatedDividendBufferOne.toString());
    nodes.get("utdelningsberakning").addText(calculatedDividendBufferTwo.toString());

    standardDeductionTable.addChild(sdTbody);
    interestBasedDividendTable.addChild(ibdTbody);
    maximumBlockWageTable.addChild(mbwTbody);
    incrementedInterestTable.addChild(iiTbody);
    return articleBody;
  }

  @Override
  protected Date getUpdated(final String updated) {
    // Returns the later of the article's stored date and the newest source-table change; when both
    // are equal the stored date is returned, since before is then false.
    Date updatedDate = DateHelper.toDate(updated);
    XmlNode result = getAccessHelper().getXmlResult(GET_UPDATED);
    Date newUpdatedDate = DateHelper.toDate(result.getText());
    return updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate;
  }

}
