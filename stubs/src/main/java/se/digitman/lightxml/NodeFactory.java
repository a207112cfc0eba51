/*
 * A small replacement, written from this project's callers, for the outside library
 * se.digitman.lightxml; it has only the members the project calls.
 */
package se.digitman.lightxml;

/**
 * Makes element nodes.
 */
public final class NodeFactory {

    private NodeFactory() {
    }

    public static XmlNode createNode(String name) {
        return new XmlNode(name, null);
    }

    /**
     * The second argument becomes the element's text; null gives no text.
     */
    public static XmlNode createNode(String name, String text) {
        XmlNode node = new XmlNode(name, null);
        node.addText(text);
        return node;
    }
}
