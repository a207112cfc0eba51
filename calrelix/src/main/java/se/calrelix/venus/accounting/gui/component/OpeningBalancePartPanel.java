/*
 * One row of the opening-balance list: the account number and name as labels, and the opening
 * balance in a text field with a comma as decimal separator. getAccount reads the field back,
 * turns the comma into a dot, and returns the account only when the typed value differs from the
 * stored one, updating it first. A caller can therefore save just the changed accounts.
 */
package se.calrelix.venus.accounting.gui.component;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

import se.calrelix.venus.core.domain.Account;

public class OpeningBalancePartPanel extends javax.swing.JPanel {

	/**
	 * Set only by the Account constructor and updated in place by getAccount.
	 */
	private Account account;
	
    public OpeningBalancePartPanel() {
        initComponents();
    }
    
    public OpeningBalancePartPanel(Account account)  {
    	
    	// this() must run first, because it creates the labels and the field written just below.
    	this();
    	this.account = account;
    	
    	accountNumber.setText(account.getNumber());
    	accountName.setText(account.getName());
         
    	// Visa alltid med komma som decimaltecken.
    	openingBalanceTextField.setText((account.getOpeningBalance() + "").replace('.', ','));
    	setSize(470, 27);
    }
    
    /**
     * Needs the account from the Account constructor. The text has commas turned into dots, so
     * "1500,5" parses as 1500.5. If that equals the stored balance, null is returned and the row
     * is skipped. Otherwise the account is updated and returned, so a second call without new
     * input returns null. Empty text or a thousands separator makes Double.valueOf throw
     * NumberFormatException.
     */
    public Account getAccount() {
    	
    	Double openingBalance = Double.valueOf(openingBalanceTextField.getText().replace(',', '.'));
    	
    	if(!account.getOpeningBalance().equals(openingBalance)) {
    		account.setOpeningBalance(openingBalance);
    		return account;
    	}
		return null;
	}

    /**
     * The bundle texts for the number, name and balance are overwritten by the Account
     * constructor; jLabel1's text and the field's tooltip keep theirs.
     */
    private void initComponents() {

        accountNumber = new javax.swing.JLabel();
        accountName = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        openingBalanceTextField = new javax.swing.JTextField();

        accountNumber.setText(org.openide.util.NbBundle.getMessage(OpeningBalancePartPanel.class, "OpeningBalancePartPanel.accountNumber.text")); // NOI18N

        accountName.setText(org.openide.util.NbBundle.getMessage(OpeningBalancePartPanel.class, "OpeningBalancePartPanel.accountName.text")); // NOI18N

        jLabel1.setText(org.openide.util.NbBundle.getMessage(OpeningBalancePartPanel.class, "OpeningBalancePartPanel.jLabel1.text")); // NOI18N

        openingBalanceTextField.setText(org.openide.util.NbBundle.getMessage(OpeningBalancePartPanel.class, "OpeningBalancePartPanel.openingBalanceTextField.text")); // NOI18N
        openingBalanceTextField.setToolTipText(org.openide.util.NbBundle.getMessage(OpeningBalancePartPanel.class, "OpeningBalancePartPanel.openingBalanceTextField.toolTipText")); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Left to right: number, name, jLabel1, then the field at a fixed 87 pixels; the name
        // label is the part that stretches with the width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(accountNumber)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(accountName, GroupLayout.DEFAULT_SIZE, 251, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(openingBalanceTextField, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE))
        );
        // The field and jLabel1 share a baseline, while the number and name labels prefer a height
        // of 27 pixels and may grow.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(openingBalanceTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addComponent(accountNumber, GroupLayout.DEFAULT_SIZE, 27, Short.MAX_VALUE)
            .addComponent(accountName, GroupLayout.DEFAULT_SIZE, 27, Short.MAX_VALUE)
        );
    }


    private javax.swing.JLabel accountName;
    private javax.swing.JLabel accountNumber;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JTextField openingBalanceTextField;
   
}
