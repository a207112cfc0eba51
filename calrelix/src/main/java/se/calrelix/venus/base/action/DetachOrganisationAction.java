/*
 * Unlinks a given user from a given organisation through the licence handler's user service. Both
 * objects are captured at construction, and their ids are read when the listener fires.
 */
package se.calrelix.venus.base.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.core.domain.meta.VenusUser;

public final class DetachOrganisationAction implements ActionListener {

    private final Organisation organisation;
    private final VenusUser user;

    public DetachOrganisationAction(VenusUser user, Organisation organisation) {
        this.organisation = organisation;
        this.user = user;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // If either the user or the organisation is missing, the event is ignored.
        if(user == null || organisation == null) {
            return;
        }
        
        HandlerFactory.getLicenceHandler().getUserService().detachOrganisation(user.getId(), organisation.getId());
    }
}
