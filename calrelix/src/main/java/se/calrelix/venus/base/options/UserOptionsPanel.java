/*
 * Edits the licence's users through the user handler, and deletes them or links them to
 * organisations through three action classes. The user list's selection drives the panel:
 * valueChanged fills the four fields and enables the buttons, and the organisation renderer reads
 * the selection to draw its ticks. Each button works on the selected user and organisation, then
 * reloads both lists through load, which selects the user again by id. The controller calls load()
 * when the page is shown, and every change is written by the button that makes it.
 */
package se.calrelix.venus.base.options;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import se.calrelix.venus.base.action.AttachOrganisationAction;
import se.calrelix.venus.base.action.DeleteUserAction;
import se.calrelix.venus.base.action.DetachOrganisationAction;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.core.domain.meta.VenusUser;
import se.calrelix.venus.support.gui.VenusIcon;
import se.calrelix.venus.support.gui.dialog.VenusDialog;

/**
 * The users of the licence and the organisations each may open, registered in the layer under the
 * id "UserOptions" that UserSetupProcessor opens when the licence has no users yet. Every button
 * acts at once; the organisations the selected user has are ticked.
 */
@SuppressWarnings("serial")
final class UserOptionsPanel extends JPanel implements ActionListener, ListSelectionListener {

    /**
     * Holds the VenusUser objects from the user handler; its single selection is the user the
     * fields, ticks and buttons refer to.
     */
    private final JList userList = new JList();
    /**
     * Lists every organisation from the organisation service, not only the selected user's; the
     * renderer marks which of them the user has.
     */
    private final JList organisationList = new JList();
    private final JTextField nameField = new JTextField();
    private final JTextField usernameField = new JTextField();
    private final JPasswordField passwordField = new JPasswordField();
    private final JTextField emailField = new JTextField();
    private final JButton newButton = new JButton("Ny", new VenusIcon("user_add"));
    private final JButton saveButton = new JButton("Spara", new VenusIcon("tick"));
    private final JButton deleteButton = new JButton("Ta bort", new VenusIcon("user_delete"));
    private final JButton attachButton = new JButton("Koppla till användaren", new VenusIcon("link"));
    private final JButton detachButton = new JButton("Koppla bort", new VenusIcon("link_break"));

    UserOptionsPanel() {
        initComponents();
    }

    private void initComponents() {
        userList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        userList.addListSelectionListener(this);
        organisationList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The renderer asks for the selected user at paint time, so the ticks are only brought up
        // to date when the list is repainted, as valueChanged does.
        organisationList.setCellRenderer(new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Organisation organisation = (Organisation) value;
                // The organisation's name, not the object, is passed to the default renderer, so
                // the label shows the name while the icon is set below.
                super.getListCellRendererComponent(list, organisation.getName(), index, isSelected, cellHasFocus);
                setIcon(getSelectedUser() != null && getSelectedUser().hasOrganisation(organisation) ? new VenusIcon("tick") : new VenusIcon("building"));
                return this;
            }
        });
        // All five buttons share this panel as listener; actionPerformed tells them apart by event
        // source.
        for (JButton button : new JButton[] {newButton, saveButton, deleteButton, attachButton, detachButton}) {
            button.addActionListener(this);
        }

        JPanel userButtonPanel = new JPanel();
        userButtonPanel.add(newButton);
        userButtonPanel.add(deleteButton);
        JScrollPane userScrollPane = new JScrollPane(userList);
        userScrollPane.setPreferredSize(new Dimension(180, 220));
        JPanel userPanel = new JPanel(new BorderLayout());
        userPanel.setBorder(BorderFactory.createTitledBorder("Användare"));
        userPanel.add(userScrollPane, BorderLayout.CENTER);
        userPanel.add(userButtonPanel, BorderLayout.SOUTH);

        // Zero rows means as many rows as needed, in two columns of label and field; the empty
        // label keeps the save button in the right-hand column.
        JPanel fieldPanel = new JPanel(new GridLayout(0, 2, 6, 4));
        fieldPanel.add(new JLabel("Namn:"));
        fieldPanel.add(nameField);
        fieldPanel.add(new JLabel("Användarnamn:"));
        fieldPanel.add(usernameField);
        fieldPanel.add(new JLabel("Lösenord:"));
        fieldPanel.add(passwordField);
        fieldPanel.add(new JLabel("E-post:"));
        fieldPanel.add(emailField);
        fieldPanel.add(new JLabel());
        fieldPanel.add(saveButton);
        fieldPanel.setBorder(BorderFactory.createTitledBorder("Uppgifter"));

        JPanel organisationButtonPanel = new JPanel();
        organisationButtonPanel.add(attachButton);
        organisationButtonPanel.add(detachButton);
        JPanel organisationPanel = new JPanel(new BorderLayout());
        organisationPanel.setBorder(BorderFactory.createTitledBorder("Organisationer"));
        organisationPanel.add(new JScrollPane(organisationList), BorderLayout.CENTER);
        organisationPanel.add(organisationButtonPanel, BorderLayout.SOUTH);

        JPanel rightPanel = new JPanel(new BorderLayout());
        rightPanel.add(fieldPanel, BorderLayout.NORTH);
        rightPanel.add(organisationPanel, BorderLayout.CENTER);

        setLayout(new BorderLayout(6, 0));
        add(userPanel, BorderLayout.WEST);
        add(rightPanel, BorderLayout.CENTER);
    }

    /**
     * Reads the users and all organisations again, keeping the selected user.
     */
    void load() {
        // Runtime failures from the handlers become an error dialog, so opening the options page
        // does not throw.
        try {
            load(getSelectedUser() != null ? getSelectedUser().getId() : null);
        } catch (RuntimeException ex) {
            VenusDialog.showErrorDialog(ex);
        }
    }

    /**
     * Setting new list data drops the current selection, so the caller captures the id first and
     * the user is found again by id among the fresh list. A null id selects nothing, which leaves
     * the fields empty for a new user.
     */
    private void load(Long selectedUserId) {
        List<VenusUser> users = HandlerFactory.getUserHandler().getUsers();
        userList.setListData(users.toArray());
        organisationList.setListData(HandlerFactory.getLicenceHandler().getOrganisationService().findAll().toArray());
        for (VenusUser user : users) {
            if (user.getId().equals(selectedUserId)) {
                userList.setSelectedValue(user, true);
            }
        }
        // The event is not read, so null is passed; this brings the fields, buttons and ticks in
        // line with the reloaded selection.
        valueChanged(null);
    }

    /**
     * Null when no user is selected, which the save branch treats as a new user.
     */
    private VenusUser getSelectedUser() {
        return (VenusUser) userList.getSelectedValue();
    }

    /**
     * Shows the selected user's details, or empty fields for a new user.
     */
    @Override
    public void valueChanged(ListSelectionEvent evt) {
        // No selection means a new user: the fields are cleared, and delete, attach and detach are
        // disabled because they need a user, while save stays enabled.
        VenusUser user = getSelectedUser();
        nameField.setText(user != null ? user.getName() : "");
        usernameField.setText(user != null ? user.getUsername() : "");
        passwordField.setText(user != null ? user.getPassword() : "");
        emailField.setText(user != null ? user.getEmail() : "");
        deleteButton.setEnabled(user != null);
        attachButton.setEnabled(user != null);
        detachButton.setEnabled(user != null);
        // Redraws the ticks, which depend on the selection that has just changed.
        organisationList.repaint();
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        VenusUser user = getSelectedUser();
        // May be null when no organisation is selected; it is handed to the attach or detach
        // action as it is.
        Organisation organisation = (Organisation) organisationList.getSelectedValue();
        try {
            // Clearing the selection makes the next save create a user; the return skips the
            // reload at the end.
            if (evt.getSource() == newButton) {
                userList.clearSelection();
                valueChanged(null);
                return;
            } else if (evt.getSource() == saveButton) {
                // Example: with a maximum of one and one user already stored, 1 >= 1 holds, the
                // message is shown and nothing is saved.
                if (user == null) {
                    // A new user may not pass the licence's number of users (one for the local licence).
                    int maxNbrOfUsers = HandlerFactory.getLicenceHandler().getMaxNbrOfUsers();
                    if (HandlerFactory.getUserHandler().getUsers().size() >= maxNbrOfUsers) {
                        VenusDialog.showMessageDialog("Max antal användare för licensen är uppnått (" + maxNbrOfUsers + ")");
                        return;
                    }
                    user = new VenusUser();
                }
                // An existing user object is changed in place; the password is taken as typed,
                // while the other fields are trimmed.
                user.setName(nameField.getText().trim());
                user.setUsername(usernameField.getText().trim());
                user.setPassword(new String(passwordField.getPassword()));
                user.setEmail(emailField.getText().trim());
                // The value saveUser returns is used as the id to select, so the saved user, new
                // or old, stays selected after the reload; the return avoids a second reload.
                load(HandlerFactory.getUserHandler().saveUser(user));
                return;
            } else if (evt.getSource() == deleteButton) {
                // Delete, attach and detach fall through to the reload below, so the list and the
                // ticks show the change.
                new DeleteUserAction(user).actionPerformed(evt);
            } else if (evt.getSource() == attachButton) {
                new AttachOrganisationAction(user, organisation).actionPerformed(evt);
            } else if (evt.getSource() == detachButton) {
                new DetachOrganisationAction(user, organisation).actionPerformed(evt);
            }
            load();
        } catch (RuntimeException ex) {
            VenusDialog.showErrorDialog(ex);
        }
    }
}
