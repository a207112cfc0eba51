/*
 * Lists articles newest id first, one page at a time: a single query fetches the ids, then each id
 * is loaded through ArticleFactory, so per-id DAOs apply and each article is fetched separately.
 */
package se.calrelix.skalman.blio.dao;

import java.util.ArrayList;
import java.util.List;

import se.calrelix.skalman.blio.article.ArticleFactory;
import se.calrelix.skalman.blio.entity.Article;
import se.digitman.lightxml.XmlNode;

public class AllArticlesDao extends BaseDao<List<Article>> {
    /**
     * Rows whose nummer is L or whose tillgang is negative are excluded; the placeholders follow
     * the LIMIT offset, count form, so (20, 10) returns rows 21 to 30.
     */
    private static final String GET_IDS =
            "SELECT id FROM artikel WHERE nummer != 'L' AND tillgang >= 0 ORDER BY id DESC limit ?, ?";

    @Override
    public List<Article> get(int limit) {
        return get(0, limit);
    }

    public List<Article> get(int offset, int limit) {
        XmlNode results = getAccessHelper().getXmlResult(GET_IDS,
                Integer.valueOf(offset), Integer.valueOf(limit));
        List<Article> articleList = new ArrayList<Article>();
        for (XmlNode node : results.getChildren("row")) {
            articleList.add(
                    ArticleFactory.get(
                        Integer.valueOf(
                            node.getChild("id").getText()).intValue()));
        }
        return articleList;
    }

    public List<Article> get() {
        // Acts as the cap for the unbounded call, so at most 100000 articles come back.
        int noLimit = 100000;
        return get(noLimit);
    }

}
