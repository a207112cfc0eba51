/*
 * Backs an editable table of the rows of one transaction entry, one TransactionRecord per row,
 * with columns for account number, account name, debit, credit and text. Reads go through the
 * fetcher list and writes through the setter list, both indexed by the column constants, so their
 * order must match the headers built in the constructor. Each record holds one signed amount, and
 * the credit setter stores it as a negative number. addTransactionRow appends an empty record, and
 * suggestTransactionBalance can fill in its amount so that the amounts of all rows add up to zero.
 */
package se.calrelix.venus.accounting.model.table;

import java.util.ArrayList;
import java.util.List;

import se.calrelix.venus.accounting.model.AccountListItem;
import se.calrelix.venus.base.model.VenusTableModel;
import se.calrelix.venus.core.domain.TransactionRecord;

public class TransactionTableModel extends VenusTableModel<TransactionRecord>
{
	private List<ValueSetter> setters;
	List<ValueFetcher> fetchers;
	
	/**
	 * Column indices; each one selects the header, the fetcher and the setter for that column.
	 */
	public static final int ACCOUNT = 0;
	public static final int NAME = 1;
	public static final int DEBIT = 2;
	public static final int CREDIT = 3;
	public static final int TEXT = 4;


	public TransactionTableModel(List<TransactionRecord> source)
	{
		super(source);
		
		fetchers = new ArrayList<ValueFetcher>();
		setters = new ArrayList<ValueSetter>();
		
		initFetchers();
		initValueSetters();

		columns = new String[] {"Konto", "Benämning", "Debet", "Kredit", "Text"};
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// Only the account name is read-only; the account columns set the whole account instead.
		if(columnIndex == NAME)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		TransactionRecord tr = getSourceObject(rowIndex);
		// The setter at the column's index converts the value. An account cell given something
		// other than an AccountListItem changes nothing, but the update event still fires.
		setters.get(columnIndex).set(tr, aValue);
		fireTableCellUpdated(rowIndex, columnIndex);
	}
	
	public void suggestTransactionBalance()
	{
		// Works on the last row, so at least one row must exist. The amount is filled in only when
		// an account has been picked but no amount has been entered yet.
		TransactionRecord transaction = getSourceObject(getRowCount()-1);
		
		if(transaction.getAmount() == null && transaction.getAccount() != null)
		{
			transaction.setAmount(getTransactionBalance());
		}
	}
	
	private Double getTransactionBalance()
	{
		// Negated sum of every non-null amount, so that adding it as a row balances the entry. For
		// example, amounts 10.0 and 0.333 give -10.333; then Math.round(-1033.3) is -1033, and the
		// method returns -10.33.
		Double result = 0.0;
		
		for(TransactionRecord transaction : getSourceObjects())
		{
			if(transaction.getAmount() != null)
			{
				result = result - transaction.getAmount();
			}
		}
		
		return Math.round(result*100)/100.0;
	}
	
	public void addTransactionRow()
	{
		List<TransactionRecord> transactions = getSourceObjects();
		TransactionRecord newTransaction = new TransactionRecord();
		transactions.add(newTransaction);
		setSourceObjects(transactions);
		// The new record is last, so the insert event covers only that index.
		fireTableRowsInserted(getRowCount()-1, getRowCount()-1);
	}

	@Override
	protected List<ValueFetcher> getValueFetchers() 
	{
		return fetchers;
	}

	final void initFetchers() 
	{
		fetchers.add(new ValueFetcher<TransactionRecord>()
		{
			@Override
			public Object get(TransactionRecord transactionRecord) 
			{
				// Shows a blank when no account is chosen yet, rather than null.
				return transactionRecord.getAccount() != null ? transactionRecord.getAccount().getNumber() : "";
			}
		});
		fetchers.add(new ValueFetcher<TransactionRecord>()
		{
			@Override
			public Object get(TransactionRecord transactionRecord) 
			{
				return transactionRecord.getAccount() != null ? transactionRecord.getAccount().getName() : "";
			}
		});
		fetchers.add(new ValueFetcher<TransactionRecord>()
		{
			@Override
			public Object get(TransactionRecord transactionRecord) 
			{
				// An amount appears in the debit or the credit column depending on the record's
				// own isDebit and isCredit results; otherwise the cell is blank.
				return transactionRecord.isDebit() && transactionRecord.getAmount() != null ? transactionRecord.getAmount() : "";
			}
		});
		fetchers.add(new ValueFetcher<TransactionRecord>() 
		{
			@Override
			public Object get(TransactionRecord transactionRecord) 
			{
				return transactionRecord.isCredit() && transactionRecord.getAmount() != null ? transactionRecord.getAmount() : "";
			}
		});
		fetchers.add(new ValueFetcher<TransactionRecord>() 
		{
			@Override
			public Object get(TransactionRecord transactionRecord) 
			{
				return transactionRecord.getText();
			}
		});
	}
	
	// setters
	private void initValueSetters()
	{
		// The account number and name columns share the same logic: both take an AccountListItem
		// and replace the whole account.
		setters.add(new AccountValueSetter());
		setters.add(new AccountValueSetter());
		
		setters.add(new ValueSetter<TransactionRecord>()
		{
			@Override
			public void set(TransactionRecord transactionRecord, Object value) 
			{
				// An empty string leaves the stored amount unchanged; any other value is parsed as
				// a double.
				if(!value.toString().equals(""))
				{
					transactionRecord.setAmount(Double.valueOf((String)value));
				}
			}
		});
		
		setters.add(new ValueSetter<TransactionRecord>()
		{
			@Override
			public void set(TransactionRecord transactionRecord, Object value) 
			{
				if(!value.toString().equals(""))
				{
					Double creditAmount = Double.valueOf((String)value);
					// Set amount to a negative value if credit
					creditAmount = creditAmount > 0 ? -creditAmount : creditAmount;
					// A typed 50 is stored as -50.0, and a typed -50 stays -50.0.
					transactionRecord.setAmount(creditAmount);
				}
			}
		});
		
		setters.add(new ValueSetter<TransactionRecord>()
		{
			@Override
			public void set(TransactionRecord transactionRecord, Object value) 
			{
				transactionRecord.setText(value.toString());
			}
		});
	}
	
	
	// Setters	
	protected static abstract class ValueSetter<T>
	{
		/**
		 * Applies an edited cell value to the record of that row.
		 */
		public abstract void set(T transactionRecord, Object value);
	}

	private class AccountValueSetter extends ValueSetter<TransactionRecord>
	{
		@Override
		public void set(TransactionRecord transactionRecord, Object value) 
		{
			// Values of any other type leave the account as it was.
			if(value instanceof AccountListItem)
			{
				transactionRecord.setAccount(((AccountListItem)value).getAccount());
			}
		}
	}
}
