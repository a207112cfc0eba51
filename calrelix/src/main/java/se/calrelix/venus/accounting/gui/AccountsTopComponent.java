/*
 * Shows the accounts of the active financial year in a filterable table, with a summary and
 * buttons for account maintenance below it. A change to the filter, the session's financial year
 * or the published account list, or a finished dialog, calls setupFiltering. That method loads the
 * accounts in a VenusWorker, replaces the table model and updates the filter history in the combo
 * box. Each selection change runs update, which refreshes the summary table, the voucher and
 * transaction counts and the button states. Clicks and the filter check box publish the selected
 * account through AccountNumberContexts. Published account numbers arriving through a lookup
 * become a new filter through setFilterName.
 */
package se.calrelix.venus.accounting.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.decorator.HighlighterFactory;
import org.openide.awt.Mnemonics;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

import se.calrelix.venus.accounting.action.ImportAccountsFromAccountingPlanAction;
import se.calrelix.venus.accounting.gui.dialog.EditAccountDialog;
import se.calrelix.venus.accounting.gui.dialog.OpeningBalanceDialog;
import se.calrelix.venus.accounting.gui.support.AccountTableCellRenderer;
import se.calrelix.venus.accounting.help.AccountingHelp;
import se.calrelix.venus.accounting.lookup.AccountNumberContexts;
import se.calrelix.venus.accounting.model.table.AccountSequence;
import se.calrelix.venus.accounting.model.table.AccountSummaryModel;
import se.calrelix.venus.accounting.model.table.OverviewAccountDrillDownModel;
import se.calrelix.venus.base.gui.support.AmountTableCellRenderer;
import se.calrelix.venus.base.session.FinancialYearEvent;
import se.calrelix.venus.base.session.FinancialYearOperation;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.support.AccountSequencer;
import se.calrelix.venus.support.gui.IconType;
import se.calrelix.venus.support.gui.LAFProperties;
import se.calrelix.venus.support.gui.VenusIcon;
import se.calrelix.venus.support.gui.VenusWorker;
import se.calrelix.venus.support.gui.dialog.VenusDialog;

/**
 * Window-system component for the account list, shared through a lazily created static instance.
 */
public final class AccountsTopComponent extends TopComponent {

    /**
     * Singleton handed out by getDefault and findInstance, and adopted by readProperties when it
     * is still null.
     */
    private static AccountsTopComponent instance;
    /**
     * Window-system ID; findInstance looks the component up by this value.
     */
    private static final String PREFERRED_ID = "AccountsTopComponent";

    /**
     * Held in a field so the lookup result, and the listener added to it, stay reachable for as
     * long as the component lives.
     */
    private Lookup.Result<String> voucherRelatedAccountsResult;
    /**
     * Kept for the same reason as voucherRelatedAccountsResult: a change here reloads the table
     * and refreshes the summary and buttons.
     */
    private Lookup.Result<FinancialYear> financialYearResult;
    /**
     * One-shot flag: setFilterName sets it and the next updateGui clears it, whether or not a row
     * could be selected.
     */
    private boolean selectFirstRowAfterReload;
    private JXTable accountDetailInfoTable;
    private JXTable accountsTable;
    private JPanel detailPanel;
    private JButton editAccountButton;
    private JCheckBox filterBySelectedAccountCheckBox;
    private JComboBox filterComboBox;
    private JButton importAccountsFromPlanButton;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JButton newAccountButton;
    private JTextField numberOfTransactionsField;
    private JTextField numberOfVouchersField;
    private JButton openingBalanceButton;
    private JButton removeAccountButton;
    private JPanel searchPanel;
    private JCheckBox viewAffectedAccountsCheckBox;

    public AccountsTopComponent() {
        setOpaque(false);
        // Must run first, because every later step here dereferences the components that
        // initComponents creates.
        initComponents();
        searchPanel.setOpaque(false);
        detailPanel.setOpaque(false);
        setName(NbBundle.getMessage(AccountsTopComponent.class, "CTL_AccountsTopComponent"));
        setToolTipText(NbBundle.getMessage(AccountsTopComponent.class, "HINT_AccountsTopComponent"));
        setIcon(VenusIcon.getImage("application_form_magnify", IconType.FatCow16));
        setName("Konton");
        // initialize installs the summary model and the table listeners. setupObservers then
        // starts listening only after the tables are ready to receive reloads.
        initialize();
        setupObservers();
    }

    private void setupObservers() {
        // Each String instance in the account inspection lookup is an account number that someone
        // else published for filtering.
        voucherRelatedAccountsResult = AccountNumberContexts.getInstance().getAccountInspectionLookup().lookupResult(String.class);
        voucherRelatedAccountsResult.addLookupListener(new LookupListener() {

            @Override
            public void resultChanged(LookupEvent le) {
                // Turns the published numbers into a filter string and starts a reload.
                reflectPublishedAccountFiltering();
            }
        });

        // The lookup is watched for FinancialYear instances, so a change of year in the session
        // reloads the table.
        financialYearResult = HandlerFactory.getSessionHandler().getLookup().lookupResult(FinancialYear.class);
        financialYearResult.addLookupListener(new LookupListener() {

            @Override
            public void resultChanged(LookupEvent le) {
                populateAccountTable();
                update();
            }
        });
    }

    /**
     * Builds a comma-separated, sorted and de-duplicated list of the published account numbers and
     * applies it as the filter. For example, instances "3010", "1930" and "3010" give "1930,3010".
     * With no instances the result is "", and that empty string goes to setFilterName unchanged.
     */
    private void reflectPublishedAccountFiltering() {
        String result = "";
        // The TreeMap sorts its keys as strings and drops duplicates, so the joined list comes out
        // in lexical order.
        SortedMap<String, String> map = new TreeMap<String, String>();

        for (String accountNumber : voucherRelatedAccountsResult.allInstances()) {
            map.put(accountNumber, accountNumber);
        }
        for (String accountNumber : map.values()) {
            result += accountNumber + ",";
        }
        // Removes the trailing comma left by the loop. An empty result has none and is skipped.
        if (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        setFilterName(result);
    }

    /**
     * Runs once from the constructor, after initComponents, to fix the summary column widths and
     * attach the accounts table's mouse and selection listeners.
     */
    private void initialize() {
        accountDetailInfoTable.setModel(new AccountSummaryModel());
        // Column 0 is fixed at 150 pixels and the two amount columns at 100 each, because
        // setTableColumnWidth sets the minimum, maximum and preferred width to the same value.
        setTableColumnWidth(0, 150);
        setTableColumnWidth(1, 100); // debet
        setTableColumnWidth(2, 100); // kredit
        accountDetailInfoTable.setMaximumSize(new Dimension(500, 60));
        accountDetailInfoTable.setMinimumSize(new Dimension(200, 10));
        this.setMinimumSize(new Dimension(200, 10));
        accountDetailInfoTable.setPreferredSize(accountsTable.getPreferredSize());
        accountsTable.setHighlighters(new Highlighter[]{HighlighterFactory.createSimpleStriping(LAFProperties.getInstance().getAlternatingRowColor())});
        accountDetailInfoTable.setHighlighters(new Highlighter[]{HighlighterFactory.createSimpleStriping(LAFProperties.getInstance().getAlternatingRowColor())});
        accountsTable.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click brings up the voucher list component found by its window-system
                // ID. The cast assumes that ID belongs to a VoucherListTopComponent.
                if (e.getClickCount() == 2) {
                    VoucherListTopComponent voucherListTopComponent = (VoucherListTopComponent) WindowManager.getDefault().findTopComponent("VoucherListTopComponent");
                    voucherListTopComponent.openSimple();
                }
                // Runs on every click, single or double, so the published account follows the row
                // the user clicked.
                publishSingleSelectionAccount();
            }
        });

        accountsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent lse) {
                // Any change of row selection refreshes the summary, the counts and the button
                // states.
                update();
            }
        });

    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane2 = new JScrollPane();
        accountsTable = new JXTable();
        searchPanel = new JPanel();
        jLabel1 = new JLabel();
        filterBySelectedAccountCheckBox = new JCheckBox();
        filterComboBox = new JComboBox();
        viewAffectedAccountsCheckBox = new JCheckBox();
        detailPanel = new JPanel();
        removeAccountButton = new JButton();
        openingBalanceButton = new JButton();
        jScrollPane1 = new JScrollPane();
        accountDetailInfoTable = new JXTable();
        newAccountButton = new JButton();
        jLabel3 = new JLabel();
        numberOfVouchersField = new JTextField();
        editAccountButton = new JButton();
        numberOfTransactionsField = new JTextField();
        importAccountsFromPlanButton = new JButton();
        jLabel2 = new JLabel();

        setIcon(VenusIcon.getImage("application_form_magnify"));
        // Generated layout code. The account table fills the center, the filter controls sit above
        // it and the summary table and buttons sit below it.
        setMaximumSize(new Dimension(0, 0));
        setPreferredSize(new Dimension(436, 543));
        setRequestFocusEnabled(false);
        setLayout(new BorderLayout());

        jScrollPane2.setOpaque(false);
        jScrollPane2.setViewportView(accountsTable);

        add(jScrollPane2, BorderLayout.CENTER);

        jLabel1.setForeground(LAFProperties.getInstance().getLabelColor());
        Mnemonics.setLocalizedText(jLabel1, NbBundle.getMessage(AccountsTopComponent.class, "AccountsTopComponent.jLabel1.text")); // NOI18N

        filterBySelectedAccountCheckBox.setForeground(LAFProperties.getInstance().getLabelColor());
        // Starts checked, so clicking a row publishes the selected account from the beginning.
        filterBySelectedAccountCheckBox.setSelected(true);
        Mnemonics.setLocalizedText(filterBySelectedAccountCheckBox, NbBundle.getMessage(AccountsTopComponent.class, "AccountsTopComponent.filterBySelectedAccountCheckBox.text")); // NOI18N
        filterBySelectedAccountCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                filterBySelectedAccountCheckBoxActionPerformed(evt);
            }
        });

        // The combo box is editable, so getFilterString reads typed text from the editor. Index 0
        // holds the no-filter placeholder, which findMatchingIndex returns for text that does not
        // start with a digit.
        filterComboBox.setEditable(true);
        filterComboBox.setModel(new DefaultComboBoxModel(new String[]{"<Inget filter>"}));
        filterComboBox.setToolTipText(NbBundle.getMessage(AccountsTopComponent.class, "AccountsTopComponent.filterComboBox.toolTipText")); // NOI18N
        filterComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                filterComboBoxActionPerformed(evt);
            }
        });

        viewAffectedAccountsCheckBox.setForeground(LAFProperties.getInstance().getLabelColor());
        // Starts checked. setupFiltering passes its state to AccountSequencer.getAccounts, and
        // setFilterName turns it back on.
        viewAffectedAccountsCheckBox.setSelected(true);
        Mnemonics.setLocalizedText(viewAffectedAccountsCheckBox, NbBundle.getMessage(AccountsTopComponent.class, "AccountsTopComponent.viewAffectedAccountsCheckBox.text")); // NOI18N
        viewAffectedAccountsCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                viewAffectedAccountsCheckBoxActionPerformed(evt);
            }
        });

        GroupLayout searchPanelLayout = new GroupLayout(searchPanel);
        searchPanel.setLayout(searchPanelLayout);
        searchPanelLayout.setHorizontalGroup(
                searchPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(searchPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(searchPanelLayout.createParallelGroup(Alignment.LEADING)
                .addComponent(filterBySelectedAccountCheckBox)
                .addGroup(searchPanelLayout.createSequentialGroup()
                .addComponent(jLabel1)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(filterComboBox, GroupLayout.PREFERRED_SIZE, 202, GroupLayout.PREFERRED_SIZE))
                .addComponent(viewAffectedAccountsCheckBox))
                .addContainerGap())
                );
        searchPanelLayout.setVerticalGroup(
                searchPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(searchPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(searchPanelLayout.createParallelGroup(Alignment.BASELINE)
                .addComponent(jLabel1)
                .addComponent(filterComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(viewAffectedAccountsCheckBox)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(filterBySelectedAccountCheckBox)
                .addContainerGap())
                );

        filterComboBox.getAccessibleContext().setAccessibleDescription(NbBundle.getMessage(AccountsTopComponent.class, "AccountsTopComponent.filterComboBox.AccessibleContext.accessibleDescription")); // NOI18N

        add(searchPanel, BorderLayout.PAGE_START);

        detailPanel.setPreferredSize(new Dimension(226, 235));
        detailPanel.setRequestFocusEnabled(false);

        removeAccountButton.setIcon(new VenusIcon("application_form_delete"));
        Mnemonics.setLocalizedText(removeAccountButton, NbBundle.getMessage(AccountsTopComponent.class, "AccountsTopComponent.removeAccountButton.text")); // NOI18N
        removeAccountButton.setToolTipText(NbBundle.getMessage(AccountsTopComponent.class, "AccountsTopComponent.removeAccountButton.toolTipText")); // NOI18N
        // Starts disabled. update enables it only while a row is selected, because the remove
        // handler reads the selected row.
        removeAccountButton.setEnabled(false);
        removeAccountButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeAccountButtonActionPerformed(evt);
            }
        });

        openingBalanceButton.setIcon(new VenusIcon("table"));
        Mnemonics.setLocalizedText(openingBalanceButton, NbBundle.getMessage(AccountsTopComponent.class, "AccountsTopComponent.openingBalanceButton.text")); // NOI18N
        openingBalanceButton.setToolTipText(NbBundle.getMessage(AccountsTopComponent.class, "AccountsTopComponent.openingBalanceButton.toolTipText")); // NOI18N
        openingBalanceButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openingBalanceButtonActionPerformed(evt);
            }
        });

        jScrollPane1.setVerticalScrollBarPolicy(21);
        jScrollPane1.setOpaque(false);

        accountDetailInfoTable.setPreferredScrollableViewportSize(new Dimension(20, 360));
        accountDetailInfoTable.setRowSelectionAllowed(false);
        jScrollPane1.setViewportView(accountDetailInfoTable);

        newAccountButton.setIcon(new VenusIcon("application_form_add"));
        Mnemonics.setLocalizedText(newAccountButton, NbBundle.getMessage(AccountsTopComponent.class, "AccountsTopComponent.newAccountButton.text")); // NOI18N
        newAccountButton.setToolTipText(NbBundle.getMessage(AccountsTopComponent.class, "AccountsTopComponent.newAccountButton.toolTipText")); // NOI18N
        newAccountButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                newAccountButtonActionPerformed(evt);
            }
        });

        jLabel3.setForeground(LAFProperties.getInstance().getLabelColor());
        Mnemonics.setLocalizedText(jLabel3, NbBundle.getMessage(AccountsTopComponent.class, "AccountsTopComponent.jLabel3.text")); // NOI18N

        numberOfVouchersField.setText(NbBundle.getMessage(AccountsTopComponent.class, "AccountsTopComponent.numberOfVouchersField.text")); // NOI18N

        editAccountButton.setIcon(new VenusIcon("application_form_edit"));
        Mnemonics.setLocalizedText(editAccountButton, NbBundle.getMessage(AccountsTopComponent.class, "AccountsTopComponent.editAccountButton.text")); // NOI18N
        editAccountButton.setToolTipText(NbBundle.getMessage(AccountsTopComponent.class, "AccountsTopComponent.editAccountButton.toolTipText")); // NOI18N
        // Starts disabled for the same reason as the remove button: the edit handler needs a
        // selected row.
        editAccountButton.setEnabled(false);
        editAccountButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editAccountButtonActionPerformed(evt);
            }
        });

        numberOfTransactionsField.setText(NbBundle.getMessage(AccountsTopComponent.class, "AccountsTopComponent.numberOfTransactionsField.text")); // NOI18N

        importAccountsFromPlanButton.setIcon(new VenusIcon("book_previous"));
        Mnemonics.setLocalizedText(importAccountsFromPlanButton, NbBundle.getMessage(AccountsTopComponent.class, "AccountsTopComponent.importAccountsFromPlanButton.text")); // NOI18N
        importAccountsFromPlanButton.setToolTipText(NbBundle.getMessage(AccountsTopComponent.class, "AccountsTopComponent.importAccountsFromPlanButton.toolTipText")); // NOI18N
        importAccountsFromPlanButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                importAccountsFromPlanButtonActionPerformed(evt);
            }
        });

        jLabel2.setForeground(LAFProperties.getInstance().getLabelColor());
        Mnemonics.setLocalizedText(jLabel2, NbBundle.getMessage(AccountsTopComponent.class, "AccountsTopComponent.jLabel2.text")); // NOI18N

        GroupLayout detailPanelLayout = new GroupLayout(detailPanel);
        detailPanel.setLayout(detailPanelLayout);
        detailPanelLayout.setHorizontalGroup(
                detailPanelLayout.createParallelGroup(Alignment.LEADING)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 326, Short.MAX_VALUE)
                .addGroup(detailPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(detailPanelLayout.createParallelGroup(Alignment.TRAILING)
                .addGroup(detailPanelLayout.createSequentialGroup()
                .addComponent(newAccountButton, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(editAccountButton, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(removeAccountButton, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(openingBalanceButton, GroupLayout.DEFAULT_SIZE, 39, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(importAccountsFromPlanButton, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE))
                .addGroup(Alignment.LEADING, detailPanelLayout.createSequentialGroup()
                .addGroup(detailPanelLayout.createParallelGroup(Alignment.TRAILING)
                .addComponent(jLabel2)
                .addComponent(jLabel3))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(detailPanelLayout.createParallelGroup(Alignment.LEADING, false)
                .addComponent(numberOfTransactionsField)
                .addComponent(numberOfVouchersField, GroupLayout.DEFAULT_SIZE, 76, Short.MAX_VALUE))))
                .addContainerGap(95, Short.MAX_VALUE))
                );
        // Gives the five action buttons one common width. The matching vertical call below gives
        // them one common height.
        detailPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[]{editAccountButton, importAccountsFromPlanButton, newAccountButton, openingBalanceButton, removeAccountButton});

        detailPanelLayout.setVerticalGroup(
                detailPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(detailPanelLayout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
                .addGap(12, 12, 12)
                .addGroup(detailPanelLayout.createParallelGroup(Alignment.BASELINE)
                .addComponent(numberOfVouchersField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabel2))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(detailPanelLayout.createParallelGroup(Alignment.BASELINE)
                .addComponent(numberOfTransactionsField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabel3))
                .addGap(12, 12, 12)
                .addGroup(detailPanelLayout.createParallelGroup(Alignment.LEADING, false)
                .addComponent(newAccountButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(editAccountButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(removeAccountButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(openingBalanceButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(importAccountsFromPlanButton, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
                );
        detailPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[]{editAccountButton, importAccountsFromPlanButton, newAccountButton, openingBalanceButton, removeAccountButton});

        add(detailPanel, BorderLayout.PAGE_END);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Toggling the option reloads the accounts with the new state and refreshes the dependent
     * controls.
     */
    private void viewAffectedAccountsCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_viewAffectedAccountsCheckBoxActionPerformed
        setupFiltering();
        update();
    }//GEN-LAST:event_viewAffectedAccountsCheckBoxActionPerformed

    /**
     * A blank Account goes through the same dialog path as editing, and that path ends with a
     * reload.
     */
    private void newAccountButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_newAccountButtonActionPerformed
        openEditAccountDialog(new Account(), "Nytt konto");
    }//GEN-LAST:event_newAccountButtonActionPerformed

    private void editAccountButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_editAccountButtonActionPerformed
        // Takes the account from the current model at the selected row. The button is only enabled
        // with a selection, so the row is not -1 here.
        Account account = ((OverviewAccountDrillDownModel) accountsTable.getModel()).getSourceObject(accountsTable.getSelectedRow());
        openEditAccountDialog(account, "Ändra konto");
    }//GEN-LAST:event_editAccountButtonActionPerformed

    private void removeAccountButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeAccountButtonActionPerformed
        // Passes the selected account to removeAccount, which checks it can be removed and asks
        // for confirmation before deleting.
        Account account = ((OverviewAccountDrillDownModel) accountsTable.getModel()).getSourceObject(accountsTable.getSelectedRow());
        removeAccount(account);
    }//GEN-LAST:event_removeAccountButtonActionPerformed

    private void filterBySelectedAccountCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_filterBySelectedAccountCheckBoxActionPerformed
        // Republishes at once. When the box is unchecked the published account becomes null, which
        // clears the filter for listeners.
        publishSingleSelectionAccount();
    }//GEN-LAST:event_filterBySelectedAccountCheckBoxActionPerformed

    private void openingBalanceButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_openingBalanceButtonActionPerformed
        // Reloads after the opening balance dialog's setVisible call returns, so amounts it
        // changed show up in the table.
        new OpeningBalanceDialog().setVisible(true);
        setupFiltering();
        update();
    }//GEN-LAST:event_openingBalanceButtonActionPerformed

    private void importAccountsFromPlanButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_importAccountsFromPlanButtonActionPerformed
        // Forwards the same event to the import action. No reload is started here.
        new ImportAccountsFromAccountingPlanAction().actionPerformed(evt);
    }//GEN-LAST:event_importAccountsFromPlanButtonActionPerformed

    private void filterComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_filterComboBoxActionPerformed
        // A "comboBoxChanged" event with no modifiers, such as a setSelectedIndex call in
        // updateGui, is ignored. That keeps a programmatic selection from starting another load.
        // Edits confirmed in the editor, and changes that carry input modifiers, do reload.
        if (!evt.getActionCommand().equals("comboBoxChanged") || evt.getModifiers() != 0) {
            setupFiltering();
            update();
        }
    }//GEN-LAST:event_filterComboBoxActionPerformed

    /**
     * Gets default instance.
     */
    public static synchronized AccountsTopComponent getDefault() {
        // Lazily creates the singleton. The method is synchronized, so only one instance is
        // created even if several threads call it.
        if (instance == null) {
            instance = new AccountsTopComponent();
        }
        return instance;
    }

    /**
     * Obtain the AccountsTopComponent instance.
     */
    public static synchronized AccountsTopComponent findInstance() {
        // Prefers the instance that the window system registered under PREFERRED_ID. A missing
        // entry, or one of another type, is logged and the singleton is used instead.
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            Logger.getLogger(AccountsTopComponent.class.getName()).warning(
                    "Cannot find AccountsTopComponent component. It will not be located properly in the window system.");
            return getDefault();
        }
        if (win instanceof AccountsTopComponent) {
            return (AccountsTopComponent) win;
        }
        Logger.getLogger(AccountsTopComponent.class.getName()).warning(
                "There seem to be multiple components with the '" + PREFERRED_ID
                + "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    @Override
    public int getPersistenceType() {
        // The window system always persists this component. On restore, readProperties adopts the
        // restored instance as the singleton.
        return TopComponent.PERSISTENCE_ALWAYS;
    }

    @Override
    public void componentOpened() {
        // Resets the combo box to the placeholder at index 0 each time the window opens.
        filterComboBox.setSelectedIndex(0);
    }

    @Override
    protected void componentHidden() {
    }

    @Override
    protected void componentShowing() {
        // Each time the component is shown, it applies the currently published accounts, reloads
        // the table and refreshes the summary and buttons.
        reflectPublishedAccountFiltering();
        populateAccountTable();
        update();
    }

    /**
     * Loads accounts only when a session with a financial year ID is active. Otherwise it installs
     * an empty DefaultTableModel, which has no rows, so nothing can be selected.
     */
    private void populateAccountTable() {
        if (HandlerFactory.getSessionHandler().getActiveSession() != null && HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearId() != null) {
            setupFiltering();
        } else {
            accountsTable.setModel(new DefaultTableModel());
        }
    }

    @Override
    public void componentClosed() {
        // The publish runs later through invokeLater. If the component is no longer opened by
        // then, null is published and any account filter is cleared.
        publishSingleSelectionAccount();
    }

    void writeProperties(Properties p) {
        // Writes only a version marker. No other component state is persisted.
        p.setProperty("version", "1.0");
    }

    Object readProperties(Properties p) {
        // On restore, this object becomes the singleton unless getDefault already created one, in
        // which case that instance is returned.
        if (instance == null) {
            instance = this;
        }
        instance.readPropertiesImpl(p);
        return instance;
    }

    private void readPropertiesImpl(Properties p) {
        String version = p.getProperty("version");
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    /**
     * The order matters. uppdateAccountButtons enables edit and remove whenever a financial year
     * exists, and setEnabledAccountButtons then narrows them to "a row is selected". Swapping the
     * two calls would leave them enabled without a selection.
     */
    private void update() {
        updateSummary();
        uppdateAccountButtons();
        setEnabledAccountButtons(accountsTable.getSelectedRow() != -1);
        repaint();
    }

    private void updateSummary() {
        // The summary is filled only when a row is selected and the detail table still holds an
        // AccountSummaryModel. Otherwise a fresh, empty model replaces it.
        if (accountsTable.getSelectedRow() != -1 && accountDetailInfoTable.getModel() instanceof AccountSummaryModel) {
            // updateClosingBalance reads the cells that the two calls before it write, so these
            // must run in this order.
            updateOpeningBalance();
            updateTransactionBalanceSum();
            updateClosingBalance();
            updateVoucherAndTransactionCounts();
            // The amount renderers are set again on every refresh, so they apply to columns 1 and
            // 2 of whatever summary model is installed.
            accountDetailInfoTable.getColumnModel().getColumn(1).setCellRenderer(new AmountTableCellRenderer());
            accountDetailInfoTable.getColumnModel().getColumn(2).setCellRenderer(new AmountTableCellRenderer());
            accountDetailInfoTable.repaint();
        } else {
            accountDetailInfoTable.setModel(new AccountSummaryModel());
        }
    }

    private void updateOpeningBalance() {
        // A null opening balance counts as 0.0. A non-negative balance goes to the debit cell and
        // a negative one to the credit cell, still negative. For example, -250 gives debit "0.0"
        // and credit "-250.0".
        Account account = ((OverviewAccountDrillDownModel) accountsTable.getModel()).getSourceObject(accountsTable.getSelectedRow());
        Double openingBalance = account.getOpeningBalance() != null ? account.getOpeningBalance().doubleValue() : 0.0;
        ((AccountSummaryModel) accountDetailInfoTable.getModel()).setOpeningBalanceDebit(openingBalance >= 0 ? openingBalance.toString() : "0.0");
        ((AccountSummaryModel) accountDetailInfoTable.getModel()).setOpeningBalanceCredit(openingBalance < 0 ? openingBalance.toString() : "0.0");
    }

    private void updateTransactionBalanceSum() {
        // Copies the account's debit and credit sums into the summary model as strings.
        // updateClosingBalance later parses those strings.
        Account account = ((OverviewAccountDrillDownModel) accountsTable.getModel()).getSourceObject(accountsTable.getSelectedRow());
        ((AccountSummaryModel) accountDetailInfoTable.getModel()).setBalanceDebit(account.getDebitSum().toString());
        ((AccountSummaryModel) accountDetailInfoTable.getModel()).setBalanceCredit(account.getCreditSum().toString());
    }

    private void updateClosingBalance() {
        // The closing balance is the plain sum of the two debit cells and the two credit cells in
        // rows 0 and 1. For cells 200.0 and 300.0 under debit and 0.0 and -100.0 under credit, the
        // result is 400.0, shown as debit with an empty credit cell.
        try {
            // debet
            Double closingDebit =
                    Double.valueOf((String) ((AccountSummaryModel) accountDetailInfoTable.getModel()).getValueAt(0, 1))
                    + Double.valueOf((String) ((AccountSummaryModel) accountDetailInfoTable.getModel()).getValueAt(1, 1));
            // kredit
            Double closingCredit =
                    Double.valueOf((String) ((AccountSummaryModel) accountDetailInfoTable.getModel()).getValueAt(0, 2))
                    + Double.valueOf((String) ((AccountSummaryModel) accountDetailInfoTable.getModel()).getValueAt(1, 2));
            // Adds the debit and credit totals without subtracting, so a negative credit entry
            // lowers the result.
            Double result = closingDebit + closingCredit;
            // Zero and positive results count as debit. A negative result, for example -50.0, goes
            // to the credit cell and the debit cell is left empty.
            if (result >= 0) {
                ((AccountSummaryModel) accountDetailInfoTable.getModel()).setClosingBalanceDebit(result.toString());
                ((AccountSummaryModel) accountDetailInfoTable.getModel()).setClosingBalanceCredit("");
            } else {
                ((AccountSummaryModel) accountDetailInfoTable.getModel()).setClosingBalanceDebit("");
                ((AccountSummaryModel) accountDetailInfoTable.getModel()).setClosingBalanceCredit(result.toString());
            }
        } catch (ClassCastException ex) {
            ((AccountSummaryModel) accountDetailInfoTable.getModel()).setClosingBalanceDebit("0.0");
            ((AccountSummaryModel) accountDetailInfoTable.getModel()).setClosingBalanceCredit("0.0");
        } catch (NumberFormatException ex) {
            ((AccountSummaryModel) accountDetailInfoTable.getModel()).setClosingBalanceDebit("0.0");
            ((AccountSummaryModel) accountDetailInfoTable.getModel()).setClosingBalanceCredit("0.0");
        }
    }

    /**
     * Setting the minimum, maximum and preferred width to one value fixes the column so it cannot
     * be resized.
     */
    private void setTableColumnWidth(int column, int width) {
        accountDetailInfoTable.getColumnModel().getColumn(column).setMaxWidth(width);
        accountDetailInfoTable.getColumnModel().getColumn(column).setMinWidth(width);
        accountDetailInfoTable.getColumnModel().getColumn(column).setPreferredWidth(width);
    }

    /**
     * Reloads the account table with a VenusWorker. The checkbox state and the filter text are
     * read into finals before the worker runs, so executeWorker uses those fixed values and not
     * the live components.
     */
    private void setupFiltering() {
        final boolean viewAffectedAccounts = viewAffectedAccountsCheckBox.isSelected();
        final String filterString = getFilterString();
        new VenusWorker<Void>() {

            List<Account> accounts;

            @Override
            protected String getProgressMessage() {
                return "Hämtar kontoinformation";
            }

            @Override
            protected Void executeWorker() {
                // With no active session, the list stays empty. updateGui then installs a model
                // with no rows.
                if (HandlerFactory.getSessionHandler().getActiveSession() != null) {
                    accounts = HandlerFactory.getSessionHandler().getActiveSession().getAccountService().findAccountsByFinancialYearId(
                            HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearId());
                    // Only filter text that starts with a digit reaches AccountSequencer. Empty or
                    // placeholder text is replaced by the fixed range string "1000-10000".
                    accounts = new AccountSequencer(accounts).getAccounts(viewAffectedAccounts,
                            new String[]{(!filterString.isEmpty() && Character.isDigit(filterString.charAt(0))) ? filterString : "1000-10000"});
                } else {
                    accounts = Collections.emptyList();
                }
                return null;
            }

            @Override
            protected void updateGui() {
                // A new model replaces the old one, so any earlier row selection is lost. That is
                // why selectFirstRowAfterReload exists.
                accountsTable.setModel(new OverviewAccountDrillDownModel(accounts));
                accountsTable.getColumnModel().getColumn(0).setCellRenderer(new AccountTableCellRenderer());
                accountsTable.getColumnModel().getColumn(1).setCellRenderer(new AmountTableCellRenderer());
                // Selects row 0 once, after a reload started by setFilterName, and only when the
                // new model has rows.
                if (selectFirstRowAfterReload && accountsTable.getModel().getRowCount() > 0) {
                    accountsTable.setRowSelectionInterval(0, 0);
                }
                selectFirstRowAfterReload = false;
                // sammanställer filterlistan
                DefaultComboBoxModel cbModel = (DefaultComboBoxModel) filterComboBox.getModel();
                // Returns 0 for the no-filter case, the index of a matching history entry, or -1
                // when the current text is new.
                int selectionIndex = findMatchingIndex(cbModel);
                if (selectionIndex == -1) {
                    // New filter text goes in at index 1, right below the placeholder, so the
                    // newest filter is listed first.
                    cbModel.insertElementAt(getFilterString(), 1);
                    filterComboBox.setSelectedIndex(1);
                    // Caps the list at 10 entries, placeholder included. An 11th entry pushes out
                    // the oldest one at the end.
                    if (cbModel.getSize() > 10) {
                        cbModel.removeElementAt(cbModel.getSize() - 1);
                    }
                    // Selects the newly inserted text so the box shows the filter that the load
                    // just applied.
                    cbModel.setSelectedItem(getFilterString());
                } else {
                    filterComboBox.setSelectedIndex(selectionIndex);
                }
            }

            // Text that is empty or does not start with a digit maps to the placeholder at index
            // 0. Other text is searched from index 1 onward.
            private int findMatchingIndex(DefaultComboBoxModel cbModel) {
                String text = getFilterString();
                if (text.isEmpty() || !Character.isDigit(text.charAt(0))) {
                    return 0;
                }
                // With only the placeholder in the list, no earlier filter can match.
                if (cbModel.getSize() < 2) {
                    return -1;
                } else {
                    for (int i = 1; i < cbModel.getSize(); i++) {
                        if (cbModel.getElementAt(i).equals(text)) {
                            return i;
                        }
                    }
                    return -1;
                }
            }

            @Override
            protected void executeOnError(Exception ex) {
                // Errors from the load are only printed. The table keeps its previous model.
                Exceptions.printStackTrace(ex);
            }
        }.execute();
    }

    /**
     * Ändra filteringssträngen och sök efter konton med denna.
     */
    public void setFilterName(String filterName) {
        // The name is converted to an account sequence before it becomes the filter text.
        // Affected-accounts viewing is forced on, and the first row, if any, is selected once the
        // reload completes so the summary shows an account.
        String filterSequence = AccountSequence.getSequence(filterName);
        // Turned on so the reload uses the affected-accounts view.
        viewAffectedAccountsCheckBox.setSelected(true);
        selectFirstRowAfterReload = true;
        setFilterString(filterSequence);
        // Runs against the current selection right away. The reload started by setFilterString
        // finishes later in updateGui.
        updateSummary();
    }

    /**
     * Only edit and remove depend on a selection. The other buttons are handled in
     * uppdateAccountButtons.
     */
    private void setEnabledAccountButtons(boolean enabled) {
        editAccountButton.setEnabled(enabled);
        removeAccountButton.setEnabled(enabled);
    }

    private void openEditAccountDialog(Account account, String title) {
        // A temporary JFrame owns the dialog and is disposed together with it, after setVisible
        // returns.
        JFrame owner = new JFrame();
        EditAccountDialog dialog = new EditAccountDialog(owner, true);
        dialog.setTitle(title);
        dialog.setAccount(account);
        dialog.setVisible(true);
        dialog.dispose();
        owner.dispose();
        // Reloads after the dialog closes so a new or changed account appears in the table.
        setupFiltering();
        update();
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Makes the parent container transparent as well. The cast assumes the parent is a
        // JComponent.
        JComponent parent = (JComponent) getParent();
        parent.setOpaque(false);
    }

    //
    // Account
    //
    private void removeAccount(Account account) {
        // Accounts the account service reports as not removable are refused with a message.
        // Nothing is deleted and no reload is started.
        if (HandlerFactory.getSessionHandler().getActiveSession().getAccountService().isRemovable(account)) {
            if (verifyDeletion(account)) {
                HandlerFactory.getSessionHandler().getActiveSession().getAccountService().deleteAccount(account);
                // After a deletion, a CHANGE event for the active financial year is fired, and
                // then this component reloads its own table.
                HandlerFactory.getSessionHandler().fireFinancialYearChange(
                        new FinancialYearEvent(HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear(), FinancialYearOperation.CHANGE));
                setupFiltering();
                update();
            }
        } else {

            VenusDialog.showMessageDialog("Kontot har bokförda verifikationer och kan inte tas bort (gäller även tidigare använda konton - se Historik)");

        }
    }

    private boolean verifyDeletion(Account account) {
        // Adds " - name" to the prompt only when the account has a name. For example, number 1930
        // with name Bank reads "1930 - Bank".
        String accountName = account.getName() != null ? " - " + account.getName() : "";
        // Only an explicit YES answer allows the deletion. Any other result cancels it.
        return VenusDialog.Result.YES.equals(VenusDialog.showYesNoDialog("Vill du ta bort " + account.getNumber() + accountName));
    }

    private void updateVoucherAndTransactionCounts() {
        // Both counts are looked up for the selected account in the active financial year. Without
        // a selection, both fields are cleared.
        Account account = getSelectedAccount();
        if (account != null) {
            numberOfVouchersField.setText("" + HandlerFactory.getSessionHandler().getActiveSession().getVoucherService().getNumberOfVouchers(account.getNumber(), HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearId()));
            numberOfTransactionsField.setText("" + HandlerFactory.getSessionHandler().getActiveSession().getVoucherService().getNumberOfTransactions(account.getNumber(), HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearId()));
        } else {
            numberOfVouchersField.setText("");
            numberOfTransactionsField.setText("");
        }
    }

    private Account getSelectedAccount() {
        // Returns null when no row is selected, so callers must check for it before using the
        // account.
        if (accountsTable.getSelectedRow() >= 0) {
            return ((OverviewAccountDrillDownModel) accountsTable.getModel()).getSourceObject(accountsTable.getSelectedRow());
        }
        return null;
    }

    /**
     * Hämtar filtret.
     */
    public String getFilterString() {
        // Reads the editor, not the selected item, so text the user has typed but not confirmed
        // still counts as the filter.
        return filterComboBox.getEditor().getItem().toString();
    }

    /**
     * Ändrar filter.
     */
    public void setFilterString(String filterString) {
        // Writing the editor alone does not fire the combo box handler, so the reload is started
        // explicitly.
        filterComboBox.getEditor().setItem(filterString);
        setupFiltering();
    }

    /**
     * Publicerar länkade konton från det konto som är markerat.
     */
    private void publishSingleSelectionAccount() {
        // Deferred with invokeLater so the check sees the state after the current event, for
        // example the row selected by the click being handled.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                Account account = null;
                // The account stays null unless the check box is on, the component is opened and
                // visible, and a row is selected. Publishing null tells listeners there is no
                // account to filter by.
                if (filterBySelectedAccountCheckBox.isSelected() && isOpened() && isVisible() && accountsTable.getSelectedRow() != -1) {
                    account = ((OverviewAccountDrillDownModel) accountsTable.getModel()).getSourceObject(accountsTable.getSelectedRow());
                }
                AccountNumberContexts.getInstance().publishAccountFilteringContent(account);
            }
        });
    }

    private void uppdateAccountButtons() {
        // Both a session and its financial year must be present. Short-circuiting keeps
        // maySetOpeningBalanceManually, which dereferences the session, from running without one.
        boolean activeFinancialYearExists = HandlerFactory.getSessionHandler().getActiveSession() != null
                && HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear() != null;

        newAccountButton.setEnabled(activeFinancialYearExists);
        editAccountButton.setEnabled(activeFinancialYearExists);
        removeAccountButton.setEnabled(activeFinancialYearExists);
        // The opening balance button also requires that maySetOpeningBalanceManually allows it.
        // The tooltip text changes with the result.
        if (activeFinancialYearExists && maySetOpeningBalanceManually()) {
            openingBalanceButton.setEnabled(true);
            openingBalanceButton.setToolTipText("Ingående balans");
        } else {
            openingBalanceButton.setEnabled(false);
            openingBalanceButton.setToolTipText("Ingående balans kan inte sättas manuellt nu. Är föregående räkenskapsår öppet?");
        }
        importAccountsFromPlanButton.setEnabled(activeFinancialYearExists);
    }

    /**
     * Allowed when there is no previous financial year or when the previous year's status is
     * CLOSED. An open previous year disallows it.
     */
    private boolean maySetOpeningBalanceManually() {

        FinancialYear previousFinancialYear =
                HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearService().getPreviousFinancialYear(HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear());
        return previousFinancialYear == null || previousFinancialYear.getStatus().equals(FinancialYear.Status.CLOSED);
    }

    @Override
    public HelpCtx getHelpCtx() {
        // Returns the accounting help page for the accounts view.
        return AccountingHelp.getInstance().getHelpPage("Konton");
    }
}
