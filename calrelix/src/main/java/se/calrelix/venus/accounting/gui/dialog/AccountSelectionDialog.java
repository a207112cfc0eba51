/*
 * A modal Swing dialog in which the user picks several accounts from a list and gets back their
 * account numbers. The two-argument constructor fills the list with the active financial year's
 * accounts, ordered through AccountSequencer. The three-argument constructor loads the current
 * accounting plan's accounts into accountsToCompare and fills a combo box with the available plan
 * names. Choosing a plan there lists that template's accounts whose numbers the current plan
 * lacks. Cancel and window closing clear the selection before hiding, OK only hides, and callers
 * read getResult or getResultingAccounts once the dialog is hidden.
 */
package se.calrelix.venus.accounting.gui.dialog;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;

import org.openide.windows.WindowManager;

import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.AccountingPlan;
import se.calrelix.venus.core.resource.accountingplan.AccountingPlanProvider;
import se.calrelix.venus.core.support.AccountSequencer;
import se.calrelix.venus.support.gui.VenusIcon;

@SuppressWarnings({"serial", "unchecked"})
public class AccountSelectionDialog extends javax.swing.JDialog {

	// Controls whether the import label and plan combo box are shown and enabled; it stays false
	// in the default mode, so those widgets are hidden there.
	private boolean showAccountingPlans = false;
	// Accounts of the active session's current accounting plan, used only to filter template
	// accounts by number; it stays empty in the default mode.
	private List<Account> accountsToCompare = new ArrayList<Account>();

	/** Creates new form AccountSelectionDialog */
	public AccountSelectionDialog(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		setIconImage(VenusIcon.getApplicationImage());
		this.setLocationRelativeTo(WindowManager.getDefault().getMainWindow());

		initializeDefault();
	}

	public AccountSelectionDialog(java.awt.Frame parent, boolean modal, boolean showAccountingPlans) {
		super(parent, modal);

		// This is filled before initializeAccountingPlanImport runs, because setting the combo
		// model there fires the property listener, which populates the list by comparing against
		// these accounts.
		accountsToCompare = HandlerFactory.getSessionHandler().getActiveSession().getAccountService().findAccountsByAccountingPlanId(
				HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getAccountingPlan().getId());

		initComponents();
		setIconImage(VenusIcon.getApplicationImage());
		this.setLocationRelativeTo(WindowManager.getDefault().getMainWindow());

		// Assigned after initComponents but before initializeAccountingPlanImport, whose
		// showLabels call reads it.
		this.showAccountingPlans = showAccountingPlans;

		initializeAccountingPlanImport();
	}

	private void initializeDefault() {

		showLabels();

		// Every account of the active session's financial year is fetched here, then replaced on
		// the next line by the sequencer's output.
		List<Account> accounts = HandlerFactory.getSessionHandler().getActiveSession().getAccountService().findAccountsByFinancialYearId(HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearId());

		accounts = new AccountSequencer(accounts).getAccounts(true, new String[] { "999-10000" });

		DefaultListModel model = new DefaultListModel();
		int i = 0;
		for (Account account : accounts) {
			// The list holds display strings, not Account objects; getAccountNumber later recovers
			// the number from the text before the first space.
			model.add(i++, account.toString());
		}
		accountList.setModel(model);
		accountList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}

	private void initializeAccountingPlanImport() {

		showLabels();

		// The names added to the combo box are later passed back to getAccountingPlanTemplate, so
		// the displayed name is the lookup key.
		List<AccountingPlan> accountingPlanNames = new AccountingPlanProvider().getAvailableAccountingPlans(HandlerFactory.getSessionHandler().getActiveSession().getOrganisation());

		DefaultComboBoxModel model = new DefaultComboBoxModel();
		for (AccountingPlan accountingPlan : accountingPlanNames) {
			model.addElement(accountingPlan.getName());
		}
		// Adding the first element to a DefaultComboBoxModel also selects it, and setModel fires a
		// "model" property change, so the list is filled at once with the first plan's accounts.
		importAccountingPlanComboBox.setModel(model);
	}

	private void populateAccountList() {

		// Needs a non-null combo selection; both event handlers check this before calling.
		AccountingPlan accountingPlan = HandlerFactory.getSessionHandler().getActiveSession().getAccountService().getAccountingPlanTemplate(importAccountingPlanComboBox.getSelectedItem().toString());
		List<Account> accounts = accountingPlan.getAccounts();

		DefaultListModel model = new DefaultListModel();
		int i = 0;
		for (Account account : accounts) {
			// Example: if the current plan has 1910 and the template has 1910 and 1920, only the
			// 1920 entry is listed.
			if (isIncludedInCurrentAccountingPlan(account) == false)
				model.add(i++, account.toString());
		}
		accountList.setModel(model);
		accountList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

	}

	// Linear scan comparing account numbers with equals, so each template account costs one pass
	// over accountsToCompare.
	private boolean isIncludedInCurrentAccountingPlan(Account account) {
		boolean included = false;

		for (Account accountToCompare : accountsToCompare) {
			if (accountToCompare.getNumber().equals(account.getNumber())) {
				included = true;
				break;
			}
		}

		return included;
	}

	// Shared by both modes: the three import widgets follow the one flag together.
	private void showLabels() {
		importLabel.setVisible(showAccountingPlans);
		importAccountingPlanComboBox.setVisible(showAccountingPlans);
		importAccountingPlanComboBox.setEnabled(showAccountingPlans);
	}

	// Returns numbers in the list's selection order; it is empty after Cancel or window closing,
	// because both clear the selection.
	public List<String> getResult() {
		Object[] selectedAccounts = accountList.getSelectedValues();

		List<String> result = new ArrayList<String>();
		for (Object account : selectedAccounts) {
			result.add(getAccountNumber(account));
		}
		return result;
	}

	// Looks the template up again by the combo's current name and keeps its accounts whose number
	// is among the selected numbers, in template order. It therefore needs a selected plan, which
	// only the import mode provides. getResult is recomputed for every template account.
	public List<Account> getResultingAccounts() {
		List<Account> result = new ArrayList<Account>();

		List<Account> selectedAcountingPlanAccounts = HandlerFactory.getSessionHandler().getActiveSession().getAccountService().getAccountingPlanTemplate( 
				importAccountingPlanComboBox.getSelectedItem().toString()).getAccounts();

		for (Account account : selectedAcountingPlanAccounts) {
			if (getResult().contains(account.getNumber()))
				result.add(account);
		}
		return result;
	}

	private String getAccountNumber(Object object) {
		String account = object.toString();
		// Keeps the text before the first space, e.g. "1910 Cash" gives "1910"; text without a
		// space is returned whole.
		return (account.indexOf(" ") != -1) ? account.substring(0, account.indexOf(" ")) : account;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		jScrollPane1 = new javax.swing.JScrollPane();
		accountList = new javax.swing.JList();
		jPanel1 = new javax.swing.JPanel();
		cancelButton = new javax.swing.JButton();
		okButton = new javax.swing.JButton();
		jPanel2 = new javax.swing.JPanel();
		importAccountingPlanComboBox = new javax.swing.JComboBox();
		importLabel = new javax.swing.JLabel();

		// Closing the window disposes it, but the listener below first clears the selection so a
		// closed dialog reports no result, like Cancel.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				// Runs before disposal, so getResult afterwards returns an empty list.
				accountList.clearSelection();
			}
		});

		jScrollPane1.setPreferredSize(new java.awt.Dimension(258, 200));

		jScrollPane1.setViewportView(accountList);

		getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

		cancelButton.setIcon(new se.calrelix.venus.support.gui.VenusIcon("cross"));
		cancelButton.setText(org.openide.util.NbBundle.getMessage(AccountSelectionDialog.class, "AccountSelectionDialog.cancelButton.text"));
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		okButton.setIcon(new se.calrelix.venus.support.gui.VenusIcon("tick"));
		okButton.setText(org.openide.util.NbBundle.getMessage(AccountSelectionDialog.class, "AccountSelectionDialog.okButton.text"));
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
						.addContainerGap(427, Short.MAX_VALUE)
						.addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 101, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(okButton, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE)
						.addContainerGap())
				);
		jPanel1Layout.setVerticalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(okButton)
								.addComponent(cancelButton))
								.addContainerGap())
				);

		getContentPane().add(jPanel1, java.awt.BorderLayout.PAGE_END);

		// Fires when the user picks a plan in the combo box.
		importAccountingPlanComboBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				accountingPlanChoosen(evt);
			}
		});
		// Fires on any combo property change, including the model being set in
		// initializeAccountingPlanImport; this is what fills the list on opening.
		importAccountingPlanComboBox.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent evt) {
				accountingPlanSelected(evt);
			}
		});

		importLabel.setText(org.openide.util.NbBundle.getMessage(AccountSelectionDialog.class, "AccountSelectionDialog.importLabel.text"));

		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(
				jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel2Layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(importLabel)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(importAccountingPlanComboBox, 0, 508, Short.MAX_VALUE)
						.addContainerGap())
				);
		jPanel2Layout.setVerticalGroup(
				jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel2Layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(importAccountingPlanComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(importLabel))
								.addContainerGap())
				);

		getContentPane().add(jPanel2, java.awt.BorderLayout.PAGE_START);

		pack();
	}// </editor-fold>//GEN-END:initComponents

	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt)// GEN-FIRST:event_cancelButtonActionPerformed
	{// GEN-HEADEREND:event_cancelButtonActionPerformed
		// Clearing from index 0 to the model size covers every row, so getResult returns nothing
		// after a cancel.
		accountList.removeSelectionInterval(0, accountList.getModel().getSize());
		setVisible(false);
	}// GEN-LAST:event_cancelButtonActionPerformed

	private void okButtonActionPerformed(java.awt.event.ActionEvent evt)// GEN-FIRST:event_okButtonActionPerformed
	{// GEN-HEADEREND:event_okButtonActionPerformed
		// The selection is left intact so the caller can read it through getResult.
		setVisible(false);
	}// GEN-LAST:event_okButtonActionPerformed

	private void accountingPlanSelected(java.beans.PropertyChangeEvent evt)// GEN-FIRST:event_accountingPlanSelected
	{// GEN-HEADEREND:event_accountingPlanSelected

		// Property changes can arrive while the combo box has no selection, e.g. in the default
		// mode where its model is empty, so the null checks keep populateAccountList from running
		// then.
		if (importAccountingPlanComboBox != null && importAccountingPlanComboBox.getSelectedItem() != null)
			populateAccountList();
	}// GEN-LAST:event_accountingPlanSelected

	private void accountingPlanChoosen(java.awt.event.ActionEvent evt)// GEN-FIRST:event_accountingPlanChoosen
	{// GEN-HEADEREND:event_accountingPlanChoosen

		// Same guard as accountingPlanSelected; both handlers repopulate the list for the current
		// selection.
		if (importAccountingPlanComboBox != null && importAccountingPlanComboBox.getSelectedItem() != null)
			populateAccountList();
	}// GEN-LAST:event_accountingPlanChoosen

	// Standalone launcher in the default mode; it still needs an active session from
	// HandlerFactory, and closing the window ends the JVM.
	public static void main(String args[]) {
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				// The two-argument constructor is used, so the list shows financial-year accounts
				// and the import widgets stay hidden.
				AccountSelectionDialog dialog = new AccountSelectionDialog(new JFrame(), true);
				dialog.addWindowListener(new java.awt.event.WindowAdapter() {
					public void windowClosing(java.awt.event.WindowEvent e) {
						System.exit(0);
					}
				});
				dialog.setVisible(true);
			}
		});
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JList accountList;
	private javax.swing.JButton cancelButton;
	// Its items are plan names, and its selection decides both the listed accounts and the
	// template used by getResultingAccounts.
	private javax.swing.JComboBox importAccountingPlanComboBox;
	private javax.swing.JLabel importLabel;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JButton okButton;
	// End of variables declaration//GEN-END:variables

}
