/*
 * A NetBeans window component for registering or editing one accounting voucher. Its header row
 * holds a number series combo, a read-only number, a date and a text; below it is a table of
 * transaction records and a one-row table whose header shows the debit and credit sums. Two lookup
 * listeners drive it: one reacts to the session's published financial year, and the other loads
 * any voucher placed in the voucher-to-edit lookup. Every edit calls setupSaveContext, which
 * publishes the resulting voucher as saveable only when isSynchronised reports a difference, there
 * are more than one record and the records balance. Switching vouchers goes through a save prompt
 * unless nothing changed or a save was just queued.
 */
package se.calrelix.venus.accounting.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.JXPanel;
import org.openide.awt.StatusDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;
import org.openide.windows.TopComponent;

import se.calrelix.venus.accounting.gui.component.TransactionRecordTable;
import se.calrelix.venus.accounting.gui.dialog.SaveVoucherDialog;
import se.calrelix.venus.accounting.gui.support.TransactionBalanceTableHeadRenderer;
import se.calrelix.venus.accounting.gui.support.VenusPopupMenuListener;
import se.calrelix.venus.accounting.help.AccountingHelp;
import se.calrelix.venus.accounting.lookup.VoucherContexts;
import se.calrelix.venus.accounting.model.TransactionBalanceTableModel;
import se.calrelix.venus.accounting.model.VoucherNumberSeriesComboBoxModel;
import se.calrelix.venus.accounting.options.AccountingOptionsPanel;
import se.calrelix.venus.accounting.support.DatePickerEnhancer;
import se.calrelix.venus.base.gui.support.VenusFocusTraversalPolicy;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.base.session.Session;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.core.domain.Voucher;
import se.calrelix.venus.core.domain.VoucherNumberSeries;
import se.calrelix.venus.support.gui.LAFProperties;
import se.calrelix.venus.support.gui.dialog.VenusDialog;
import se.calrelix.venus.support.util.DateFormatFactory;
import se.digitman.util.DateUtilities;

/**
 * PERSISTENCE_ALWAYS tells the window system to persist this component whether or not it is open.
 */
@TopComponent.Description(preferredID = "VoucherEditorTopComponent", iconBase = "se/calrelix/venus/accounting/gui/bokforing_16.png", persistenceType = TopComponent.PERSISTENCE_ALWAYS)
public final class VoucherEditorTopComponent extends TopComponent {

	// Datamembers
	private Voucher editedVoucher = new Voucher();			// The voucher we are working with
	/**
	 * This is the baseline that isSynchronised and isBalancedOrChanged compare the screen against.
	 * For an unregistered voucher (number 0) it is a blank Voucher, so any content counts as a
	 * change.
	 */
	private Voucher originalVoucher = new Voucher();		// Keep the state of the voucher as it was when created/edited
	/**
	 * Its content is reloaded from the active financial year each time the published year changes.
	 */
	private VoucherNumberSeriesComboBoxModel voucherNumberSeriesComboBoxModel = new VoucherNumberSeriesComboBoxModel();
	/**
	 * getRecords on this table supplies the rows for saving, for the balance sums and for the
	 * change checks.
	 */
	private TransactionRecordTable transactionRecordTable = new TransactionRecordTable(); 		// This table is on this editor top component
	/**
	 * initialise releases any previous enhancer before it creates a new one.
	 */
	private DatePickerEnhancer datePickerEnhancer = null;	// Enhances the behaviour of the date picker
	/**
	 * An empty result disables the editor, and a CLOSED year also leaves it disabled when a
	 * voucher is loaded.
	 */
	private final Lookup.Result<FinancialYear> publishedFinancialYearResult;	// For interaction with other top components in the window system
	/**
	 * Only the first instance in this result is loaded into the editor.
	 */
	private final Lookup.Result<Voucher> voucherToEditResult;					// For interaction with other top components in the window system
	/**
	 * setVoucherToEdit and forceNewVoucherToEdit clear this flag again, so it covers one voucher
	 * switch only.
	 */
	private boolean isRecentlySaved = false;				// Set after queueing for saving, so the next voucher change skips the save prompt
	/**
	 * The year listener compares this value to the active year id, so a change of year replaces
	 * the voucher without a save prompt.
	 */
	private long cachedfinancialYearId = 0;					// Used to handle change financial year event
	/**
	 * isBalancedOrChanged sets this to false on the first difference or imbalance it finds, and
	 * loading a voucher resets it to true; it is the result of the dirty check.
	 */
	private boolean unchangedTransactionTable = true;		// Used to indicate if empty transaction records have been added or deleted
															// Normally the number of rows is stable at the end of transaction registration
	// Swing components
	private JLabel jLabel1;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable transactionBalanceTable;
    private javax.swing.JScrollPane transactionRecordScrollPane;
    private org.jdesktop.swingx.JXDatePicker voucherDatePicker;
    private org.jdesktop.swingx.JXPanel voucherDetailPanel;
    private javax.swing.JTextField voucherNumber;
    private javax.swing.JComboBox voucherNumberSeriesCombo;
    private javax.swing.JTextField voucherText;

    // ------------------------------------------------

	public VoucherEditorTopComponent() {
        // The Swing fields must exist before the listeners below are registered, because those
        // listeners and the overridden setEnabled touch them.
        initComponents();
        setName(NbBundle.getMessage(VoucherEditorTopComponent.class, "CTL_VoucherEditorTopComponent"));
        setToolTipText(NbBundle.getMessage(VoucherEditorTopComponent.class, "HINT_VoucherEditorTopComponent"));

		// The year is read from the session handler's lookup, so this editor follows whichever
		// year the session publishes.
		publishedFinancialYearResult = HandlerFactory.getSessionHandler().getLookup().lookupResult(FinancialYear.class);
		publishedFinancialYearResult.addLookupListener(
				new LookupListener() {
					// This flag is kept per listener, so initialise runs only on the first event
					// in which a year is present.
					private boolean initialised = false;
					public void resultChanged(LookupEvent le) {
						// With no year in the lookup, everything is disabled and the rest of the
						// handler is skipped.
						setEnabled(publishedFinancialYearResult.allInstances().size() > 0);
						if(VoucherEditorTopComponent.this.isEnabled()) {
							setVoucherNumberSeriesComboContent();	// Update because the financial year has changed
							if(!initialised) {
								initialise();
								initialised = true;
							}
							// A different year id discards the current voucher with no prompt. The
							// same id goes through setVoucherToEdit, which may ask to save unsaved
							// changes first.
							if(cachedfinancialYearId != HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getId()) {
								forceNewVoucherToEdit();
								cachedfinancialYearId = HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getId();
							}
							else
								setVoucherToEdit(new Voucher());
						}
					}
				});

		// Other components hand over vouchers by putting them into this VoucherContexts lookup.
		voucherToEditResult = VoucherContexts.getInstance().getVoucherToEditLookup().lookupResult(Voucher.class);
		voucherToEditResult.addLookupListener(
				new LookupListener() {
					public void resultChanged(LookupEvent le) {
						Collection<? extends Voucher> allInstances = voucherToEditResult.allInstances();
						// An empty result, such as a voucher being removed, is ignored and the
						// current voucher stays on screen.
						if(allInstances.size() > 0) {
							Voucher voucherToEdit = allInstances.iterator().next();
							setVoucherToEdit(voucherToEdit);
							// When a voucher without an id arrives with records, an empty row is
							// appended and its first cell is opened for editing, so the user can
							// go on typing.
							if(voucherToEdit.getId() == null && voucherToEdit.getTransactionRecords().size() > 0)
								editFirstCellInLastRow();
						}
					}
				});
	}

	/**
	 * The active session is fetched on every call rather than cached, so the result always
	 * reflects the handler's current session.
	 */
	private Session getSession() {
		return HandlerFactory.getSessionHandler().getActiveSession();
	}

	/**
	 * One-time setup, run from the year listener the first time a year appears. The series model
	 * is installed before forceNewVoucherToEdit runs at the end, because suggestRegistrationDate
	 * reads the combo's selection.
	 */
	private void initialise() {
		initTransactionRecordTable();
		initTransactionBalanceTable();

		voucherDatePicker.setFormats(DateFormatFactory.getAllValidFormats());
		setupFocusTraversalPolicy();

		voucherNumberSeriesCombo.setModel(voucherNumberSeriesComboBoxModel);
		voucherNumberSeriesCombo.addPopupMenuListener(new VenusPopupMenuListener());
		LAFProperties.getInstance().setupComboBoxColors(voucherNumberSeriesCombo);

		setupDatePickerListener();

		// Finally after editor setup - we need a communication with the date table model
		if(this.datePickerEnhancer != null)
			datePickerEnhancer.release();
		// The picker is given a fresh enhancer whose two date arguments are both the current time.
		datePickerEnhancer = new DatePickerEnhancer(voucherDatePicker, new Date(), new Date());
		// Swing asks this verifier before focus leaves the picker, and a false result keeps focus
		// there. Both year bounds count as valid, because only strictly earlier or later dates
		// fail.
		voucherDatePicker.setInputVerifier(
				new InputVerifier() {
					@Override
					public boolean verify(JComponent input) {
						JXDatePicker datePicker = (JXDatePicker)input;
						if(datePicker.getDate() == null)
							return false;

						// Verify that the date is within the dates of the financial year
						if(new DateUtilities(datePicker.getDate()).before(getSession().getFinancialYear().getStartDate()))
							return false;
						// For example, with a year running from January to December, a date in the
						// following January is after the stop date, so the method returns false.
						if(new DateUtilities(datePicker.getDate()).after(getSession().getFinancialYear().getStopDate()))
							return false;

						return true;
					}
				});

		// Picking a date can make the voucher differ from its baseline, so the save context is
		// recomputed.
		voucherDatePicker.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						setupSaveContext();
					}
				});

		// Each time the component is shown, focus goes to the date editor.
		addComponentListener(
				new ComponentAdapter() {
					@Override
					public void componentShown(ComponentEvent ce) {
						prepareEditing();
					}
				});

		// After setup the editor always starts on a blank voucher, with no save prompt.
		forceNewVoucherToEdit();
	}

	/**
	 * The table is wrapped in the scroll pane built by initComponents, and its listeners are added
	 * once.
	 */
	private void initTransactionRecordTable() {
		transactionRecordScrollPane.setViewportView(transactionRecordTable);	// Assign table to scroll pane
		setupStandardColumnWidths(transactionRecordTable);
		setupChangeListener();
		setupActionListener();
	}

	private void initTransactionBalanceTable() {
		// This constructor is given an empty row list.
		transactionBalanceTable.setModel(new TransactionBalanceTableModel(new ArrayList<Object[]>())); // We need a model for the table header to exist

		// Columns 2 and 3 are the ones whose header values updateBalanceTable replaces with the
		// debit and credit sums, so they get the alternating row colour. This code expects the
		// model to have at least five columns.
		transactionBalanceTable.getColumnModel().getColumn(0).setHeaderRenderer(new TransactionBalanceTableHeadRenderer());
		transactionBalanceTable.getColumnModel().getColumn(1).setHeaderRenderer(new TransactionBalanceTableHeadRenderer());
		transactionBalanceTable.getColumnModel().getColumn(2).setHeaderRenderer(new TransactionBalanceTableHeadRenderer(LAFProperties.getInstance().getAlternatingRowColor()));
		transactionBalanceTable.getColumnModel().getColumn(3).setHeaderRenderer(new TransactionBalanceTableHeadRenderer(LAFProperties.getInstance().getAlternatingRowColor()));
		transactionBalanceTable.getColumnModel().getColumn(4).setHeaderRenderer(new TransactionBalanceTableHeadRenderer());

		// The record table uses the same widths, so the sums line up under the amount columns.
		setupStandardColumnWidths(transactionBalanceTable);

		// A fixed header keeps the sums aligned with the columns of the record table.
		transactionBalanceTable.getTableHeader().setReorderingAllowed(false);
		transactionBalanceTable.getTableHeader().setResizingAllowed(false);
	}

	/**
	 * invokeLater defers the focus request until the events already queued have been processed.
	 */
	public void prepareEditing() {
		SwingUtilities.invokeLater(
				new Runnable() {
					@Override
					public void run() {
						voucherDatePicker.getEditor().requestFocus();
					}
				});
	}

	/**
	 * Disabling a Swing container does not disable its children, so each child is switched here.
	 * setVoucherToEdit then narrows the combo's state to unregistered vouchers only.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		transactionBalanceTable.setEnabled(enabled);
		transactionRecordTable.setEnabled(enabled);
		voucherDatePicker.setEnabled(enabled);
		voucherNumberSeriesCombo.setEnabled(enabled);
		voucherText.setEnabled(enabled);
		voucherNumber.setEnabled(enabled);
	}

    // ------------------------------------------------
    // Below is code mostly generated and auto-code here
    // some control has been added
	// ------------------------------------------------

    private void initComponents() {
        // Builds the widgets and the GroupLayout. Several fields here are replaced or configured
        // further in initialise.
        voucherDetailPanel = new JXPanel();
        voucherNumberSeriesCombo = new javax.swing.JComboBox<>();
        jLabel3 = new JLabel();
        voucherNumber = new javax.swing.JTextField();
        jLabel1 = new JLabel();
        voucherDatePicker = new org.jdesktop.swingx.JXDatePicker();
        jLabel4 = new JLabel();
        voucherText = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        transactionBalanceTable = new javax.swing.JTable();
        transactionRecordScrollPane = new javax.swing.JScrollPane();

        // The component asks for 1000 by 200 pixels, while the inner detail panel asks for 900 by
        // 260.
        setPreferredSize(new java.awt.Dimension(1000, 200));
        setLayout(new java.awt.BorderLayout());

        voucherDetailPanel.setOpaque(false);
        voucherDetailPanel.setPreferredSize(new java.awt.Dimension(900, 260));

        voucherNumberSeriesCombo.setMinimumSize(new java.awt.Dimension(120, 27));
        voucherNumberSeriesCombo.setPreferredSize(new java.awt.Dimension(200, 27));
        // After choosing a series, focus moves to the date editor.
        voucherNumberSeriesCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                voucherNumberSeriesComboActionPerformed(evt);
            }
        });

        jLabel3.setForeground(LAFProperties.getInstance().getLabelColor());
        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        org.openide.awt.Mnemonics.setLocalizedText(jLabel3, org.openide.util.NbBundle.getMessage(VoucherEditorTopComponent.class, "VoucherEditorTopComponent.jLabel3.text")); // NOI18N
        jLabel3.setFocusable(false);

        // The number is shown by updateVoucherHeaderFields and is never typed, so the field is not
        // editable and not focusable.
        voucherNumber.setBackground(new java.awt.Color(213, 213, 194));
        voucherNumber.setEditable(false);
        voucherNumber.setForeground(new java.awt.Color(51, 51, 51));
        voucherNumber.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        voucherNumber.setText(org.openide.util.NbBundle.getMessage(VoucherEditorTopComponent.class, "VoucherEditorTopComponent.voucherNumber.text")); // NOI18N
        voucherNumber.setFocusable(false);

        jLabel1.setForeground(LAFProperties.getInstance().getLabelColor());
        org.openide.awt.Mnemonics.setLocalizedText(jLabel1, org.openide.util.NbBundle.getMessage(VoucherEditorTopComponent.class, "VoucherEditorTopComponent.jLabel1.text")); // NOI18N
        jLabel1.setFocusable(false);

        jLabel4.setForeground(LAFProperties.getInstance().getLabelColor());
        org.openide.awt.Mnemonics.setLocalizedText(jLabel4, org.openide.util.NbBundle.getMessage(VoucherEditorTopComponent.class, "VoucherEditorTopComponent.jLabel4.text")); // NOI18N
        jLabel4.setFocusable(false);

        voucherText.setText(org.openide.util.NbBundle.getMessage(VoucherEditorTopComponent.class, "VoucherEditorTopComponent.voucherText.text")); // NOI18N
        // Enter moves focus onward, and any other key refreshes the save context, because the text
        // is part of the change check.
        voucherText.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                voucherTextKeyReleased(evt);
            }
        });

        jScrollPane1.setOpaque(false);

        // This placeholder model is replaced by initTransactionBalanceTable. The selection colours
        // equal the background, so a selection cannot be seen.
        transactionBalanceTable.setBackground(new java.awt.Color(255, 255, 254));
        transactionBalanceTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {}
            },
            new String [] {

            }
        ));
        // The table only displays sums and cannot take focus or be selected.
        transactionBalanceTable.setFocusable(false);
        transactionBalanceTable.setPreferredSize(new java.awt.Dimension(300, 16));
        transactionBalanceTable.setRequestFocusEnabled(false);
        transactionBalanceTable.setRowSelectionAllowed(false);
        transactionBalanceTable.setSelectionBackground(new java.awt.Color(255, 255, 254));
        transactionBalanceTable.setSelectionForeground(new java.awt.Color(255, 255, 254));
        transactionBalanceTable.setUpdateSelectionOnSort(false);
        transactionBalanceTable.setVerifyInputWhenFocusTarget(false);
        jScrollPane1.setViewportView(transactionBalanceTable);

        transactionRecordScrollPane.setMinimumSize(new java.awt.Dimension(200, 20));
        transactionRecordScrollPane.setOpaque(false);
        transactionRecordScrollPane.setPreferredSize(new java.awt.Dimension(1000, 100));

        // The header controls share one row. The record pane below grows with the window, and the
        // balance row under it is fixed at 25 pixels high.
        javax.swing.GroupLayout voucherDetailPanelLayout = new javax.swing.GroupLayout(voucherDetailPanel);
        voucherDetailPanel.setLayout(voucherDetailPanelLayout);
        voucherDetailPanelLayout.setHorizontalGroup(
            voucherDetailPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(voucherDetailPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(voucherNumberSeriesCombo, javax.swing.GroupLayout.PREFERRED_SIZE, 133, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jLabel3)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(voucherNumber, javax.swing.GroupLayout.PREFERRED_SIZE, 63, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(voucherDatePicker, javax.swing.GroupLayout.PREFERRED_SIZE, 156, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(33, 33, 33)
                .addComponent(jLabel4)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(voucherText, javax.swing.GroupLayout.DEFAULT_SIZE, 686, Short.MAX_VALUE))
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 1227, Short.MAX_VALUE)
            .addComponent(transactionRecordScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 1227, Short.MAX_VALUE)
        );
        voucherDetailPanelLayout.setVerticalGroup(
            voucherDetailPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(voucherDetailPanelLayout.createSequentialGroup()
                .addGroup(voucherDetailPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(voucherDetailPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                        .addComponent(voucherNumberSeriesCombo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(voucherNumber, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(voucherDatePicker, javax.swing.GroupLayout.PREFERRED_SIZE, 29, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(voucherText, javax.swing.GroupLayout.PREFERRED_SIZE, 29, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(voucherDetailPanelLayout.createSequentialGroup()
                        .addGap(7, 7, 7)
                        .addComponent(jLabel4))
                    .addGroup(voucherDetailPanelLayout.createSequentialGroup()
                        .addGap(7, 7, 7)
                        .addComponent(jLabel3))
                    .addGroup(voucherDetailPanelLayout.createSequentialGroup()
                        .addGap(8, 8, 8)
                        .addComponent(jLabel1)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(transactionRecordScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 192, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        // The detail panel fills the whole component through BorderLayout.CENTER.
        add(voucherDetailPanel, java.awt.BorderLayout.CENTER);
    }

	// ---------------------
	// Event handlers

	private void focusDatePicker() {
		// The record table also becomes unfocusable, so it cannot take focus back during the pause
		// below.
		transactionRecordTable.getSelectionModel().clearSelection();	// We must become unfocused entirely to get valid focus swing events
		transactionRecordTable.setFocusable(false);
		// The worker sleeps 250 ms off the event thread. Its done method then runs on the event
		// thread, makes the table focusable again and focuses the date picker.
		new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				Thread.sleep(250);
				return null;
			}

			@Override
			protected void done() {
				transactionRecordTable.setFocusable(true);
				voucherDatePicker.requestFocus();	// Date picker will be highlighted
			}
		}.execute();
	}

    /**
     * Key release is used, so the check sees the text after the keystroke has been applied.
     */
    private void voucherTextKeyReleased(java.awt.event.KeyEvent evt) {
    	if(java.awt.event.KeyEvent.VK_ENTER == evt.getKeyCode())
    		focusNext((Component)voucherText);
    	else
    		setupSaveContext();
    }

    /**
     * Any combo action, including a selection made by code, moves focus to the date editor.
     */
    private void voucherNumberSeriesComboActionPerformed(java.awt.event.ActionEvent evt) {
    	prepareEditing();	// The user needs input focus!
    }

	// ---------------------
	// Voucher handling specific for this editor
	// These methods deal with the current unsaved voucher

	void writeProperties(java.util.Properties p) {
		// Only a version marker is stored. readProperties reads it back and discards it, so no
		// editor state is restored.
		p.setProperty("version", "1.0");
	}

	void readProperties(java.util.Properties p) {
		p.getProperty("version");
	}

	/**
	 * The switch happens only if a save was just queued, the screen matches the baseline, or
	 * SaveVoucherDialog returns true. Otherwise the current voucher stays and only the enabled
	 * state has been updated. getResultingVoucher writes the screen values into editedVoucher
	 * before the dialog gets it.
	 */
	private void setVoucherToEdit(Voucher voucher) {
		// The editor is enabled only when a year is published and its status is not CLOSED.
		setEnabled(publishedFinancialYearResult.allInstances().size() > 0 && publishedFinancialYearResult.allInstances().iterator().next().getStatus() != FinancialYear.Status.CLOSED);
		if(isRecentlySaved ||
			isSynchronised() ||
			SaveVoucherDialog.handleSaveBeforeChangeCase(getResultingVoucher(), isBalancedOrChanged(false))) {
			editedVoucher = voucher.copy();
			// Number 0 marks an unregistered voucher. Its baseline stays blank, while a registered
			// voucher is compared against its own copy.
			originalVoucher = (voucher.getNumber() == 0) ? new Voucher() : voucher.copy();
			voucherNumberSeriesComboBoxModel.setSelectedItem(voucher.getVoucherNumberSeries());
			isRecentlySaved = false;
			unchangedTransactionTable = true;
			transactionRecordTable.setRecords(editedVoucher.getTransactionRecords());
			updateVoucherHeaderFields();
			updateBalanceTable();
			// Only unregistered vouchers get a suggested date and focus. A registered one keeps
			// its date through updateVoucherHeaderFields.
			if(voucher.getNumber() == 0) {
				suggestRegistrationDate();
				prepareEditing();
			}
			// The series can be changed only before the voucher has a number.
			voucherNumberSeriesCombo.setEnabled(voucher.getNumber() == 0);
			setupSaveContext();
		}
	}

	/**
	 * Resets to a blank voucher without any save prompt. Used at setup and when the financial year
	 * changes.
	 */
	private void forceNewVoucherToEdit() {
		setEnabled(publishedFinancialYearResult.allInstances().size() > 0 && publishedFinancialYearResult.allInstances().iterator().next().getStatus() != FinancialYear.Status.CLOSED);
		editedVoucher = new Voucher();
		originalVoucher = new Voucher();
		voucherNumberSeriesComboBoxModel.setSelectedItem(editedVoucher.getVoucherNumberSeries());
		isRecentlySaved = false;
		unchangedTransactionTable = true;
		transactionRecordTable.setRecords(editedVoucher.getTransactionRecords());
		updateVoucherHeaderFields();
		updateBalanceTable();
		suggestRegistrationDate();
		prepareEditing();
		voucherNumberSeriesCombo.setEnabled(true);
		setupSaveContext();
	}

	/**
	 * Writes the current screen state into editedVoucher and returns that same instance, so each
	 * call changes editedVoucher. The signature comes from the current user.
	 */
	private Voucher getResultingVoucher() {
		// For the case we have changed voucher series (only possible for non registered voucher)
		VoucherNumberSeries voucherNumberSeries = (VoucherNumberSeries)voucherNumberSeriesCombo.getSelectedItem();
		editedVoucher.setVoucherNumberSeries(voucherNumberSeries);

		editedVoucher.setText(voucherText.getText());
		editedVoucher.setDate(voucherDatePicker.getDate());
		editedVoucher.setSignature(HandlerFactory.getUserHandler().getCurrentUser().getSignature());

		// Compile the edited transaction list
		List<TransactionRecord> editedTransactions = transactionRecordTable.getRecords();

		// Prune excessive transaction records (so that when we add new transactions we don't finally get a lot of empty transactions)
		List<TransactionRecord> transactionsToSave = new ArrayList<>();
		// For example, the rows (account, 100), (account, 0), (no account, 50) and (account, no
		// amount) leave only the first row to save.
		for(TransactionRecord transaction : editedTransactions)
			if(transaction.getAccount() != null && transaction.getAmount() != null && transaction.getAmount().doubleValue() != 0.0D)
				transactionsToSave.add(transaction);

		// The table's own row list is not changed; only the voucher receives the pruned list.
		editedVoucher.setTransactionRecords(transactionsToSave);
		return editedVoucher;
	}

	// ---------------------
	// Support methods

	private void setupStandardColumnWidths(JTable table) {
		// Columns 0 to 3 are fixed, and any further columns share the remaining width.
		setFixedColumnWidth(table, 0, 100);
		setFixedColumnWidth(table, 1, 240);
		setFixedColumnWidth(table, 2, 100);
		setFixedColumnWidth(table, 3, 100);
	}

	/**
	 * Setting the minimum, maximum and preferred width to the same value locks the column at that
	 * width.
	 */
	private void setFixedColumnWidth(JTable table, int column, int width) {
		table.getColumnModel().getColumn(column).setMaxWidth(width);
		table.getColumnModel().getColumn(column).setMinWidth(width);
		table.getColumnModel().getColumn(column).setPreferredWidth(width);
	}

	/**
	 * Tab order runs from the date editor to the text and then to the record table. Being a
	 * provider makes this policy apply to the component's descendants.
	 */
	private void setupFocusTraversalPolicy() {
		List<Component> focusTraversalOrder = new ArrayList<>();
		focusTraversalOrder.add(voucherDatePicker.getEditor());
		focusTraversalOrder.add(voucherText);
		focusTraversalOrder.add(transactionRecordTable);
		setFocusTraversalPolicy(new VenusFocusTraversalPolicy(focusTraversalOrder));
		setFocusTraversalPolicyProvider(true);
	}

	/**
	 * The table fires an action when the user asks to save. A changed voucher is queued; an
	 * unchanged one gets only a status text saying the voucher has not changed.
	 */
	private void setupActionListener() {
		transactionRecordTable.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						if(!isSynchronised()) {
							prepareEditing();	// The user needs input focus!
							queueForSaving();
						}
						else
							StatusDisplayer.getDefault().setStatusText("Verifikationen har ej ändrats");
					}
				});
	}

	/**
	 * Every edit in the record table refreshes the saveable-voucher lookup and the balance sums.
	 */
	private void setupChangeListener() {
		transactionRecordTable.addChangeListener(
				new ChangeListener() {
					@Override
					public void stateChanged(ChangeEvent ce) {
						setupSaveContext();
					}
				});
	}

	/**
	 * Both bounds are inclusive: a date equal to the start or stop date passes. Calling
	 * getResultingVoucher here also writes the screen into editedVoucher.
	 */
	private boolean isValidVoucherDate() {
		Voucher voucher = getResultingVoucher();
		if(voucher.getDate() == null)
			return false;

		FinancialYear financial = HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear();
		if(new DateUtilities(financial.getStartDate()).after(voucher.getDate()))
			return false;
		if(new DateUtilities(financial.getStopDate()).before(voucher.getDate()))
			return false;
		return true;
	}

	/**
	 * Saving requires a date inside the year, a year that is not CLOSED, more than one record and
	 * balanced records. If any of these fails, nothing is queued. Focus returns to the date picker
	 * in every case.
	 */
	public void queueForSaving() {
		if(isValidVoucherDate()) {
			if(!HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getStatus().equals(FinancialYear.Status.CLOSED)) {
				// setupSaveContext runs first so the saveable-voucher lookup reflects the current
				// screen before the queue call.
				setupSaveContext();
				if(transactionRecordTable.getRecords().size() > 1 && transactionRecordTable.isBalanced()) {
					VoucherContexts.getInstance().queueForSaving();
					// The flag is set before setVoucherToEdit, so resetting to a blank voucher
					// skips the save prompt.
					isRecentlySaved = true;
					setVoucherToEdit(new Voucher());
				}
			}
			else
				VenusDialog.showMessageDialog("Detta räkenskapsår är stängt. Verifikationen kan inte sparas.");
		}
		else {
			// A wrong date is replaced by a suggested one before the message saying the date must
			// be inside the chosen year.
			suggestRegistrationDate();
			VenusDialog.showMessageDialog("Felaktigt datum är angivet. Det måste vara i valt räkenskapsår.");
		}
		focusDatePicker();
	}

	/**
	 * Publishing and clearing the lookup here is what makes a save action available or unavailable
	 * elsewhere.
	 */
	private void setupSaveContext() {
		if(!isSynchronised() && transactionRecordTable.getRecords().size() > 1 && transactionRecordTable.isBalanced())
			VoucherContexts.getInstance().setSaveableVoucher(getResultingVoucher());
		else
			VoucherContexts.getInstance().clearSaveableVoucherLookup();

		updateBalanceTable();		// Keep balance fields up to date
	}

	// Update the fields with the voucher data
	private void updateVoucherHeaderFields() {
		// Without a year id in the session, the fields keep their previous content.
		if(getSession().getFinancialYearId() != null) {	// There is no point showing anything without a financial year
			voucherText.setText(editedVoucher.getText());
			// suggestRegistrationDate keeps the voucher's own date when it has one, so registered
			// vouchers show their stored date.
			suggestRegistrationDate();

			// Voucher number
			if(editedVoucher.getNumber() > 0)
				voucherNumber.setText(String.valueOf(editedVoucher.getNumber()));
			else
				voucherNumber.setText("[ny]");
		}
	}

	// Observe settings and try to prepare the editor with data from previous registration
	private void suggestRegistrationDate() {
		// Order of choice: the voucher's own date; then, with a selected series, the year's stop
		// date for END_OF_YEAR; then the series' last registration date, or today limited to the
		// year when USE_TODAY is on. Today unlimited is the fallback otherwise.
		Date result = new Date();
		if(editedVoucher.getDate() != null)
			result = editedVoucher.getDate();
		else if(getSession() != null && voucherNumberSeriesCombo.getSelectedItem() != null) {
			// If the financial year has status END_OF_YEAR, suggest the stop date of the financial year
			if(getSession().getFinancialYear() != null && getSession().getFinancialYear().getStatus() == FinancialYear.Status.END_OF_YEAR)
				result = getSession().getFinancialYear().getStopDate();	// For end-of-year, override user setting and use the stop-date
			else {
				// The preference defaults to false, so the last registration date of the series is
				// used unless the user opted for today.
				if(!NbPreferences.forModule(AccountingOptionsPanel.class).getBoolean("USE_TODAY", false)) {
					// We presume we want to register vouchers on the last used date
					Long voucherNumberSeriesId = ((VoucherNumberSeries)voucherNumberSeriesCombo.getSelectedItem()).getId();
					// A series without an id, or one with no registration yet, leaves the
					// unlimited current date.
					if(voucherNumberSeriesId != null) {
						Date lastRegistered = getSession().getVoucherService().getLastRegistrationDate(voucherNumberSeriesId);
						if(lastRegistered != null)
							result = lastRegistered;
					}
				}
				else {	// User wants today as long it is within the selected financial year
					// For example, when today lies after the year's stop date, the stop date is
					// used; when it lies before the start date, the start date is used.
					result = new Date();
					// If today is outside the financial year, pick date populated ((stop date or start date))
					if(new DateUtilities(result).after(getSession().getFinancialYear().getStopDate()))
						result = getSession().getFinancialYear().getStopDate();
					else if(new DateUtilities(result).before(getSession().getFinancialYear().getStartDate()))
						result = getSession().getFinancialYear().getStartDate();
				}
			}
		}

		voucherDatePicker.setDate(result);
	}

	/**
	 * Series are loaded for the active year, and without a year the combo is emptied.
	 */
	private void setVoucherNumberSeriesComboContent() {
		if(getSession().getFinancialYear() != null) {
			List<VoucherNumberSeries> list = getSession().getFinancialYearService().getVoucherNumberSeries(getSession().getFinancialYearId());
			voucherNumberSeriesComboBoxModel.setContent(list);
		}
		else
			voucherNumberSeriesComboBoxModel.setContent(Collections.EMPTY_LIST);
	}

	/**
	 * Rows that are not debit are added to credit, and a missing amount counts as 0. For example,
	 * debits of 100 and 50 against a credit of 150 set both headers to 150.0.
	 */
	private void updateBalanceTable() {
		if(transactionBalanceTable != null) {
			Double debitSum = 0.0d;
			Double creditSum = 0.0d;

			for(TransactionRecord transaction : transactionRecordTable.getRecords())
				if(transaction.isDebit())
					debitSum += transaction.getAmount() == null ? 0.0d : (transaction.getAmount().doubleValue());
				else
					creditSum += transaction.getAmount() == null ? 0.0d : (transaction.getAmount().doubleValue());

			// The sums are shown as header values of columns 2 and 3, not as cell data, so the
			// header must be repainted.
			transactionBalanceTable.getColumnModel().getColumn(2).setHeaderValue(debitSum);
			transactionBalanceTable.getColumnModel().getColumn(3).setHeaderValue(creditSum);
			transactionBalanceTable.getTableHeader().repaint();
		}
	}

	// Get the component following the supplied component (or start over at the directed start component)
	private void focusNext(Component component) {
		// If the pruned voucher has no id but has at least one complete row, focus jumps to the
		// first cell of the last row without adding a row. Otherwise the focus policy picks the
		// next component.
		boolean returningFromVoucherWizard = getResultingVoucher().getId() == null && getResultingVoucher().getTransactionRecords().size() > 0;
		if(returningFromVoucherWizard) {
			unFocusHeaderFields();
			editFirstCellInLastRow(false);
		}
		else {
			Component componentAfter = getFocusTraversalPolicy().getComponentAfter(this,component);
			componentAfter.requestFocus();
		}
	}

	/**
	 * Turning focusability off and back on makes either header field give up focus while leaving
	 * both focusable afterwards.
	 */
	private void unFocusHeaderFields() {
		voucherDatePicker.setFocusable(false);
		voucherText.setFocusable(false);
		voucherDatePicker.setFocusable(true);
		voucherText.setFocusable(true);
	}

	/**
	 * Enter in the date editor moves focus onward the same way Enter in the text field does.
	 */
	private void setupDatePickerListener() {
		voucherDatePicker.getEditor().addKeyListener(
				new KeyAdapter() {
					@Override
			    	public void keyReleased(KeyEvent ke) {
				    	if(ke.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER)
				    		focusNext((Component)voucherDatePicker.getEditor());
			    	}
				});
	}

	// Check if this is a voucher that needs saving
	private boolean isBalancedOrChanged(boolean useDirtyValue) {
		// A true result means the voucher is treated as unchanged: either it has at most one row,
		// or it balances (with false as the argument) or also matches the baseline row by row
		// (with true). Any imbalance gives false and marks the table changed.
		if(originalVoucher == null)
			return false;

		if(transactionRecordTable.getRecords().size() <= 1)
			return true;

		if(useDirtyValue)
			// Check if this voucher has changed in any manner since last re-creation/editing
			for(int i = 0; i < transactionRecordTable.getRowCount(); i++) {
				// A row beyond the baseline counts as unchanged only while its account is empty,
				// such as a trailing blank row; once an account is chosen, the result is false.
				if(i >= originalVoucher.getTransactionRecords().size())						// Catch case new transaction added
					return transactionRecordTable.getRecords().get(i).getAccount() == null;	// False when account selected

				TransactionRecord oldTransaction = originalVoucher.getTransactionRecords().get(i);
				// A baseline row without an account always counts as a change.
				if(oldTransaction.getAccount() == null) {	// In some DB txrecs cannot be written without account (they show up after re-creation)
					unchangedTransactionTable = false;
					return false;
				}

				TransactionRecord transaction = transactionRecordTable.getRecords().get(i);
				// A missing account, or an account number different from the baseline's (where a
				// missing baseline number counts as ""), is a change.
				if(transaction.getAccount() == null ||
						!transaction.getAccount().getNumber().equals((oldTransaction.getAccount().getNumber() == null ? "" : oldTransaction.getAccount().getNumber()))) {
					unchangedTransactionTable = false;
					return false;
				}

				// A changed amount counts here only while the table balances. An unbalanced amount
				// edit falls through to the imbalance check after the loop.
				if(!newValueEqualsOld(transaction, oldTransaction))
					if(transactionRecordTable.isBalanced()) {	// If both account and amount are modified, dirty save case
						unchangedTransactionTable = false;
						return false;
					}
			}

		if(!transactionRecordTable.isBalanced()) {
			unchangedTransactionTable = false;
			return false;
		}

		// In dirty mode the result is whatever the row checks left in unchangedTransactionTable,
		// which is true after a fresh load.
		return useDirtyValue ? unchangedTransactionTable : true;
	}

	/**
	 * A missing new amount never equals the old one.
	 */
	private boolean newValueEqualsOld(TransactionRecord transaction, TransactionRecord oldTransaction) {
		return transaction.getAmount() != null && transaction.getAmount().equals((oldTransaction.getAmount() == null ? "" : oldTransaction.getAmount()));
	}

	/**
	 * Returns true when the screen matches originalVoucher. Text, date and per-row text are
	 * checked first, then the row comparison in isBalancedOrChanged(true). An empty text matches a
	 * missing baseline text.
	 */
	private boolean isSynchronised() {
		if(originalVoucher == null)
			return false;

		if(!voucherText.getText().equals(originalVoucher.getText() == null ? "" : originalVoucher.getText()))
			return false;

		// When the baseline has no date, any picker date matches, so a suggested date alone does
		// not count as a change.
		if(voucherDatePicker.getDate() != null &&
			!voucherDatePicker.getDate().equals((originalVoucher.getDate() == null ? voucherDatePicker.getDate() : originalVoucher.getDate())))
			return false;

		for(int i = 0; i < transactionRecordTable.getRowCount(); i++) {
			if(i >= originalVoucher.getTransactionRecords().size())					// Catch case new transaction added
				return isBalancedOrChanged(true);	// Changed when account selected

			TransactionRecord oldTransaction = originalVoucher.getTransactionRecords().get(i);
			if(oldTransaction.getAccount() == null)
				return false;

			TransactionRecord transaction = transactionRecordTable.getRecords().get(i);
			// A row with no text is treated as having unchanged text.
			if(transaction.getText() != null &&
				!transaction.getText().equals((oldTransaction.getText() == null ? "" : oldTransaction.getText())))
				return false;
		}

		return isBalancedOrChanged(true);
	}

	// ---------------------

	public void editFirstCellInLastRow() {
		// Used when a voucher arrives for editing: appends an empty row before editing.
		editFirstCellInLastRow(true);
	}

	/**
	 * Selects and opens column 0 of the last row. With addRow false, the existing last row is
	 * edited instead.
	 */
	public void editFirstCellInLastRow(boolean addRow) {
		transactionRecordTable.setCellSelectionEnabled(true);
		if(addRow) {
			List<TransactionRecord> records = transactionRecordTable.getRecords();
			// The list from getRecords is extended and handed back through setRecords.
			records.add(new TransactionRecord());
			transactionRecordTable.setRecords(records);
		}
		transactionRecordTable.setColumnSelectionInterval(0, 0);
		transactionRecordTable.setRowSelectionInterval(transactionRecordTable.getRowCount()-1, transactionRecordTable.getRowCount()-1);
		// editCellAt returns true only when editing started. The worker then waits 250 ms and on
		// the event thread selects the row again, reopens the editor and focuses the editor
		// component captured before the pause.
		if(transactionRecordTable.editCellAt(transactionRecordTable.getRowCount()-1, 0)) {
			new SwingWorker<Void, Void>() {
				Component editor;
		
				@Override
				protected Void doInBackground() throws Exception {
					editor = transactionRecordTable.getEditorComponent();
					Thread.sleep(250);
					return null;
				}
		
				@Override
				protected void done() {
					transactionRecordTable.requestFocusInWindow();
					transactionRecordTable.changeSelection(transactionRecordTable.getRowCount()-1, 0, false, false);
					transactionRecordTable.editCellAt(transactionRecordTable.getRowCount()-1, 0);
					editor.requestFocusInWindow();
				}
			}.execute();
		}
	}

	/**
	 * Once the component has been added to the hierarchy it has a parent, which is made
	 * non-opaque. The cast expects that parent to be a JComponent.
	 */
	@Override
	public void addNotify() {
		super.addNotify();
		JComponent parent = ((JComponent)getParent());
		parent.setOpaque(false);
	}

	@Override
	public HelpCtx getHelpCtx() {
		// The help page for voucher registration is looked up by its key.
		return AccountingHelp.getInstance().getHelpPage("Verifikationsregistrering");
	}
}
