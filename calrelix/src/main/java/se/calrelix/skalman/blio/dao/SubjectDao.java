/*
 * Reads subjects from the subject list table and turns the XML rows into Subject entities through
 * SubjectAssembler, either one by id or all of them ordered by id.
 */
package se.calrelix.skalman.blio.dao;

import java.util.ArrayList;
import java.util.List;

import se.calrelix.skalman.blio.dbaccess.AccessHelper;
import se.calrelix.skalman.blio.entity.Subject;
import se.calrelix.skalman.blio.subject.SubjectAssembler;
import se.digitman.lightxml.XmlNode;

public class SubjectDao extends BaseDao<Subject> {

    private static final int
        DEFAULT_SUBJECT_ID = 11,
        FIRST_ID = 1,
        LAST_ID = 11;
    private static final String
        BASE_SQL = "SELECT id, amne AS label FROM amneslista",
        GET = BASE_SQL + " WHERE id = ?",
        GET_ALL = BASE_SQL + " ORDER BY id";

    @Override
    public Subject get(int id) {
        XmlNode result;
        //Ids outside the known range fall back to the default subject
        if(id >= FIRST_ID && id <= LAST_ID) {
            result = this.getAccessHelper().getXmlResult(GET, id);
        } else {
            // Example: an id of 0 or 12 loads subject 11, the same result as asking for 11
            // directly.
            result = this.getAccessHelper().getXmlResult(GET, DEFAULT_SUBJECT_ID);
        }

        // The whole result node goes to the assembler here, while getAll passes each row node
        // separately.
        return SubjectAssembler.getEntity(result);
    }

    /**
     * Being static, it creates its own AccessHelper instead of using the inherited one. An empty
     * table gives an empty list.
     */
    public static List<Subject> getAll() {
        XmlNode result = new AccessHelper().getXmlResult(GET_ALL);

        List<Subject> subjectList = new ArrayList<>();
        for(XmlNode node : result.getChildren("row")) {
            subjectList.add(SubjectAssembler.getEntity(node));
        }
        return subjectList;
    }
}
