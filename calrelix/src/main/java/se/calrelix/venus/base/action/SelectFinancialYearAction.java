package se.calrelix.venus.base.action;

import java.awt.event.ActionEvent;

import se.calrelix.venus.base.gui.dialog.OrganisationDialog;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.support.gui.dialog.VenusDialog;

/**
 * Lets the user choose the organisation and the financial year to work in: the chosen organisation
 * is opened, and a year chosen beneath it becomes the session's active year.
 */
public class SelectFinancialYearAction extends AbstractConditionalAction {

    @Override
    protected String getIconName() {
        return "calendar_view_month";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if(HandlerFactory.getUserHandler().getCurrentUser() != null) {
            OrganisationDialog dialog = OrganisationDialog.getInstance();
            // No organisation is given here, so OpenOrganisationAction takes the fingerprint from params[0].
            dialog.operate(new OpenOrganisationAction());
            FinancialYear year = dialog.getSelectedFinancialYear();
            if(dialog.getResult() == VenusDialog.Result.OK && year != null && HandlerFactory.getSessionHandler().getActiveSession() != null) {
                HandlerFactory.getSessionHandler().getActiveSession().setFinancialYearId(year.getId());
            }
        }
    }
}
