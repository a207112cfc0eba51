/*
 * A plain stand-in, written from this project's callers, for the outside library
 * chrriis.dj.nativeswing (an embedded native web browser, which is not rebuilt here); it has
 * only the members the project calls.
 */
package chrriis.dj.nativeswing.swtimpl.components;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;

import chrriis.dj.nativeswing.NSOption;

/**
 * A panel that shows, read-only, the address it was last told to navigate to. Nothing is
 * fetched, and it has no menu, button or location bar, so their visibility setters do nothing.
 */
public class JWebBrowser extends JPanel {

    private final JEditorPane addressPane = new JEditorPane();
    private String resourceLocation;

    /**
     * The options are ignored.
     */
    public JWebBrowser(NSOption... options) {
        super(new BorderLayout());
        addressPane.setEditable(false);
        add(addressPane, BorderLayout.CENTER);
    }

    public static NSOption constrainVisibility() {
        return new NSOption();
    }

    public void navigate(String resourceLocation) {
        this.resourceLocation = resourceLocation;
        addressPane.setText(resourceLocation);
    }

    /**
     * @return the address last navigated to, or null before the first navigate
     */
    public String getResourceLocation() {
        return resourceLocation;
    }

    public void setMenuBarVisible(boolean visible) {
    }

    public void setButtonBarVisible(boolean visible) {
    }

    public void setLocationBarVisible(boolean visible) {
    }
}
