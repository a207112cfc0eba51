/*
 * Collects the net salary, the withheld preliminary tax and the account the salary is paid from.
 * setRegistrationGuide fills the account list from the guide, and getData returns the three
 * entries under AMOUNT, TAX and ACCOUNT. isFilledIn tells whether all three are present, and
 * addKeyListener passes a listener on to the inputs so the holder can check again on each key.
 */
package se.calrelix.venus.accounting.wizard.panel;

import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JTextField;

import se.calrelix.venus.accounting.wizard.xml.RegistrationGuide;
import se.calrelix.venus.base.gui.support.AmountTextField;
import se.calrelix.venus.support.gui.LAFProperties;

/**
 * Form of the employee salary guides: the net salary paid out, the preliminary tax withheld and
 * the account the salary is paid from. The gross salary is their sum.
 */
public class EmployeeSalaryRegistrationGuidePanel extends RegistrationGuidePanel {

	/**
	 * Given by the creator and returned as the panel name, so the same class can appear under
	 * different card names.
	 */
	private final String name;
	private JTextField amountField;
	private JTextField taxField;
	private CreditAccountSelectorPanel creditAccountSelectorPanel1;

	public EmployeeSalaryRegistrationGuidePanel(final String name) {
		this.name = name;
		initComponents();
	}

	private void initComponents() {
		JLabel amountLabel = new JLabel("Utbetald lön (netto)");
		JLabel taxLabel = new JLabel("Avdragen preliminärskatt");
		amountLabel.setForeground(LAFProperties.getInstance().getLabelColor());
		taxLabel.setForeground(LAFProperties.getInstance().getLabelColor());
		amountField = new AmountTextField(false);
		taxField = new AmountTextField(false);
		creditAccountSelectorPanel1 = new CreditAccountSelectorPanel();
		creditAccountSelectorPanel1.setText("Från konto");

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setAutoCreateContainerGaps(true);
		layout.setAutoCreateGaps(true);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(amountLabel)
					.addComponent(taxLabel))
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(amountField, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
					.addComponent(taxField, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)))
			.addComponent(creditAccountSelectorPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		// The account list keeps its preferred height below the two amount rows, while
		// horizontally it stretches to the panel width.
		layout.setVerticalGroup(layout.createSequentialGroup()
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(amountLabel)
				.addComponent(amountField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(taxLabel)
				.addComponent(taxField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
			.addComponent(creditAccountSelectorPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
	}

	@Override
	public String getPanelName() {
		return name;
	}

	/**
	 * The guide's account with sort order 1 is the one selected to start with.
	 */
	@Override
	public void setRegistrationGuide(final RegistrationGuide guide) {
		// The model is built by DefaultRegistrationGuidePanel from the guide. A ComboBoxModel is
		// also a ListModel, so the JList can show it directly.
		ComboBoxModel model = new DefaultRegistrationGuidePanel().createComboBoxModel(guide);
		creditAccountSelectorPanel1.getAccountSelector().setModel(model);
		// The JList keeps its own selection apart from the model's selected item, so that item is
		// copied into it and scrolled into view.
		creditAccountSelectorPanel1.getAccountSelector().setSelectedValue(model.getSelectedItem(), true);
	}

	@Override
	public Map<String, String> getData() {
		final Map<String, String> result = new HashMap<String, String>();
		result.put("AMOUNT", amountField.getText());
		result.put("TAX", taxField.getText());
		// Read this only when isFilledIn holds, because the selected account is dereferenced here;
		// its text is stored under ACCOUNT.
		result.put("ACCOUNT", creditAccountSelectorPanel1.getAccountSelector().getSelectedValue().toString());
		return result;
	}

	/**
	 * Both amounts are needed (the tax may be 0), and an account must be chosen. The fields keep
	 * only digits, sign and decimal point, so text that is not a number counts as empty.
	 */
	@Override
	public boolean isFilledIn() {
		// A tax of zero passes, since only empty text fails. The null check covers a call made
		// before initComponents has created the fields.
		return amountField != null && !amountField.getText().isEmpty() && !taxField.getText().isEmpty()
				&& creditAccountSelectorPanel1.getAccountSelector().getSelectedValue() != null;
	}

	@Override
	public void addKeyListener(final KeyListener listener) {
		// The fields are null until initComponents runs, so a listener added before that is
		// dropped. The panel itself never gets the listener, only its three inputs.
		if (amountField != null) {
			amountField.addKeyListener(listener);
			taxField.addKeyListener(listener);
			creditAccountSelectorPanel1.getAccountSelector().addKeyListener(listener);
		}
	}
}
