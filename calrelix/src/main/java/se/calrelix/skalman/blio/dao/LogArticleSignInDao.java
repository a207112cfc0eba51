package se.calrelix.skalman.blio.dao;

import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

/**
 *
 * This class logs member login data for articles.
 * 
 */
public class LogArticleSignInDao extends UpdateDao<XmlNode> {
    
    /** Base SQL. */
    private static final String BASE_SQL = "loginlog_artikel SET ts = now(), ";

    /** Base insert SQL. */
    private static final String INSERT_SQL = "INSERT INTO " + BASE_SQL +
        "name = ?, nummer = ?, count = 1, datum = now()";

    /** Base update SQL. */
    private static final String UPDATE_SQL = "UPDATE " + BASE_SQL +
        "count = count + 1 WHERE name = ? and nummer = ?";
    
    private static final String GET_ID = "SELECT id FROM loginlog_artikel " +
        "WHERE name = ? AND nummer = ?";

    /**
     * Expects param[0] as the name and param[1] as the article number. Both are used as keys for
     * the lookup, the insert and the update.
     */
    @Override
    public XmlNode update (String... param) {

        XmlNode result = NodeFactory.createNode("result");

        //if user has not visited earlier, insert visit info into db
        if (getAccessHelper().getXmlResult(GET_ID, param[0], param[1]).getText().equals("")) {
            getInsertHelper().insert(INSERT_SQL, param[0], param[1]);
            // Both branches report "true", so the result does not tell an insert from an update.
            result.addText("true");
        } else {
            getUpdateHelper().update(UPDATE_SQL, param[0], param[1]);
            result.addText("true");
        }

        return result;
    }

    public static void main (String [] argv) {
        System.out.println(new LogArticleSignInDao().update("100000", "04:87"));
    }
}
