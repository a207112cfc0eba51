/*
 * Picks one VAT-sized period of the active financial year for a report action. The constructor
 * builds the components and then creates a PeriodComboBoxSupport from the year's accounting
 * periods, the combo and the organisation's VAT period. The support's model is installed into the
 * combo. After setVisible returns, operate asks the support for the selected period's dates, and
 * only when OK set accepted.
 */
package se.calrelix.venus.accounting.gui.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;

import org.openide.windows.WindowManager;

import se.calrelix.venus.accounting.gui.support.PeriodComboBoxSupport;
import se.calrelix.venus.base.action.VenusAction;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.base.session.Session;
import se.calrelix.venus.support.gui.VenusIcon;

/**
 * Asks for a period of the active financial year in the steps of the organisation's VAT period
 * (month, quarter or year).
 */
public class VatPeriodAwarePeriodDialog extends javax.swing.JDialog {

    /**
     * Created in initComponents and handed to PeriodComboBoxSupport, which supplies its model and
     * turns its selection into dates.
     */
    private JComboBox periodCombo;
    /**
     * Holds the mapping from the combo's items to start and end dates, and is read by operate
     * after the dialog closes.
     */
    private PeriodComboBoxSupport periodComboBoxSupport;
    /**
     * Only the OK listener sets this. Cancel and the window's close button leave it false.
     */
    private boolean accepted = false;

    public VatPeriodAwarePeriodDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        setIconImage(VenusIcon.getImage("table"));
        setTitle("Välj momsperiod");
        initComponents();
        // The session, its financial year and organisation are used without null checks, so all
        // three must exist when the dialog is built.
        Session session = HandlerFactory.getSessionHandler().getActiveSession();
        // This must come after initComponents, because periodCombo is created there.
        periodComboBoxSupport = new PeriodComboBoxSupport(session.getFinancialYear().getAccountingPeriods(), periodCombo,
                session.getOrganisation().getOrganisationVatPeriod());
        // This replaces the empty model from initComponents with the support's model, which holds
        // the periods grouped by VAT period.
        periodCombo.setModel(periodComboBoxSupport.getComboBoxModel());
        setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
    }

    private void initComponents() {
        JLabel periodLabel = new JLabel("Period");
        periodCombo = new JComboBox();
        JButton cancelButton = new JButton("Avbryt", new VenusIcon("cancel"));
        JButton okButton = new JButton("OK", new VenusIcon("tick"));

        // Closing by the title bar disposes the dialog with accepted still false, so operate skips
        // the action.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // No check is made here. Whatever is selected in the combo is passed on by
                // operate.
                accepted = true;
                dispose();
            }
        });
        getRootPane().setDefaultButton(okButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(periodLabel)
                .addComponent(periodCombo, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE))
            .addGroup(layout.createSequentialGroup()
                .addComponent(cancelButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(okButton)));
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(periodLabel)
                .addComponent(periodCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(cancelButton)
                .addComponent(okButton)));
        pack();
    }

    /**
     * Shows the dialog and, when the user accepts, runs the action with the first and last date of
     * the chosen period. The dialog must be modal.
     */
    public void operate(VenusAction action) {
        // This blocks until OK, Cancel or close disposes the dialog.
        setVisible(true);
        if (accepted) {
            // Both dates come from the support, which reads the combo's current selection.
            action.performTask(periodComboBoxSupport.getSelectedStartDate(), periodComboBoxSupport.getSelectedEndDate());
        }
    }
}
