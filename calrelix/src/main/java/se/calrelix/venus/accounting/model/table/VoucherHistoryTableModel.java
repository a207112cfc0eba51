/*
 * Shows a read-only history of vouchers, one per row, with the date, text and signature as columns
 * in the order of the index constants and the fetcher list.
 */
package se.calrelix.venus.accounting.model.table;

import java.util.ArrayList;
import java.util.List;

import se.calrelix.venus.base.model.VenusTableModel;
import se.calrelix.venus.core.domain.Voucher;
import se.digitman.util.DateUtilities;

public class VoucherHistoryTableModel extends VenusTableModel<Voucher> 
{
	private List<ValueFetcher> fetchers;

	public static final int DATE = 0;
	public static final int TEXT = 1;
	public static final int CHANGED_BY = 2;


	public VoucherHistoryTableModel(List<Voucher> source) 
	{
		super(source);
		
		fetchers = new ArrayList<ValueFetcher>();
		initFetchers();
		
		columns = new String[]{"Datum", "Text", "Ändrad av"};
		// One width value per column, in the same order as the headers.
		columnWidths = new double[]{0.5, 4, 2};
	}

	@Override
	protected List<ValueFetcher> getValueFetchers() 
	{
		return fetchers;
	}

	@Override
	public boolean isCellEditable(int row, int column) 
	{
		// Every cell is read-only, whatever the row or column.
		return false;
	}

	private void initFetchers() 
	{
		fetchers.add(new ValueFetcher<Voucher>() 
		{
			@Override
			public Object get(Voucher voucher) 
			{
				// Null fields show as an empty string, and a present date is formatted by
				// DateUtilities.
				return voucher.getDate() != null ? (new DateUtilities(voucher.getDate())).toString() : "";
			}
		});
		fetchers.add(new ValueFetcher<Voucher>() 
		{
			@Override
			public Object get(Voucher voucher) 
			{
				return voucher.getText() != null ? voucher.getText() : "";
			}
		});
		fetchers.add(new ValueFetcher<Voucher>() 
		{
			@Override
			public Object get(Voucher voucher) 
			{
				return voucher.getSignature() != null ? voucher.getSignature() : "";
			}
		});
	}

}
