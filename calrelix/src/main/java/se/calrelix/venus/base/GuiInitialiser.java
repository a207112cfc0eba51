package se.calrelix.venus.base;

import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.support.gui.FrameTitleHandler;

/**
 * Runs when the window system is ready. The first call for the current user sets the licence and
 * the user up; a local user gets the last active organisation back.
 */
public class GuiInitialiser implements Runnable {

    @Override
    public void run() {
        FrameTitleHandler.setOrganisationName("");
        // Remote licences log in later, in UserSetupProcessor, which restores the organisation itself.
        if (HandlerFactory.getUserHandler().getCurrentUser() != null) {
            String fingerprint = PersistentProperties.getInstance().getLastActiveFingerprint();
            if (fingerprint.length() > 0) {
                HandlerFactory.getSessionHandler().setActiveSession(fingerprint);
            }
        }
    }
}
