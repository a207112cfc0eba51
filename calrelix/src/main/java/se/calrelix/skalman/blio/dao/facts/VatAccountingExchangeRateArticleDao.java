/*
 * Renders a knowledge-base article listing euro countries and monthly VAT exchange rates. getBody
 * copies the stored article's children into a new div and maps them by id. It appends a heading,
 * an intro and a country table to "euro-lander-moms". It then groups the exchange-rate rows by
 * customs month into one table each under "valutakurser-moms". getUpdated picks the later of the
 * passed date and the rate table's newest stamp.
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

public class VatAccountingExchangeRateArticleDao extends ArticleDao {

  /**
   * Bound to the query's ? placeholder, so only customs dates from the last twelve months, counted
   * from the current date, are returned.
   */
  public final static int SHOW_NUMBER_OF_MONTHS=12;

  /**
   * Pairs each country's customs rate with the state-bank rate dated exactly one month earlier.
   * Because the WHERE clause compares both joined dates, rows lacking either rate drop out. Rates
   * are rounded to four decimals, and rows come newest month first, then by country name.
   */
  private final static String GET_EXCHANGE_RATES=
      "SELECT REPLACE(c.land,'&nbsp;',' ') AS country, c.kort AS 'currency-code', c.antal AS 'multiplier', " +
      "DATE_FORMAT(tv.datum, '%Y-%m') AS 'customs-date', " +
      "DATE_FORMAT(rb.datum, '%Y-%m')  AS 'state-bank-date', " +
      "ROUND(tv.kurs * 1, 4) AS 'customs-exchange-rate', " +
      "ROUND(rb.kurs * 1, 4) AS 'state-bank-exchange-rate' " +
      "FROM valuta_moms_land AS c " +
      "LEFT JOIN valuta_moms_datum AS tv ON (c.kort = tv.kort AND tv.typ = 'tv') " +
      "LEFT JOIN valuta_moms_datum AS rb ON (c.kort = rb.kort AND rb.typ = 'rb') " +
      "WHERE DATE_SUB(tv.datum, INTERVAL 1 MONTH) = rb.datum AND tv.datum >= DATE_SUB(CURDATE(), INTERVAL ? MONTH) " +
      "ORDER BY tv.datum DESC, c.land";

  /**
   * Lists countries alphabetically with their stored switch date.
   */
  private final String GET_COUNTRYS_USING_EURO =
      "SELECT REPLACE(land,'&nbsp;',' ') AS country, euro AS 'switch-date' FROM valuta_moms_land WHERE euro != '2025-12-31' ORDER BY land";

  private final String GET_UPDATED=
      "SELECT DATE_FORMAT(ts, '%Y-%m-%d') AS updated FROM valuta_moms_datum ORDER BY ts DESC LIMIT 1";


  /**
   * Builds the euro section first, then one exchange-rate table per month; appending in this order
   * fixes the order of content inside each target element.
   */
  @Override
  protected XmlNode getBody(int id, XmlNode body) {

    XmlNode articleBody = NodeFactory.createNode("div");
    articleBody.addAttribute("id", "article-body-" + id);
    articleBody.addAttribute("class", "article-body");
    articleBody.addChildren(body.getChildren());

    // mappa paragrafer i kb-artikeln.
    Map<String, XmlNode> nodes = new HashMap<String, XmlNode>();
    List<XmlNode> childNodes = articleBody.getChildren();
    for (XmlNode node : childNodes) {
      nodes.put(node.getAttribute("id"), node);
    }

    XmlNode euroHeader = NodeFactory.createNode("h4");
    euroHeader.addText("Länder som använder euro");
    nodes.get("euro-lander-moms").addChild(euroHeader);

    XmlNode euroInfo = NodeFactory.createNode("p");
    euroInfo.addText("Följande länder har gått över till euro:");
    nodes.get("euro-lander-moms").addChild(euroInfo);

    XmlNode euroCountryResults = getAccessHelper().getXmlResult(GET_COUNTRYS_USING_EURO);
    List<XmlNode> euroCountryList = euroCountryResults.getChildren("row");

    XmlNode euroTable = NodeFactory.createNode("table");
    euroTable.addAttribute("class", "border");

    XmlNode euThead = NodeFactory.createNode("thead");
    XmlNode euThRow = NodeFactory.createNode("tr");

    XmlNode euThCountry = NodeFactory.createNode("th");
    euThCountry.addText("Land");
    euThRow.addChild(euThCountry);

    XmlNode euThSwitchDate = NodeFactory.createNode("th");
    euThSwitchDate.addText("Datum för övergång");
    euThRow.addChild(euThSwitchDate);
    euThead.addChild(euThRow);
    euroTable.addChild(euThead);

    XmlNode euTbody = NodeFactory.createNode("tbody");
    int euroIndex = 0;
    for(XmlNode node : euroCountryList) {

      XmlNode tr = NodeFactory.createNode("tr");
      // Rows alternate "hi" and "lo", starting with "hi" at index 0.
      String className = euroIndex++ % 2 == 0 ? "hi" : "lo";
      tr.addAttribute("class", className);

      XmlNode country = NodeFactory.createNode("td");
      country.addText(node.getChild("country").getText());
      tr.addChild(country);

      XmlNode switchDate = NodeFactory.createNode("td");
      switchDate.addText(node.getChild("switch-date").getText());
      tr.addChild(switchDate);

      euTbody.addChild(tr);
    }

    euroTable.addChild(euTbody);
    nodes.get("euro-lander-moms").addChild(euroTable);

    XmlNode exchangeRateResults = getAccessHelper().getXmlResult(GET_EXCHANGE_RATES, SHOW_NUMBER_OF_MONTHS);
    List<XmlNode> exchangeRateResultList = exchangeRateResults.getChildren("row");

    // Holds the customs month of the last table built, so later rows of that month are skipped.
    String lastDate = "1970-01";
    DateHelper dateHelper = new DateHelper();

    // Rows are sorted by customs date, so rows of the same month are adjacent. Only the first row
    // of each month passes the check and starts a table. For example, three rows for month 03
    // followed by two for month 02 produce exactly two tables.
    for(XmlNode yearNode : exchangeRateResultList) {

      if (lastDate.equals(yearNode.getChild("customs-date").getText())) {
        continue;
      }

      XmlNode exchangeRatesTable = NodeFactory.createNode("table");
      exchangeRatesTable.addAttribute("class", "rows");
      exchangeRatesTable.addAttribute("id", "vat-exchange-rate-" + yearNode.getChild("customs-date").getText());

      XmlNode caption = NodeFactory.createNode("caption");
      // A customs date "YYYY-03" splits into year and "03"; "03" is parsed in base 10 to 3 and
      // passed to getMonthName, and the caption ends with the year.
      String[] dateParts = yearNode.getChild("customs-date").getText().split("-");
      caption.addText(dateHelper.getMonthName(Integer.parseInt(dateParts[1],10)) + " " + dateParts[0]);
      exchangeRatesTable.addChild(caption);

      XmlNode thead = NodeFactory.createNode("thead");
      XmlNode theadRow = NodeFactory.createNode("tr");

      XmlNode countryTh = NodeFactory.createNode("th");
      countryTh.addText("Land");
      theadRow.addChild(countryTh);

      XmlNode multiplierTh = NodeFactory.createNode("th");
      multiplierTh.addText("Antal");
      theadRow.addChild(multiplierTh);

      XmlNode currencyCodeTh = NodeFactory.createNode("th");
      currencyCodeTh.addText("Valuta");
      theadRow.addChild(currencyCodeTh);

      XmlNode stateBankTh = NodeFactory.createNode("th");
      stateBankTh.addText("Riksbanken");
      XmlNode stateBankDate = NodeFactory.createNode("div");
      stateBankDate.addAttribute("class", "sub-header");
      // Taken from the group's first row. The query forces every row of the same customs month to
      // share this state-bank month, which is one month earlier.
      stateBankDate.addText(yearNode.getChild("state-bank-date").getText());
      stateBankTh.addChild(stateBankDate);
      theadRow.addChild(stateBankTh);

      XmlNode customsTh = NodeFactory.createNode("th");
      customsTh.addText("Tullverket");
      XmlNode customsDate = NodeFactory.createNode("div");
      customsDate.addAttribute("class", "sub-header");
      customsDate.addText(yearNode.getChild("customs-date").getText());
      customsTh.addChild(customsDate);
      theadRow.addChild(customsTh);

      thead.addChild(theadRow);
      exchangeRatesTable.addChild(thead);

      XmlNode tbody = NodeFactory.createNode("tbody");
      int i=0;
      // Rescans the whole result list and keeps rows whose customs month matches this table, so
      // they stay in country order. The hi/lo counter restarts at each table.
      for(XmlNode node : exchangeRateResultList) {

        if (yearNode.getChild("customs-date").getText().equals(node.getChild("customs-date").getText())) {

          XmlNode tr = NodeFactory.createNode("tr");
          String className = i++ %2 ==0 ? "hi" : "lo";
          tr.addAttribute("class", className);

          XmlNode country = NodeFactory.createNode("td");
          country.addText(node.getChild("country").getText());
          tr.addChild(country);

          XmlNode multiplier = NodeFactory.createNode("td");
          multiplier.addAttribute("class", "num");
          multiplier.addText(node.getChild("multiplier").getText());
          tr.addChild(multiplier);

          XmlNode currencyCode = NodeFactory.createNode("td");
          currencyCode.addText(node.getChild("currency-code").getText());
          tr.addChild(currencyCode);

          XmlNode stateBankExchangeRate = NodeFactory.createNode("td");
          stateBankExchangeRate.addAttribute("class", "num");
          stateBankExchangeRate.addText(node.getChild("state-bank-exchange-rate").getText());
          tr.addChild(stateBankExchangeRate);

          XmlNode customsExchangeRate = NodeFactory.createNode("td");
          customsExchangeRate.addAttribute("class", "num");
          customsExchangeRate.addText(node.getChild("customs-exchange-rate").getText());
          tr.addChild(customsExchangeRate);

          tbody.addChild(tr);
        }
      }

      exchangeRatesTable.addChild(tbody);
      nodes.get("valutakurser-moms").addChild(exchangeRatesTable);
      // A newline is written after each table inside the same container.
      nodes.get("valutakurser-moms").addText("\n");

      // Recorded only after the table is finished, so the skip check applies from the next row
      // onward.
      lastDate = yearNode.getChild("customs-date").getText();
    }

    return articleBody;
  }

  /**
   * Returns the later of the passed date and the newest stamp in valuta_moms_datum; on a tie the
   * passed date is kept.
   */
  @Override
  protected Date getUpdated(String updated) {
    Date updatedDate = DateHelper.toDate(updated);
    XmlNode result = getAccessHelper().getXmlResult(GET_UPDATED);
    Date newUpdatedDate = DateHelper.toDate(result.getText());
    return updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate;
  }
}
