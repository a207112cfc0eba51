/*
 * A small replacement, written from this project's callers, for the outside library
 * se.digitman.lightxml; it has only the members the project calls.
 */
package se.digitman.lightxml;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A processing instruction before the root, written as &lt;?target a="v"?&gt;.
 */
public class PrologNode {

    private final String target;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public PrologNode(String target) {
        this.target = target;
    }

    /**
     * Sets or replaces an attribute, keeping its first position; a null value leaves it absent.
     */
    public void addAttribute(String key, String value) {
        if (value == null) {
            attributes.remove(key);
        } else {
            attributes.put(key, value);
        }
    }

    public void addAttribute(Attribute attribute) {
        addAttribute(attribute.getKey(), attribute.value);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder("<?").append(target);
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            result.append(' ').append(entry.getKey()).append("=\"").append(XmlNode.escape(entry.getValue())).append('"');
        }
        return result.append("?>").toString();
    }
}
