/*
 * Two labelled amount fields, one for the total including VAT and one for the VAT part, laid out
 * as a label column beside a field column. The getters hand out the fields themselves, so the form
 * that holds this panel reads their text and attaches its own listeners.
 */
package se.calrelix.venus.accounting.wizard.panel;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JTextField;

import se.calrelix.venus.base.gui.support.AmountTextField;
import se.calrelix.venus.support.gui.LAFProperties;

/**
 * The amount including VAT and the VAT part of it.
 */
public class DefaultRegistrationGuideAmountPanel extends javax.swing.JPanel {

	private JTextField amountField;
	private JTextField vatField;

	public DefaultRegistrationGuideAmountPanel() {
		initComponents();
	}

	private void initComponents() {
		JLabel amountLabel = new JLabel("Belopp inklusive moms");
		JLabel vatLabel = new JLabel("Varav moms");
		amountLabel.setForeground(LAFProperties.getInstance().getLabelColor());
		vatLabel.setForeground(LAFProperties.getInstance().getLabelColor());
		amountField = new AmountTextField(false);
		vatField = new AmountTextField(false);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setAutoCreateContainerGaps(true);
		layout.setAutoCreateGaps(true);
		// Horizontally the labels form one column and the fields a second, each field fixed at 120
		// pixels so the column does not stretch.
		layout.setHorizontalGroup(layout.createSequentialGroup()
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(amountLabel)
				.addComponent(vatLabel))
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(amountField, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
				.addComponent(vatField, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)));
		// Vertically each label shares a baseline with its field, the amount row sits above the
		// VAT row, and the fields keep their preferred height.
		layout.setVerticalGroup(layout.createSequentialGroup()
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(amountLabel)
				.addComponent(amountField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(vatLabel)
				.addComponent(vatField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
	}

	/**
	 * The live field is returned, so text typed later is seen by whoever holds it.
	 */
	public JTextField getAmountField() {
		return amountField;
	}

	public JTextField getVatField() {
		return vatField;
	}
}
