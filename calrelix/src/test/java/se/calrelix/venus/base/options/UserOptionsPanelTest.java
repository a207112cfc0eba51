/*
 * Runs the users options panel on the event thread with licence type NONE: it loads the panel,
 * tries to add a second user and is refused by the one-user limit, then edits the existing local
 * user's e-mail. Messages are read from AnsweringDialogDisplayer.lastMessage.
 */
package se.calrelix.venus.base.options;

import static org.junit.Assert.assertEquals;
import static se.calrelix.venus.Components.field;

import java.awt.EventQueue;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Test;
import org.openide.util.NbPreferences;

import se.calrelix.venus.base.AnsweringDialogDisplayer;
import se.calrelix.venus.base.session.HandlerFactory;

/**
 * The users panel of the options in the local mode, whose licence allows one user. The program
 * reads and saves on the event thread, as here.
 */
public class UserOptionsPanelTest {

    @Test
    public void aSecondUserIsRefusedWhileTheLocalUsersDetailsAreSaved() throws Exception {
        // Set here rather than in a class setup, so the licence is chosen before the panel is
        // created.
        NbPreferences.forModule(LicencePanel.class).put("LICENCE_TYPE", LicenceType.NONE.name());
        final UserOptionsPanel panel = new UserOptionsPanel();
        EventQueue.invokeAndWait(() -> {
            panel.load();
            ((JButton) field(panel, "newButton")).doClick();
            ((JTextField) field(panel, "nameField")).setText("Kalle Test");
            ((JTextField) field(panel, "usernameField")).setText("kalle");
            ((JButton) field(panel, "saveButton")).doClick();
            // The refusal is shown as a message and the user list keeps its single user.
            assertEquals("Max antal användare för licensen är uppnått (1)", AnsweringDialogDisplayer.lastMessage);
            assertEquals(1, HandlerFactory.getUserHandler().getUsers().size());
        });

        // Index 0 selects the one existing user, so this save updates that user instead of adding
        // another.
        EventQueue.invokeAndWait(() -> {
            ((JList) field(panel, "userList")).setSelectedIndex(0);
            ((JTextField) field(panel, "emailField")).setText("lokal@example.se");
            ((JButton) field(panel, "saveButton")).doClick();
            assertEquals("lokal@example.se", HandlerFactory.getUserHandler().getUsers().get(0).getEmail());
        });
    }
}
