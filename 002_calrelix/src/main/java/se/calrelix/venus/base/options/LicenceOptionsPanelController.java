package se.calrelix.venus.base.options;

import org.openide.util.HelpCtx;

/**
 * Options controller of the licence settings (LicencePanel), registered in the layer under the id
 * "LicenceOptions" that LicenceSetupProcessor opens.
 */
public final class LicenceOptionsPanelController extends AbstractOptionsPanelController<LicencePanel> {

    @Override
    protected LicencePanel createPanel() {
        return new LicencePanel(this);
    }

    @Override
    public void update() {
        getPanel().load();
    }

    @Override
    public void applyChanges() {
        getPanel().store();
    }

    @Override
    public boolean isValid() {
        return getPanel().valid();
    }

    @Override
    public HelpCtx getHelpCtx() {
        return getPanel().getHelpCtx();
    }
}
