package se.calrelix.venus.base.options;

import java.awt.EventQueue;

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

    /**
     * The options dialog applies its panels off the event thread, behind a modal progress dialog
     * that would block the restart message of LicencePanel.store(): the panel stores on the event
     * thread instead.
     */
    @Override
    public void applyChanges() {
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                getPanel().store();
            }
        });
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
