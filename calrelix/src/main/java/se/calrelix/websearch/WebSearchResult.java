package se.calrelix.websearch;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.openide.util.Exceptions;

/**
 * Base of the quick search providers whose results are web pages.
 */
public class WebSearchResult {

    /**
     * A task that opens the page in the system browser. I/O and URI syntax failures go to the
     * platform exception handler.
     */
    protected Runnable getOpenWebSearchResult(final String url) {
        return new Runnable() {

            @Override
            public void run() {
                try {
                    Desktop.getDesktop().browse(new URI(url));
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                } catch (URISyntaxException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        };
    }
}
