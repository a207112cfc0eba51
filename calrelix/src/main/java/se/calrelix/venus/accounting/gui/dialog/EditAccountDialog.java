/*
 * Creates a new account or edits an existing one in the active session's accounting plan. A caller
 * constructs the dialog and must call setAccount before save is pressed, because getAccount writes
 * the field values straight into that account object. setAccount fills the fields and chooses the
 * focus order and the first field from whether the account has an id; releasing Enter in a text
 * field moves on along that order. Save copies the fields into the account, rejects a new account
 * whose number already exists in the plan, saves through the account service and fires a financial
 * year change event before hiding the dialog.
 */
package se.calrelix.venus.accounting.gui.dialog;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.openide.util.NbBundle;
import org.openide.windows.WindowManager;

import se.calrelix.venus.base.gui.support.VenusFocusTraversalPolicy;
import se.calrelix.venus.base.session.FinancialYearEvent;
import se.calrelix.venus.base.session.FinancialYearOperation;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.support.gui.LAFProperties;
import se.calrelix.venus.support.gui.VenusIcon;
import se.calrelix.venus.support.gui.dialog.VenusDialog;

public class EditAccountDialog extends javax.swing.JDialog
{

    /**
     * initComponents must come first, because initialize attaches key listeners to the text fields
     * that initComponents creates.
     */
    public EditAccountDialog(java.awt.Frame parent, boolean modal)
    {
        super(parent, modal);
        setIconImage(VenusIcon.getImage("book_open"));
        initComponents();
        initialize();
        setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
    }

    //GEN-BEGIN:initComponents

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents()
    {

        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        accountNumber = new JTextField();
        accountName = new JTextField();
        accountOpeningBalance = new JTextField();
        saveAccountButton = new JButton();
        blocketAccountCheckbox = new JCheckBox();
        abortButton = new JButton();

        // The window's close button disposes the dialog; save and abort only hide it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jLabel1.setForeground(LAFProperties.getInstance().getLabelColor());
        jLabel1.setText(NbBundle.getMessage(EditAccountDialog.class, "EditAccountDialog.jLabel1.text")); // NOI18N

        jLabel2.setForeground(LAFProperties.getInstance().getLabelColor());
        jLabel2.setText(NbBundle.getMessage(EditAccountDialog.class, "EditAccountDialog.jLabel2.text")); // NOI18N

        jLabel3.setForeground(LAFProperties.getInstance().getLabelColor());
        jLabel3.setText(NbBundle.getMessage(EditAccountDialog.class, "EditAccountDialog.jLabel3.text")); // NOI18N

        // The text fields start with text from the resource bundle. setAccount overwrites the
        // number and name, but overwrites the opening balance only for an existing account.
        accountNumber.setText(NbBundle.getMessage(EditAccountDialog.class, "EditAccountDialog.accountNumber.text")); // NOI18N

        accountName.setText(NbBundle.getMessage(EditAccountDialog.class, "EditAccountDialog.accountName.text")); // NOI18N

        accountOpeningBalance.setText(NbBundle.getMessage(EditAccountDialog.class, "EditAccountDialog.accountOpeningBalance.text")); // NOI18N

        saveAccountButton.setIcon(new VenusIcon("tick"));
        saveAccountButton.setText(NbBundle.getMessage(EditAccountDialog.class, "EditAccountDialog.saveAccountButton.text")); // NOI18N
        saveAccountButton.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                saveAccountButtonActionPerformed(evt);
            }
        });

        blocketAccountCheckbox.setForeground(LAFProperties.getInstance().getLabelColor());
        blocketAccountCheckbox.setText(NbBundle.getMessage(EditAccountDialog.class, "EditAccountDialog.blocketAccountCheckbox.text")); // NOI18N

        abortButton.setIcon(new VenusIcon("cancel"));
        abortButton.setText(NbBundle.getMessage(EditAccountDialog.class, "EditAccountDialog.abortButton.text")); // NOI18N
        abortButton.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                abortButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(blocketAccountCheckbox)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 147, Short.MAX_VALUE)
                        .addComponent(abortButton, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(saveAccountButton, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1)
                            .addComponent(jLabel2)
                            .addComponent(jLabel3))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(accountOpeningBalance, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
                                .addGap(189, 189, 189))
                            .addComponent(accountName, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 279, Short.MAX_VALUE)
                            .addComponent(accountNumber, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(accountNumber, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(accountName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(accountOpeningBalance, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(saveAccountButton)
                    .addComponent(blocketAccountCheckbox)
                    .addComponent(abortButton))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>
    //GEN-END:initComponents

    private void saveAccountButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_saveAccountButtonActionPerformed
    {
        // getAccount has already changed the caller's account object at this point. Even when the
        // duplicate check below rejects the account, the object still holds the edited values.
        Account accountToSave = getAccount();
        // A null id means a new account, whose number must not already exist in the same
        // accounting plan.
        if (accountToSave.getId() == null)
        {
            Account accountToCheck = HandlerFactory.getSessionHandler().getActiveSession().getAccountService().findByNumberAndAccountingPlan(accountToSave.getNumber(), accountToSave.getAccountingPlan(), false);
            if (accountToCheck == null)
            {
                HandlerFactory.getSessionHandler().getActiveSession().getAccountService().saveAccount(accountToSave);
            }
            else
            {
                // Nothing is saved in this branch, so no change event fires and the dialog stays
                // open.
                VenusDialog.showMessageDialog("Konto " + accountToSave.getNumber() + " finns redan. Det nya kontot kunde inte sparas.");
                return;
            }
        }
        else
        {
            // An existing account is saved without the duplicate check. Its number field was
            // filled from the account and disabled in setAccountNumber.
            HandlerFactory.getSessionHandler().getActiveSession().getAccountService().saveAccount(accountToSave);
        }
        // Fired after every branch that saves.
        HandlerFactory.getSessionHandler().fireFinancialYearChange(new FinancialYearEvent(HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear(), FinancialYearOperation.CHANGE));
        setVisible(false);
    }//GEN-LAST:event_saveAccountButtonActionPerformed

    private void abortButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_abortButtonActionPerformed
    {
        // Nothing is copied into the account on abort, because only save calls getAccount.
        setVisible(false);
    }//GEN-LAST:event_abortButtonActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[])
    {
        // Opens the dialog on its own on the event thread, owned by a new JFrame, and ends the JVM
        // when its window is closed.
        EventQueue.invokeLater(new Runnable()
        {

            public void run()
            {
                EditAccountDialog dialog = new EditAccountDialog(new JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter()
                {

                    public void windowClosing(WindowEvent e)
                    {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
    //GEN-BEGIN:variables
    private JButton abortButton;
    private JTextField accountName;
    private JTextField accountNumber;
    private JTextField accountOpeningBalance;
    private JCheckBox blocketAccountCheckbox;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JButton saveAccountButton;
    //GEN-END:variables
    private Account account;
    /**
     * Holds the component this dialog last moved focus to, or the field where Enter was released.
     * focusNext steps on from it.
     */
    private Component inFocus;

    private void initialize()
    {
        createListeners();
    }

    /**
     * this.account is assigned first because setAccountNumber and setupFocusTraversalPolicy read
     * the field, not a parameter.
     */
    public void setAccount(Account account)
    {
        this.account = account;
        setAccountNumber(account.getNumber());
        accountName.setText(account.getName());
        setOpeningBalance(account);
        setupFocusTraversalPolicy();
        blocketAccountCheckbox.setSelected(account.isBlocked());
        // A new account starts in the number field. An existing one starts in the name field,
        // since its number field is disabled.
        if (account.getId() == null)
        {
            inFocus = accountNumber;
        }
        else
        {
            inFocus = accountName;
        }
        inFocus.requestFocus();
    }

    private Account getAccount()
    {
        account.setNumber(accountNumber.getText());
        account.setName(accountName.getText());
        // The opening balance is read only for balance accounts; for other accounts the field's
        // text is ignored and the stored value is kept. Text that Double.valueOf cannot parse
        // after the comma swap, such as "12a", throws NumberFormatException, so save stops before
        // any service call.
        if (account.isBalanceAccount())
        {
            // Empty text counts as 0.0. Any other text must parse with Double.valueOf after a
            // decimal comma is read as a point: "1500.5" and "1,5" both work.
            Double openingBalance = accountOpeningBalance.getText().isEmpty() ? 0.0D : Double.valueOf(accountOpeningBalance.getText().replace(',', '.'));
            account.setOpeningBalance(openingBalance);
        }
        // The accounting plan is always taken from the active session's financial year, whatever
        // plan the account had before. The duplicate check in save uses this plan.
        account.setAccountingPlan(HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getAccountingPlan());
        account.setBlocked(blocketAccountCheckbox.isSelected());

        return account;
    }

    /**
     * Fills the number field from the current account and disables the field for an account with
     * an id, so an existing number cannot be edited here.
     */
    private void setAccountNumber(String number)
    {
        accountNumber.setText(account.getNumber());
        if (account.getId() != null)
        {
            accountNumber.setEnabled(false);
        }
    }

    /**
     * Only an existing account has its stored balance shown, with null shown as empty text, and
     * the field is editable only in the first financial year. For a new account the field keeps
     * its initial text and stays enabled.
     */
    private void setOpeningBalance(Account account)
    {
        if (account.getId() != null)
        {
            String openingBalance = account.getOpeningBalance() != null ? account.getOpeningBalance().toString() : "";
            accountOpeningBalance.setText(openingBalance);
            accountOpeningBalance.setEnabled(isOpeningBalanceEditable());
        }
    }

    /**
     * A new account tabs through number, name, opening balance and save. An existing one tabs only
     * through name and save, so the opening balance field is left out of the order even when it is
     * enabled.
     */
    private void setupFocusTraversalPolicy()
    {
        List<Component> focusTraversalOrder = new ArrayList<>();
        if (account.getId() == null)
        {
            focusTraversalOrder.add(accountNumber);
        }
        focusTraversalOrder.add(accountName);
        if (account.getId() == null)
        {
            focusTraversalOrder.add(accountOpeningBalance);
        }
        focusTraversalOrder.add(saveAccountButton);
        setFocusTraversalPolicy(new VenusFocusTraversalPolicy(focusTraversalOrder));
        setFocusTraversalPolicyProvider(true);
    }

    /**
     * Asks the policy built in setupFocusTraversalPolicy for the component after inFocus. For a
     * new account, Enter in the name field goes to the opening balance, and Enter there goes to
     * the save button.
     */
    private void focusNext()
    {
        inFocus = getFocusTraversalPolicy().getComponentAfter(this, inFocus);
        inFocus.requestFocus();
    }

    /**
     * Moves the focus to the next field when Enter is released in a text field.
     */
    private void createListeners()
    {
        KeyListener listener = new KeyListener()
        {

            public void keyReleased(KeyEvent ke)
            {
                if (ke.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    // Taking the event's source keeps the step correct when the user reached the
                    // field by mouse or Tab rather than through focusNext.
                    inFocus = ke.getComponent();
                    focusNext();
                }
            }

            public void keyTyped(KeyEvent ke)
            {
            }

            public void keyPressed(KeyEvent ke)
            {
            }
        };
        accountNumber.addKeyListener(listener);
        accountName.addKeyListener(listener);
        accountOpeningBalance.addKeyListener(listener);
    }

    private boolean isOpeningBalanceEditable()
    {
        // True only when the service says the active financial year is the first one. In any later
        // year setOpeningBalance disables the opening balance field.
        return HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearService().isFirstFinancialYear(HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearId());
    }
}
