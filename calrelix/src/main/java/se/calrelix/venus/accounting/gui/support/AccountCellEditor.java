package se.calrelix.venus.accounting.gui.support;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;

import org.jdesktop.swingx.autocomplete.ComboBoxCellEditor;

import se.calrelix.venus.accounting.model.AccountListItem;

/**
 * Edits the account column of a transaction table with a combo box of AccountListItems. The cell
 * holds an account number; editing starts on the item of that account (or on no item for an empty
 * cell), and the editor value is the chosen AccountListItem. The swingx editor is used because the
 * combo box completes typed text, and a plain DefaultCellEditor would stop editing at every match.
 */
public class AccountCellEditor extends ComboBoxCellEditor {

	private final JComboBox comboBox;

	public AccountCellEditor(JComboBox comboBox) {
		super(comboBox);
		this.comboBox = comboBox;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		Component editor = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		comboBox.setSelectedItem(findItem(value));
		return editor;
	}

	/**
	 * The first item showing the account number, or null when there is none.
	 */
	private AccountListItem findItem(Object accountNumber) {
		for (int i = 0; i < comboBox.getItemCount(); i++) {
			Object item = comboBox.getItemAt(i);
			if (item instanceof AccountListItem && ((AccountListItem) item).getAccount().getNumber().equals(accountNumber)) {
				return (AccountListItem) item;
			}
		}
		return null;
	}
}
