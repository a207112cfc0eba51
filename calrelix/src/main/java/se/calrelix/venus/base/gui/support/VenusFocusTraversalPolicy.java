package se.calrelix.venus.base.gui.support;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.List;

/**
 * Sets the focus cycle on a form.
 */
public class VenusFocusTraversalPolicy extends FocusTraversalPolicy {

	private List<Component> list;
	
	
	/**
	 * @param list the components in focus order
	 */
	public VenusFocusTraversalPolicy(List<Component> list) {
		super();
		// The list is kept by reference, so later changes to it change the focus order.
		this.list = list;
	}


	/** @see java.awt.FocusTraversalPolicy#getComponentAfter(java.awt.Container, java.awt.Component) */
	public Component getComponentAfter(Container focusCycleRoot, Component comp) {
		// After the last component, or for one not in the list, the index becomes 0 and focus goes
		// to the first.
		int i = list.indexOf(comp) + 1;
		return list.get(i>=0 && i<list.size() ? i : 0);
	}

	
	/** @see java.awt.FocusTraversalPolicy#getComponentBefore(java.awt.Container, java.awt.Component) */
	public Component getComponentBefore(Container focusCycleRoot, Component comp) {
		// Before the first the index is -1 and focus goes to the last; an unknown component gives -2
		// and falls back to the first.
		int i = list.indexOf(comp) - 1;
		return list.get(i>=0 && i<list.size() ? i : (i == -1 ? list.size()-1 : 0));
	}

	
	/** @see java.awt.FocusTraversalPolicy#getFirstComponent(java.awt.Container) */
	public Component getFirstComponent(Container focusCycleRoot) {
		// An empty list gives null.
		return !list.isEmpty() ? list.get(0) : null;
	}

	
	/** @see java.awt.FocusTraversalPolicy#getLastComponent(java.awt.Container) */
	public Component getLastComponent(Container focusCycleRoot) {
		return !list.isEmpty() ? list.get(list.size()-1) : null;
	}

	
	/** @see java.awt.FocusTraversalPolicy#getDefaultComponent(java.awt.Container) */
	public Component getDefaultComponent(Container focusCycleRoot) {
		return getFirstComponent(focusCycleRoot);
	}

}
