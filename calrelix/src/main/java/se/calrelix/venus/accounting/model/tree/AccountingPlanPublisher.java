/*
 * Supplies the child node providers for a financial year: a list with one provider for its
 * accounting plan, or an empty list when the year has none.
 */
package se.calrelix.venus.accounting.model.tree;

import java.util.ArrayList;
import java.util.List;

import se.calrelix.venus.base.model.tree.FinancialYearChildNodeProvider;
import se.calrelix.venus.base.model.tree.FinancialYearChildPublisher;
import se.calrelix.venus.core.domain.FinancialYear;

public class AccountingPlanPublisher implements FinancialYearChildPublisher 
{
    @Override
    public List<FinancialYearChildNodeProvider> getNodeProviders(final FinancialYear financialYear) {
        final List<FinancialYearChildNodeProvider> providers = new ArrayList<FinancialYearChildNodeProvider>();
		// The year itself must not be null, since it is dereferenced here.
		if(financialYear.getAccountingPlan() != null)
		{
			providers.add(new AccountingPlanNodeProvider(financialYear.getAccountingPlan()));
		}
		return providers;
    }
}
