/*
 * Table cell renderer that shows amounts right-aligned, with two decimals and grouping separators
 * in the default locale, on a white background, or on the look-and-feel light label colour when
 * the row is selected.
 */
package se.calrelix.venus.base.gui.support;

import java.awt.Color;
import java.awt.Component;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import se.calrelix.venus.support.gui.LAFProperties;

public class AmountTableCellRenderer extends DefaultTableCellRenderer {

	public AmountTableCellRenderer() { super(); setHorizontalAlignment(SwingConstants.RIGHT); }

	/*
	 * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		String formatted = "";
		// Double values are formatted directly; for example 1234.5 becomes 1,234.50 under an
		// English default locale.
		if (value instanceof Double) formatted = String.format(Locale.getDefault(),"%,.2f",((Double)value).doubleValue());
		// Strings are parsed first, so "12.3" becomes 12.30, while unparseable text, other value
		// types and null all leave an empty cell.
		if (formatted.equals("") && (value instanceof String)) try { formatted = String.format(Locale.getDefault(),"%,.2f",Double.valueOf((String)value)); } catch (NumberFormatException ex) { formatted=""; }
		value = formatted;
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		setBackground(isSelected ? LAFProperties.getInstance().getLightLabelColor() : Color.WHITE);
		setForeground(Color.BLACK);
		
		return this;
	}

}
