/*
 * When the listener fires, the user captured at construction is deleted through the user handler;
 * the user is passed to the handler exactly as it was given.
 */
package se.calrelix.venus.base.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.meta.VenusUser;

public final class DeleteUserAction implements ActionListener {

    private final VenusUser user;

  public DeleteUserAction(VenusUser user) {
    this.user = user;
  }

  public void actionPerformed(ActionEvent e) {
    HandlerFactory.getUserHandler().deleteUser(user);
  }
}
