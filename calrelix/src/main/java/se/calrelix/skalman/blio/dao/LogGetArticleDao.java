package se.calrelix.skalman.blio.dao;

import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

/**
 *
 * This class does data access for logging fetching of articles.
 *
 */
public class LogGetArticleDao extends BaseDao<XmlNode> {

    /** SQL for logging an article visit. */
    public static final String SQL = "INSERT INTO article_visit_log SET article_id = ?, visited = NOW()";

    /**
     * Inserts a new log row on every call, one row per visit, and always returns "true".
     */
    @Override
    public XmlNode get(int id) {
        getInsertHelper().insert(SQL, id);

        return NodeFactory.createNode("result", "true");
    }
}
