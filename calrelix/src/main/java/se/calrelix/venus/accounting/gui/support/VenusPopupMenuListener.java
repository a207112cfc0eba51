package se.calrelix.venus.accounting.gui.support;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * Widens the popup list of a combo box to its longest entry, so entries are not cut off when the
 * combo box itself is narrow. The popup is never narrower than the combo box.
 */
public class VenusPopupMenuListener implements PopupMenuListener {

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		final JComboBox comboBox = (JComboBox) e.getSource();
		final Object child = comboBox.getAccessibleContext().getAccessibleChild(0);
		if (comboBox.getItemCount() == 0 || !(child instanceof BasicComboPopup)) {
			return;
		}
		// The combo box sizes its popup after this event, so the widening waits until then.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				BasicComboPopup popup = (BasicComboPopup) child;
				JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, popup.getList());
				if (scrollPane == null || !popup.isVisible()) {
					return;
				}
				Dimension size = scrollPane.getPreferredSize();
				int width = popup.getList().getPreferredSize().width + scrollPane.getVerticalScrollBar().getPreferredSize().width + 5;
				if (width > size.width) {
					size.width = width;
					scrollPane.setPreferredSize(size);
					scrollPane.setMaximumSize(size);
					popup.pack();
				}
			}
		});
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
	}
}
