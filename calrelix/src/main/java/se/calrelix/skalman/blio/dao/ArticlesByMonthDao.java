package se.calrelix.skalman.blio.dao;

import java.util.ArrayList;
import java.util.List;

import se.calrelix.helper.DateHelper;
import se.calrelix.skalman.blio.dbaccess.AccessHelper;
import se.calrelix.skalman.blio.entity.Article;
import se.calrelix.skalman.blio.entity.Category;
import se.digitman.lightxml.XmlNode;

/**
 *
 * Handles articles grouped by month.
 * 
 */
public class ArticlesByMonthDao extends BaseDao<List> {

    /** The data access helper. */
    private static final AccessHelper accessHelper = new AccessHelper();
    
    /** SQL for getting articles by year and month. */
    private static final String GET_ARTICLES = "SELECT a.id, datum as created, a.nummer AS number, " +
            "a.titel AS title, a.beskrivning AS summary, a.kategori AS 'category-id', " +
            "k.kategori AS 'category-label', ingress AS introduction FROM " +
            "artikel AS a, kategorilista AS k WHERE a.tillgang >= 0 AND DATE_FORMAT(a.datum, '%Y-%c') = ? " +
            "AND a.nummer != 'L' AND k.id = a.kategori " +
            "ORDER BY k.ordning, a.id DESC";
    
    /** SQL for getting the months of a specified year. */
    private static final String GET_MONTHS = "SELECT DISTINCT DATE_FORMAT(datum, '%c') AS 'month' FROM artikel " +
        "WHERE tillgang >= 0 AND nummer != 'L' AND date_format(datum, '%Y') = ? ORDER BY datum";

    /** SQL for getting the last month of a specified year. */
    private static final String GET_LAST_MONTH = "SELECT DATE_FORMAT(datum, '%c') AS 'month' FROM artikel " +
        "WHERE tillgang >= 0 AND nummer != 'L' AND DATE_FORMAT(datum, '%Y') = ? " +
        "ORDER BY datum DESC LIMIT 1";
    
    /**
     * Uses the year from ArticleDao.getLastYear(), so this only reaches months of that year.
     */
    @Override
    public List<Article> get (int month) {
        return get(ArticleDao.getLastYear(), month);
    }

    /**
     * Latest month of the latest year, so both values come from the same year.
     */
    public List<Article> get () {
        return get(getLastMonth());
    }
    
    /**
     * Gets articles for the specified year and month.
     *
     * @param year
     * @param month
     * @return
     */
    public List<Article> get (int year, int month) {
        // The key must match DATE_FORMAT '%Y-%c', which has no leading zero on the month. Year
        // 2010 and month 3 give "2010-3", which matches, while "2010-03" would not.
        XmlNode mainResults = getAccessHelper()
                                    .getXmlResult(GET_ARTICLES, "" + year + "-" + month);

        List<Article> articleList = new ArrayList<Article>();
        // Rows come sorted by category order, then newest id first. Articles numbered "L" are
        // excluded by the query.
        for (XmlNode result : mainResults.getChildren("row")) {
            Article article = new Article(Integer.valueOf(result.getChild("id").getText()));
            article.setNumber(result.getChild("number").getText());
            Category category = new Category();
            category.setId(Integer.valueOf(result.getChild("category-id").getText()));
            category.setLabel(result.getChild("category-label").getText());
            article.setCategory(category);
            article.setTitle(result.getChild("title").getText());
            article.setCreated(DateHelper.toDate(result.getChild("created").getText()));
            article.setSummary(result.getChild("summary").getText());
            article.setIntroduction(result.getChild("introduction").getText());

            articleList.add(article);
        }

        return articleList;
    }

    /**
     * Gets a list of months for the specified year.
     *
     * @param year
     * @return
     */
    public static XmlNode getMonths(int year) {
        // Returns the raw result node, one row per distinct month number with no leading zero, in
        // date order.
        return accessHelper.getXmlResult(GET_MONTHS, Integer.valueOf(year));
    }

    /**
     * Gets the most recent month for the specified year.
     * 
     * @param year
     * @return the most recent month.
     */
    public static int getLastMonth(int year) {
        // Reads the month number of the latest article in the year from the single-row result.
        XmlNode result = accessHelper.getXmlResult(GET_LAST_MONTH, Integer.valueOf(year));
        return Integer.valueOf(result.getText());
    }
    
    /**
     * Gets the most recent month for the last year.
     *
     * @return
     */
    public static int getLastMonth() {
        return getLastMonth(ArticleDao.getLastYear());
    }
}
