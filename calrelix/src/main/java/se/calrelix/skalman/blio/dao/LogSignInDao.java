/*
 * Records a sign-in per customer id in the loginlog table. The first visit inserts a row with
 * count 1, and later visits raise count by one and reset the timestamp. The int-keyed get is
 * rejected, so callers use the String variant, which returns a result node holding true.
 */
package se.calrelix.skalman.blio.dao;

import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class LogSignInDao extends BaseDao<XmlNode> {

    private static final String CHECK_USER_BY_CUSTOMER_ID = "SELECT kundnr AS 'customer-id' FROM loginlog " +
            "WHERE kundnr = ?";

    private static final String UPDATE = "UPDATE loginlog SET count = count + 1, ts = now() WHERE kundnr = ?";

    private static final String INSERT = "INSERT INTO loginlog SET kundnr = ?, count = 1, ts = now()";


    @Override
    public XmlNode get(int id) {
        throw new UnsupportedOperationException("Use String (customerId) instead.");
    }
    
    public XmlNode get(String customerId) {

        // The lookup's text equals customerId only when a row exists, and that picks update over
        // insert.
        XmlNode result = getAccessHelper().getXmlResult(CHECK_USER_BY_CUSTOMER_ID, customerId);

        //if user has not visited earlier, insert visit info into db
        if (result.getText() == null || !result.getText().equals(customerId)) {
            getInsertHelper().insert(INSERT, customerId);
        } else {
            getUpdateHelper().update(UPDATE, customerId);
        }

        result = NodeFactory.createNode("result", "true");
        
        return result;
    }
}
