package se.calrelix.venus.accounting.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.explorer.view.OutlineView;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

import se.calrelix.venus.accounting.gui.voucher.VoucherNodeFactory;
import se.calrelix.venus.accounting.gui.voucher.VoucherTableFactory;
import se.calrelix.venus.accounting.help.AccountingHelp;
import se.calrelix.venus.accounting.lookup.AccountNumberContexts;
import se.calrelix.venus.accounting.lookup.VatTransactionControlVoucherContext;
import se.calrelix.venus.accounting.lookup.VoucherContexts;
import se.calrelix.venus.accounting.wizard.RegistrationGuideEngine;
import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.Voucher;

/**
 * List of vouchers, shown in an outline view together with the voucher editor.
 */
@TopComponent.Description(
    preferredID = "VoucherListTopComponent",
    iconBase="se/calrelix/venus/support/gui/fatcow/16x16/application_edit.png", 
    persistenceType = TopComponent.PERSISTENCE_ALWAYS)
public final class VoucherListTopComponent extends TopComponent implements ExplorerManager.Provider {

    //  gui
    private final ExplorerManager explorerManager = new ExplorerManager();
    /**
     * Looked up once, when the field is initialized. It is null if no component with this ID is
     * registered, and it is later cast to VoucherEditorTopComponent.
     */
    private final TopComponent voucherEditor = WindowManager.getDefault().findTopComponent("VoucherEditorTopComponent");
    private final OutlineView voucherTableView;

    //  node factory
    private final VoucherNodeFactory nodeFactory;

    //  table factory
    private final VoucherTableFactory tableFactory = new VoucherTableFactory();

    //  flag for maintaining whether or not to display the registration guide
    private boolean autoWizardEnabled = true;

    //  lookups
    private final Lookup.Result<Voucher> changingVoucherResult;
    /**
     * All lookup results are held in fields so their listeners stay registered.
     */
    private final Lookup.Result<Voucher> editedVoucherResult;
    private final Lookup.Result<Voucher> vatTransactionControlResult;
    private final Lookup.Result<Account> accountFilterResult;

    /**
     * Last row reported by the previous table model event, used to tell whether rows were added at
     * the end.
     */
    private int lastRowIndex = 0;

    public VoucherListTopComponent() {
        nodeFactory = new VoucherNodeFactory();

        voucherTableView = tableFactory.getVoucherTable();

        changingVoucherResult = VoucherContexts.getInstance().getVoucherChangingLookup().lookupResult(Voucher.class);
        editedVoucherResult = VoucherContexts.getInstance().getVoucherToEditLookup().lookupResult(Voucher.class);
        vatTransactionControlResult = VatTransactionControlVoucherContext.getInstance().getVatTransactionControlLookup().lookupResult(Voucher.class);
        accountFilterResult = AccountNumberContexts.getInstance().getAccountFilteringLookup().lookupResult(Account.class);

        initComponents();
        setName(NbBundle.getMessage(VoucherListTopComponent.class, "CTL_VoucherListTopComponent"));
        setToolTipText(NbBundle.getMessage(VoucherListTopComponent.class, "HINT_VoucherListTopComponent"));

        // Shares this component's node factory with the other voucher views through the voucher
        // context.
        VoucherContexts.getInstance().setVoucherNodeFactory(nodeFactory);

        add(voucherTableView, BorderLayout.CENTER);

        voucherTableView.setBackground(Color.WHITE);

        setOutlineTransparent();

        getExplorerManager().setRootContext(nodeFactory.getRootNode());

        // Publishes the explorer manager's selected nodes and this action map in the component's
        // lookup.
        associateLookup(ExplorerUtils.createLookup(getExplorerManager(), getActionMap()));

        changingVoucherResult.addLookupListener(new LookupListener() {
            public void resultChanged(LookupEvent le) {
                //  whenever the voucher changes from the editor, clear the
                //  selection in the list
                clearSelection();
            }
        });

        editedVoucherResult.addLookupListener(new LookupListener() {
            public void resultChanged(LookupEvent le) {
                //  when the edited voucher has the sequence number zero, the
                //  selection in the list view is cleared and this component
                //  is activated.
                if ( editedVoucherResult.allInstances().size() > 0 &&
                     editedVoucherResult.allInstances().iterator().next().getNumber() == 0 ) {

                    //  clear the selection
                    clearSelection();

                    //  open and activate this component
                    if (!isOpened()) {
                        open();
                    }
                    requestActive();
                }
            }
        });

        //  table model listener for the voucher table; make sure that new entries
        //  come into view when added
        voucherTableView.getOutline().getModel().addTableModelListener(new TableModelListener () {
            public void tableChanged(TableModelEvent e) {
                // A last row beyond the one seen before means rows were appended. For example,
                // with rows 0 to 9 shown, inserting row 10 gives 10 > 9 and the view scrolls down.
                if ( e.getLastRow() > lastRowIndex ) {
                    scrollToBottom();
                }
                lastRowIndex = e.getLastRow() == Integer.MAX_VALUE
                        ? voucherTableView.getOutline().getModel().getRowCount() - 1
                        : e.getLastRow();
            }
        });

        //  show the account info columns while accounts are used for filtering
        accountFilterResult.addLookupListener(new LookupListener() {
            public void resultChanged(LookupEvent le) {
                // Account info columns and VAT transaction control columns are never shown
                // together; turning one set on turns the other off.
                tableFactory.setViewAccountInfoColumns(accountFilterResult.allInstances().size() > 0);
                tableFactory.setViewVatTransactionControlColumns(false);
            }
        });

        //  when vat transaction control vouchers are published, update the
        //  voucher table to display the vat transaction control columns
        vatTransactionControlResult.addLookupListener(new LookupListener() {
            public void resultChanged(LookupEvent le) {

                //  the selection is cleared so that none of the previous
                //  vouchers stays selected.
                clearSelection();

                // update the displayed vouchers when a new voucher to control vat transactions
                // for has been selected.
                injectOrClearVouchersFromAdjasentFinacialYears();

                // The columns are switched only after the selection is cleared and the node list
                // is updated.
                tableFactory.setViewAccountInfoColumns(false);
                tableFactory.setViewVatTransactionControlColumns(vatTransactionControlResult.allInstances().size() > 0);
            }

            private void injectOrClearVouchersFromAdjasentFinacialYears() {
                List<Voucher> vouchersWithDifference = (List<Voucher>)vatTransactionControlResult.allInstances();
                if ( vouchersWithDifference.size() > 0 ) {
                    for ( Voucher voucherWithDifference : vouchersWithDifference ) {
                        // Each published voucher is added to the list. An empty result rebuilds
                        // the normal list through setupChildNodes.
                        nodeFactory.addVoucher(voucherWithDifference);
                    }
                } else {
                    nodeFactory.setupChildNodes();
                }
            }
        });

        //  injecting a keystroke for the 'enter' key code upon the child nodes of the
        //  voucher list view table
        voucherTableView.getOutline().getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),"enter");
        voucherTableView.getOutline().getActionMap().put("enter",new AbstractAction(){
            public void actionPerformed(ActionEvent e) {
                try {
                    // Blocks the calling thread for 175 ms; an interruption is ignored and the
                    // action still proceeds.
                    Thread.sleep(175);
                } catch (InterruptedException ex) {
                }
                // prepareEditing is queued behind any events already waiting on the event dispatch
                // thread.
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        ((VoucherEditorTopComponent)voucherEditor).prepareEditing();
                    }
                });
            }
        });
    }

    private void setOutlineTransparent() {
        setOpaque(false);
        voucherTableView.setOpaque(false);
        voucherTableView.getOutline().setOpaque(false);
        ((JComponent)voucherTableView.getOutline().getParent()).setOpaque(false);
    }

    private void scrollToBottom() {
        // Targets a 1x1 rectangle 18 pixels below the outline's current height, which brings the
        // last row into view.
        voucherTableView.getOutline().scrollRectToVisible(new Rectangle(0, voucherTableView.getOutline().getHeight()+18, 1, 1));
    }

    /**
     * Clear the selected nodes from the current explorer manager.
     */
    private void clearSelection() {
        try {
            // An empty array clears the selection. If the change is vetoed, the stack trace is
            // printed and the selection stays as it was.
            getExplorerManager().setSelectedNodes(new Node[0]);
        } catch (PropertyVetoException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        setBackground(Color.white);
        setLayout(new BorderLayout());

    }// </editor-fold>//GEN-END:initComponents

    @Override
    public void componentOpened() {
        populateList();
    }

    @Override
    public void componentClosed() {
    }

    @Override
    protected void componentShowing() {
        // The editor is opened together with this list and closed again in componentHidden.
        voucherEditor.open();
        if ( autoWizardEnabled ) {
            // The registration guide is skipped while openSimple has disabled the flag.
            RegistrationGuideEngine.openRegistrationGuideIfDefault();
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        JComponent parent = (javax.swing.JComponent) getParent();
        parent.setOpaque(false);
    }

    /**
     * When this component is no longer to be displayed, the voucher editor
     * is closed as well.
     * @see #componentShowing()
     */
    @Override
    protected void componentHidden() {
        voucherEditor.close();
    }

    /**
     * Activate the component but prevent the opening of the registration guide
     * in the cases the default wizard is to be displayed upon showing of
     * this component.
     */
    public void openSimple() {
        // The flag is off only while open and requestActive run, so only a showing triggered
        // during this call skips the guide.
        setEnableAutoWizard(false);
        open();
        requestActive();
        setEnableAutoWizard(true);
    }

    void writeProperties(java.util.Properties p) {
        p.setProperty("version", "1.0");
    }

    void readProperties(java.util.Properties p) {
        // The version is read but not acted on.
        p.getProperty("version");
    }

    public ExplorerManager getExplorerManager() {
        return explorerManager;
    }

    /**
     * Load the list of vouchers by setting up the child nodes of the node factory.
     */
    public void populateList() {
        nodeFactory.setupChildNodes();
    }

    void setEnableAutoWizard(boolean enabled) {
        autoWizardEnabled = enabled;
    }

    /**
     * Refer the help context request to the central help instance of the
     * accounting module.
     * @return reference to the {@linkplain HelpCtx} for the help set of this
     *              module.
     */
    public HelpCtx getHelpCtx() {
        // Help page ID in the accounting module's help set.
        return AccountingHelp.getInstance().getHelpPage("Verifikationer");
    }
}
