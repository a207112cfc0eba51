package se.calrelix.venus.base.gui;

import java.util.Collections;

import org.openide.awt.StatusDisplayer;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

/**
 * Holds the short message of the moment, such as the reconnection countdown, and shows it in the
 * status line. An empty message clears it.
 */
public final class BalloonMessageLookup extends AbstractLookup {

    private static final BalloonMessageLookup INSTANCE = new BalloonMessageLookup(new InstanceContent());
    private final InstanceContent content;

    private BalloonMessageLookup(InstanceContent content) {
        super(content);
        this.content = content;
    }

    public static BalloonMessageLookup getInstance() {
        return INSTANCE;
    }

    public void publish(String message) {
        content.set(message.isEmpty() ? Collections.emptySet() : Collections.singleton(message), null);
        StatusDisplayer.getDefault().setStatusText(message);
    }
}
