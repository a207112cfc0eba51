/*
 * Shows one accounting plan as a leaf in a NetBeans node tree, labelled "Kontoplan" with the
 * plan's own name in parentheses when it has one. The default action opens account inspection, but
 * only for the plan of the active session's financial year. The context menu offers document
 * export for this node's plan.
 */
package se.calrelix.venus.accounting.model.tree;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

import org.openide.nodes.Children;

import se.calrelix.venus.accounting.action.ExportAccountingPlanFromNodeAction;
import se.calrelix.venus.accounting.action.InspectAccountsAction;
import se.calrelix.venus.base.model.tree.DomainNode;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.AccountingPlan;
import se.calrelix.venus.support.gui.VenusIcon;

public class AccountingPlanNode extends DomainNode<AccountingPlan> 
{
    public AccountingPlanNode(final AccountingPlan accountingPlan) 
    {
        // Children.LEAF gives the node no child nodes.
        super(Children.LEAF, accountingPlan);
    }

    @Override
    public Image getIcon(final int type) 
	{
		return VenusIcon.getImage("table");
    }

    @Override
    public String getName() 
	{
		final String superName = super.getName();
		// For example, a name of "Standard" gives "Kontoplan (Standard)", while a null or empty
		// name gives just "Kontoplan".
		final boolean nameExists = superName != null && superName.length() > 0;

        return "Kontoplan" + (nameExists ? " (" + superName + ")" : "");
    }
    
	@Override
	public Action getPreferredAction()
	{
		// Requires an active session whose financial year equals this plan's; otherwise null
		// leaves the node without a default action.
		if (HandlerFactory.getSessionHandler().getActiveSession() != null &&
			HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear() != null &&
			HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().equals(getDomainObject().getFinancialYear()))
		{
			return new InspectAccountsAction();
		}
		else
		{
			return null;
		}
	}
	
	@Override
	public Action[] getActions(boolean context) 
	{
		// Create action list
		final List<Action> result = new ArrayList<Action>();
		
		// The context flag is ignored, so the menu always holds this single export action bound to
		// the node's plan.
		ExportAccountingPlanFromNodeAction action = new ExportAccountingPlanFromNodeAction("Skapa dokument");
		action.setAccountingPlan(getDomainObject());
		result.add(action);
		
		return result.toArray(new Action[result.size()]);
	}
}
