/*
 * Carries at most one XmlNode in a static Lookup shared across the application, and each
 * publishBoxNode call replaces the previous content.
 */
package se.calrelix.venus.box.lookup;

import java.util.Collections;

import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

import se.digitman.lightxml.XmlNode;

public class BoxViewContext {

    private static final InstanceContent boxViewContent = new InstanceContent();
    private static final Lookup boxViewLookup = new AbstractLookup(boxViewContent);

    public static Lookup getLookup() {
        return boxViewLookup;
    }

    public static void publishBoxNode(XmlNode node) {
        // Null empties the lookup; any other node becomes its sole item.
        boxViewContent.set(node == null ? Collections.EMPTY_LIST : Collections.singletonList(node), null);
    }
}
