/*
 * Shows an icon with no text where the value is true; false or null leave the cell blank.
 */
package se.calrelix.venus.accounting.gui.voucher;

import se.calrelix.venus.support.gui.IconType;
import se.calrelix.venus.support.gui.VenusIcon;

public class HistoryCellRenderer extends AbstractVoucherTableCellRenderer<Boolean>
{
	protected void renderView(Boolean value)
	{
		setText("");
		setIcon(value != null && value ? new VenusIcon("application_cascade_magnify", IconType.FatCow16) : null);
	}

}
