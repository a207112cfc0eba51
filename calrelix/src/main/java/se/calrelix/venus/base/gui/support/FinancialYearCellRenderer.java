/*
 * List cell renderer that adds a financial-year status icon to the default rendering; tree
 * rendering only returns a placeholder label.
 */
package se.calrelix.venus.base.gui.support;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

import se.calrelix.venus.base.model.ListItem;
import se.calrelix.venus.core.domain.FinancialYear;

/**
 * <p style="font-size: 14px; font-weight: bold; margin-bottom: 4px">Description</p> <p style="font-size: 12px; margin-top: 0">Cell renderer for financial years.</p>
 */
public class FinancialYearCellRenderer extends DefaultListCellRenderer implements TreeCellRenderer {

	@Override public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		
		// The superclass sets text, colours and border from the value and resets the icon, so the
		// status icon has to be set after this call.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		setOpaque(true);
		
		FinancialYear.Status status = null;
    	if (value instanceof ListItem) {
    		// The item's hint must be the exact name of a Status constant, otherwise valueOf
    		// throws IllegalArgumentException; a null hint throws NullPointerException.
    		status = FinancialYear.Status.valueOf(((ListItem)value).getHint());
    		setIcon(FinancialYearIconMapper.getIcon(status));
    	} else
    	if (value instanceof FinancialYear) {
    		// The status is converted through its string form, so its toString must match the name
    		// of a Status constant.
    		status = FinancialYear.Status.valueOf(((FinancialYear)value).getStatus().toString());
    		setIcon(FinancialYearIconMapper.getIcon(status));
    	}

		return this;
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		return new JLabel("Not supported yet.");
	}
	
}
