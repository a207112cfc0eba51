/*
 * Placeholder menu action labelled for editing, built on the not-yet-implemented base action.
 */
package se.calrelix.venus.accounting.action;

import se.calrelix.venus.base.action.NotImplementedYetAction;

public class EditAccountingPlanAction extends NotImplementedYetAction {

    public EditAccountingPlanAction() {
        super("Redigera");
    }
}
