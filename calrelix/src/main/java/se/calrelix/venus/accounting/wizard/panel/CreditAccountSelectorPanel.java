/*
 * A label over a single-selection list in a scroll pane. Callers change the label with setText and
 * take the list itself from getAccountSelector to set its model and read the chosen account.
 */
package se.calrelix.venus.accounting.wizard.panel;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import se.calrelix.venus.support.gui.LAFProperties;

/**
 * A label over a list of accounts, for the account the money goes to or comes from.
 */
public class CreditAccountSelectorPanel extends javax.swing.JPanel {

	private JLabel label;
	private JList accountSelector;

	public CreditAccountSelectorPanel() {
		initComponents();
	}

	private void initComponents() {
		label = new JLabel("Konto");
		// The label colour comes from the look and feel properties, as in the other guide panels.
		label.setForeground(LAFProperties.getInstance().getLabelColor());
		accountSelector = new JList();
		accountSelector.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrollPane = new JScrollPane(accountSelector);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// The list grows with the panel in both directions from a preferred 300 by 130, while the
		// label keeps its own size above it.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(label)
			.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createSequentialGroup()
			.addComponent(label)
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE));
	}

	public void setText(String text) {
		label.setText(text);
	}

	public JList getAccountSelector() {
		return accountSelector;
	}
}
