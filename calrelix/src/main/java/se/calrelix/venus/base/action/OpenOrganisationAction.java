/*
 * Activates an organisation's session, using the organisation's database name as the fingerprint,
 * or params[0] when no organisation was given.
 */
package se.calrelix.venus.base.action;

import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.meta.Organisation;

public final class OpenOrganisationAction extends VenusAction {

  private final Organisation organisation;

  public OpenOrganisationAction() {
    this(null);
  }

  public OpenOrganisationAction(Organisation organisation) {
    super("Öppna");
    this.organisation = organisation;
  }

  public void performTask(Object... params) {
    String fingerprint = organisation == null ? params[0].toString() : organisation.getDatabaseName();
    HandlerFactory.getSessionHandler().setActiveSession(fingerprint);
  }

  /**
   * For example, if organisation A is already active, the action built for A reports itself
   * disabled. Actions for any other organisation, or with no organisation, stay enabled.
   */
  @Override
  public boolean isEnabled() {
    // Disabled when the organisation is already the open one
    return organisation == null || HandlerFactory.getSessionHandler().getActiveSession() == null || !HandlerFactory.getSessionHandler().getActiveSession().getFingerprint().equals(organisation.getDatabaseName());
  }
}
