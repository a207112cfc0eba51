/*
 * Edits opening balances in a modal dialog. During construction, initComponents filters the
 * accounts of the active session's accounting plan and gives them to OpeningBalancePanel, which
 * shows and saves them. After a save without a format error, a financial year CHANGE event is
 * fired so listeners can reload, and the dialog closes. Cancel and window close dispose it without
 * writing.
 */
package se.calrelix.venus.accounting.gui.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.LayoutStyle;

import org.openide.windows.WindowManager;

import se.calrelix.venus.accounting.gui.component.OpeningBalancePanel;
import se.calrelix.venus.base.session.FinancialYearEvent;
import se.calrelix.venus.base.session.FinancialYearOperation;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.base.session.Session;
import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.support.gui.VenusIcon;
import se.calrelix.venus.support.gui.dialog.VenusDialog;

/**
 * Modal dialog for the opening balances of the balance sheet accounts (1000-2999) of the active
 * financial year's accounting plan. Save writes the changed balances.
 */
public class OpeningBalanceDialog extends javax.swing.JDialog {

    private OpeningBalancePanel openingBalancePanel;

    public OpeningBalanceDialog() {
        // The dialog is modal and owned by the main window, so the caller's setVisible(true)
        // blocks until one of the dispose calls.
        super(WindowManager.getDefault().getMainWindow(), true);
        setIconImage(VenusIcon.getImage("book_open"));
        setTitle("Ingående balanser");
        initComponents();
        setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
    }

    /**
     * Looked up on every call rather than cached, and used without a null check, so the dialog
     * needs an active session with a financial year.
     */
    private Session getSession() {
        return HandlerFactory.getSessionHandler().getActiveSession();
    }

    private List<Account> getBalanceSheetAccounts() {
        List<Account> result = new ArrayList<Account>();
        for (Account account : getSession().getAccountService().findAccountsByAccountingPlanId(
                getSession().getFinancialYear().getAccountingPlan().getId())) {
            // The numbers are compared as text, character by character: "2440" sorts before "3000"
            // and is kept, while "3000" and "3010" are left out.
            if (account.getNumber().compareTo("3000") < 0) {
                result.add(account);
            }
        }
        return result;
    }

    private void initComponents() {
        // The account list is read once, when the dialog is built. Accounts added later appear
        // only in a new dialog.
        openingBalancePanel = new OpeningBalancePanel(getBalanceSheetAccounts());
        JButton cancelButton = new JButton("Avbryt", new VenusIcon("cancel"));
        JButton saveButton = new JButton("Spara", new VenusIcon("tick"));

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed();
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        // The panel starts at 700 by 452 and takes all extra room when the window grows. The
        // buttons keep their preferred size.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addComponent(openingBalancePanel, GroupLayout.DEFAULT_SIZE, 700, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addComponent(cancelButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(saveButton)));
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addComponent(openingBalancePanel, GroupLayout.DEFAULT_SIZE, 452, Short.MAX_VALUE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(cancelButton)
                .addComponent(saveButton)));
        pack();
    }

    /**
     * A balance that is not a number stops the saving with a message and keeps the dialog open;
     * the balances before it in the list are already saved then.
     */
    private void saveButtonActionPerformed() {
        try {
            openingBalancePanel.saveAccounts();
        } catch (NumberFormatException ex) {
            VenusDialog.showMessageDialog("Ingående balans måste anges som ett belopp, t.ex. 1234,50");
            return;
        }
        // This is reached only when saveAccounts throws no NumberFormatException, so listeners
        // hear of the change only after every balance has been written.
        HandlerFactory.getSessionHandler().fireFinancialYearChange(new FinancialYearEvent(getSession().getFinancialYear(), FinancialYearOperation.CHANGE));
        dispose();
    }
}
