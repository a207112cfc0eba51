/*
 * Table renderer that shows a fixed icon with no text when the cell value is Boolean true and
 * leaves the cell blank otherwise.
 */
package se.calrelix.venus.base.gui.support;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import se.calrelix.venus.support.gui.VenusIcon;

public class SwitchableIconCellRenderer extends DefaultTableCellRenderer {

	private Icon icon;

	public SwitchableIconCellRenderer(String iconPath) { this(new VenusIcon(iconPath)); }

	public SwitchableIconCellRenderer(Icon icon) {
		super();
		this.icon = icon;
	}

	@Override public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		setHorizontalAlignment(SwingConstants.LEFT);
		// Only Boolean.TRUE gets the icon; false, null and any other type clear it, because the
		// same renderer is reused for every cell.
		setIcon(value instanceof Boolean && ((Boolean)value).booleanValue() ? icon : null);
		return super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
		
	}

}
