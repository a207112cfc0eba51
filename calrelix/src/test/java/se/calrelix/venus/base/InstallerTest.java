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
}
