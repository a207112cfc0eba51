/*
 * Builds Solr input documents from Article entities and sends them to the shared SolrServer from
 * Server, or deletes documents by id or query. Each method gets the server, makes one add or
 * delete call, then commits. A batch is fully built before the add, so an exception while mapping
 * any one article means nothing from that batch is sent. Exceptions inside the try blocks are
 * logged at SEVERE and not rethrown. getDocument is the one mapping from Article to index fields,
 * and ArticleQuery reads those same field names back.
 */
package se.calrelix.skalman.blio.search;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.common.SolrInputDocument;

import se.calrelix.skalman.blio.article.ArticleFactory;
import se.calrelix.skalman.blio.dao.AllArticlesDao;
import se.calrelix.skalman.blio.dao.ArticleDao;
import se.calrelix.skalman.blio.entity.Article;
import se.calrelix.skalman.blio.entity.Subject;

public class ArticleIndexer {

    public void createIndex(){
        try {
            SolrServer server = Server.getSolrServer();
            // Every article AllArticlesDao lists is indexed, and existing documents are not deleted
            // first.
            List<Article> articles = new AllArticlesDao().get();
            List<SolrInputDocument> documents = new ArrayList<>();
            for (Article article : articles) {
                documents.add(getDocument(article));
            }
            // All documents go in one request, so the whole article list is mapped and held in
            // memory before anything is sent.
            server.add(documents);
            // Added documents only become searchable after this commit.
            server.commit();
        } catch (Exception ex) {
            Logger.getLogger(ArticleIndexer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The outer try also logs exceptions thrown by the id lookup itself, not only those from
     * indexing.
     */
    public void updateIndex(int id) {
    	try {
    		updateIndex(ArticleFactory.get(id));
        } catch (Exception ex) {
            Logger.getLogger(ArticleIndexer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Commits after every single article, so calling this in a loop costs one commit per article,
     * while the list and varargs overloads commit once.
     */
    public void updateIndex(Article article) {
        try {
            SolrServer server = Server.getSolrServer();
            server.add(getDocument(article));
            server.commit();
        } catch (Exception ex) {
            Logger.getLogger(ArticleIndexer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Unlike the int overload, the lookup here sits outside any try, so an exception from
     * ArticleFactory.get(String) reaches the caller.
     */
    public void updateIndex(String number) {
    	updateIndex(ArticleFactory.get(number));
    }


    public void updateIndex(List<Article> articles) {
        try {
            SolrServer server = Server.getSolrServer();
            List<SolrInputDocument> documents = new ArrayList<>();
            for (Article article : articles) {
                documents.add(getDocument(article));
            }
            server.add(documents);
            server.commit();
	    } catch (Exception ex) {
	        Logger.getLogger(ArticleIndexer.class.getName()).log(Level.SEVERE, null, ex);
	    }
    }
    
    /**
     * Every id is fetched and mapped before the add, so one failed lookup stops the whole batch
     * and it is logged.
     */
    public void updateIndex(int...ids){
        try {
            SolrServer server = Server.getSolrServer();
            List<SolrInputDocument> documents = new ArrayList<>();
            for ( int id : ids ){
                Article article = ArticleFactory.get(id);
                documents.add(getDocument(article));
            }
            server.add(documents);
            server.commit();
        } catch (Exception ex) {
            Logger.getLogger(ArticleIndexer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same batch flow as the int varargs overload, but resolving each article by its number.
     */
    public void updateIndex(String...numbers){
    	try {
          SolrServer server = Server.getSolrServer();
          List<SolrInputDocument> documents = new ArrayList<>();
          for ( String number : numbers ){
              Article article = ArticleFactory.get(number);
              documents.add(getDocument(article));
          }
          server.add(documents);
          server.commit();
      } catch (Exception ex) {
          Logger.getLogger(ArticleIndexer.class.getName()).log(Level.SEVERE, null, ex);
      }
    }
    
    /**
     * The query string is passed to Solr as is, in Solr query syntax, and the delete takes effect
     * at the commit.
     */
    public void deleteIndexByQuery(String query){
        try {
            SolrServer server = Server.getSolrServer();
            server.deleteByQuery(query);
            server.commit();
        } catch (Exception ex) {
            Logger.getLogger(ArticleIndexer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void deleteIndex(){
    	// This query matches every document, so the call empties the index.
    	String query = "*:*";
    	this.deleteIndexByQuery(query);
    }

    public void deleteIndexById(int id){
        try {
            SolrServer server = Server.getSolrServer();
            // deleteById takes a string, so the numeric article id is converted to its decimal
            // text.
            server.deleteById(String.valueOf(id));
            server.commit();
        } catch (Exception ex) {
            Logger.getLogger(ArticleIndexer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * All ids are deleted in one request with one commit.
     */
    public void deleteIndexById(List<String> ids){
        try {
            SolrServer server = Server.getSolrServer();
            server.deleteById(ids);
            server.commit();
        } catch (Exception ex) {
            Logger.getLogger(ArticleIndexer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void deleteIndexByNumber(String number){
    	// The number is resolved to an id through ArticleDao outside any try, so lookup failures
    	// reach the caller.
    	deleteIndexById(ArticleDao.getArticleId(number));
    }

    /**
     * Each subject adds another value to the multi-valued subject field, so an article with no
     * subjects gets no subject field at all.
     */
    private SolrInputDocument getDocument(Article article){
        SolrInputDocument document = new SolrInputDocument();
        document.addField("id", article.getId());
        document.addField("number", article.getNumber());
        document.addField("author", article.getAuthor());
        document.addField("created", article.getCreated());
        document.addField("updated", article.getUpdated());
        document.addField("title", article.getTitle());
        document.addField("summary", article.getSummary());
        // A null category would throw NullPointerException here; the exception is logged and the
        // batch is dropped.
        document.addField("category", article.getCategory().getLabel());
        for (Subject subject : article.getSubjects()){
            document.addField("subject", subject.getLabel());
        }
        document.addField("body", article.getBody());
        return document;
    }
    
    public static void main(String[] args) {
        new ArticleIndexer();
    }
}
