/*
 * Records one search in the query log, taking customer id, query string and hit count in that
 * order, and returns a result node whose insert child is set to "true".
 */
package se.calrelix.skalman.blio.dao;

import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class SearchLogDao extends UpdateDao<XmlNode> {

    private static final String
        INSERT = "INSERT INTO search_query_log SET customer_id = ?, query_string = ?, number_of_hits = ?";

    @Override
    public XmlNode update(String... params) {
        XmlNode result = NodeFactory.createNode("result");
        this.getInsertHelper().insert(INSERT, params[0], params[1], params[2]);
        result.addChild(NodeFactory.createNode("insert", "true"));
        return result;
    }
}
