/*
 * Shows four typed tax amounts and keeps a read-only fifth field at their sum. A key listener on
 * the four inputs calls updateAmount after each key. That sum field is what isFilledIn checks, and
 * getData returns it under AMOUNT beside VAT, SOC, DEDUCTED_TAX and TAX.
 */
package se.calrelix.venus.accounting.wizard.panel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JTextField;

import se.calrelix.venus.accounting.wizard.xml.RegistrationGuide;
import se.calrelix.venus.base.gui.support.AmountTextField;
import se.calrelix.venus.support.gui.LAFProperties;

/**
 * Form of the tax return guide (G950): the VAT, employer contributions, withheld tax and
 * preliminary tax of the tax account statement. The total charged to the tax account is their sum
 * and is not typed.
 */
public class TaxReturnRegistrationGuidePanel extends RegistrationGuidePanel {

	private JTextField vatField;
	private JTextField socField;
	private JTextField deductedTaxField;
	private JTextField taxField;
	private JTextField amountField;

	public TaxReturnRegistrationGuidePanel() {
		initComponents();
	}

	private void initComponents() {
		vatField = new AmountTextField(false);
		socField = new AmountTextField(false);
		deductedTaxField = new AmountTextField(false);
		taxField = new AmountTextField(false);
		amountField = new AmountTextField(false);
		// The total is only ever computed, so the user cannot type it.
		amountField.setEditable(false);
		JLabel[] labels = {new JLabel("Moms"), new JLabel("Arbetsgivaravgifter"), new JLabel("Avdragen skatt"),
			new JLabel("Debiterad preliminärskatt"), new JLabel("Summa från skattekontot")};
		// Labels and fields pair up by index. The total is last, so the listener loop leaves it
		// out by stopping one short.
		JTextField[] fields = {vatField, socField, deductedTaxField, taxField, amountField};

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setAutoCreateContainerGaps(true);
		layout.setAutoCreateGaps(true);
		GroupLayout.ParallelGroup labelColumn = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		GroupLayout.ParallelGroup fieldColumn = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		GroupLayout.SequentialGroup rows = layout.createSequentialGroup();
		// Each pass puts a label into the first column, its field into the second, and both onto
		// one baseline row.
		for (int i = 0; i < fields.length; i++) {
			labels[i].setForeground(LAFProperties.getInstance().getLabelColor());
			labelColumn.addComponent(labels[i]);
			fieldColumn.addComponent(fields[i], GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE);
			rows.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(labels[i])
				.addComponent(fields[i], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
		}
		layout.setHorizontalGroup(layout.createSequentialGroup().addGroup(labelColumn).addGroup(fieldColumn));
		layout.setVerticalGroup(rows);

		// keyReleased is used because by then the field text already holds the key.
		KeyListener sumListener = new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent ke) {
				updateAmount();
			}
		};
		for (int i = 0; i < fields.length - 1; i++) {
			fields[i].addKeyListener(sumListener);
		}
	}

	/**
	 * Writes the sum of the filled in fields, or clears it while none is filled in or any of them
	 * is not a number.
	 */
	private void updateAmount() {
		// The running sum is kept as text and parsed again for each field. Empty fields are
		// skipped, and any text that is not a number ends the loop and clears the total.
		String sum = "";
		try {
			for (JTextField field : new JTextField[] {vatField, socField, deductedTaxField, taxField}) {
				if (!field.getText().isEmpty()) {
					double total = (sum.isEmpty() ? 0 : Double.valueOf(sum)) + Double.valueOf(field.getText());
					// Rounds to cents at each step. For example, 0.1 and 0.2 add to
					// 0.30000000000000004; times 100 that rounds to 30, giving 0.3.
					sum = String.valueOf(Math.round(total * 100) / 100.0);
				}
			}
		} catch (NumberFormatException ex) {
			sum = "";
		}
		amountField.setText(sum);
	}

	@Override
	public String getPanelName() {
		return "G950";
	}

	/**
	 * This form takes nothing from the guide.
	 */
	@Override
	public void setRegistrationGuide(final RegistrationGuide guide) {
	}

	@Override
	public Map<String, String> getData() {
		final Map<String, String> result = new HashMap<String, String>();
		result.put("AMOUNT", amountField.getText());
		result.put("VAT", vatField.getText());
		result.put("SOC", socField.getText());
		result.put("DEDUCTED_TAX", deductedTaxField.getText());
		result.put("TAX", taxField.getText());
		return result;
	}

	/**
	 * Valid when at least one amount is filled in and all of them are numbers.
	 */
	@Override
	public boolean isFilledIn() {
		// The total is empty exactly when no input is filled in or one of them is not a number, so
		// this one check covers both cases.
		return amountField != null && !amountField.getText().isEmpty();
	}

	@Override
	public void addKeyListener(final KeyListener listener) {
		// Only the four inputs get the listener. The null check covers a call made before
		// initComponents has created the fields.
		if (vatField != null) {
			vatField.addKeyListener(listener);
			socField.addKeyListener(listener);
			deductedTaxField.addKeyListener(listener);
			taxField.addKeyListener(listener);
		}
	}
}
