/*
 * A small replacement, written from this project's callers, for the outside library
 * se.digitman.lightxml; it has only the members the project calls.
 */
package se.digitman.lightxml;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An element, or a text child of an element (then isCdata() is true). Names are taken as they
 * are: there is no namespace handling, so xmlns attributes are ordinary attributes. Equality is
 * identity.
 */
public class XmlNode {

    private static final String TEXT_NAME = "#text";

    private final String name;
    private final String text;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final List<XmlNode> children = new ArrayList<>();
    private XmlNode parent;

    /**
     * An element when text is null, otherwise a text child.
     */
    XmlNode(String name, String text) {
        this.name = name;
        this.text = text;
    }

    public String getName() {
        return name;
    }

    /**
     * The node this one was last added to; adding a node elsewhere does not remove it here.
     */
    public XmlNode getParent() {
        return parent;
    }

    public boolean isCdata() {
        return text != null;
    }

    public void addChild(XmlNode child) {
        children.add(child);
        child.parent = this;
    }

    public void addChildren(Collection<XmlNode> nodes) {
        for (XmlNode node : nodes) {
            addChild(node);
        }
    }

    public void removeChild(XmlNode child) {
        children.remove(child);
    }

    public void removeChildren() {
        children.clear();
    }

    public void removeChildren(List<XmlNode> nodes) {
        for (XmlNode node : nodes) {
            children.remove(node);
        }
    }

    /**
     * Removes the direct child elements of that name.
     */
    public void removeChildren(String childName) {
        children.removeAll(getChildren(childName));
    }

    /**
     * A new list of the direct children, text children included.
     */
    public List<XmlNode> getChildren() {
        return new ArrayList<>(children);
    }

    /**
     * A new list of the direct child elements of that name.
     */
    public List<XmlNode> getChildren(String childName) {
        List<XmlNode> result = new ArrayList<>();
        for (XmlNode child : children) {
            if (!child.isCdata() && child.name.equals(childName)) {
                result.add(child);
            }
        }
        return result;
    }

    /**
     * The first direct child element of that name, or null.
     */
    public XmlNode getChild(String childName) {
        for (XmlNode child : children) {
            if (!child.isCdata() && child.name.equals(childName)) {
                return child;
            }
        }
        return null;
    }

    public boolean hasChildNamed(String childName) {
        return getChild(childName) != null;
    }

    /**
     * The first descendant element of that name, depth first, or null.
     */
    public XmlNode getXmlNode(String nodeName) {
        for (XmlNode child : children) {
            if (child.isCdata()) {
                continue;
            }
            if (child.name.equals(nodeName)) {
                return child;
            }
            XmlNode found = child.getXmlNode(nodeName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Follows child element names separated by '/' from this node, e.g.
     * "organisation/financial-years"; null when a step is missing.
     */
    public XmlNode getXmlNodeByPath(String path) {
        XmlNode node = this;
        for (String step : path.split("/")) {
            node = node.getChild(step);
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    /**
     * Sets or replaces an attribute; a null value leaves the attribute absent.
     */
    public void addAttribute(String key, String value) {
        if (value == null) {
            attributes.remove(key);
        } else {
            attributes.put(key, value);
        }
    }

    public void addAttribute(String key, int value) {
        addAttribute(key, String.valueOf(value));
    }

    /**
     * The date is written as yyyy-MM-dd.
     */
    public void addAttribute(String key, Date value) {
        addAttribute(key, value == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(value));
    }

    public void addAttribute(Attribute attribute) {
        addAttribute(attribute.getKey(), attribute.value);
    }

    public void removeAttribute(String key) {
        attributes.remove(key);
    }

    public boolean hasAttribute(String key) {
        return attributes.containsKey(key);
    }

    /**
     * The value, or null when the attribute is absent.
     */
    public String getAttribute(String key) {
        return attributes.get(key);
    }

    /**
     * A new list of the attributes in the order they were added.
     */
    public List<Attribute> getAttributes() {
        List<Attribute> result = new ArrayList<>();
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            result.add(new Attribute(entry.getKey(), entry.getValue()));
        }
        return result;
    }

    /**
     * Appends a text child; null adds nothing.
     */
    public void addText(String value) {
        if (value != null) {
            addChild(new XmlNode(TEXT_NAME, value));
        }
    }

    /**
     * The text of this node: its own text if it is a text child, otherwise its text children
     * joined, or "" when there are none.
     */
    public String getText() {
        if (isCdata()) {
            return text;
        }
        StringBuilder result = new StringBuilder();
        for (XmlNode child : children) {
            if (child.isCdata()) {
                result.append(child.text);
            }
        }
        return result.toString();
    }

    public void clearText() {
        children.removeIf(XmlNode::isCdata);
    }

    /**
     * Compact XML on one line, with &amp; &lt; &gt; and &quot; escaped.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        write(result);
        return result.toString();
    }

    private void write(StringBuilder out) {
        if (isCdata()) {
            out.append(escape(text));
            return;
        }
        out.append('<').append(name);
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            out.append(' ').append(entry.getKey()).append("=\"").append(escape(entry.getValue())).append('"');
        }
        if (children.isEmpty()) {
            out.append("/>");
            return;
        }
        out.append('>');
        for (XmlNode child : children) {
            child.write(out);
        }
        out.append("</").append(name).append('>');
    }

    static String escape(String value) {
        StringBuilder result = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&' -> result.append("&amp;");
                case '<' -> result.append("&lt;");
                case '>' -> result.append("&gt;");
                case '"' -> result.append("&quot;");
                default -> result.append(c);
            }
        }
        return result.toString();
    }
}
