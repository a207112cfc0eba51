/*
 * Listens to a lookup of strings and puts the first instance into a read-only text area, scrolled
 * to its start. Nothing is read when the component is built; the text changes only when the lookup
 * result changes.
 */
package se.calrelix.venus.box.gui;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;

import se.calrelix.venus.box.lookup.BoxSourceViewContext;

/**
 * Shows the XML of a box document, as published through BoxSourceViewContext. The text is for
 * reading only; a box document is changed in the preview tree.
 */
@TopComponent.Description(
    preferredID = "BoxSourceViewTopComponent",
persistenceType = TopComponent.PERSISTENCE_NEVER)
public final class BoxSourceViewTopComponent extends TopComponent {

    /**
     * Held in a field so the result stays reachable while its listener is attached.
     */
    private Lookup.Result<String> lookupResult;

    private JTextArea contentTextArea;
    private JScrollPane contentScrollPanel;

    public BoxSourceViewTopComponent() {

        initComponents();
        setName(NbBundle.getMessage(BoxSourceViewTopComponent.class, "CTL_BoxSourceViewTopComponent"));
        setToolTipText(NbBundle.getMessage(BoxSourceViewTopComponent.class, "HINT_BoxSourceViewTopComponent"));

        lookupResult = BoxSourceViewContext.getBoxSourceViewLookup().lookupResult(String.class);

        lookupResult.addLookupListener(new LookupListener() {
            @Override
            public void resultChanged(LookupEvent le) {
                // An empty result leaves the text area as it was.
                if (!lookupResult.allInstances().isEmpty()) {
                    contentTextArea.setText(lookupResult.allInstances().iterator().next());
                    // Moves the caret back to the start so the view begins at the top of the new
                    // text.
                    contentTextArea.setCaretPosition(0);
                }
            }
        });
    }

    private void initComponents() {

        contentScrollPanel = new JScrollPane();
        contentTextArea = new JTextArea();

        setLayout(new BorderLayout());

        // Columns and rows only set the preferred size; the scroll pane fills the window around
        // it.
        contentTextArea.setColumns(20);
        contentTextArea.setRows(5);
        contentTextArea.setEditable(false);
        contentScrollPanel.setViewportView(contentTextArea);

        add(contentScrollPanel, BorderLayout.CENTER);
    }

    /**
     * Nothing is set up on opening.
     */
    @Override
    public void componentOpened() {
    }

    /**
     * Nothing is cleared on closing, so the last text is still there when the window opens again.
     */
    @Override
    public void componentClosed() {
    }

    /**
     * Only a version number is written; no shown text is kept.
     */
    void writeProperties(java.util.Properties p) {
        p.setProperty("version", "1.0");
    }

    void readProperties(java.util.Properties p) {
        p.getProperty("version");
    }
}
