/*
 * Clears the voucher filters held in shared context singletons by publishing null to each of three
 * of them: VAT-control vouchers, account-number filtering, and the voucher to filter by. The
 * action is bound to the session handler's lookup with FinancialYear as its dependency type.
 */
package se.calrelix.venus.accounting.action;

import java.awt.event.ActionEvent;

import se.calrelix.venus.accounting.lookup.AccountNumberContexts;
import se.calrelix.venus.accounting.lookup.VatTransactionControlVoucherContext;
import se.calrelix.venus.accounting.lookup.VoucherSearchContexts;
import se.calrelix.venus.base.action.LookupDependantAction;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.FinancialYear;

/**
 * Action that clears (sets to null) all filters that are saved in global context
 *
*/
public final class ClearVoucherFiltersAction extends LookupDependantAction<FinancialYear> {

    @Override
    protected String getIconName() {
        return "report_edit";
    }

    public ClearVoucherFiltersAction() {
        super(
                HandlerFactory.getSessionHandler().getLookup(),
                FinancialYear.class);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // None of the three calls depends on another, so each context is cleared on its own.
        VatTransactionControlVoucherContext.getInstance().publishVatTransactionControlVouchers(null);
        AccountNumberContexts.getInstance().publishAccountFilteringContent(null);
        VoucherSearchContexts.getInstance().publishVoucherToFilterBy(null);
    }

}
