/*
 * Shows dates in the text form DateUtilities produces, or an empty cell for null.
 */
package se.calrelix.venus.accounting.gui.voucher;

import java.util.Date;

import se.digitman.util.DateUtilities;

public class DateCellRenderer extends AbstractVoucherTableCellRenderer<Date>
{
	protected void renderView(Date value)
	{
		setText(value != null ? new DateUtilities(value).toString() : "");
	}
	
	
}
