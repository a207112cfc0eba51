/*
 * Paints table cells so that selected rows get the look-and-feel's light label colour with black
 * text, and cells whose value is a blocked Account get a horizontal line through their middle.
 * getTableCellRendererComponent sets the strike flag and paint reads it, so the flag must be
 * recomputed for each cell before that cell is painted.
 */
package se.calrelix.venus.accounting.gui.support;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.support.gui.LAFProperties;

public class AccountTableCellRenderer extends DefaultTableCellRenderer {

	private boolean overstrike = false;
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		if (isSelected) {
			setBackground(LAFProperties.getInstance().getLightLabelColor());
			setForeground(Color.BLACK);
		}
		
		// Blocked accounts are drawn struck through
		overstrike = (value instanceof Account) && ((Account) value).isBlocked();
		
		
		return this;
	}
	
	
	public void paint(Graphics g) {
		super.paint(g);
		
		if (overstrike) {
			g.setColor(getForeground());
			// The line is inset 2 px at each end; in a 100 x 20 cell it runs from (2, 10) to (98,
			// 10).
			g.drawLine(2, getHeight() / 2, getWidth() - 2, getHeight() / 2);
		}
		
	}

	
	
	

}
