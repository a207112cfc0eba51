/*
 * Runs a Solr query against the shared server, newest first by created, and wraps one page of hits
 * in an XmlNode. Result-set 1 holds a single header row echoing the terms, the total hit count,
 * the offset and the page size. Result-set 2 holds one row per hit. Exceptions are logged and the
 * partly built node is still returned, so a failed search yields a bare result element, or one
 * without result-set 2.
 */
package se.calrelix.skalman.blio.search;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;

import se.calrelix.helper.DateHelper;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class ArticleQuery {

	
    public static final int DEFAULT_OFFSET = 0;
    public static final int DEFAULT_NUMBER_OF_ROWS = 20;
    public static final String SORT_FIELD = "created";
    /**
     * Reassigned from Server.getSolrServer() at the start of every find call.
     */
    private SolrServer server;


    public XmlNode find(String searchTerms, int offset, int numberOfRows){
        XmlNode results = NodeFactory.createNode("result");
        try {
            server = Server.getSolrServer();
            SolrQuery query = new SolrQuery();
            // searchTerms is sent as a raw Solr query, so any query syntax in it is interpreted by
            // Solr.
            query.setQuery(searchTerms);
            query.setRows(numberOfRows);
            query.setStart(offset);
            query.addSortField(SORT_FIELD,SolrQuery.ORDER.desc);
            QueryResponse response = server.query(query);

            SolrDocumentList docList = response.getResults();

            XmlNode resultSet1 = NodeFactory.createNode("result-set");
            resultSet1.addAttribute("nbr",1);
            XmlNode header = NodeFactory.createNode("row");
            header.addAttribute("nbr",1);
            header.addChild(NodeFactory.createNode("search-terms", searchTerms));
            // number-found is the total match count across all pages, not the number of rows on
            // this page.
            header.addChild(NodeFactory.createNode("number-found", String.valueOf(response.getResults().getNumFound())));
            header.addChild(NodeFactory.createNode("offset", String.valueOf(offset)));
            header.addChild(NodeFactory.createNode("number-of-rows", String.valueOf(numberOfRows)));
            resultSet1.addChild(header);
            results.addChild(resultSet1);

            XmlNode resultSet2 = NodeFactory.createNode("result-set");
            resultSet2.addAttribute("nbr",2);
            // Row numbers continue from the offset, so with offset 20 the first hit becomes row
            // 21.
            int i = offset;
            for (SolrDocument doc : docList)
            {
                XmlNode row = NodeFactory.createNode("row");
                row.addAttribute("nbr",++i);
                row.addChild(NodeFactory.createNode("id",String.valueOf(doc.getFieldValue("id"))));
                row.addChild(NodeFactory.createNode("number",String.valueOf(doc.getFieldValue("number"))));
                // String.valueOf turns a missing author into the text null, which is then
                // upper-cased to NULL.
                row.addChild(NodeFactory.createNode("author",String.valueOf(doc.getFieldValue("author")).toUpperCase()));
                row.addChild(NodeFactory.createNode("title",String.valueOf(doc.getFieldValue("title"))));
                // The casts expect created and updated to come back as Date values; a missing
                // field is passed on as null.
                row.addChild(NodeFactory.createNode("created",DateHelper.toString((Date)doc.getFieldValue("created"))));
                row.addChild(NodeFactory.createNode("updated",DateHelper.toString((Date)doc.getFieldValue("updated"))));
                row.addChild(NodeFactory.createNode("category",String.valueOf(doc.getFieldValue("category"))));
                XmlNode subjects = NodeFactory.createNode("subjects");
                // A document without subjects returns null here, and its subjects element is left
                // empty.
                if (doc.getFieldValues("subject") != null){
                    for (Object subject : doc.getFieldValues("subject")){
                        subjects.addChild(NodeFactory.createNode("subject", (String)subject));
                    }
                }
                row.addChild(subjects);
                row.addChild(NodeFactory.createNode("summary",String.valueOf(doc.getFieldValue("summary"))));
                resultSet2.addChild(row);
            }
            results.addChild(resultSet2);
        } catch (Exception ex) {
            Logger.getLogger(ArticleQuery.class.getName()).log(Level.SEVERE, null, ex);
        }
        return results;
    }

    /**
     * Uses the default page size of 20 rows.
     */
    public XmlNode find(String searchTerms, int offset){
    	return find(searchTerms, offset, DEFAULT_NUMBER_OF_ROWS);
    }
    
    /**
     * Returns the first page of 20 rows.
     */
    public XmlNode find(String searchTerms){
    	return find(searchTerms, DEFAULT_OFFSET, DEFAULT_NUMBER_OF_ROWS);
    }


}
