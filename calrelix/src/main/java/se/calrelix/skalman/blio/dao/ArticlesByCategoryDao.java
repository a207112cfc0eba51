/*
 * Reads the visible articles of one category, ordered by title, and turns each result row into an
 * Article with its Category. Articles whose number is "L" act as link lists. For each of them a
 * second query fetches the articles tied to it through the alttitlar table. Such an article is
 * returned only when its hasLinkedArticles check passes after that list is set.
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
 * Performs data access for articles currently used in the Skalman web site.
 * 
 * 
 */
public class ArticlesByCategoryDao extends BaseDao<List> {
    
    /** SQL For getting articles. */
    private static final String GET_ARTICLES = "SELECT a.id, a.datum AS created, a.nummer AS number, " +
                "a.titel AS title, a.beskrivning AS summary, a.ingress AS introduction, a.kategori AS 'category-id', " +
                "k.kategori AS 'category-label' FROM " +
                "artikel AS a, kategorilista AS k WHERE a.tillgang >= 0 " +
                "AND a.kategori = ? AND a.kategori = k.id " +
                "ORDER BY a.titel";

    private static final String GET_LINKED_ARTICLES = "SELECT a.id, datum as created, a.nummer AS number, " +
                "a.titel AS title, a.beskrivning AS summary, ingress AS introduction, a.kategori AS 'category-id', " +
                "k.kategori AS 'category-label' FROM " +
                "artikel AS a, alttitlar AS t, kategorilista as k WHERE t.num = a.nummer AND " +
                "t.aid = ? AND a.tillgang >= 0 AND a.kategori = k.id " +
                "ORDER BY titel";

    
    /**
     * The id is a category id, bound to the a.kategori placeholder of GET_ARTICLES.
     */
    @Override
    public List<Article> get (int id) {
        // Only rows with tillgang of at least 0 are read, and the join to kategorilista supplies
        // the category label.
        XmlNode mainResults = getAccessHelper().getXmlResult(GET_ARTICLES, id);

        XmlNode linkedArticleResults;
        Article linkedArticle;
        Category linkedCategory;
        List<Article> linkedArticleList;
        List<Article> articleList = new ArrayList<Article>();
        for (XmlNode result : mainResults.getChildren("row")) {

            Article article = new Article(Integer.valueOf(result.getChild("id").getText()));
            article.setNumber(result.getChild("number").getText());
            article.setCreated(DateHelper.toDate(result.getChild("created").getText()));
            Category category = new Category();
            category.setId(Integer.valueOf(result.getChild("category-id").getText()));
            category.setLabel(result.getChild("category-label").getText());
            article.setCategory(category);
            article.setTitle(result.getChild("title").getText());

            //Handle linked articles for articles with number == "L" (L means: linked articles).
            if (article.getNumber().equals("L")) {
                // The article's own id binds t.aid. Rows of alttitlar whose num matches an
                // article's number pick the linked articles, which are also sorted by title.
                linkedArticleResults = getAccessHelper()
                                            .getXmlResult(GET_LINKED_ARTICLES, Integer.valueOf(result.getChild("id").getText()));
                linkedArticleList = new ArrayList<Article>();
                // Linked articles are built like the main ones but get their summary and
                // introduction inside this loop. They are given no linked lists of their own.
                for (XmlNode linkedArticleResult : linkedArticleResults.getChildren("row")) {
                    
                    linkedArticle = new Article(Integer.valueOf(linkedArticleResult.getChild("id").getText()));
                    linkedArticle.setNumber(linkedArticleResult.getChild("number").getText());
                    linkedArticle.setCreated(DateHelper.toDate(linkedArticleResult.getChild("created").getText()));

                    linkedCategory = new Category();
                    linkedCategory.setId(Integer.valueOf(linkedArticleResult.getChild("category-id").getText()));
                    linkedCategory.setLabel(linkedArticleResult.getChild("category-label").getText());
                    linkedArticle.setCategory(linkedCategory);

                    linkedArticle.setTitle(linkedArticleResult.getChild("title").getText());
                    linkedArticle.setSummary(linkedArticleResult.getChild("summary").getText());
                    linkedArticle.setIntroduction(linkedArticleResult.getChild("introduction").getText());

                    linkedArticleList.add(linkedArticle);
                }
                // The list is set even when the loop added nothing, so the check below decides on
                // what was found.
                article.setLinkedArticles(linkedArticleList);
            }
            article.setSummary(result.getChild("summary").getText());
            article.setIntroduction(result.getChild("introduction").getText());

            // The condition reduces to: number is "L" and hasLinkedArticles() is false. For
            // example, an "L" article with no matching alttitlar rows can be skipped, while an
            // article numbered "12" is always kept.
            if (!(!article.getNumber().equals("L") || (article.getNumber().equals("L") && article.hasLinkedArticles()))) {
                continue;
            }

            articleList.add(article);
        }

        return articleList;
    }
}
