/*
 * Reads the newest visible articles, highest id first, leaving out those numbered L, and maps each
 * row to an Article with its Category. The three get variants differ only in the filter placed
 * between the base query and the ORDER BY ... LIMIT tail: no filter, one category, or a list of
 * excluded category ids. Each of them hands its result to getArticleList for the mapping.
 */
package se.calrelix.skalman.blio.dao;

import java.util.ArrayList;
import java.util.List;

import se.calrelix.helper.DateHelper;
import se.calrelix.skalman.blio.entity.Article;
import se.calrelix.skalman.blio.entity.Category;
import se.digitman.lightxml.XmlNode;

/**
 *
 * Does data access for articles.
 * 
 */
public class LatestArticleDao extends BaseDao<List> {

    /** The SQL used as base for all fetch calls for articles. */
    private static String GET_LATEST_ARTICLES = "SELECT a.id, a.nummer AS number, a.datum AS created, " +
            "a.kategori as 'category-id', k.kategori AS 'category-label', a.titel AS title, " +
            "a.beskrivning AS summary, a.ingress AS introduction FROM " +
            "artikel AS a, kategorilista AS k WHERE a.nummer != 'L' AND " +
            "a.tillgang >= 0 and a.kategori = k.id ";

    /** The SQL snippet used for defining the limit. */
    private static String LIMIT = "ORDER BY a.id DESC LIMIT ?";

    /** The SQL snippet used for defining a specific category. */
    private static String BY_CATEGORY = "AND a.kategori = ? ";

    /** The SQL snippet used for excluding selected categories. */
    private static String EXCLUDE_CATEGORIES = "AND a.kategori NOT IN ";

    /**
     * Latest articles from any category; numberOfArticles binds the LIMIT placeholder.
     */
    @Override
    public List get(int numberOfArticles) {
        XmlNode results = getAccessHelper().getXmlResult(GET_LATEST_ARTICLES + LIMIT, numberOfArticles);
        return getArticleList(results);
    }

    /**
     * Parameters bind in placeholder order: the category for a.kategori first, then the count for
     * LIMIT.
     */
    public List get(int numberOfArticles, int category) {
        XmlNode results = getAccessHelper().getXmlResult(GET_LATEST_ARTICLES + BY_CATEGORY + LIMIT,
                                    category, numberOfArticles);
        return getArticleList(results);
    }

    /**
     * The id list is joined into the SQL text inside parentheses rather than bound, so it passes
     * through sanitizeIdList first. For example, "3, 7" gives NOT IN (3, 7).
     */
    public List get(int numberOfArticles, String excludeCategories) {
        XmlNode results = getAccessHelper().getXmlResult(GET_LATEST_ARTICLES + EXCLUDE_CATEGORIES +
                                                "(" + sanitizeIdList(excludeCategories) + ") " + LIMIT,
                                                numberOfArticles);
        return getArticleList(results);
    }

    /**
     * Keeps only digits, commas, whitespace and leading minus signs so the
     * category list cannot alter the SQL statement.
     */
    private static String sanitizeIdList(String idList) {
        // The lookahead checks the input before removal, so "3;x,-y,-4" becomes "3,,-4". A null
        // list comes back as null, and the caller's concatenation then writes it as the text null.
        return idList == null ? null : idList.replaceAll("[^0-9,\\s-]|-(?!\\d)", "");
    }

    /**
     * Each row gives one Article with a Category built from the joined kategorilista columns, in
     * the query's id DESC order.
     */
    private List getArticleList(XmlNode results) {
        List<Article> articleList = new ArrayList<Article>();
        for (XmlNode result : results.getChildren("row")) {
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
}
