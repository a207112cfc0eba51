package se.calrelix.venus.base.model.tree;

import java.util.List;

import se.calrelix.venus.core.domain.FinancialYear;

/**
 * Publishes child nodes for financial years in the organisation tree. Implementations are found
 * in the default lookup (META-INF/services).
 */
public interface FinancialYearChildPublisher
{
    List<FinancialYearChildNodeProvider> getNodeProviders(FinancialYear financialYear);
}
