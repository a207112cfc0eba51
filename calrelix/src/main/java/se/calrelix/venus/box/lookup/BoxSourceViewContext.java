/*
 * Publishes at most one source text through a single static Lookup that other components can read
 * or listen to. Each publish replaces what was there before.
 */
package se.calrelix.venus.box.lookup;

import java.util.Collections;

import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class BoxSourceViewContext {

    private static final InstanceContent boxSourceViewContent = new InstanceContent();
    private static final Lookup boxSourceViewLookup = new AbstractLookup(boxSourceViewContent);

    public static Lookup getBoxSourceViewLookup() {
        return boxSourceViewLookup;
    }

    /**
     * A non-null text becomes the only item in the lookup; null empties it.
     */
    public static void publish(String content) {
        if (content != null) {
            boxSourceViewContent.set(Collections.singletonList(content), null);
        } else {
            boxSourceViewContent.set(Collections.EMPTY_LIST, null);
        }
    }
}
