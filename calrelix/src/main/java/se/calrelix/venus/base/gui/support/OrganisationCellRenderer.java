/*
 * Renderer for organisations in lists and trees that puts a building icon on the label. List cells
 * keep the default text and selection colours from the superclass, and both paths return this same
 * instance.
 */
package se.calrelix.venus.base.gui.support;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

import se.calrelix.venus.support.gui.VenusIcon;

/**
 * Venus organisation cell renderer
 *
 */
public class OrganisationCellRenderer extends DefaultListCellRenderer implements TreeCellRenderer {

	@Override public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// value.toString() is called before anything else, so a null value throws
		// NullPointerException.
		return getBasicComponent(value.toString(), isSelected);
		
	}
	
	@Override public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		return getBasicComponent(value.toString(), selected);
	}

	private Component getBasicComponent(String label, boolean selected) {
		setIcon(new VenusIcon("building"));
		return this;
	}

}
