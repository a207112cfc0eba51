/*
 * Shows SIE source text in an editable text area and writes it back to disk. The constructor
 * builds the Swing layout and then subscribes to String instances published through the
 * SieSourceViewContext lookup, so each published change replaces the text shown. The save button
 * writes the current text to the path given by setFile and then reloads the preview of that file,
 * so setFile has to be called before the user saves.
 */
package se.calrelix.venus.box.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.openide.awt.Mnemonics;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;

import se.calrelix.siexml.io.SieFileWriter;
import se.calrelix.venus.box.action.ReloadPreviewAction;
import se.calrelix.venus.box.lookup.SieSourceViewContext;

/**
 * Top component which displays something.
 */
@TopComponent.Description(
    preferredID = "SieSourceViewTopComponent",
persistenceType = TopComponent.PERSISTENCE_NEVER)
public final class SieSourceViewTopComponent extends TopComponent {

    /**
     * Last text taken from the lookup; what gets saved is the text area's content, which may have
     * been edited since.
     */
    private String content;
    /**
     * Target path for both the write and the preview reload; stays null until setFile is called.
     */
    private String file;
    /**
     * Held in a field because the listener reads allInstances from this same result on every
     * change.
     */
    private Lookup.Result<String> lookupResult;

    private JPanel buttonPanel;
    private JTextArea contentTextArea;
    private JScrollPane contetScrollPanel;
    private JButton saveButton;

    public SieSourceViewTopComponent() {
        
        initComponents();
        setName(NbBundle.getMessage(SieSourceViewTopComponent.class, "CTL_SieSourceViewTopComponent"));
        setToolTipText(NbBundle.getMessage(SieSourceViewTopComponent.class, "HINT_SieSourceViewTopComponent"));

        lookupResult = SieSourceViewContext.getSieSourceViewLookup().lookupResult(String.class);

        lookupResult.addLookupListener(new LookupListener() {
            @Override
            public void resultChanged(LookupEvent le) {
                // An empty result leaves the previous text on screen; with several strings only
                // the first one returned is shown.
                if (!lookupResult.allInstances().isEmpty()) {
                    content = lookupResult.allInstances().iterator().next();
                    contentTextArea.setText(content);
                }
            }
        });

    }
    
    public void setFile(String file) {
        this.file = file;
    }
    
    private void initComponents() {
        
        contetScrollPanel = new JScrollPane();
        contentTextArea = new JTextArea();
        buttonPanel = new JPanel();
        saveButton = new JButton();
        
        setLayout(new BorderLayout());
        
        contentTextArea.setColumns(20);
        contentTextArea.setRows(5);
        contetScrollPanel.setViewportView(contentTextArea);

        add(contetScrollPanel, BorderLayout.CENTER);

        Mnemonics.setLocalizedText(saveButton, NbBundle.getMessage(SieSourceViewTopComponent.class, "SieSourceViewTopComponent.saveButton.text")); // NOI18N
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(saveButton);

        add(buttonPanel, BorderLayout.PAGE_END);

    }

    /**
     * Writes before reloading, so the preview is rebuilt from the text just saved rather than from
     * the old file contents.
     */
    private void saveButtonActionPerformed(ActionEvent evt) {
        new SieFileWriter(contentTextArea.getText(), file).write();
        new ReloadPreviewAction(new File(file)).performTask();
    }

    @Override
    public void componentOpened() {
    }

    @Override
    public void componentClosed() {
    }

    void writeProperties(java.util.Properties p) {
        p.setProperty("version", "1.0");
    }

    void readProperties(java.util.Properties p) {
        p.getProperty("version");
    }
}
