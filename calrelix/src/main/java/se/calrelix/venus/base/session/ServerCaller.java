/*
 * Wraps a network call for subclasses that implement processByNetwork; callers use execute. A
 * server-not-responding failure becomes an error icon plus a reconnection attempt, and a
 * NetworkException becomes one error dialog at a time. Both paths return null.
 */
package se.calrelix.venus.base.session;

import javax.swing.SwingUtilities;

import se.calrelix.venus.base.service.exception.ServerNotRespondingException;
import se.calrelix.venus.core.service.exception.NetworkException;
import se.calrelix.venus.support.gui.StatusIconGroup;
import se.calrelix.venus.support.gui.StatusIconPanel;
import se.calrelix.venus.support.gui.dialog.VenusDialog;

/**
 *
 * This object performs a network call and handles its failures. The
 * object returns a result object (possibly null) to the caller.
 */
public abstract class ServerCaller<T> {

    /**
     * Null means either a null result or a handled failure; other exceptions propagate.
     */
    public T execute() {
        try {
            return processByNetwork();
        } catch (ServerNotRespondingException ex) {
            StatusIconPanel.setIcon(StatusIconGroup.DATA_SOURCE, "error", "Ingen kontakt med fjärrtjänsten");
            HandlerFactory.getLicenceHandler().tryReconnection();

        } catch (NetworkException ex) {
            showMessageBoxIfNotAlreadyActive(ex);
        }
        return null;
    }

    /**
     *
     * Implemented in subclass
     * 
     * @return T result object
     */
    protected abstract T processByNetwork();

    private void showMessageBoxIfNotAlreadyActive(final NetworkException ex) {
        if (tryActivateView()) {

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        VenusDialog.showErrorDialog(ex);
                    } finally {
                        // Cleared in finally, so a dialog that throws still frees the flag for the
                        // next failure.
                        viewIsActive = false;
                    }
                }
            });
        }
    }
    /**
     * Test-and-set under the class lock: the first caller claims the flag and gets true, later
     * callers get false until the dialog clears it.
     */
    private static synchronized boolean tryActivateView() {
        if (viewIsActive) {
            return false;
        }
        viewIsActive = true;
        return true;
    }
    private static volatile boolean viewIsActive = false;
}
