/*
 * Opens the shared financial-year dialog. The action is enabled while a Session is present in the
 * session handler's lookup, and on click it checks again that a session is active before showing
 * the dialog.
 */
package se.calrelix.venus.base.action;

import java.awt.event.ActionEvent;

import se.calrelix.venus.base.gui.dialog.FinancialYearDialog;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.base.session.Session;

public final class OpenFinancialYearDialogAction extends LookupDependantAction<Session> {

    public OpenFinancialYearDialogAction() {
        super(HandlerFactory.getSessionHandler().getLookup(), Session.class);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (HandlerFactory.getSessionHandler().getActiveSession() != null) {
            FinancialYearDialog.getInstance().setVisible(true);
        }
    }

    @Override
    protected String getIconName() {
        return "calendar_view_month";
    }
}
