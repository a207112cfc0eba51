/*
 * Attaches the logged-in user to the organisation whose id arrives as params[0], which must be a
 * Long.
 */
package se.calrelix.venus.base.action;

import se.calrelix.venus.base.session.HandlerFactory;

public class AttachUserToOrganisationAction extends VenusAction {

    @Override
    public void performTask(Object... params) {
        HandlerFactory.getSessionHandler().getUserService().attachOrganisation(HandlerFactory.getUserHandler().getCurrentUser().getId(), (Long)params[0]);
    }
}
