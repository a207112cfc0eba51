package se.calrelix.smartasssearch;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.netbeans.modules.quicksearch.Accessor;
import org.netbeans.modules.quicksearch.CategoryResult;
import org.netbeans.modules.quicksearch.ProviderModel;
import org.netbeans.modules.quicksearch.ResultsModel;
import org.netbeans.spi.quicksearch.SearchRequest;

import se.calrelix.skalman.blio.BlioTestDatabase;

/**
 * The quick web search on the web search service's stand-in (tools/services.sh starts it on this machine), which
 * searches the articles of blio-testdata.sql.
 */
public class SmartassSearchProviderTest {

    @BeforeClass
    public static void load() throws Exception {
        BlioTestDatabase.load();
        // Loading the request class sets up the quick search's accessor.
        Class.forName(SearchRequest.class.getName());
    }

    @Test
    public void searchListsArticlesLinkedToTheirPages() throws Exception {
        SearchRequest request = Accessor.DEFAULT.createRequest("Moms PÅ", null);
        CategoryResult category = new CategoryResult(new ProviderModel.Category(null, "Webben", null), false);
        new SmartassSearchProvider().evaluate(request, Accessor.DEFAULT.createResponse(category, request));
        List<String> headers = new ArrayList<>();
        for (ResultsModel.ItemResult item : category.getItems()) {
            headers.add(item.getDisplayName());
        }
        assertEquals(List.of("<html><b>Moms på</b> \"tjänster\""), headers);
    }
}
