/*
 * Counts sign-in visits for each combination of customer, reference, path and article number. It
 * looks for an existing log row and raises its counter, or inserts a new row with counter 1 when
 * none exists. The returned row child tells the caller which of the two happened.
 */
package se.calrelix.skalman.blio.dao;

import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class SignInLogDao extends UpdateDao<XmlNode> {

    private static final String
        INSERT_SQL = "INSERT INTO sign_in_log SET customer_id = ?, ref = ?, path = ?, article_number = ?, counter = 1, first_visited = now()",
        UPDATE_SQL = "UPDATE sign_in_log SET counter = counter + 1 where id = ?",
        GET_ID = "SELECT id FROM sign_in_log WHERE customer_id = ? AND ref = ? AND path = ? AND article_number = ?";

    @Override
    public XmlNode update(String... params) {
        XmlNode result = NodeFactory.createNode("result");

        String id = this.getAccessHelper().getXmlResult(GET_ID, params[0], params[1], params[2], params[3]).getText();
        // Empty text from the lookup means no matching row exists yet.
        if(id.equals("")) {
            this.getInsertHelper().insert(INSERT_SQL, params[0], params[1], params[2], params[3]);
            result.addChild(NodeFactory.createNode("row", "insert"));
        } else {
            this.getUpdateHelper().update(UPDATE_SQL, id);
            result.addChild(NodeFactory.createNode("row", "update"));
        }
        return result;
    }
}
