/*
 * A window holding one wrapping text area of notes. The text is read from the module preferences
 * when the component is made, and a document listener writes the whole text back after each insert
 * or removal. getContent gives the current text, and findInstance finds the window system's
 * instance or falls back to a shared one.
 */
package se.calrelix.venus.base.gui;

import java.awt.BorderLayout;
import java.util.logging.Logger;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.util.NbPreferences;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Free notes of the user. The text is kept in the module preferences on every change, so it is
 * back after a restart; ExportNotesAction makes a document of it.
 */
@TopComponent.Description(
    preferredID = "GeneralNotesTopComponent",
    iconBase = "se/calrelix/venus/support/gui/fatcow/16x16/note.png",
    persistenceType = TopComponent.PERSISTENCE_ALWAYS
)
public final class GeneralNotesTopComponent extends TopComponent {

    private static final String PREFERRED_ID = "GeneralNotesTopComponent";
    private static final String NOTES = "GENERAL_NOTES";
    private static GeneralNotesTopComponent instance;
    private final JTextArea notesTextArea = new JTextArea();

    public GeneralNotesTopComponent() {
        setName("Anteckningar");
        setToolTipText("Allmänna anteckningar");
        setLayout(new BorderLayout());
        notesTextArea.setLineWrap(true);
        notesTextArea.setWrapStyleWord(true);
        // The saved text is loaded before the listener is attached, so loading does not write it
        // straight back.
        notesTextArea.setText(NbPreferences.forModule(GeneralNotesTopComponent.class).get(NOTES, ""));
        notesTextArea.getDocument().addDocumentListener(new DocumentListener() {

            public void insertUpdate(DocumentEvent e) {
                store();
            }

            public void removeUpdate(DocumentEvent e) {
                store();
            }

            // Only attribute changes arrive here, and plain text has none, so nothing is stored.
            public void changedUpdate(DocumentEvent e) {
            }
        });
        add(new JScrollPane(notesTextArea), BorderLayout.CENTER);
    }

    private void store() {
        // Each key rewrites the whole text under NOTES. An empty area stores an empty string,
        // which reads back the same as having no entry.
        NbPreferences.forModule(GeneralNotesTopComponent.class).put(NOTES, notesTextArea.getText());
    }

    public String getContent() {
        return notesTextArea.getText();
    }

    /**
     * The component registered in the window system under PREFERRED_ID, or a shared instance when
     * there is none.
     */
    public static synchronized GeneralNotesTopComponent findInstance() {
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win instanceof GeneralNotesTopComponent) {
            return (GeneralNotesTopComponent) win;
        }
        Logger.getLogger(GeneralNotesTopComponent.class.getName()).warning("Cannot find GeneralNotesTopComponent component.");
        // The fallback is created once and kept, so repeated calls without a registered window
        // return the same component. The warning is still logged on every such call.
        if (instance == null) {
            instance = new GeneralNotesTopComponent();
        }
        return instance;
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }
}
