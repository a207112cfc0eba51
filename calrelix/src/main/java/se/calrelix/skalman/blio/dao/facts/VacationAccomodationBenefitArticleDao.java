/*
 * Renders a knowledge-base article's body with a table of vacation-accommodation benefit amounts
 * per year, read from the semesterbostad table. getBody copies the stored article's children into
 * a new div and indexes them by id. It then fills the "formansvarden" element with a header row of
 * years and grouped amount rows, and writes the newest reference into "skv-ref". getUpdated
 * compares the passed date with the table's latest change stamp so the article's date reflects
 * data updates.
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

public class VacationAccomodationBenefitArticleDao extends ArticleDao {

  /**
   * Number of newest years fetched. It also sets each section heading's colspan to this plus one,
   * so a heading spans the label column and up to eight year columns even when fewer years exist.
   */
  public final static int SHOW_NUMBER_OF_YEARS = 8;

  /**
   * FORMAT(x,0) rounds each amount to a whole number with comma thousands separators, and REPLACE
   * turns those commas into spaces, so 12345.6 becomes "12 346". Newest year comes first, which
   * fixes the left-to-right column order.
   */
  private final static String GET_BENEFITS =
      "SELECT ar AS year, ref AS reference, " +
          "REPLACE(FORMAT(fjl_high,0),',',' ') AS 'mountain-lodge-high-season', " +
          "REPLACE(FORMAT(fjl_low,0),',',' ') AS 'mountain-lodge', " +
          "REPLACE(FORMAT(smr_high,0),',',' ') AS 'summer-house-high-season', " +
          "REPLACE(FORMAT(smr_low,0),',',' ') AS 'summer-house', " +
          "REPLACE(FORMAT(abr,0),',',' ') AS 'accomodation-abroad' " +
          "FROM semesterbostad ORDER BY ar DESC LIMIT " + SHOW_NUMBER_OF_YEARS;

  /**
   * Gives the single newest change stamp as yyyy-mm-dd text, which getUpdated hands to
   * DateHelper.toDate.
   */
  private final static String GET_UPDATED =
      "SELECT DATE_FORMAT(ts, '%Y-%m-%d') AS updated FROM semesterbostad ORDER BY ts DESC LIMIT 1";

  /**
   * Builds the table as one thead row of years plus a tbody of labelled rows, then attaches it to
   * the article's own elements by id.
   */
  @Override
  protected XmlNode getBody(int id, XmlNode body) {

    XmlNode articleBody = NodeFactory.createNode("div");
    articleBody.addAttribute("id", "article-body-" + id);
    articleBody.addAttribute("class", "article-body");
    articleBody.addChildren(body.getChildren());

    // mappa paragrafer i kb-artikeln.
    Map<String, XmlNode> nodes = new HashMap<String, XmlNode>();
    List<XmlNode> tables = articleBody.getChildren();
    for (XmlNode node : tables) {
      nodes.put(node.getAttribute("id"), node);
    }

    XmlNode result = getAccessHelper().getXmlResult(VacationAccomodationBenefitArticleDao.GET_BENEFITS);
    List<XmlNode> resultList = result.getChildren("row");

    // The blank first header cell sits above the row-label column, so the year cells added in the
    // loop line up with the amount cells below.
    XmlNode thead = NodeFactory.createNode("thead");
    XmlNode thRow = NodeFactory.createNode("tr");
    XmlNode thEmpty = NodeFactory.createNode("th");
    thRow.addChild(thEmpty);
    thead.addChild(thRow);

    XmlNode tbody = NodeFactory.createNode("tbody");

    // Every row is created here holding only its label or heading; the loop then appends one cell
    // per year to each data row, so data rows end up as wide as the header row.
    XmlNode mountainLodgeLabelRow = NodeFactory.createNode("tr");
    XmlNode mountainLodgeLabelTh = NodeFactory.createNode("th");
    mountainLodgeLabelTh.addAttribute("colspan", SHOW_NUMBER_OF_YEARS + 1);
    mountainLodgeLabelTh.addText("Fjällstuga (lägenhet)");
    mountainLodgeLabelRow.addChild(mountainLodgeLabelTh);
    tbody.addChild(mountainLodgeLabelRow);

    XmlNode mountainLodgeHighRow = NodeFactory.createNode("tr");
    XmlNode mountainLodgeHighLabel = NodeFactory.createNode("td");
    mountainLodgeHighLabel.addText("Högsäsong");
    XmlNode mountainLodgeHighLabelFootnote = NodeFactory.createNode("sup");
    mountainLodgeHighLabelFootnote.addText("1");
    mountainLodgeHighLabel.addChild(mountainLodgeHighLabelFootnote);
    mountainLodgeHighRow.addChild(mountainLodgeHighLabel);
    tbody.addChild(mountainLodgeHighRow);

    XmlNode mountainLodgeRow = NodeFactory.createNode("tr");
    XmlNode mountainLodgeLabel = NodeFactory.createNode("td");
    mountainLodgeLabel.addText("Övrig tid");
    mountainLodgeRow.addChild(mountainLodgeLabel);
    tbody.addChild(mountainLodgeRow);

    XmlNode summerCottageLabelRow = NodeFactory.createNode("tr");
    XmlNode summerCottageLabelTh = NodeFactory.createNode("th");
    summerCottageLabelTh.addAttribute("colspan", SHOW_NUMBER_OF_YEARS + 1);
    summerCottageLabelTh.addText("Sommarstuga (lägenhet)");
    summerCottageLabelRow.addChild(summerCottageLabelTh);
    tbody.addChild(summerCottageLabelRow);

    XmlNode summerHouseHighRow = NodeFactory.createNode("tr");
    XmlNode summerHouseHighLabel = NodeFactory.createNode("td");
    summerHouseHighLabel.addText("Högsäsong");
    XmlNode summerHouseHighLabelFootnote = NodeFactory.createNode("sup");
    summerHouseHighLabelFootnote.addText("1");
    summerHouseHighLabel.addChild(summerHouseHighLabelFootnote);
    summerHouseHighRow.addChild(summerHouseHighLabel);
    tbody.addChild(summerHouseHighRow);

    XmlNode summerHouseRow = NodeFactory.createNode("tr");
    XmlNode summerHouseLabel = NodeFactory.createNode("td");
    summerHouseLabel.addText("Övrig tid");
    summerHouseRow.addChild(summerHouseLabel);
    tbody.addChild(summerHouseRow);

    XmlNode accomodationAbroadLabelRow = NodeFactory.createNode("tr");
    XmlNode accomodationAbroadLabelTh = NodeFactory.createNode("th");
    accomodationAbroadLabelTh.addAttribute("colspan", SHOW_NUMBER_OF_YEARS + 1);
    accomodationAbroadLabelTh.addText("Semesterbostad i utlandet");
    accomodationAbroadLabelRow.addChild(accomodationAbroadLabelTh);
    tbody.addChild(accomodationAbroadLabelRow);

    XmlNode accomodationAbroadRow = NodeFactory.createNode("tr");
    XmlNode accomodationAbroadLabel = NodeFactory.createNode("td");
    accomodationAbroadLabel.addText("Hela året");
    accomodationAbroadRow.addChild(accomodationAbroadLabel);
    tbody.addChild(accomodationAbroadRow);

    // The reference is taken from the first row only, which is the newest year, and wrapped in
    // parentheses. Once set it is never empty again, so later rows are ignored; with no rows it
    // stays empty.
    String refText = "";
    for (XmlNode node : resultList) {

      if (refText.equals("")) {
        refText = "(" + node.getChild("reference").getText() + ")";
      }

      XmlNode th = NodeFactory.createNode("th");
      th.addText(node.getChild("year").getText());
      thRow.addChild(th);

      XmlNode mountainLodgeHigh = NodeFactory.createNode("td");
      mountainLodgeHigh.addText(node.getChild("mountain-lodge-high-season").getText());
      mountainLodgeHighRow.addChild(mountainLodgeHigh);

      XmlNode mountainLodge = NodeFactory.createNode("td");
      mountainLodge.addText(node.getChild("mountain-lodge").getText());
      mountainLodgeRow.addChild(mountainLodge);

      XmlNode summerHouseHigh = NodeFactory.createNode("td");
      summerHouseHigh.addText(node.getChild("summer-house-high-season").getText());
      summerHouseHighRow.addChild(summerHouseHigh);

      XmlNode summerHouse = NodeFactory.createNode("td");
      summerHouse.addText(node.getChild("summer-house").getText());
      summerHouseRow.addChild(summerHouse);

      XmlNode abroad = NodeFactory.createNode("td");
      abroad.addText(node.getChild("accomodation-abroad").getText());
      accomodationAbroadRow.addChild(abroad);
    }

    // Both thead and tbody go into the same "formansvarden" element, in that order.
    nodes.get("formansvarden").addChild(thead);
    nodes.get("formansvarden").addChild(tbody);
    nodes.get("skv-ref").addText(refText);

    return articleBody;
  }

  /**
   * Returns whichever is later, the passed date or the table's newest stamp; on a tie the passed
   * date is kept.
   */
  @Override
  protected Date getUpdated(String updated) {
    Date updatedDate = DateHelper.toDate(updated);
    XmlNode result = getAccessHelper().getXmlResult(GET_UPDATED);
    Date newUpdatedDate = DateHelper.toDate(result.getText());
    return updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate;
  }
}
