/*
 * Deletes an organisation and all its data once the user confirms. If that organisation's session
 * is the one currently open, the session is closed first.
 */
package se.calrelix.venus.base.action;

import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.support.gui.dialog.VenusDialog;

public class DeleteOrganisationAction extends VenusAction {

    /**
     * When this is null, the fingerprint to delete is taken from params[0] at run time instead.
     */
    private String fingerprint;

    public DeleteOrganisationAction() {
        this(null);
    }
    
    public DeleteOrganisationAction(String fingerprint) {
        super("Ta bort");
        this.fingerprint = fingerprint;
    }

    @Override
    public void performTask(Object... params) {
        // Any answer other than yes leaves everything untouched.
        if(VenusDialog.showYesNoDialog("Alla data om företaget kommer att raderas! Vill du fortsätta?").equals(VenusDialog.Result.YES)) {
            String fingerprintToDelete = fingerprint != null ? fingerprint : params[0].toString();
            //Kontrollera om det är aktiv session och stäng i så fall.
            if(HandlerFactory.getSessionHandler().getActiveSession() != null && HandlerFactory.getSessionHandler().getActiveSession().getFingerprint().equals(fingerprintToDelete)) {
                HandlerFactory.getSessionHandler().closeActiveSession();
            }
            // The organisation is found by its fingerprint together with the current user's id,
            // and is then deleted by its id.
            Organisation organisation = HandlerFactory.getSessionHandler().getOrganisationService().findByFingerprintAndUserId(fingerprintToDelete, HandlerFactory.getUserHandler().getCurrentUser().getId());
            HandlerFactory.getSessionHandler().getOrganisationService().delete(organisation.getId());
        }
    }
}
