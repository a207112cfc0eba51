/*
 * Links a given user to a given organisation through the licence handler's user service. Both
 * objects are captured at construction, and their ids are read when the listener fires.
 */
package se.calrelix.venus.base.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.core.domain.meta.VenusUser;

public final class AttachOrganisationAction implements ActionListener {

    private final Organisation organisation;
    private final VenusUser user;

    public AttachOrganisationAction(VenusUser user, Organisation organisation) {
        this.organisation = organisation;
        this.user = user;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // If either the user or the organisation is missing, the event is ignored instead of
        // calling the service.
        if(user == null || organisation == null) {
            return;
        }
        
        HandlerFactory.getLicenceHandler().getUserService().attachOrganisation(user.getId(), organisation.getId());
    }
}
