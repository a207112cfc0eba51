/*
 * Collects a username, a password and a remember-login choice in a modal dialog laid out with
 * GroupLayout. The constructor builds everything; the caller then shows it with setVisible(true),
 * which blocks until Log in, Cancel or the window close disposes it. The getters are read
 * afterwards and depend on result, which only the Log in button sets to OK.
 */
package se.calrelix.venus.support.gui.dialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import se.calrelix.venus.support.gui.VenusIcon;

/**
 * Modal login dialog. Only OK keeps what was typed: after cancel or close, username and password
 * are empty.
 */
@SuppressWarnings("serial")
public class LoginDialog extends JDialog
{
    /**
     * Left as CANCEL by Cancel and by the window close; getUsername and getPassword test it.
     */
    private VenusDialog.Result result = VenusDialog.Result.CANCEL;
    private JTextField usernameField;
    private JPasswordField passwordField;
    private JCheckBox persistLoginCheckBox;

    public LoginDialog(Frame parent)
    {
        // Modal: setVisible(true) returns only after dispose.
        super(parent, true);
        setTitle("Logga in");
        setIconImage(VenusIcon.getImage("key"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        initComponents();
        // Comes after initComponents because centring needs the size that pack gives there.
        setLocationRelativeTo(parent);
    }

    private void initComponents()
    {
        JLabel usernameLabel = new JLabel("Användarnamn:");
        JLabel passwordLabel = new JLabel("Lösenord:");
        usernameField = new JTextField(20);
        passwordField = new JPasswordField(20);
        persistLoginCheckBox = new JCheckBox("Kom ihåg inloggningen");
        JButton okButton = new JButton("Logga in", new VenusIcon("tick"));
        JButton cancelButton = new JButton("Avbryt", new VenusIcon("cancel"));

        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                result = VenusDialog.Result.OK;
                dispose();
            }
        });
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                dispose();
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // Labels and fields form two leading-aligned columns, while the button row is its own
        // group aligned to the trailing edge, so the buttons sit at the right below the fields.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(usernameLabel)
                    .addComponent(passwordLabel))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(usernameField)
                    .addComponent(passwordField)
                    .addComponent(persistLoginCheckBox)))
            .addGroup(layout.createSequentialGroup()
                .addComponent(cancelButton)
                .addComponent(okButton)));
        // Each label shares a baseline with its field, the check box takes its own row, and an
        // unrelated-size gap sets the buttons apart.
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(usernameLabel)
                .addComponent(usernameField))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(passwordLabel)
                .addComponent(passwordField))
            .addComponent(persistLoginCheckBox)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(cancelButton)
                .addComponent(okButton)));

        getRootPane().setDefaultButton(okButton);
        pack();
    }

    public VenusDialog.Result getResult()
    {
        return result;
    }

    public String getUsername()
    {
        // Trimmed, so spaces typed around the name are dropped; " user " gives "user".
        return result == VenusDialog.Result.OK ? usernameField.getText().trim() : "";
    }

    public String getPassword()
    {
        // Not trimmed, unlike the username, so spaces inside or around the password are kept.
        return result == VenusDialog.Result.OK ? new String(passwordField.getPassword()) : "";
    }

    public boolean persistLogin()
    {
        // Not gated on result, unlike the other getters, so after a cancel it still reports the
        // box's state.
        return persistLoginCheckBox.isSelected();
    }
}
