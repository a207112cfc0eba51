/*
 * Answers NetBeans quick-search queries by sending the typed text to the "websearch" service and
 * listing each returned item as a result that opens its URL.
 */
package se.calrelix.smartasssearch;

import org.netbeans.spi.quicksearch.SearchProvider;
import org.netbeans.spi.quicksearch.SearchRequest;
import org.netbeans.spi.quicksearch.SearchResponse;

import se.calrelix.skalman.ServiceCallerFactory;
import se.calrelix.websearch.WebSearchResult;
import se.digitman.lightxml.XmlNode;

public class SmartassSearchProvider extends WebSearchResult implements SearchProvider {

    @Override
    public void evaluate(SearchRequest request, SearchResponse response) {
        // Lowercasing first means only lowercase accented letters need mapping; spaces and these
        // four letters become percent codes, other characters pass unchanged.
        String criteria = request.getText().toLowerCase().
                replaceAll(" ", "%20").
                replaceAll("å", "%e5").
                replaceAll("ä", "%e4").
                replaceAll("ö", "%f6").
                replaceAll("é", "%e9");
        XmlNode result = ServiceCallerFactory.getServiceCaller("websearch").callService("SmartassSearch", new String[]{criteria, "BLEkonomi"});
        // A null reply adds no results.
        if (result != null) {
            for (XmlNode item : result.getChildren()) {
                // The url attribute feeds the open action; header is the shown text.
                response.addResult(getOpenWebSearchResult(item.getAttribute("url")), item.getAttribute("header"));
            }
        }
    }
}
