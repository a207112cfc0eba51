/*
 * A small replacement, written from this project's callers, for the outside library
 * se.digitman.lightxml; it has only the members the project calls.
 */
package se.digitman.lightxml.transform;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import se.digitman.lightxml.DocumentToXmlNodeParser;
import se.digitman.lightxml.XmlDocument;
import se.digitman.lightxml.XmlNode;

/**
 * Runs an XSLT 1.0 stylesheet (the JDK's TransformerFactory) over a node and parses the result
 * back into a node. For a document only its root is transformed.
 */
public class XmlTransformer {

    private final XmlNode source;
    private final StreamSource xsl;

    public XmlTransformer(XmlDocument document, StreamSource xsl) {
        this(document.getRoot(), xsl);
    }

    public XmlTransformer(XmlNode source, StreamSource xsl) {
        this.source = source;
        this.xsl = xsl;
    }

    /**
     * @return the root element of the result
     */
    public XmlNode process() {
        StringWriter result = new StringWriter();
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer(xsl);
            transformer.transform(new StreamSource(new StringReader(source.toString())), new StreamResult(result));
        } catch (Exception ex) {
            throw new IllegalStateException("Could not transform XML", ex);
        }
        return new DocumentToXmlNodeParser(result.toString()).parse();
    }
}
