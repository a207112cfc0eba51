/*
 * Creates one HTTP Solr client for a fixed local URL on first use and returns that same cached
 * instance on every later call.
 */
package se.calrelix.skalman.blio.search;

import java.net.MalformedURLException;

import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.impl.CommonsHttpSolrServer;

public class Server {

    private static SolrServer server;
    private static final String SERVER_URL = "http://localhost:8983/solr";

    public static SolrServer getSolrServer() throws MalformedURLException {
        if (server == null){
            server = new CommonsHttpSolrServer(SERVER_URL);
        }
        return server;
    }
}
