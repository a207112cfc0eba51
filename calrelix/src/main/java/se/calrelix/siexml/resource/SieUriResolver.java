package se.calrelix.siexml.resource;

import java.io.InputStream;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/**
 * Resolves the files a stylesheet includes or imports from the classpath folder of the
 * stylesheets, so they are found inside the module jar.
 */
public class SieUriResolver implements URIResolver {

    /**
     * Absolute, so it works with Class.getResourceAsStream from any package.
     */
    private static final String RESOURCE_PATH = "/se/calrelix/siexml/resource/";

    public String getResourcePath() {
        return RESOURCE_PATH;
    }

    /**
     * Only the file name of href is used, whatever base it was resolved against.
     */
    @Override
    public Source resolve(String href, String base) throws TransformerException {
        String name = href.substring(href.lastIndexOf('/') + 1);
        InputStream stream = getClass().getResourceAsStream(RESOURCE_PATH + name);
        if (stream == null) {
            throw new TransformerException("Resursen saknas: " + href);
        }
        return new StreamSource(stream, RESOURCE_PATH + name);
    }
}
