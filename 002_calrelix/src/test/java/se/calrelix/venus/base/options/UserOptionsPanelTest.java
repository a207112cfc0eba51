package se.calrelix.venus.base.options;

import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;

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
        NbPreferences.forModule(LicencePanel.class).put("LICENCE_TYPE", LicenceType.NONE.name());
        final UserOptionsPanel panel = new UserOptionsPanel();
        EventQueue.invokeAndWait(() -> {
            panel.load();
            click(panel, "newButton");
            field(panel, "nameField", JTextField.class).setText("Kalle Test");
            field(panel, "usernameField", JTextField.class).setText("kalle");
            click(panel, "saveButton");
            assertEquals("Max antal användare för licensen är uppnått (1)", AnsweringDialogDisplayer.lastMessage);
            assertEquals(1, HandlerFactory.getUserHandler().getUsers().size());
        });

        EventQueue.invokeAndWait(() -> {
            field(panel, "userList", JList.class).setSelectedIndex(0);
            field(panel, "emailField", JTextField.class).setText("lokal@example.se");
            click(panel, "saveButton");
            assertEquals("lokal@example.se", HandlerFactory.getUserHandler().getUsers().get(0).getEmail());
        });
    }

    private static void click(UserOptionsPanel panel, String button) {
        panel.actionPerformed(new ActionEvent(field(panel, button, JButton.class), ActionEvent.ACTION_PERFORMED, null));
    }

    private static <T> T field(UserOptionsPanel panel, String name, Class<T> type) {
        try {
            java.lang.reflect.Field field = UserOptionsPanel.class.getDeclaredField(name);
            field.setAccessible(true);
            return type.cast(field.get(panel));
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
