package se.calrelix.venus.accounting.gui;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.HighlighterFactory;
import org.openide.awt.Mnemonics;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

import se.calrelix.venus.accounting.model.table.TransactionHistoryTableModel;
import se.calrelix.venus.accounting.model.table.VoucherHistoryTableModel;
import se.calrelix.venus.base.gui.support.AmountTableCellRenderer;
import se.calrelix.venus.base.model.VenusTableModel;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.core.domain.Voucher;
import se.calrelix.venus.support.gui.IconType;
import se.calrelix.venus.support.gui.LAFProperties;
import se.calrelix.venus.support.gui.VenusIcon;

/**
 * Top component which displays the history of the currently focused voucher.
 * A voucher is considered to have a history if it is the result of a substitution
 * of another voucher.
 */
public final class VoucherHistoryTopComponent extends TopComponent {
    
    /**
     * Single shared instance, created lazily by getDefault or adopted by readProperties when the
     * window system restores the component.
     */
    private static VoucherHistoryTopComponent instance;

    private static final String PREFERRED_ID = "VoucherHistoryTopComponent";

    /**
     * Kept in a field so the result, and the listener added to it, stay alive as long as the
     * component does.
     */
    private final Lookup.Result<Voucher> publishedVoucherResult;

    /**
     * initComponents must run before initialize, which configures the tables it creates.
     * clearHistory runs last so both tables start with a placeholder row.
     */
    public VoucherHistoryTopComponent() {
        initComponents();
        initialize();
        setToolTipText(NbBundle.getMessage(VoucherHistoryTopComponent.class, "HINT_VoucherHistoryTopComponent"));
        setIcon(VenusIcon.getImage("application_cascade_magnify",IconType.FatCow16));
        setName("Verifikationshistorik");
        setFocusable(true);

        //  lookup for the voucher that is published in the global context,
        //  the selected voucher will be the one which is used for listing the
        //  history of the substituted vouchers.
        publishedVoucherResult = Utilities.actionsGlobalContext().lookupResult(Voucher.class);

        //  register a lookup listener
        publishedVoucherResult.addLookupListener(new LookupListener() {
            @Override
            public void resultChanged(LookupEvent le) {
                // Fires whenever the set of vouchers in the global context changes. When it
                // becomes empty, viewHistory leaves the tables as they were.
                viewHistory();
            }
        });

        // Until a voucher is published, each table shows one row built from an empty object.
        clearHistory();
    }

    /**
     * Resets the history list.
     */
    public void clearHistory() {
        clearVouchers();
        clearTransactions();
    }

    /**
     * Load a table model with an empty voucher.
     */
    private void clearVouchers() {
        // A single empty voucher, not an empty list, so the table shows one blank row.
        VoucherHistoryTableModel model = new VoucherHistoryTableModel(Collections.singletonList(new Voucher()));
        voucherTable.setModel(model);
    }

    /**
     * Load a table model with an empty transaction.
     */
    private void clearTransactions() {
        TransactionHistoryTableModel model = new TransactionHistoryTableModel(Collections.singletonList(new TransactionRecord()));
        transactionTable.setModel(model);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        voucherTable = new JXTable();
        jScrollPane2 = new JScrollPane();
        transactionTable = new JXTable();
        jLabel1 = new JLabel();

        setName(NbBundle.getMessage(VoucherHistoryTopComponent.class, "VoucherHistoryTopComponent.name"));

        jScrollPane1.setViewportView(voucherTable);

        // Transaction rows are view-only; only the voucher table drives selection.
        transactionTable.setRowSelectionAllowed(false);
        jScrollPane2.setViewportView(transactionTable);

        jLabel1.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        jLabel1.setForeground(LAFProperties.getInstance().getLabelColor());
        Mnemonics.setLocalizedText(jLabel1, NbBundle.getMessage(VoucherHistoryTopComponent.class, "VoucherHistoryTopComponent.jLabel1.text")); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 324, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jLabel1)
                .addContainerGap())
            .addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 324, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 201, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 329, Short.MAX_VALUE)
                .addContainerGap())
        );
    }// </editor-fold>

    /**
     * Gets default instance. Do not use directly: reserved for *.settings files
     * only, i.e. deserialization routines; otherwise you could get a
     * non-deserialized instance. To obtain the singleton instance, use
     * {@link #findInstance}.
     */
    public static synchronized VoucherHistoryTopComponent getDefault() {
        // Synchronized together with findInstance, so at most one instance is created through
        // these methods.
        if (instance == null) {
            instance = new VoucherHistoryTopComponent();
        }
        return instance;
    }

    /**
     * Obtain the VoucherHistoryTopComponent instance. Never call {@link #getDefault}
     * directly!
     */ 
    public static synchronized VoucherHistoryTopComponent findInstance() {
        // Returns null when the window system has no component with this ID. In that case the
        // lazily created default instance is returned instead.
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            Logger.getLogger(VoucherHistoryTopComponent.class.getName()).warning(
                    "Cannot find VoucherHistoryTopComponent component. It will not be located properly in the window system.");
            return getDefault();
        }
        if (win instanceof VoucherHistoryTopComponent) {
            return (VoucherHistoryTopComponent) win;
        }
        Logger.getLogger(VoucherHistoryTopComponent.class.getName()).warning(
                "There seem to be multiple components with the '" + PREFERRED_ID
                + "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    @Override
    public int getPersistenceType() {
        // The window state is saved and restored; writeProperties and readProperties take part in
        // that.
        return TopComponent.PERSISTENCE_ALWAYS;
    }

    @Override
    public void componentOpened() {
        // Rebuilds the history from whatever voucher is in the global context at the moment the
        // window opens.
        viewHistory();
    }

    @Override
    public void componentClosed() {
    }

    void writeProperties(java.util.Properties p) {
        p.setProperty("version", "1.0");
    }

    Object readProperties(java.util.Properties p) {
        // Deserialization reuses an existing singleton and returns it as the instance to use, so
        // no second copy is created.
        if (instance == null) {
            instance = this;
        }
        instance.readPropertiesImpl(p);
        return instance;
    }

    private void readPropertiesImpl(java.util.Properties p) {
        // The version is read but not acted on.
        p.getProperty("version");
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    /**
     * Update the voucher list with the found history of the published voucher.
     */
    private void viewHistory() {

        // Only the first voucher in the global context is used. With none, nothing is reloaded.
        Voucher voucher = publishedVoucherResult.allInstances().isEmpty()?null:
                publishedVoucherResult.allInstances().iterator().next();

        //  proceed only if a valid voucher was provided
        if ( voucher != null ) {
            // The published voucher itself is not listed, only its predecessors. If C substituted
            // B and B substituted A, the list is [B, A]. A voucher that substituted nothing gives
            // an empty list.
            List<Voucher> historyList = new ArrayList<Voucher>();

            //  traverse the reference to the substituted voucher, gather the
            //  entire chain of vouchers
            while( voucher != null ) {
                // The loop ends at the first voucher whose substituted voucher is null. The chain
                // has to end that way for the loop to stop.
                voucher = voucher.getSubstitutedVoucher();
                if ( voucher != null ) {
                    historyList.add(voucher);
                }
            }

            //  create and load voucher table model with the found vouchers
            VoucherHistoryTableModel model = new VoucherHistoryTableModel(historyList);
            voucherTable.setModel(model);

            //  if any vouchers are found, select the first one by default
            if ( voucherTable.getRowCount() > 0 ) {
                // Selecting row 0 fires the selection listener, which loads that voucher's
                // transactions.
                voucherTable.setRowSelectionInterval(0, 0);
            }
        }
    }

    /**
     * Component initialization.
     */
    private void initialize() {
        //  allow only single selection for the tables
        voucherTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        transactionTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        //  set background striping for the tables
        voucherTable.setHighlighters(HighlighterFactory.createSimpleStriping(new Color(242, 228, 201)));
        transactionTable.setHighlighters(HighlighterFactory.createSimpleStriping(new Color(242, 228, 201)));

        //  singleselectionlistener for the selection of vouchers
        voucherTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent lse) {
                // Only the final, non-adjusting event is handled, so the transactions are reloaded
                // once per selection change.
                if ( lse.getSource() == voucherTable.getSelectionModel() && !lse.getValueIsAdjusting() ) {
                    transactionTable.clearSelection();
                    updateFields();
                }
            }
        });
    }

    /**
     * Update the list of transactions belonging to the selected voucher.
     */
    private void updateFields() {
        //  check for a valid selection, if so, load the transactions of the
        //  selected voucher into the table, otherwise empty the table
        if ( voucherTable.getSelectedRow() >= 0) {
            Voucher voucherToView = (Voucher) ((VenusTableModel) voucherTable.getModel()).getSourceObject(voucherTable.getSelectedRow());
            TransactionHistoryTableModel model = new TransactionHistoryTableModel(voucherToView.getTransactionRecords());
            transactionTable.setModel(model);
        }
        else {
            clearTransactions();
        }

        //  reset the column renderers
        transactionTable.getColumnModel().getColumn(2).setCellRenderer(new AmountTableCellRenderer());
        transactionTable.getColumnModel().getColumn(3).setCellRenderer(new AmountTableCellRenderer());
        repaint();
    }

    @Override
    public HelpCtx getHelpCtx() {
        // No help context is provided for this window.
        return null;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // The parent is expected to be a JComponent; any other container makes this cast fail.
        JComponent parent = (javax.swing.JComponent) getParent();
        parent.setOpaque(false);
    }

    // Variables declaration - do not modify
    private javax.swing.JLabel jLabel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private org.jdesktop.swingx.JXTable transactionTable;
    private org.jdesktop.swingx.JXTable voucherTable;
    // End of variables declaration


}
