/*
 * Base for placeholder actions: whatever the parameters, running one only shows a message that the
 * feature is not implemented yet.
 */
package se.calrelix.venus.base.action;

import se.calrelix.venus.support.gui.dialog.VenusDialog;

public abstract class NotImplementedYetAction extends VenusAction {

    public NotImplementedYetAction() {
    }

    public NotImplementedYetAction(String name) {
        super(name);
    }

    @Override
    public void performTask(Object... params) {
        VenusDialog.showMessageDialog("Funktionen är inte implementerad ännu.");
    }
}
