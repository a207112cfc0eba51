package se.calrelix.venus.base.action;

import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.support.gui.dialog.VenusDialog;

public class CloseFinancialYearAction extends VenusAction {

    public CloseFinancialYearAction() {
        super("Avsluta räkenskapsår");
    }

    @Override
    public void performTask(Object... params) {
        // The dialog appears only when the active year is already END_OF_YEAR. The call needs an
        // active session.
        if(HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getStatus().equals(FinancialYear.Status.END_OF_YEAR) && VenusDialog.showYesNoDialog("Vill du stänga räkenskapsåret?").equals(VenusDialog.Result.YES)) {
            
        }
    }

    @Override
    public String getName() {
        return "Avsluta räkenskapsår";
    }

}
