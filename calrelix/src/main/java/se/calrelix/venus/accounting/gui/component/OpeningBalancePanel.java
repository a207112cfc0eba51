/*
 * A scrollable list with one editable opening-balance row per account, which writes back only the
 * accounts whose balance was changed. The list constructor builds one OpeningBalancePartPanel per
 * account and keeps each both in the visible column and in accountPanels. saveAccounts later walks
 * that list, asks each row for its account, and hands any non-null result to the active session's
 * account service.
 */
package se.calrelix.venus.accounting.gui.component;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.Account;

public class OpeningBalancePanel extends javax.swing.JPanel {

	/**
	 * Rows in the order they were added; saveAccounts reads this list rather than the panel's
	 * components.
	 */
	private java.util.List<OpeningBalancePartPanel> accountPanels = new ArrayList<OpeningBalancePartPanel>();
	private javax.swing.JPanel accountListPanel;
	private javax.swing.JScrollPane accountListScrollPane;

	/**
	 * Builds an empty list, so saveAccounts has nothing to save.
	 */
	public OpeningBalancePanel() {
        initComponents();
    }
	
	public OpeningBalancePanel(java.util.List<Account> accounts) {
        initComponents();
        addAccountsToList(accounts);
    }

    private void initComponents() {

    	accountListScrollPane = new JScrollPane();
        accountListPanel = new JPanel();

        setMinimumSize(new Dimension(335, 452));
        setPreferredSize(new Dimension(335, 452));        

        GroupLayout accountListPanelLayout = new GroupLayout(accountListPanel);
        accountListPanel.setLayout(accountListPanelLayout);
        accountListPanelLayout.setHorizontalGroup(
            accountListPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 766, Short.MAX_VALUE)
        );
        accountListPanelLayout.setVerticalGroup(
            accountListPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 450, Short.MAX_VALUE)
        );

        accountListScrollPane.setViewportView(accountListPanel);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(accountListScrollPane, GroupLayout.DEFAULT_SIZE, 768, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(accountListScrollPane, GroupLayout.DEFAULT_SIZE, 452, Short.MAX_VALUE)
        );
    }
    
    /**
     * Lägger till en OpeningBalancePartPanel per konto i panelen.
     * @param accounts 
     */
    private void addAccountsToList(java.util.List<Account> accounts) {	
    	// The GroupLayout from initComponents has no groups for these rows, so a one-column grid
    	// replaces it before any row is added, giving one row per account in list order.
    	accountListPanel.setLayout(new GridLayout(0,1));
    	for(Account account : accounts) {
    		OpeningBalancePartPanel partPanel = new OpeningBalancePartPanel(account);
    		accountPanels.add(partPanel);
    		accountListPanel.add(partPanel);
    	}
    }
    
    /**
     * Rows that return null hold an unchanged balance and are skipped. A row whose text is not a
     * number makes getAccount throw NumberFormatException, which ends the loop with the changed
     * accounts before it already saved.
     */
    public void saveAccounts() {
    	for(OpeningBalancePartPanel partPanel : accountPanels) {
    		Account accountToSave = partPanel.getAccount();
    		if(accountToSave != null) {
    			HandlerFactory.getSessionHandler().getActiveSession().getAccountService().saveAccount(accountToSave);
    		}
    	}
    }
}
