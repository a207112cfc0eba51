/*
 * Moves a financial year from open to end-of-year after the user confirms, then tells listeners
 * about the change.
 */
package se.calrelix.venus.base.action;

import se.calrelix.venus.base.service.FinancialYearServiceProxy;
import se.calrelix.venus.base.session.FinancialYearEvent;
import se.calrelix.venus.base.session.FinancialYearOperation;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.base.session.Session;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.service.exception.ServiceException;
import se.calrelix.venus.support.gui.dialog.VenusDialog;

public class PrepareClosingOfAccountsAction extends VenusAction {

    private final FinancialYear financialYear;

    public PrepareClosingOfAccountsAction(FinancialYear financialYear) {
        super("Påbörja bokslut...");
        this.financialYear = financialYear;
    }

    @Override
    public void performTask(Object... params) {
        // A year in any other status is ignored without asking.
        if (financialYear.getStatus().equals(FinancialYear.Status.OPEN) && VenusDialog.showYesNoDialog("Vill du påbörja bokslut för valt räkenskapsår?").equals(VenusDialog.Result.YES)) {
            try {
                // The session is chosen by the year's own fingerprint, so it is not necessarily
                // the active session.
                Session session = HandlerFactory.getSessionHandler().getSession(financialYear.getFingerprint());
                FinancialYearServiceProxy service = session.getFinancialYearService();
                // The year is read again from the service and its status is also set locally, so
                // the event carries the new END_OF_YEAR status.
                FinancialYear yearToChange = service.find(financialYear.getId());
                yearToChange.setStatus(FinancialYear.Status.END_OF_YEAR);
                service.updateStatus(yearToChange.getId(), FinancialYear.Status.END_OF_YEAR);
                HandlerFactory.getSessionHandler().fireFinancialYearChange(new FinancialYearEvent(yearToChange, FinancialYearOperation.UPDATE));
            } catch (ServiceException ex) {
                // On a service error no event is fired, and the error is shown in a dialog.
                VenusDialog.showErrorDialog(ex);
            }
        }
    }
}
