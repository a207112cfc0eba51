package se.calrelix.venus.base;

import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;

import javax.swing.JComponent;

import org.junit.Test;
import org.openide.util.NbPreferences;
import org.openide.windows.WindowManager;

import se.calrelix.venus.base.options.LicencePanel;
import se.calrelix.venus.base.options.LicenceType;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.database.ConnectorFactory;
import se.calrelix.venus.support.gui.StatusIconGroup;

/**
 * The start as the platform runs it: the module installer, then the GUI initialiser once the
 * window system is ready.
 */
public class InstallerTest {

    @Test
    public void localLicenceStartsWithTheDefaultUserOnTheLocalDataSource() throws Exception {
        NbPreferences.forModule(LicencePanel.class).put("LICENCE_TYPE", LicenceType.NONE.name());

        new Installer().restored();
        // Twice: the installer's invokeWhenUIReady tasks may queue more work on the event thread.
        EventQueue.invokeAndWait(() -> { });
        EventQueue.invokeAndWait(() -> { });

        assertEquals("Lokal användare", HandlerFactory.getUserHandler().getCurrentUser().getName());
        assertEquals("<Ny organisation> - BL Ekonomi (Bokföring) 1.0", WindowManager.getDefault().getMainWindow().getTitle());
        assertEquals("Lokal datakälla (Apache Derby)",
                ((JComponent) StatusIconGroup.DATA_SOURCE.getPanel()).getToolTipText());
        assertEquals("local", HandlerFactory.getLicenceHandler().getUsedLicenceKey());
    }

    @Test
    public void eachLocalLicenceTypeSelectsItsOwnConnector() {
        ConnectorFactory.setConnector(LicenceType.DEVELOPMENT.getDatabaseType());
        assertEquals("MySQL", ConnectorFactory.getConnector().getDisplayName());
        ConnectorFactory.setConnector(LicenceType.NONE.getDatabaseType());
        assertEquals("Apache Derby", ConnectorFactory.getConnector().getDisplayName());
    }

    @Test
    public void onlyTheServerLicencesAreRemoteAndAStoredKeyCountsOnlyForThem() {
        NbPreferences.forModule(LicencePanel.class).put("LICENCE_KEY", "ABC-123");
        NbPreferences.forModule(LicencePanel.class).remove("LICENCE_TYPE");
        assertEquals(LicenceType.UNSPECIFIED, LicencePanel.getLicenceType());
        for (LicenceType type : LicenceType.values()) {
            NbPreferences.forModule(LicencePanel.class).put("LICENCE_TYPE", type.name());
            boolean remote = type == LicenceType.FULL || type == LicenceType.CUSTOM;
            assertEquals(type.name(), remote, LicencePanel.isRemoteLicence());
            assertEquals(type.name(), remote ? "ABC-123" : "", LicencePanel.getLicenceKey());
        }
        NbPreferences.forModule(LicencePanel.class).put("LICENCE_TYPE", LicenceType.NONE.name());
    }
}
