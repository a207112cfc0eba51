/*
 * Shows amounts right-aligned, with grouping separators and two decimals in the default locale;
 * null gives an empty cell.
 */
package se.calrelix.venus.accounting.gui.voucher;

import java.util.Locale;

import javax.swing.SwingConstants;

public class AmountCellRenderer extends AbstractVoucherTableCellRenderer<Double>
{
	public AmountCellRenderer()
	{
		setHorizontalAlignment(SwingConstants.RIGHT);
	}
	
	protected void renderView(Double value)
	{
		setText(value != null ? String.format(Locale.getDefault(), "%,.2f", value) : "");
	}
}
