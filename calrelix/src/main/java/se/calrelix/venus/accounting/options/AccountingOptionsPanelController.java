/*
 * Connects the options dialog to AccountingOptionsPanel: update has the panel load its values,
 * applyChanges has it store them, and isValid asks the panel. createPanel builds the panel and
 * hands it this controller.
 */
package se.calrelix.venus.accounting.options;

import se.calrelix.venus.base.options.AbstractOptionsPanelController;

/**
 * Options controller of AccountingOptionsPanel, registered in the layer under the id
 * "AccountingOptions".
 */
public final class AccountingOptionsPanelController extends AbstractOptionsPanelController<AccountingOptionsPanel> {

    @Override
    protected AccountingOptionsPanel createPanel() {
        return new AccountingOptionsPanel(this);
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
}
