/*
 * Closes the active session's financial year after the user confirms. It reloads the year through
 * the session's service, marks it CLOSED, stores that status by id, and then fires an UPDATE event
 * so that session listeners see the change. A ServiceException shows an error dialog, and no event
 * is fired.
 */
package se.calrelix.venus.base.action;

import se.calrelix.venus.base.session.FinancialYearEvent;
import se.calrelix.venus.base.session.FinancialYearOperation;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.base.session.Session;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.service.exception.ServiceException;
import se.calrelix.venus.support.gui.dialog.VenusDialog;

public class CloseFinancialYearAction extends VenusAction {

    public CloseFinancialYearAction() {
        super("Avsluta räkenskapsår");
    }

    @Override
    public void performTask(Object... params) {
        // The dialog appears only when the active year is already END_OF_YEAR; without an active
        // session or year nothing happens.
        if(HandlerFactory.getSessionHandler().getActiveSession() != null && HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear() != null && HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getStatus().equals(FinancialYear.Status.END_OF_YEAR) && VenusDialog.showYesNoDialog("Vill du stänga räkenskapsåret?").equals(VenusDialog.Result.YES)) {
            Session session = HandlerFactory.getSessionHandler().getActiveSession();
            // The year is fetched again by the session's id rather than taken from the session
            // object checked above.
            FinancialYear yearToClose = session.getFinancialYearService().find(session.getFinancialYearId());
            yearToClose.setStatus(FinancialYear.Status.CLOSED);
            try {
                session.getFinancialYearService().updateStatus(yearToClose.getId(), FinancialYear.Status.CLOSED);
                // This is reached only when updateStatus returns without throwing, and the event
                // carries the reloaded year already set to CLOSED.
                HandlerFactory.getSessionHandler().fireFinancialYearChange(new FinancialYearEvent(yearToClose, FinancialYearOperation.UPDATE));
            } catch (ServiceException ex) {
                VenusDialog.showErrorDialog(ex);
            }
        }
    }

    @Override
    public String getName() {
        // This matches the label passed to the superclass constructor.
        return "Avsluta räkenskapsår";
    }

}
