/*
 * Presents one voucher as a leaf node whose properties feed the voucher table. These include
 * number, date and text, debit, credit and total for the filtered account, the substitute flag,
 * and the VAT control figures. VAT columns only read the shared processor, so they show 0 until
 * getVouchersWithDifference has covered this voucher, and afterwards reflect its latest run. Saved
 * vouchers get the full action menu; others get one disabled entry.
 */
package se.calrelix.venus.accounting.gui.voucher;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.openide.nodes.Children;
import org.openide.nodes.Node;

import se.calrelix.venus.accounting.action.ClearVoucherFiltersAction;
import se.calrelix.venus.accounting.action.DeleteVoucherAction;
import se.calrelix.venus.accounting.action.EditCopiedVoucherAction;
import se.calrelix.venus.accounting.action.EditMirrorVoucherAction;
import se.calrelix.venus.accounting.action.InspectAccountsAction;
import se.calrelix.venus.accounting.action.InspectVoucherHistoryAction;
import se.calrelix.venus.accounting.action.PrintVoucherAction;
import se.calrelix.venus.accounting.gui.support.VatTransactionControlProvider;
import se.calrelix.venus.accounting.lookup.AccountNumberContexts;
import se.calrelix.venus.base.model.tree.DomainNode;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.core.domain.Voucher;
import se.calrelix.venus.core.domain.VoucherNumber;

public class VoucherNode extends DomainNode<Voucher>
{	
	/**
	 * A single delete action instance is shared by every voucher node.
	 */
	private static DeleteVoucherAction deleteAction = new DeleteVoucherAction();
	private AccountingSumsCalculator calculator = new AccountingSumsCalculator();
	private VatValues vatValues = new VatValues();
	/**
	 * Kept so the inner VatValues class can pass this voucher to the shared processor.
	 */
	private final Voucher voucher;

	public VoucherNode(Voucher voucher)
	{
		super(Children.LEAF, voucher);
		this.voucher = voucher;
	}
	
	public Action[] getActions(boolean context)
	{
		List<Action> result = new ArrayList<Action>();
		if (getDomainObject() != null)
		{
			// A voucher that is not saved yet only gets the NotSavedYetAction
			if (getDomainObject().getId() != null && ! getDomainObject().getText().contains("###RESAVE### "))
			{
				result.add(getPreferredAction());
				result.add(new EditCopiedVoucherAction("Redigera kopia som ny"));
				result.add(new EditMirrorVoucherAction());
				result.add(deleteAction);
				result.add(new InspectVoucherHistoryAction("Visa historik"));
				result.add(new PrintVoucherAction());
				result.add(new ClearVoucherFiltersAction());
			}
			else
			{
				result.add(new NotSavedYetAction());
			}
		}
		return result.toArray(new Action[result.size()]);
	}
	
	public Action getPreferredAction()
	{
		// Double-click action; it is null when there is no voucher, matching the null check in
		// getActions.
		return getDomainObject() != null ? new InspectAccountsAction("Inspektera konton") : null;
	}

	public String getShortDescription()
	{
		return getDomainObject().getAccountNumbers().toString();
	}
	
	@Override
	protected List<Node.Property> getProperties()
	{
		List<Node.Property> result = super.getProperties();
		
		addProperty(result, VoucherNumber.class, "getVoucherNumber", "voucherNumber");
		addProperty(result, Date.class, "getDate", "date");
		addProperty(result, String.class, "getText", "text");
		// These properties name methods of the calculator and vatValues helpers rather than of the
		// voucher itself.
		addProperty(calculator, result, Double.class, "getAccumulatedDebit", "debit");
		addProperty(calculator, result, Double.class, "getAccumulatedCredit", "credit");
		addProperty(calculator, result, Double.class, "getTotal", "total");
		addProperty(result, Boolean.class, "isSubstitute", "substitute");
		addProperty(vatValues, result, Double.class, "getVat25", "vat25");
		addProperty(vatValues, result, Double.class, "getVat12", "vat12");
		addProperty(vatValues, result, Double.class, "getVat6", "vat6");
		addProperty(vatValues, result, Double.class, "getCalculatedSale", "calculatedSale");
		addProperty(vatValues, result, Double.class, "getBookedSale", "bookedSale");
		addProperty(vatValues, result, Double.class, "getDifference", "difference");

		return result;
	}
	/**
	 * Forwards each VAT column to the shared processor for this voucher; each getter yields 0 for
	 * vouchers its latest run did not record.
	 */
	public class VatValues
	{
		public Double getVat25()
		{
			return VatTransactionControlProvider.getInstance().getVat25(voucher);
		}
		public Double getVat12()
		{
			return VatTransactionControlProvider.getInstance().getVat12(voucher);
		}
		public Double getVat6()
		{
			return VatTransactionControlProvider.getInstance().getVat6(voucher);
		}
		public Double getCalculatedSale()
		{
			return VatTransactionControlProvider.getInstance().getCalculatedSale(voucher);
		}
		public Double getBookedSale()
		{
			return VatTransactionControlProvider.getInstance().getBookedSale(voucher);
		}
		public Double getDifference()
		{
			return VatTransactionControlProvider.getInstance().getDifference(voucher);
		}
	}

	/**
	 * Computes sums relative to the account in the filter lookup, which is looked up again on
	 * every call, so the values follow the current filter.
	 */
	public class AccountingSumsCalculator
	{
		private Account getCurrentFilterAccount()
		{
			return AccountNumberContexts.getInstance().getAccountFilteringLookup().lookup(Account.class);
		}
		
		public Double getAccumulatedDebit()
		{
			return getDomainObject().getAccumulatedDebit(getCurrentFilterAccount());
		}
		
		
		public Double getAccumulatedCredit()
		{
			return getDomainObject().getAccumulatedCredit(getCurrentFilterAccount());
		}
		
		
		/**
		 * With no filter account the total stays 0. Otherwise the first record on that account
		 * goes to getSumUpTo, and later records on it are ignored.
		 */
		public Double getTotal()
		{
			Double result = 0d;
			
			if (getCurrentFilterAccount() != null)
			{
				for (TransactionRecord tr : getDomainObject().getTransactionRecords())
				{
					if (tr.getAccount() != null && tr.getAccount().getNumber().equals(getCurrentFilterAccount().getNumber()))
					{
						result = HandlerFactory.getSessionHandler().getActiveSession().getVoucherService().getSumUpTo(tr);
						break;
					}
				}
			}
			
			return result;
		}
	}

	/**
	 * Placeholder menu entry that is always disabled and does nothing when triggered.
	 */
	private static class NotSavedYetAction extends AbstractAction
	{
		public NotSavedYetAction()
		{
			super("V\u00e4ntar p\u00e5 att sparas");
		}

		@Override
		public boolean isEnabled()
		{
			return false;
		}

		public void actionPerformed(ActionEvent ae)
		{
		}
	}

	

	
}
