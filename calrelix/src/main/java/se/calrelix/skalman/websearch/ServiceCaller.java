package se.calrelix.skalman.websearch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import se.calrelix.skalman.SkalmanException;
import se.digitman.lightxml.DocumentToXmlNodeParser;
import se.digitman.lightxml.XmlNode;

/**
 * The web search service ("websearch"), whose address websearch.properties gives. Its one function,
 * SmartassSearch, takes the criteria (already percent-encoded for a URL query) and the site, and
 * answers a node with one child per hit, with the attributes url and header.
 */
public class ServiceCaller implements se.calrelix.skalman.ServiceCaller {

    public XmlNode callService(String name, String... args) {
        if (!"SmartassSearch".equals(name) || args.length != 2) {
            throw new SkalmanException("Unknown method: " + name, null);
        }
        Properties properties = new Properties();
        try (InputStream in = getClass().getResourceAsStream("websearch.properties")) {
            properties.load(in);
            URL url = new URL(properties.getProperty("websearch.url") + "?q=" + args[0]
                    + "&site=" + URLEncoder.encode(args[1], StandardCharsets.ISO_8859_1));
            try (InputStream result = url.openStream()) {
                return new DocumentToXmlNodeParser(result).parse();
            }
        } catch (IOException | IllegalArgumentException ex) {
            throw new SkalmanException("Call to method failed", ex);
        }
    }
}
