import org.apache.solr.client.solrj.embedded.JettySolrRunner;

/**
 * Starts Solr on http://localhost:8983/solr (the address of Server.getSolrServer()) with the Solr home of the
 * system property solr.solr.home; JettySolrRunner's own main takes a fixed test port.
 */
public class SolrLauncher {

    public static void main(String[] args) throws Exception {
        new JettySolrRunner("/solr", 8983).start();
    }
}
