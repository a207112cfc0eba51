/*
 * A small replacement, written from this project's callers, for the outside library
 * se.digitman.lightxml; it has only the members the project calls.
 */
package se.digitman.lightxml.format;

import se.digitman.lightxml.Attribute;
import se.digitman.lightxml.XmlNode;

/**
 * Writes a node as indented XML: one element a line, each level indented by tabsize spaces.
 * An element holding only text stays on one line.
 */
public class XmlPrettyPrinter {

    private final XmlNode node;
    private int tabsize = 2;

    public XmlPrettyPrinter(XmlNode node) {
        this.node = node;
    }

    public void setTabsize(int tabsize) {
        this.tabsize = tabsize;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        write(node, 0, result);
        return result.toString();
    }

    private void write(XmlNode current, int level, StringBuilder out) {
        String indent = " ".repeat(level * tabsize);
        boolean hasElements = false;
        for (XmlNode child : current.getChildren()) {
            hasElements |= !child.isCdata();
        }
        if (current.isCdata() || !hasElements) {
            out.append(indent).append(current).append('\n');
            return;
        }
        out.append(indent).append('<').append(current.getName());
        for (Attribute attribute : current.getAttributes()) {
            out.append(' ').append(attribute.getKey()).append("=\"")
                    .append(escape(current.getAttribute(attribute.getKey()))).append('"');
        }
        out.append(">\n");
        for (XmlNode child : current.getChildren()) {
            write(child, level + 1, out);
        }
        out.append(indent).append("</").append(current.getName()).append(">\n");
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
