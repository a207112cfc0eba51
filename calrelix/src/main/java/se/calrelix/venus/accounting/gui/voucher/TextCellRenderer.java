/*
 * Shows the string value of a voucher cell as plain text.
 */
package se.calrelix.venus.accounting.gui.voucher;

public class TextCellRenderer extends AbstractVoucherTableCellRenderer<String>
{
	protected void renderView(String value)
	{
		setText(value);
	}
	
	
}
