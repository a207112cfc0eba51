/*
 * Shows an indeterminate progress bar under a message naming the organisation being saved. The
 * close box is disabled, so the dialog goes away only when the saving code hides or disposes it.
 * setOrganisationName rewrites the message, repacks the dialog and centres it on the main window,
 * and the constructor calls it once so the dialog is sized before it is first shown.
 */
package se.calrelix.venus.base.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.openide.windows.WindowManager;

/**
 * Shown while an organisation is being saved; the saving code hides it when done.
 */
@SuppressWarnings("serial")
public class SaveOrganisationDialog extends JDialog {

    private final JLabel messageLabel = new JLabel();

    public SaveOrganisationDialog(Frame parent, boolean modal) {
        super(parent, modal);
        setTitle("Sparar organisation");
        // The close box does nothing, so the user cannot dismiss the notice while saving runs.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        JPanel panel = new JPanel(new BorderLayout(0, 6));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.add(messageLabel, BorderLayout.NORTH);
        panel.add(progressBar, BorderLayout.CENTER);
        getContentPane().add(panel);
        // An empty name gives the generic text "Sparar organisationen, var god vänta...".
        setOrganisationName("");
    }

    /**
     * A new organisation has no name yet until it is saved.
     */
    public void setOrganisationName(String name) {
        // A null or empty name falls back to "organisationen".
        messageLabel.setText("Sparar " + (name != null && name.length() > 0 ? name : "organisationen") + ", var god vänta...");
        // The label's width changes with the name, so the dialog is repacked and then centred on
        // the main window rather than on parent.
        pack();
        setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
    }
}
