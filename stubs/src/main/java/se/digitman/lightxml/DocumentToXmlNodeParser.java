/*
 * A small replacement, written from this project's callers, for the outside library
 * se.digitman.lightxml; it has only the members the project calls.
 */
package se.digitman.lightxml;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses XML into nodes with the JDK's parser: not namespace-aware, no external DTD is loaded,
 * comments and processing instructions are skipped, CDATA becomes text and whitespace-only text
 * is dropped.
 */
public class DocumentToXmlNodeParser {

    private final InputSource source;

    public DocumentToXmlNodeParser(InputStream in) {
        source = new InputSource(in);
    }

    public DocumentToXmlNodeParser(Reader reader) {
        source = new InputSource(reader);
    }

    /**
     * @param xmlText XML text, not a path
     */
    public DocumentToXmlNodeParser(String xmlText) {
        source = new InputSource(new StringReader(xmlText));
    }

    /**
     * @return the root element
     */
    public XmlNode parse() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.setValidating(false);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            factory.setCoalescing(true);
            factory.setIgnoringComments(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            return toNode(builder.parse(source).getDocumentElement());
        } catch (Exception ex) {
            throw new IllegalArgumentException("Could not parse XML", ex);
        }
    }

    private static XmlNode toNode(Element element) {
        XmlNode node = NodeFactory.createNode(element.getTagName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            node.addAttribute(attribute.getNodeName(), attribute.getNodeValue());
        }
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                node.addChild(toNode((Element) child));
            } else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                String text = child.getNodeValue();
                if (!text.isBlank()) {
                    node.addText(text);
                }
            }
        }
        return node;
    }
}
