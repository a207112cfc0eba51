/*
 * A modal dialog that asks for the customer details of a tryout licence and is kept as one reused
 * instance. createValidLicence shows it and blocks until a button or closing the window hides it,
 * then reports whether the create button passed its check. The getters then give the trimmed field
 * texts, and getCompositeAddress joins the three address fields.
 */
package se.calrelix.venus.base.gui.dialog;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.openide.windows.WindowManager;

import se.calrelix.venus.support.gui.VenusIcon;
import se.calrelix.venus.support.gui.dialog.VenusDialog;

/**
 * Asks for the customer details of a tryout licence. The licence panel reads the fields after
 * createValidLicence() has answered true.
 */
@SuppressWarnings("serial")
public class InitTryoutLicenceDialog extends JDialog {

    private static InitTryoutLicenceDialog instance;
    private final JTextField nameField = new JTextField(25);
    private final JTextField addressField = new JTextField(25);
    private final JTextField zipField = new JTextField(6);
    private final JTextField cityField = new JTextField(25);
    private final JTextField emailField = new JTextField(25);
    private final JTextField phoneField = new JTextField(25);
    /**
     * Set only by the create button after its check, and reset at each createValidLicence, so it
     * reflects the latest showing alone.
     */
    private boolean accepted;

    public static InitTryoutLicenceDialog getInstance() {
        // Created lazily on the first call. Later calls get the same dialog, with any text left in
        // its fields from earlier showings.
        if (instance == null) {
            instance = new InitTryoutLicenceDialog();
        }
        return instance;
    }

    private InitTryoutLicenceDialog() {
        // Modal over the main window, so setVisible(true) in createValidLicence does not return
        // until the dialog is hidden.
        super(WindowManager.getDefault().getMainWindow(), true);
        setTitle("Skapa provlicens");
        setIconImage(VenusIcon.getImage("key"));
        // Closing hides rather than disposes, so the instance can be shown again. Closing leaves
        // accepted false, as cancel does.
        setDefaultCloseOperation(HIDE_ON_CLOSE);

        // Zero rows means as many as needed, so each addField call adds a label and its field as
        // one two-column row.
        JPanel fieldPanel = new JPanel(new GridLayout(0, 2, 6, 6));
        fieldPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        addField(fieldPanel, "Företagsnamn:", nameField);
        addField(fieldPanel, "Adress:", addressField);
        addField(fieldPanel, "Postnummer:", zipField);
        addField(fieldPanel, "Ort:", cityField);
        addField(fieldPanel, "E-post:", emailField);
        addField(fieldPanel, "Telefon:", phoneField);

        JButton okButton = new JButton("Skapa", new VenusIcon("tick"));
        okButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // Both checks use trimmed text, so a name or email made only of spaces is refused
                // and the dialog stays open.
                if (getNameField().isEmpty() || getEmailField().isEmpty()) {
                    VenusDialog.showMessageDialog("Ange företagsnamn och e-postadress");
                } else {
                    accepted = true;
                    setVisible(false);
                }
            }
        });
        JButton cancelButton = new JButton("Avbryt", new VenusIcon("cancel"));
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // Hides without setting accepted, so createValidLicence returns false.
                setVisible(false);
            }
        });
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);

        getContentPane().add(fieldPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
    }

    private void addField(JPanel panel, String label, JTextField field) {
        panel.add(new JLabel(label));
        panel.add(field);
    }

    /**
     * Shows the dialog and waits for the user.
     *
     * @return true when the user confirmed the dialog with a name and an email address
     */
    public boolean createValidLicence() {
        accepted = false;
        setVisible(true);
        return accepted;
    }

    public String getNameField() {
        return nameField.getText().trim();
    }

    /**
     * @return the address, the zip code and the city on one line
     */
    public String getCompositeAddress() {
        // With address "A", zip "B" and city "C" this gives "A, B C". If all three are empty it
        // gives a comma and two spaces.
        return addressField.getText().trim() + ", " + zipField.getText().trim() + " " + cityField.getText().trim();
    }

    public String getEmailField() {
        return emailField.getText().trim();
    }

    public String getPhoneField() {
        return phoneField.getText().trim();
    }
}
