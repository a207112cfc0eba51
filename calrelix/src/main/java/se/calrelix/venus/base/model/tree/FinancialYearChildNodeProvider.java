package se.calrelix.venus.base.model.tree;

import org.openide.nodes.Node;

/**
 * Gives one node to show under a financial year.
 */
public interface FinancialYearChildNodeProvider
{
    Node getNode();
}
