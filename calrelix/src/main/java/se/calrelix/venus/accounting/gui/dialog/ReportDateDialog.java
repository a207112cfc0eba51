/*
 * Collects a period, and optionally accounts and a history flag, for a report action. The
 * constructor stores the two flags, builds all components with the optional ones hidden as needed,
 * and then fills the dates and account list from the active session. The caller then calls
 * operate, which shows the dialog and reads the components after dispose. The OK check sets
 * accepted, so Cancel or the window's close button leave operate doing nothing. The
 * accountSelection flag picks which performTask call is made.
 */
package se.calrelix.venus.accounting.gui.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;

import org.jdesktop.swingx.JXDatePicker;
import org.openide.windows.WindowManager;

import se.calrelix.venus.base.action.VenusAction;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.base.session.Session;
import se.calrelix.venus.support.gui.VenusIcon;
import se.calrelix.venus.support.gui.dialog.VenusDialog;
import se.calrelix.venus.support.util.DateFormatFactory;

/**
 * Asks for the period of a report, and optionally for its accounts and whether voucher history is
 * shown. The period starts as the active financial year.
 */
public class ReportDateDialog extends javax.swing.JDialog {

    /**
     * This flag is fixed for the dialog's life. It decides whether the account list is shown and
     * filled, and whether operate passes four values or two.
     */
    private final boolean accountSelection;
    /**
     * This only controls visibility. With accountSelection set but this flag clear, operate still
     * passes the hidden checkbox, which is then false because nothing can select it.
     */
    private final boolean historySelection;
    /**
     * Set only by the OK path after the dates pass the check, and read by operate once setVisible
     * returns.
     */
    private boolean accepted = false;

    private JXDatePicker startDatePicker;
    private JXDatePicker endDatePicker;
    private JList accountList;
    private JCheckBox showHistoryCheckBox;

    /**
     * @param accountSelection the accounts of the financial year can be chosen (none chosen means
     * all accounts)
     * @param historySelection voucher history can be asked for
     */
    public ReportDateDialog(java.awt.Frame parent, boolean modal, boolean accountSelection, boolean historySelection) {
        super(parent, modal);
        // Both flags must be assigned before initComponents and initialize run, because both
        // methods read them.
        this.accountSelection = accountSelection;
        this.historySelection = historySelection;
        setIconImage(VenusIcon.getImage("table"));
        setTitle("Välj period");
        // The pickers and list must exist before initialize writes dates and items into them, so
        // this order is required.
        initComponents();
        initialize();
        setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
    }

    private Session getSession() {
        return HandlerFactory.getSessionHandler().getActiveSession();
    }

    private void initComponents() {
        JLabel startLabel = new JLabel("Från och med");
        JLabel endLabel = new JLabel("Till och med");
        JLabel accountLabel = new JLabel("Konton (inga markerade = alla)");
        startDatePicker = new JXDatePicker();
        endDatePicker = new JXDatePicker();
        accountList = new JList();
        JScrollPane accountScrollPane = new JScrollPane(accountList);
        showHistoryCheckBox = new JCheckBox("Visa verifikationshistorik");
        JButton cancelButton = new JButton("Avbryt", new VenusIcon("cancel"));
        JButton okButton = new JButton("OK", new VenusIcon("tick"));

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Any mix of rows can be chosen with Ctrl or Shift.
        accountList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // The account parts are hidden, not removed, so the layout below can keep the same groups
        // for every flag combination.
        accountLabel.setVisible(accountSelection);
        accountScrollPane.setVisible(accountSelection);
        showHistoryCheckBox.setVisible(historySelection);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed();
            }
        });
        // Pressing Enter goes through the same date check as clicking OK.
        getRootPane().setDefaultButton(okButton);

        // Hidden components take no room in a GroupLayout.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(startLabel)
                    .addComponent(endLabel))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(startDatePicker, GroupLayout.DEFAULT_SIZE, 160, Short.MAX_VALUE)
                    .addComponent(endDatePicker, GroupLayout.DEFAULT_SIZE, 160, Short.MAX_VALUE)))
            .addComponent(accountLabel, GroupLayout.Alignment.LEADING)
            .addComponent(accountScrollPane, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
            .addComponent(showHistoryCheckBox, GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(cancelButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(okButton)));
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(startLabel)
                .addComponent(startDatePicker, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(endLabel)
                .addComponent(endDatePicker, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addComponent(accountLabel)
            .addComponent(accountScrollPane, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
            .addComponent(showHistoryCheckBox)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(cancelButton)
                .addComponent(okButton)));
        pack();
    }

    private void initialize() {
        // JXDatePicker shows dates in the first format and accepts typed text in any of the
        // formats.
        startDatePicker.setFormats(DateFormatFactory.getAllValidFormats());
        endDatePicker.setFormats(DateFormatFactory.getAllValidFormats());
        // Without a session or financial year, both dates fall back to today and the account list
        // stays empty, even when account selection is on.
        if (getSession() != null && getSession().getFinancialYear() != null) {
            startDatePicker.setDate(getSession().getFinancialYear().getStartDate());
            endDatePicker.setDate(getSession().getFinancialYear().getStopDate());
            if (accountSelection) {
                // The list holds the account objects of the year's plan as returned by the
                // service. Their toString gives the visible text.
                accountList.setListData(getSession().getAccountService().findAccountsByAccountingPlanId(
                        getSession().getFinancialYear().getAccountingPlan().getId()).toArray());
            }
        } else {
            // Each picker gets its own Date object, so the two never share one instance.
            startDatePicker.setDate(new Date());
            endDatePicker.setDate(new Date());
        }
    }

    private void okButtonActionPerformed() {
        Date start = startDatePicker.getDate();
        Date end = endDatePicker.getDate();
        // The before test is strict, so equal start and end dates pass as a one-day period. An
        // empty picker stops the dialog here.
        if (start == null || end == null || end.before(start)) {
            VenusDialog.showMessageDialog("Ange ett startdatum som inte ligger efter slutdatumet.");
            return;
        }
        // The flag is set before dispose because dispose ends setVisible in operate, which reads
        // the flag right after.
        accepted = true;
        dispose();
    }

    /**
     * Shows the dialog and, when the user accepts, runs the action with the start and end dates,
     * followed (for a dialog with account selection) by the chosen accounts and the history flag.
     * The dialog must be modal, so the choice is made before this returns.
     */
    public void operate(VenusAction action) {
        // The pickers and list keep their values after dispose, so the lines below can still read
        // them.
        setVisible(true);
        if (!accepted) {
            return;
        }
        if (accountSelection) {
            // The selected accounts are copied into a new list in list order. An empty copy is
            // passed when nothing is chosen.
            action.performTask(startDatePicker.getDate(), endDatePicker.getDate(),
                    new ArrayList<Object>(accountList.getSelectedValuesList()), showHistoryCheckBox.isSelected());
        } else {
            action.performTask(startDatePicker.getDate(), endDatePicker.getDate());
        }
    }
}
