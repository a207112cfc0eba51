/*
 * Reads ebooks from the ebok table and turns each result row into an Ebook through EbookAssembler,
 * with is-published true only when publish is 'yes'. Lookups go by id, or return title-sorted
 * lists split on the seb flag: getAll takes seb 0, getSeb takes seb 1.
 */
package se.calrelix.skalman.blio.dao;

import java.util.ArrayList;
import java.util.List;

import se.calrelix.skalman.blio.ebook.EbookAssembler;
import se.calrelix.skalman.blio.entity.Ebook;
import se.digitman.lightxml.XmlNode;

/**
 *
 * Handles data accessing calls for ebook objects.
 * 
 */
public class EbookDao extends BaseDao<Ebook> {

    /** Base SQL for getting ebooks. */
    private static final String BASE_SQL = "SELECT id, art AS 'article-number', edition, title AS label, description, " +
            "pub_date AS 'publication-date', IF(publish = 'yes', 'true', 'false') " +
            "AS 'is-published' FROM ebok ";

    private static final String GET_BY_ID = BASE_SQL + "WHERE id = ?";

    private static final String GET_ALL = BASE_SQL + "WHERE seb = 0 ORDER BY title";
    
    private static final String GET_SEB = BASE_SQL + "WHERE seb = 1 ORDER BY title";
    
    @Override
    public Ebook get(int id) {

        XmlNode result = getAccessHelper().getXmlResult(GET_BY_ID, id);
        return EbookAssembler.getEntity(result.getChild("row"));
    }


    public List<Ebook> getAll() {
        return get(getAccessHelper().getXmlResult(GET_ALL));
    }

    public List<Ebook> getSeb() {
        return get(getAccessHelper().getXmlResult(GET_SEB));
    }

    /**
     * Shared by getAll and getSeb; it maps every row to an Ebook and keeps the query's title
     * order.
     */
    private List<Ebook> get(XmlNode resultList) {
        List<Ebook> list = new ArrayList<Ebook>();
        
        for (XmlNode node : resultList.getChildren("row")) {
            list.add(EbookAssembler.getEntity(node));
        }

        return list;
    }

    /**
     * Prints how many ebooks have seb set to 1.
     */
    public static void main(String [] argv) {
       System.out .println(new EbookDao().getSeb().size());
    }
}
