package se.calrelix.venus.accounting.gui.support;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the label column of a label/amount table. A row whose amount column (column 1) is null
 * is a heading and is drawn in bold.
 */
public class HeadingAwareTableCellRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		boolean heading = table.getValueAt(row, 1) == null;
		setFont(table.getFont().deriveFont(heading ? Font.BOLD : Font.PLAIN));
		return this;
	}
}
