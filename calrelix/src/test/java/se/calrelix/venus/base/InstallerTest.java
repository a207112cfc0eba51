package se.calrelix.venus.base;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.EventQueue;

import javax.swing.JButton;
import javax.swing.JComponent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.util.NbPreferences;
import org.openide.windows.WindowManager;

import se.calrelix.venus.accounting.gui.component.VatToolbarPanel;
import se.calrelix.venus.base.options.LicencePanel;
import se.calrelix.venus.base.options.LicenceType;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.support.gui.StatusIconGroup;

/**
 * The start as the platform runs it: the module installer, then the GUI initialiser once the
 * window system is ready.
 */
public class InstallerTest {

    @BeforeClass
    public static void start() throws Exception {
        NbPreferences.forModule(LicencePanel.class).put("LICENCE_TYPE", LicenceType.NONE.name());

        new Installer().restored();
        // Twice: the installer's invokeWhenUIReady tasks may queue more work on the event thread.
        EventQueue.invokeAndWait(() -> { });
        EventQueue.invokeAndWait(() -> { });
    }

    @Test
    public void localLicenceStartsWithTheDefaultUserOnTheLocalDataSource() throws Exception {
        assertEquals("Lokal användare", HandlerFactory.getUserHandler().getCurrentUser().getName());
        assertEquals("<Ny organisation> - BL Ekonomi (Bokföring) 1.0", WindowManager.getDefault().getMainWindow().getTitle());
        assertEquals("Lokal datakälla (Apache Derby)",
                ((JComponent) StatusIconGroup.DATA_SOURCE.getPanel()).getToolTipText());
        assertEquals("local", HandlerFactory.getLicenceHandler().getUsedLicenceKey());
    }

    /** The VAT toolbar is shown before an organisation is open; its buttons then do nothing. */
    @Test
    public void theVatToolbarsButtonsWaitForAnOrganisation() throws Exception {
        VatToolbarPanel toolbar = new VatToolbarPanel();
        EventQueue.invokeAndWait(() -> {
            for (Component component : toolbar.getComponents()) {
                if (component instanceof JButton) {
                    ((JButton) component).doClick();
                }
            }
        });
    }
}
