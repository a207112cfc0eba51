/*
 * Publishes at most one source text through a static Lookup of its own. It is separate from
 * BoxSourceViewContext, so text published here never reaches readers of that lookup.
 */
package se.calrelix.venus.box.lookup;

import java.util.Collections;

import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class SieSourceViewContext {

    private static final InstanceContent sieSourceViewContent = new InstanceContent();
    private static final Lookup sieSourceViewLookup = new AbstractLookup(sieSourceViewContent);

    public static Lookup getSieSourceViewLookup() {
        return sieSourceViewLookup;
    }

    /**
     * A non-null text becomes the only item in the lookup; null empties it.
     */
    public static void publish(String content) {
        if (content != null) {
            sieSourceViewContent.set(Collections.singletonList(content), null);
        } else {
            sieSourceViewContent.set(Collections.EMPTY_LIST, null);
        }
    }
}
