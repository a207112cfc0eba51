/*
 * Runs the module's start-up and shutdown steps. On restore it sets up the main frame, the look
 * and feel and the GUI. On close it saves which organisation was open, closes its session and
 * flushes preferences.
 */
package se.calrelix.venus.base;

import javax.swing.UIManager;

import org.openide.modules.ModuleInstall;
import org.openide.windows.WindowManager;

import se.calrelix.venus.base.gui.MainFrame;
import se.calrelix.venus.base.session.HandlerFactory;

public class Installer extends ModuleInstall {

    @Override
    public void restored() {
        UIManager.put("NbMainWindow.showCustomBackground", Boolean.TRUE);
        final MainFrame mainFrame = new MainFrame();
        WindowManager.getDefault().invokeWhenUIReady(new Runnable(){

            @Override
            public void run() {
                mainFrame.repaint();
            }
        });

        new LafInitialiser().run();
        WindowManager.getDefault().invokeWhenUIReady(new GuiInitialiser());

        ExtBrowser.load();
    }

    @Override
    public void close() {
        super.close();
        // This must run while the session is still open, because it reads the active session's
        // fingerprint.
        PersistentProperties.getInstance().persistActiveOrganisation();
        HandlerFactory.getSessionHandler().closeActiveSession();
        PersistentProperties.getInstance().flush();
    }
}
