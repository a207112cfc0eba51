/*
 * Resolves an Article by id, by number or as the latest one, routing each id to the ArticleDao
 * registered for it or else to a shared default instance. The registry is filled once, when the
 * class loads, from BlioProperties.
 */
package se.calrelix.skalman.blio.article;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.calrelix.skalman.blio.dao.ArticleDao;
import se.calrelix.skalman.blio.entity.Article;
import se.calrelix.skalman.blio.properties.BlioProperties;

/**
 * Produces objects extending ArticleDao, chosen per article id
 * from the entries in BlioProperties.
 */
public class ArticleFactory
{
    private static final Map<Integer, ArticleDao> articleDaoMap;
    private static final ArticleDao defaultArticleDao;

    static {
        articleDaoMap = new HashMap<Integer, ArticleDao>();
        defaultArticleDao = new ArticleDao();
        Properties properties = new BlioProperties();
        // Each property maps an article id key to a class-name prefix: key 12 with value X loads
        // se.calrelix.skalman.blio.dao.facts.XArticleDao. A non-numeric key, or a class that
        // cannot be loaded, cast or instantiated, is logged and skipped, so that id uses the
        // default DAO.
        for (Object id : properties.keySet()) {
            try {
                ArticleDao artDao = (ArticleDao) Class.forName(ArticleDao.class.getPackage().getName() + ".facts."
                        +properties.getProperty(id.toString()) + "ArticleDao").newInstance();
                articleDaoMap.put(Integer.valueOf(id.toString()), artDao);
            } catch (Exception ex) {
                Logger.getLogger(ArticleFactory.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public static Article get (int id) {
        if (id <= 0) {
            // No id supplied -> asume last (working) article.
            return get();
        }
        ArticleDao articleDao =
                (articleDaoMap.containsKey(id)) ? articleDaoMap.get(id) : defaultArticleDao;
        return articleDao.get(id);
    }
    
    /**
     * The number is turned into an id by ArticleDao and then follows the id path, so an id of zero
     * or less from that lookup yields the latest article.
     */
    public static Article get (String number) {
        return get(ArticleDao.getArticleId(number));
    }

    public static Article get () {
        return get(ArticleDao.getLastArticleId());
    }
}
