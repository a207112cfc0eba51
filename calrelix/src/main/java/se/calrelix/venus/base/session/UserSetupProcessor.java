/*
 * Runs the login flow for a licensed server connection. A class-wide lock and a static creating
 * flag let one run proceed at a time; a run that finds the flag set returns at once. With no users
 * on the licence it opens the user options. Otherwise it tries the remembered credentials and then
 * the login dialog. After a login it opens the organisation view when the user has no
 * organisations, or else restores the last active organisation once the window system is ready.
 */
package se.calrelix.venus.base.session;

import org.netbeans.api.options.OptionsDisplayer;
import org.openide.awt.StatusDisplayer;
import org.openide.util.NbPreferences;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

import se.calrelix.venus.base.PersistentProperties;
import se.calrelix.venus.core.domain.meta.VenusUser;
import se.calrelix.venus.core.service.exception.LicenceException;
import se.calrelix.venus.core.service.exception.LicenceExpirationException;
import se.calrelix.venus.support.gui.dialog.LoginDialog;
import se.calrelix.venus.support.gui.dialog.VenusDialog;

public class UserSetupProcessor implements Runnable {

    private static boolean prompting = false;
    private static boolean creating = false;

    @Override
    public void run() {
        new ServerCaller<Void>() {

            @Override
            protected Void processByNetwork() {
                HandlerFactory.getLicenceHandler().checkConnection();
                boolean aUserIsLoggedIn = false;
                if (!creating) { // ensure no prompting when already being created
                    synchronized(UserSetupProcessor.class) {
                        // Checked again under the lock because another run may have set the flag
                        // while this one was waiting.
                        if (!creating) {
                            try {
                                creating = true;
                                if (licenceHasNoDefinedUsers()) {
                                    /**
                                     * Licence has no users: Open the Options dialog with UserOptions
                                     */
                                    OptionsDisplayer.getDefault().open("UserOptions");
                                } else {
                                    /**
                                     * The user might be using 'Remember login details'
                                     * If properties 'USERNAME' and 'PASSWORD' are set, try them first
                                     * If they match, log in silently
                                     */
                                    if (getLocallyStoredProperty(UserHandler.USERNAME).length() > 0) {
                                        // Remembered credentials that no longer match fall back to
                                        // the dialog, which then overwrites the stored values.
                                        VenusUser user = HandlerFactory.getUserHandler().getUserByLoginAttempt(
                                                getLocallyStoredProperty(UserHandler.USERNAME),
                                                getLocallyStoredProperty(UserHandler.PASSWORD));

                                        if (user != null) {
                                            HandlerFactory.getUserHandler().setUser(user);
                                            aUserIsLoggedIn = true;
                                        } else {
                                            aUserIsLoggedIn = tryLoginByDialogBox();
                                        }
                                    } else {
                                        aUserIsLoggedIn = tryLoginByDialogBox();
                                    }
                                    if (aUserIsLoggedIn) {
                                        if (userHasNoDefinedOrganisations()) {
                                            /**
                                             * No organisations yet: open the Organisations view.
                                             */
                                            TopComponent tc = WindowManager.getDefault().findTopComponent("OrganisationInfoTopComponent");
                                            // The view is opened only if the window system finds
                                            // it; requestActive also brings an already open view
                                            // to the front.
                                            if (tc != null) {
                                                if (!tc.isOpened()) {
                                                    tc.open();
                                                }
                                                tc.requestActive();
                                            }
                                        } else {
                                            // Restore the last active organisation when the UI is ready
                                            WindowManager.getDefault().invokeWhenUIReady(new Runnable() {

                                                @Override
                                                public void run() {
                                                    String fingerprint = PersistentProperties.getInstance().getLastActiveFingerprint();
                                                    // An empty stored fingerprint means there is nothing
                                                    // to restore.
                                                    if (fingerprint.length() > 0) {
                                                        HandlerFactory.getSessionHandler().setActiveSession(fingerprint);
                                                    }
                                                }
                                            });                                            
                                        }
                                    }                                    
                                }
                            } catch (LicenceExpirationException ex) {
                                // An expired licence is silently ignored here
                            } catch (LicenceException ex) {
                                // Other licence errors are shown to the user; the finally block
                                // then clears creating so a later call can run the flow again.
                                VenusDialog.showErrorDialog(ex);
                            } finally {
                                creating = false;
                            }
                        }
                    }
                }
                return null;
            }

        }.execute();
    }

    private String getLocallyStoredProperty(String name) {
        // A missing preference reads as an empty string, which the USERNAME check treats as no
        // remembered login.
        return NbPreferences.forModule(UserHandler.class).get(name, "");
    }

    private boolean licenceHasNoDefinedUsers() {
        return HandlerFactory.getUserHandler().getUsers().isEmpty();
    }

    private boolean userHasNoDefinedOrganisations() {
        return HandlerFactory.getSessionHandler().getOrganisations().isEmpty();
    }

    /**
     * Repeats the dialog only when OK is pressed with a blank field. Cancelling ends the loop, and
     * so does one attempt with both fields filled, whether or not it matched. prompting keeps a
     * nested call from opening a second dialog. Without a server connection no dialog appears and
     * false is returned.
     */
    private boolean tryLoginByDialogBox() {
        VenusUser user = null;

        if (!prompting && HandlerFactory.getLicenceHandler().isConnectedToServer()) {
            try {
                prompting = true;
                LoginDialog loginDialog;
                do {
                    loginDialog = VenusDialog.showLoginDialog();
                    if (!loginDialog.getUsername().isEmpty() && !loginDialog.getPassword().isEmpty()) {
                        user = HandlerFactory.getUserHandler().getUserByLoginAttempt(loginDialog.getUsername(), loginDialog.getPassword());
                        // Called even when nothing matched, so a failed attempt logs out and
                        // clears the stored login before the branch below writes the preferences
                        // again.
                        HandlerFactory.getUserHandler().setUser(user);
                        if (loginDialog.persistLogin()) {
                            NbPreferences.forModule(UserHandler.class).put("USERNAME", loginDialog.getUsername());
                            NbPreferences.forModule(UserHandler.class).put("PASSWORD", loginDialog.getPassword());
                        } else {
                            NbPreferences.forModule(UserHandler.class).put("USERNAME", "");
                            NbPreferences.forModule(UserHandler.class).put("PASSWORD", "");
                        }
                        StatusDisplayer.getDefault().setStatusText(user != null ? "Inloggad: " + user.getName() : "Ogiltigt användarnamn eller lösenord");
                    }
                } while (loginDialog.getResult() == VenusDialog.Result.OK && (loginDialog.getUsername().isEmpty() || loginDialog.getPassword().isEmpty()));
            } finally {
                prompting = false;
            }
        }
        // True only when the last attempt found a user.
        return user != null;
    }
}
