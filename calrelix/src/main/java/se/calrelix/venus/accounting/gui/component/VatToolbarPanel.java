/*
 * Shows a toolbar for VAT work on an accounting-period range chosen in a combo box. It displays
 * the total VAT difference for that range in a read-only field, and it has buttons that export a
 * VAT report, a tax sheet or an ESKD file, list the vouchers that have differences, and create,
 * save and print a VAT transfer voucher. The panel observes financial-year changes and the user
 * service; each notification rebuilds the PeriodComboBoxSupport and then recalculates the
 * difference. The button handlers and update() all read the selected range from that shared
 * support object, which is only built while an active session has a financial year.
 */
package se.calrelix.venus.accounting.gui.component;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.openide.util.NbBundle;
import org.openide.windows.WindowManager;

import se.calrelix.venus.accounting.action.ExportESKDFileAction;
import se.calrelix.venus.accounting.action.ExportTaxSheetAction;
import se.calrelix.venus.accounting.action.ExportVatReportAction;
import se.calrelix.venus.accounting.action.PrintVoucherAction;
import se.calrelix.venus.accounting.gui.VoucherListTopComponent;
import se.calrelix.venus.accounting.gui.dialog.CreateVatCancelingVoucherDialog;
import se.calrelix.venus.accounting.gui.support.PeriodComboBoxSupport;
import se.calrelix.venus.accounting.gui.support.VatTransactionControlProvider;
import se.calrelix.venus.accounting.lookup.VatTransactionControlVoucherContext;
import se.calrelix.venus.base.session.FinancialYearEvent;
import se.calrelix.venus.base.session.FinancialYearOperation;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.AccountingPeriod;
import se.calrelix.venus.core.domain.Voucher;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.core.domain.meta.OrganisationVatPeriod;
import se.calrelix.venus.support.gui.IconType;
import se.calrelix.venus.support.gui.LAFProperties;
import se.calrelix.venus.support.gui.VenusIcon;
import se.calrelix.venus.support.gui.dialog.VenusDialog;
import se.digitman.util.DateUtilities;

/**
 * Implements Observer so that session changes reach update(Observable, Object), which refreshes
 * both the combo and the difference field.
 */
public class VatToolbarPanel extends JPanel implements Observer {
    /**
     * The organisation's VAT period, passed to PeriodComboBoxSupport together with the accounting
     * periods to build the combo entries; it is re-read from the organisation on each rebuild.
     */
    OrganisationVatPeriod vatPeriod;
    /**
     * When true, the tax declaration button asks for a yes/no confirmation before exporting;
     * otherwise it exports directly.
     */
    boolean historyExists = false;
    /**
     * Owns the combo model and turns the current selection into start and end dates and a start
     * period index; every handler reads the range through it.
     */
    private PeriodComboBoxSupport periodComboBoxSupport;
    /**
     * Accounting periods of the active financial year, re-read on every combo rebuild.
     */
    private List<AccountingPeriod> periods;
    
    /**
     * Constructor, builds components
     */
    public VatToolbarPanel() {
        initComponents();
        // The panel registers for both notification sources before reading any state, so a session
        // opened later still reaches update(Observable, Object).
        HandlerFactory.getSessionHandler().addFinancialYearObserver(this);
        HandlerFactory.getSessionHandler().getUserService().addObserver(this);
                
         // Without an active session, the combo keeps its initial model and periodComboBoxSupport
         // stays null until an observer update rebuilds it. Until then the button handlers do
         // nothing.
         if (HandlerFactory.getSessionHandler().getActiveSession() != null
                && HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear() != null) {
            // The same session and financial-year guard as in updatePeriodCombo() applies, so
            // vatPeriod, periods and the support object are set together or not at all.
            this.vatPeriod = HandlerFactory.getSessionHandler().getActiveSession().getOrganisation().getOrganisationVatPeriod();
            periods = HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getAccountingPeriods();
            periodComboBoxSupport = new PeriodComboBoxSupport(periods, periodCombo, vatPeriod);
            this.periodCombo.setModel(periodComboBoxSupport.getComboBoxModel());
         }
          
         // The difference is computed against the support object built just above; the following
         // updatePeriodCombo() then rebuilds the model and carries the current selection index
         // across.
         update();
         updatePeriodCombo();

    }
    
    /**
     * Creates and lays out the components.
     */
    private void initComponents() {
        vatTransCtrlButton = new JButton();
        vatReportButton = new JButton();
        taxDeclaration = new JButton();
        performVatTransferButton = new JButton();
        jLabel1 = new JLabel();
        vatDiffField = new JTextField();
        updateDiffButton = new JButton();
        creareEskdFileButton = new JButton();
        jLabel4 = new JLabel();
        periodCombo = new JComboBox<>();

        vatTransCtrlButton.setIcon(new VenusIcon("application_form_magnify", IconType.FatCow24)); // NOI18N
        vatTransCtrlButton.setText(NbBundle.getMessage(VatToolbarPanel.class, "VatToolbarPanel.vatTransCtrlButton.text")); // NOI18N
        vatTransCtrlButton.setToolTipText(NbBundle.getMessage(VatToolbarPanel.class, "VatToolbarPanel.vatTransCtrlButton.toolTipText")); // NOI18N
        // Each listener only forwards to a private handler method, so button behaviour is changed
        // in those handlers rather than here.
        vatTransCtrlButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                vatTransCtrlButtonActionPerformed(evt);
            }
        });

        vatReportButton.setIcon(new VenusIcon("directory_listing", IconType.FatCow24)); // NOI18N
        vatReportButton.setText(NbBundle.getMessage(VatToolbarPanel.class, "VatToolbarPanel.vatReportButton.text")); // NOI18N
        vatReportButton.setToolTipText(NbBundle.getMessage(VatToolbarPanel.class, "VatToolbarPanel.vatReportButton.toolTipText")); // NOI18N
        vatReportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                vatReportButtonActionPerformed(evt);
            }
        });

        taxDeclaration.setIcon(new VenusIcon("script", IconType.FatCow24)); // NOI18N
        taxDeclaration.setText(NbBundle.getMessage(VatToolbarPanel.class, "VatToolbarPanel.taxDeclaration.text")); // NOI18N
        taxDeclaration.setToolTipText(NbBundle.getMessage(VatToolbarPanel.class, "VatToolbarPanel.taxDeclaration.toolTipText")); // NOI18N
        taxDeclaration.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                taxDeclarationActionPerformed(evt);
            }
        });

        performVatTransferButton.setIcon(new VenusIcon("application_form_edit", IconType.FatCow24)); // NOI18N
        performVatTransferButton.setText(NbBundle.getMessage(VatToolbarPanel.class, "VatToolbarPanel.performVatTransferButton.text")); // NOI18N
        performVatTransferButton.setToolTipText(NbBundle.getMessage(VatToolbarPanel.class, "VatToolbarPanel.performVatTransferButton.toolTipText")); // NOI18N
        performVatTransferButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                performVatTransferButtonActionPerformed(evt);
            }
        });

        // Font style 1 is Font.BOLD; jLabel4 uses the same bold 13-point font and the
        // look-and-feel label colour.
        jLabel1.setFont(new Font("DejaVu Sans", 1, 13));
        jLabel1.setForeground(LAFProperties.getInstance().getLabelColor());
        jLabel1.setText(NbBundle.getMessage(VatToolbarPanel.class, "VatToolbarPanel.jLabel1.text")); // NOI18N

        // The field is read-only for the user; its text, tooltip and enabled state are set only by
        // update().
        vatDiffField.setEditable(false);
        vatDiffField.setText(NbBundle.getMessage(VatToolbarPanel.class, "VatToolbarPanel.vatDiffField.text")); // NOI18N
        vatDiffField.setCursor(new Cursor(Cursor.TEXT_CURSOR));

        // This button uses the 16-pixel icon set, while the other buttons use the 24-pixel set.
        updateDiffButton.setIcon(new VenusIcon("update", IconType.FatCow16)); // NOI18N
        updateDiffButton.setText(NbBundle.getMessage(VatToolbarPanel.class, "VatToolbarPanel.updateDiffButton.text")); // NOI18N
        updateDiffButton.setToolTipText(NbBundle.getMessage(VatToolbarPanel.class, "VatToolbarPanel.updateDiffButton.toolTipText")); // NOI18N
        updateDiffButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                updateDiffButtonActionPerformed(evt);
            }
        });

        creareEskdFileButton.setIcon(new VenusIcon("page_go", IconType.FatCow24)); // NOI18N
        creareEskdFileButton.setText(NbBundle.getMessage(VatToolbarPanel.class, "VatToolbarPanel.creareEskdFileButton.text")); // NOI18N
        creareEskdFileButton.setToolTipText(NbBundle.getMessage(VatToolbarPanel.class, "VatToolbarPanel.creareEskdFileButton.toolTipText")); // NOI18N
        creareEskdFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                createEskdFileButtonActionPerformed(evt);
            }
        });
        
        jLabel4.setFont(new Font("DejaVu Sans", 1, 13)); // NOI18N
        jLabel4.setForeground(LAFProperties.getInstance().getLabelColor());
        jLabel4.setText(NbBundle.getMessage(VatToolbarPanel.class, "VatToolbarPanel.jLabel4.text")); // NOI18N

        periodCombo.setToolTipText(NbBundle.getMessage(VatToolbarPanel.class, "VatToolbarPanel.periodCombo.toolTipText")); // NOI18N
        // Any selection change, including the ones made by updatePeriodCombo(), recalculates the
        // difference for the newly chosen range.
        periodCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                periodComboActionPerformed(evt);
            }
        });
        periodCombo.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                propertyChangedEvent(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // From left to right come the five action buttons at fixed widths, then the difference
        // label and field and the refresh button; the unbounded gap before jLabel4 pushes the
        // period label and the 211-pixel combo to the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(vatReportButton, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(taxDeclaration, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(vatTransCtrlButton, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(performVatTransferButton, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(creareEskdFileButton, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel1)
                .addGap(9, 9, 9)
                .addComponent(vatDiffField, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(updateDiffButton, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabel4)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(periodCombo, GroupLayout.PREFERRED_SIZE, 211, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // The action buttons share one non-resizable parallel group, so they stretch to a common
        // height; the label, field and combo sit 10 pixels lower and are aligned on their text
        // baselines.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(updateDiffButton, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addComponent(creareEskdFileButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(taxDeclaration, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(vatTransCtrlButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(performVatTransferButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(vatReportButton, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(vatDiffField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel1))
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(periodCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel4)))))
                .addGap(59, 59, 59))
        );
        // The width is the layout's own, so the period combo is not cut off; the height stays 50.
        setPreferredSize(new Dimension(getPreferredSize().width, 50));
    }

    /**
     * Called when the active session changes; refreshes the panel
     * @param o the observed object
     * @param arg the update argument
     */
    @Override
    public void update(Observable o, Object arg) {
        // The combo is rebuilt first so that update() reads its start and end dates from the
        // current financial year's periods rather than from the previous support object.
        updatePeriodCombo();
        update();
    }
        
    /**
     * Update this panel
     */
    public void update() {        
        // periodComboBoxSupport is used below without its own null check; it relies on
        // updatePeriodCombo() or the constructor having built it under this same condition.
        if (HandlerFactory.getSessionHandler().getActiveSession() != null
                && HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear() != null) {
            // The total is computed for the financial year over the date range of the current
            // combo selection; selecting a different period therefore changes the figure.
            Double totalDifference = 
                    VatTransactionControlProvider.getInstance().getTotalDifference(
                        HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear(),
                        periodComboBoxSupport.getSelectedStartDate(), periodComboBoxSupport.getSelectedEndDate());
            
            // display
            String balance = new DecimalFormat("0.00").format(totalDifference).toString();            
            vatDiffField.setText(balance);
            vatDiffField.setEnabled(true);
            vatDiffField.setToolTipText(balance);
            
            // A zero difference skips this block and keeps the tooltip set just above.
            // When the difference is non-zero and a VAT voucher already covers the range, the
            // figure is hidden and the field is disabled.
            if (totalDifference != 0d) { 
                if (HandlerFactory.getSessionHandler().getActiveSession().getVoucherService()
                        .hasVatVoucherBetweenDates(periodComboBoxSupport.getSelectedStartDate(),
                            periodComboBoxSupport.getSelectedEndDate())) {
                        vatDiffField.setToolTipText("En momsöverföring kan redan ha gjorts för denna period");
                        vatDiffField.setEnabled(false);
                        vatDiffField.setText("");
                }
            }            
            // This runs whether or not the figure was hidden, so the transfer button is
            // re-evaluated on every refresh.
            enableVatTransferButton();
        }
    }
    
    /**
     * Synch periodCombo with current active session
     */
    private void updatePeriodCombo() {
        // initialize model
        if (HandlerFactory.getSessionHandler().getActiveSession() != null
                && HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear() != null) {
            Organisation organisation = HandlerFactory.getSessionHandler().getActiveSession().getOrganisation();
            this.vatPeriod = organisation.getOrganisationVatPeriod();
            periods = HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getAccountingPeriods();
            periodComboBoxSupport = new PeriodComboBoxSupport(periods, periodCombo, vatPeriod);

            // The index is read from the old model before it is replaced, so the user's position
            // survives a rebuild when the new list is long enough.
            int selectedIndex = periodCombo.getSelectedIndex();
            periodCombo.setModel(periodComboBoxSupport.getComboBoxModel());

            // have still selected index?
            if (selectedIndex != -1) {
                if (periodCombo.getItemCount() > selectedIndex) {
                    // Changing the selection fires the combo's action listener, which calls
                    // update() for the restored range.
                    periodCombo.setSelectedIndex(selectedIndex);
                } else {
                    periodCombo.setSelectedIndex(0); // first item
                }
            }
        }
    }
    
    private void vatReportButtonActionPerformed(ActionEvent evt) {
        // Every export handler returns early until a session with a financial year has built the
        // support object.
        if (periodComboBoxSupport == null) return;
        new ExportVatReportAction().performTask(
                periodComboBoxSupport.getSelectedStartDate(), periodComboBoxSupport.getSelectedEndDate(),
                periodComboBoxSupport.getStartPeriodIndex());        
    }

    private void taxDeclarationActionPerformed(ActionEvent evt) {
        if (periodComboBoxSupport == null) return;
        // Both branches export with the same start date, end date and start period index; the
        // dialog only decides whether the export runs, and any answer other than YES cancels it.
        if(historyExists) {
                if(VenusDialog.showYesNoDialog("<html>Historik för denna period existerar som visar<br/>"
                        + "Skattedeklarationen vid överföringstillfället.<br/>"
                        + "Vill du ändå fortsätta med en ny?" + "</html>").equals(VenusDialog.Result.YES))
                        new ExportTaxSheetAction().performTask(periodComboBoxSupport.getSelectedStartDate(), 
                        periodComboBoxSupport.getSelectedEndDate(),
                        periodComboBoxSupport.getStartPeriodIndex());
        } else {
           new ExportTaxSheetAction().performTask(periodComboBoxSupport.getSelectedStartDate(), 
                   periodComboBoxSupport.getSelectedEndDate(),
                   periodComboBoxSupport.getStartPeriodIndex());
        }        
    }

    private void vatTransCtrlButtonActionPerformed(ActionEvent evt) {
        if (periodComboBoxSupport == null) return;
        // Only vouchers whose VAT does not match within the selected range are collected; the
        // total of these differences is what update() shows in the field.
        List<Voucher> vouchersWithDifference =  
                VatTransactionControlProvider.getInstance().getVouchersWithDifference(
                        HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear(),
                        periodComboBoxSupport.getSelectedStartDate(), periodComboBoxSupport.getSelectedEndDate());
        
        // The list is published to the shared context first, then the voucher list window is
        // looked up by its ID and opened.
        VatTransactionControlVoucherContext.getInstance().publishVatTransactionControlVouchers(vouchersWithDifference);
        VoucherListTopComponent voucherListTopComponent = (VoucherListTopComponent)WindowManager.getDefault().findTopComponent("VoucherListTopComponent");
        voucherListTopComponent.openSimple();        
    }

    private void performVatTransferButtonActionPerformed(ActionEvent evt) {
        if (periodComboBoxSupport == null) return;
        // The dialog gets the start period index and the combo itself, so it works on the same
        // selection as this panel.
        CreateVatCancelingVoucherDialog dialog = new CreateVatCancelingVoucherDialog(
                periodComboBoxSupport.getStartPeriodIndex(), periodCombo);
        dialog.setVisible(true);
        // The result is read as soon as setVisible returns, so the dialog has to block until it is
        // closed for a result to be available; a null result skips saving.
        Voucher toSave = dialog.getResult();
        
        if (toSave != null) {
            // A voucher with no transaction records is not saved; the user is told that no
            // transfer is needed instead.
            if (toSave.getTransactionRecords() != null && !toSave.getTransactionRecords().isEmpty()) {
                // The voucher text ends with the combo item's display string, and its date is the
                // last day of the selected range, so it falls inside that range.
                toSave.setText("Momsöverföring, " + periodCombo.getSelectedItem().toString());
                toSave.setDate(periodComboBoxSupport.getSelectedEndDate());

                // The new voucher is saved through the session's voucher service, which returns
                // the ID used to reload it below.
                Long savedVoucherId = HandlerFactory.getSessionHandler()
                        .getActiveSession().getVoucherService().save(toSave);
                // inform observers
                HandlerFactory.getSessionHandler().fireFinancialYearChange(
                        new FinancialYearEvent(HandlerFactory.getSessionHandler().getActiveSession()
                                    .getFinancialYear(), FinancialYearOperation.CHANGE));

                // reload the saved voucher
                toSave = HandlerFactory.getSessionHandler().getActiveSession().getVoucherService().find(savedVoucherId);

                // print the voucher
                new PrintVoucherAction().printVoucher(toSave);
            } else {
                VenusDialog.showMessageDialog("<html>Inga transaktioner behöver göras. Har denna momsperiod<br/>"
                            + "kanske inte inletts eller redan överförts?</html>");
            }
        }
    }

    /**
     * A manual refresh runs the same two steps, in the same order, as an observer notification.
     */
    private void updateDiffButtonActionPerformed(ActionEvent evt) {
        updatePeriodCombo();
        update();
    }

    private void createEskdFileButtonActionPerformed(ActionEvent evt) {
        if (periodComboBoxSupport == null) return;
        // Like the other exports, this passes the selected start and end dates plus the index of
        // the first period in the range.
        new ExportESKDFileAction().performTask(periodComboBoxSupport.getSelectedStartDate(), 
                periodComboBoxSupport.getSelectedEndDate(),
                periodComboBoxSupport.getStartPeriodIndex());
    }

    /**
     * update() does its own session check, so a selection change without a session changes
     * nothing.
     */
    private void periodComboActionPerformed(ActionEvent evt) {
        update();
    }

    private void propertyChangedEvent(PropertyChangeEvent evt) {
       
    }

    /**
     * Enable/disable vatTransferButton, set tool tip to reason
     */
    private void enableVatTransferButton() {
        // Called only from update() inside its session guard, so the active session and financial
        // year exist here.
        DateUtilities utils = new DateUtilities(periodComboBoxSupport.getSelectedEndDate());
        boolean equalsDate = utils.equalsDate(
                HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getStopDate());
        // The range must end on or before the financial year's stop date. Example: a year stopping
        // 31 December allows a range ending 31 December, through the equalsDate check, but
        // disables the button for any end date after it.
        boolean enabled = HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getStopDate()
                .after(periodComboBoxSupport.getSelectedEndDate()) || equalsDate;
        
        // Any VAT voucher already present in the selected range also disables the button, matching
        // the check that blanks the difference field in update().
        enabled = enabled && ! 
                HandlerFactory.getSessionHandler().getActiveSession().getVoucherService()
                .hasVatVoucherBetweenDates(periodComboBoxSupport.getSelectedStartDate(), 
                periodComboBoxSupport.getSelectedEndDate());
        
        performVatTransferButton.setEnabled(enabled);
        // One tooltip text covers both reasons for disabling, because the method does not record
        // which condition failed.
        performVatTransferButton.setToolTipText(enabled ? 
                "Gör momsöverföring" : 
                "En momsöverföring kan redan ha gjorts för denna period eller så ska den göras "
                + "i nästa räkenskapsår.");
    }

    
    /**
     * Created in initComponents(); the handlers and update() use them only after the constructor
     * has run it.
     */
    private javax.swing.JButton creareEskdFileButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JButton performVatTransferButton;
    private javax.swing.JComboBox periodCombo;
    private javax.swing.JButton taxDeclaration;
    private javax.swing.JButton updateDiffButton;
    private javax.swing.JTextField vatDiffField;
    private javax.swing.JButton vatReportButton;
    private javax.swing.JButton vatTransCtrlButton;
}
