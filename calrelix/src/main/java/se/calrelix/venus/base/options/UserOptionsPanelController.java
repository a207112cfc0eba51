package se.calrelix.venus.base.options;

/**
 * Options controller of UserOptionsPanel, registered in the layer under the id "UserOptions". The
 * panel saves its changes at once, so there is nothing to apply.
 */
public final class UserOptionsPanelController extends AbstractOptionsPanelController<UserOptionsPanel> {

    @Override
    protected UserOptionsPanel createPanel() {
        return new UserOptionsPanel();
    }

    @Override
    public void update() {
        getPanel().load();
    }

    @Override
    public void applyChanges() {
    }
}
