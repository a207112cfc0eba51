/*
 * Shows a modal dialog where the user lists, creates, changes the status of and removes the
 * financial years of the active session's organisation. There is one shared instance. Showing it
 * rebuilds the list and proposes dates for the next year, then registers an observer with the
 * session handler that rebuilds the contents again on each notice; hiding it removes that
 * observer. Create, save and remove go through the active session's financial-year service and
 * then fire a FinancialYearEvent on the session handler. The status radio buttons carry a Status
 * enum name as their component name, and save reads it back with valueOf. Balance transfers are
 * offered in a yes/no dialog after a year is created and after a status change.
 */
package se.calrelix.venus.base.gui.dialog;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.JXPanel;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

import se.calrelix.venus.base.gui.support.FinancialYearCellRenderer;
import se.calrelix.venus.base.help.BaseHelp;
import se.calrelix.venus.base.model.DefaultListItem;
import se.calrelix.venus.base.model.ListItem;
import se.calrelix.venus.base.model.VenusListModel;
import se.calrelix.venus.base.session.FinancialYearEvent;
import se.calrelix.venus.base.session.FinancialYearOperation;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.base.session.Session;
import se.calrelix.venus.core.domain.AccountingPlan;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.resource.accountingplan.AccountingPlanProvider;
import se.calrelix.venus.core.service.exception.ServiceException;
import se.calrelix.venus.support.gui.LAFProperties;
import se.calrelix.venus.support.gui.VenusIcon;
import se.calrelix.venus.support.gui.dialog.VenusDialog;
import se.calrelix.venus.support.util.DateFormatFactory;
import se.digitman.util.DateUtilities;

public class FinancialYearDialog extends JDialog implements HelpCtx.Provider
{
	/**
	 * Built when the class is first loaded, so the window manager's main window and an active
	 * session must be available then, because the constructor reads both.
	 */
	private static FinancialYearDialog INSTANCE = new FinancialYearDialog();
	/**
	 * The same instance is added and removed in setVisible, so hiding unregisters exactly what
	 * showing registered.
	 */
	private FinancialYearObserver observer = new FinancialYearObserver();
	private JComboBox accountingPlanComboBox;
	private JLabel accountingPlanLabel;
	private JButton closeButton;
	private JButton createButton;
	private JLabel endDateLabel;
	private JXDatePicker endDatePicker;
	private JList financialYearList;
	private JXPanel financialYearPanel;
	private JScrollPane financialYearScrollPane;
	private JXPanel financialYearStatusPanel;
	private JRadioButton radioButtonClosure;
	private JRadioButton radioButtonCurrent;
	private JRadioButton radioButtonFinished;
	private JButton removeButton;
	private JButton saveButton;
	private JLabel startDateLabel;
	private JXDatePicker startDatePicker;
	private ButtonGroup statusButtonGroup;
	private JPanel statusPanel;

	public static FinancialYearDialog getInstance()
	{
		return INSTANCE;
	}

	/**
	 * The dialog is modal and owned by the main window. initComponents must run before initialize,
	 * which selects index 0 in the plan combo model that initComponents fills.
	 */
	private FinancialYearDialog()
	{
		super(WindowManager.getDefault().getMainWindow(), true);
		setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
		initComponents();
		initialize();
	}

	private void initComponents()
	{
		statusButtonGroup = new ButtonGroup();
		financialYearPanel = new JXPanel();
		startDatePicker = new JXDatePicker();
		endDateLabel = new JLabel();
		endDatePicker = new JXDatePicker();
		startDateLabel = new JLabel();
		createButton = new JButton();
		accountingPlanComboBox = new JComboBox();
		accountingPlanLabel = new JLabel();
		closeButton = new JButton();
		financialYearStatusPanel = new JXPanel();
		statusPanel = new JPanel();
		radioButtonClosure = new JRadioButton();
		radioButtonCurrent = new JRadioButton();
		radioButtonFinished = new JRadioButton();
		saveButton = new JButton();
		removeButton = new JButton();
		financialYearScrollPane = new JScrollPane();
		financialYearList = new JList();

		// HIDE_ON_CLOSE makes the window's close box go through the overridden setVisible(false),
		// so the observer is removed and the single instance can be shown again.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		setTitle(NbBundle.getMessage(FinancialYearDialog.class, "FinancialYearDialog.title")); // NOI18N
		// Escape closes the dialog from whichever of its components has the focus.
		getRootPane().registerKeyboardAction(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				setVisible(false);
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		financialYearPanel.setBorder(BorderFactory.createTitledBorder(null, NbBundle.getMessage(FinancialYearDialog.class, "FinancialYearDialog.financialYearPanel.border.title"), TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, new Font("Dialog", 0, 12), LAFProperties.getInstance().getTitledBarTitleColor())); // NOI18N
		endDateLabel.setForeground(LAFProperties.getInstance().getTitledBarTitleColor());
		endDateLabel.setText(NbBundle.getMessage(FinancialYearDialog.class, "FinancialYearDialog.endDateLabel.text")); // NOI18N
		startDateLabel.setForeground(LAFProperties.getInstance().getTitledBarTitleColor());
		startDateLabel.setText(NbBundle.getMessage(FinancialYearDialog.class, "FinancialYearDialog.startDateLabel.text")); // NOI18N
		createButton.setIcon(new VenusIcon("tick"));
		createButton.setText(NbBundle.getMessage(FinancialYearDialog.class, "FinancialYearDialog.createButton.text")); // NOI18N
		createButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				createButtonActionPerformed(evt);
			}
		});
		// The plan labels for the session's organisation are copied into a fixed array model.
		// reinitialize builds a fresh one each time the dialog is refreshed.
		accountingPlanComboBox.setModel(new DefaultComboBoxModel(new ArrayList(new AccountingPlanProvider().getLabels(HandlerFactory.getSessionHandler().getActiveSession().getOrganisation())).toArray()));
		accountingPlanLabel.setForeground(LAFProperties.getInstance().getTitledBarTitleColor());
		accountingPlanLabel.setText(NbBundle.getMessage(FinancialYearDialog.class, "FinancialYearDialog.accountingPlanLabel.text")); // NOI18N
		// The form puts the right-aligned labels in one column and the pickers and combo in a
		// second, growing column, with the create button below them.
		GroupLayout financialYearPanelLayout = new GroupLayout(financialYearPanel);
		financialYearPanel.setLayout(financialYearPanelLayout);
		financialYearPanelLayout.setHorizontalGroup(financialYearPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, financialYearPanelLayout.createSequentialGroup().addContainerGap().addGroup(financialYearPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(createButton, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE).addGroup(
				financialYearPanelLayout.createSequentialGroup().addGroup(financialYearPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(endDateLabel).addComponent(startDateLabel).addComponent(accountingPlanLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(financialYearPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(endDatePicker, GroupLayout.DEFAULT_SIZE, 137, Short.MAX_VALUE).addComponent(startDatePicker, GroupLayout.DEFAULT_SIZE, 137, Short.MAX_VALUE).addComponent(accountingPlanComboBox,
								0, 137, Short.MAX_VALUE)))).addGap(20, 20, 20)));
		financialYearPanelLayout.setVerticalGroup(financialYearPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(financialYearPanelLayout.createSequentialGroup().addContainerGap().addGroup(financialYearPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(startDateLabel).addComponent(startDatePicker,
				GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(financialYearPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(endDateLabel).addComponent(endDatePicker,
				GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(financialYearPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(accountingPlanLabel).addComponent(
						accountingPlanComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 28, Short.MAX_VALUE).addComponent(createButton).addContainerGap()));
		closeButton.setIcon(new VenusIcon("cross"));
		closeButton.setText(NbBundle.getMessage(FinancialYearDialog.class, "FinancialYearDialog.closeButton.text")); // NOI18N
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				closeButtonActionPerformed(evt);
			}
		});
		financialYearStatusPanel.setBorder(BorderFactory.createTitledBorder(null, NbBundle.getMessage(FinancialYearDialog.class, "FinancialYearDialog.financialYearStatusPanel.border.title"), TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, new Font("Dialog", 0, 12), LAFProperties.getInstance().getTitledBarTitleColor())); // NOI18N
		// All three status buttons start disabled and are enabled by selectRadioButton only while
		// a year is selected in the list.
		radioButtonClosure.setBackground(new Color(232, 238, 91));
		statusButtonGroup.add(radioButtonClosure);
		radioButtonClosure.setForeground(new Color(150, 142, 44));
		radioButtonClosure.setText(NbBundle.getMessage(FinancialYearDialog.class, "FinancialYearDialog.radioButtonClosure.text")); // NOI18N
		radioButtonClosure.setEnabled(false);
		// The component name holds the Status enum name. saveButtonActionPerformed turns it back
		// into a Status with valueOf, so the name must match the enum constant exactly.
		radioButtonClosure.setName(FinancialYear.Status.END_OF_YEAR.name()); // NOI18N
		radioButtonCurrent.setBackground(new Color(162, 227, 139));
		statusButtonGroup.add(radioButtonCurrent);
		radioButtonCurrent.setForeground(new Color(1, 127, 16));
		radioButtonCurrent.setText(NbBundle.getMessage(FinancialYearDialog.class, "FinancialYearDialog.radioButtonCurrent.text")); // NOI18N
		radioButtonCurrent.setEnabled(false);
		radioButtonCurrent.setName(FinancialYear.Status.OPEN.name()); // NOI18N
		radioButtonFinished.setBackground(new Color(237, 96, 96));
		statusButtonGroup.add(radioButtonFinished);
		radioButtonFinished.setForeground(new Color(138, 11, 11));
		radioButtonFinished.setText(NbBundle.getMessage(FinancialYearDialog.class, "FinancialYearDialog.radioButtonFinished.text")); // NOI18N
		radioButtonFinished.setEnabled(false);
		radioButtonFinished.setName(FinancialYear.Status.CLOSED.name()); // NOI18N
		saveButton.setIcon(new VenusIcon("tick"));
		saveButton.setText(NbBundle.getMessage(FinancialYearDialog.class, "FinancialYearDialog.saveButton.text")); // NOI18N
		// Save stays disabled until a list selection enables it. reinitialize disables it again
		// after each refresh.
		saveButton.setEnabled(false);
		saveButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				saveButtonActionPerformed(evt);
			}
		});
		removeButton.setIcon(new VenusIcon("delete"));
		removeButton.setText(NbBundle.getMessage(FinancialYearDialog.class, "FinancialYearDialog.removeButton.text")); // NOI18N
		removeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				removeButtonActionPerformed(evt);
			}
		});
		// Stacks the three status buttons above the save and remove buttons.
		GroupLayout statusPanelLayout = new GroupLayout(statusPanel);
		statusPanel.setLayout(statusPanelLayout);
		statusPanelLayout.setHorizontalGroup(statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(statusPanelLayout.createSequentialGroup().addContainerGap().addGroup(statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(radioButtonClosure).addComponent(radioButtonFinished).addComponent(radioButtonCurrent)
				.addComponent(saveButton, GroupLayout.DEFAULT_SIZE, 105, Short.MAX_VALUE).addComponent(removeButton, GroupLayout.DEFAULT_SIZE, 105, Short.MAX_VALUE)).addContainerGap()));
		statusPanelLayout.setVerticalGroup(statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(statusPanelLayout.createSequentialGroup().addComponent(radioButtonCurrent).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(radioButtonClosure).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(radioButtonFinished).addGap(18, 18, 18).addComponent(saveButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(removeButton).addGap(12, 12, 12)));
		financialYearList.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent evt)
			{
				financialYearListMouseClicked(evt);
			}
		});
		// Each selection change updates the radio buttons and the enabled state of the save and
		// remove buttons.
		financialYearList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent evt)
			{
				financialYearListValueChanged(evt);
			}
		});
		financialYearScrollPane.setViewportView(financialYearList);
		GroupLayout financialYearStatusPanelLayout = new GroupLayout(financialYearStatusPanel);
		financialYearStatusPanel.setLayout(financialYearStatusPanelLayout);
		financialYearStatusPanelLayout.setHorizontalGroup(financialYearStatusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, financialYearStatusPanelLayout.createSequentialGroup().addContainerGap().addComponent(financialYearScrollPane, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(statusPanel,
				GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
		financialYearStatusPanelLayout.setVerticalGroup(financialYearStatusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(financialYearStatusPanelLayout.createSequentialGroup().addContainerGap().addGroup(financialYearStatusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(statusPanel, GroupLayout.DEFAULT_SIZE,
				161, Short.MAX_VALUE).addComponent(financialYearScrollPane, GroupLayout.PREFERRED_SIZE, 139, GroupLayout.PREFERRED_SIZE)).addContainerGap()));
		// Places the form panel and the status panel side by side, with the close button below
		// them at the right.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(financialYearPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(
				18, 18, 18).addComponent(financialYearStatusPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()).addGroup(GroupLayout.Alignment.TRAILING,
				layout.createSequentialGroup().addComponent(closeButton, GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE).addGap(27, 27, 27)))));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(financialYearPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(financialYearStatusPanel,
				GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 12, Short.MAX_VALUE).addComponent(closeButton).addContainerGap()));
		pack();
	}

	/**
	 * Only the last entry in the list can be removed. With three years, size minus one is 2, so
	 * only index 2 enables remove. With an empty list, -1 equals -1 and the button is enabled, but
	 * removeButtonActionPerformed ignores a null selection.
	 */
	private void financialYearListValueChanged(ListSelectionEvent evt)
	{
		selectRadioButton();
		saveButton.setEnabled(true);
		removeButton.setEnabled(financialYearList.getSelectedIndex() == financialYearList.getModel().getSize() - 1);
	}

	private void financialYearListMouseClicked(MouseEvent evt)
	{
		if (evt.getClickCount() > 1)
		{
		}
	}

	/**
	 * Walks the button group to find the selected radio button and applies its status to the
	 * selected year. It stops after the first match, and does nothing when no button or no year is
	 * selected.
	 */
	private void saveButtonActionPerformed(ActionEvent evt)
	{
		for (Enumeration<AbstractButton> buttons = statusButtonGroup.getElements(); buttons.hasMoreElements();)
		{
			AbstractButton button = buttons.nextElement();
			if (button.isSelected())
			{
				ListItem item = (ListItem) financialYearList.getSelectedValue();
				if (item != null)
				{
					setFinancialYearStatus(item.getId(), FinancialYear.Status.valueOf(button.getName()));
					break;
				}
			}
		}
	}

	private void closeButtonActionPerformed(ActionEvent evt)
	{
		setVisible(false);
	}

	/**
	 * Only ServiceException is caught and shown here; any other exception from creating the year
	 * or offering a transfer propagates to the caller.
	 */
	private void createButtonActionPerformed(ActionEvent evt)
	{
		try
		{
			FinancialYear result = createFinancialYear();
			// A session without a year, as a new organisation's, works in the year just made, once
			// the service's change notice has reached the session.
			if (HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearId() == null)
			{
				EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						HandlerFactory.getSessionHandler().getActiveSession().setFinancialYearId(result.getId());
					}
				});
			}
			// The list is rebuilt before the event is fired, so the new year already appears in
			// this dialog.
			reinitialize();
			HandlerFactory.getSessionHandler().fireFinancialYearChange(new FinancialYearEvent(result, FinancialYearOperation.ADD));
			// If the service reports that the new year may take an opening balance, the user is
			// offered a transfer into it from the year before.
			if (HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearService().mayGetOpeningBalance(result.getId()))
			{
				suggestBalanceTransfer("Vill du överföra kontobalanser från föregående räkenskapsår?", result.getId());
			}
		} catch (ServiceException ex)
		{
			VenusDialog.showErrorDialog(ex);
		}
	}

	/**
	 * Removes the selected year only if it has no vouchers. Because remove is enabled only for the
	 * last list entry, this normally removes the newest year.
	 */
	private void removeButtonActionPerformed(ActionEvent evt)
	{
		ListItem financialYearItem = (ListItem) financialYearList.getSelectedValue();
		if (financialYearItem != null)
		{
			if (hasVouchers(financialYearItem))
			{
				VenusDialog.showMessageDialog("Räkenskapsåret innehåller verifikationer och kan inte tas bort");
			} else
			{
				Session session = HandlerFactory.getSessionHandler().getActiveSession();
				// When the removed year is the session's working year, the session moves to the
				// second-to-last year in its list, or to null if that was the only year. With
				// years A, B and C and C removed, size minus two is 1, so B becomes current.
				if (financialYearItem.getId().equals(session.getFinancialYearId()))
				{
					List<FinancialYear> remainingYears = session.getFinancialYears();
					session.setFinancialYearId((remainingYears.size() <= 1) ? null : remainingYears.get(remainingYears.size() - 2).getId());
				}
				// The year is read before deletion so that the DELETE event can still carry its
				// data.
				FinancialYear deletedFinancialYear = session.getFinancialYearService().find(financialYearItem.getId());
				session.getFinancialYearService().delete(financialYearItem.getId());
				reinitialize();
				HandlerFactory.getSessionHandler().fireFinancialYearChange(new FinancialYearEvent(deletedFinancialYear, FinancialYearOperation.DELETE));
			}
		}
	}

	/**
	 * Runs the dialog on its own outside the main application; closing its window ends the JVM.
	 */
	public static void main(String args[])
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				FinancialYearDialog.getInstance().addWindowListener(new WindowAdapter()
				{
					public void windowClosing(WindowEvent e)
					{
						System.exit(0);
					}
				});
				FinancialYearDialog.getInstance().setVisible(true);
			}
		});
	}

	/**
	 * Repositions the dialog over the main window and reloads its data on every show. The observer
	 * is added before super.setVisible(true), which blocks for a modal dialog until it is hidden,
	 * so notices arrive while the dialog is open.
	 */
	public void setVisible(boolean visible)
	{
		if (visible)
		{
			setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
			reinitialize();
			HandlerFactory.getSessionHandler().addFinancialYearObserver(observer);
		} else
		{
			HandlerFactory.getSessionHandler().removeFinancialYearObserver(observer);
		}
		super.setVisible(visible);
	}

	/**
	 * Matches the item's hint, the status name set in populateFinancialYearsList, against the
	 * three statuses. An unknown hint leaves the previous button selected. With no selection, the
	 * group is cleared and all three buttons are disabled.
	 */
	private void selectRadioButton()
	{
		ListItem item = (ListItem) financialYearList.getSelectedValue();
		if (item != null)
		{
			if (item.getHint().equals(FinancialYear.Status.OPEN.name()))
			{
				radioButtonCurrent.setSelected(true);
			} else if (item.getHint().equals(FinancialYear.Status.END_OF_YEAR.name()))
			{
				radioButtonClosure.setSelected(true);
			} else if (item.getHint().equals(FinancialYear.Status.CLOSED.name()))
			{
				radioButtonFinished.setSelected(true);
			}
		} else
		{
			statusButtonGroup.clearSelection();
		}
		radioButtonCurrent.setEnabled(item != null);
		radioButtonClosure.setEnabled(item != null);
		radioButtonFinished.setEnabled(item != null);
	}

	/**
	 * Sets the list renderer, lets both pickers accept every format from DateFormatFactory,
	 * selects the first plan and binds Enter on the four buttons.
	 */
	private void initialize()
	{
		financialYearList.setCellRenderer(new FinancialYearCellRenderer());
		startDatePicker.setFormats(DateFormatFactory.getAllValidFormats());
		endDatePicker.setFormats(DateFormatFactory.getAllValidFormats());
		accountingPlanComboBox.setSelectedIndex(0);
		initializeEnterSettings(createButton);
		initializeEnterSettings(removeButton);
		initializeEnterSettings(saveButton);
		initializeEnterSettings(closeButton);
	}

	// Lets Enter trigger the button the same way Space does
	private void initializeEnterSettings(JButton button)
	{
		// The button's own Space press and release actions are bound to Enter press and release,
		// so Enter arms the button and then fires it, just as Space does.
		button.registerKeyboardAction(button.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false)), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_FOCUSED);
		button.registerKeyboardAction(button.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, true)), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), JComponent.WHEN_FOCUSED);
	}

	/**
	 * Runs on show, after create and remove, and on each observer notice. The combo model is
	 * replaced before suggestNewFinancialYear selects a plan in it. Both buttons are disabled
	 * because the new list model starts without a selection.
	 */
	private void reinitialize()
	{
		populateFinancialYearsList();
		accountingPlanComboBox.setModel(new DefaultComboBoxModel(new ArrayList(new AccountingPlanProvider().getLabels(HandlerFactory.getSessionHandler().getActiveSession().getOrganisation())).toArray()));
		suggestNewFinancialYear();
		saveButton.setEnabled(false);
		removeButton.setEnabled(false);
	}

	/**
	 * Each year becomes a DefaultListItem with its id, a "start - stop" text from DateUtilities,
	 * and its status name as the hint that selectRadioButton reads.
	 */
	private void populateFinancialYearsList()
	{
		List<FinancialYear> financialYears = HandlerFactory.getSessionHandler().getActiveSession().getFinancialYears();
		List<ListItem> modelList = new ArrayList<ListItem>();
		for (FinancialYear fy : financialYears)
		{
			modelList.add(new DefaultListItem(fy.getId(), new DateUtilities(fy.getStartDate()) + " - " + new DateUtilities(fy.getStopDate()), fy.getStatus().name()));
		}
		financialYearList.setModel(new VenusListModel(modelList));
	}

	/**
	 * Treats the last element of the session's list as the newest year. The next year starts one
	 * day after it stops and ends one year after that stop, so a year stopping at the end of
	 * December yields the following January through December. The plan combo is locked because
	 * only the first year receives a plan. With no years, the session's year id is cleared, the
	 * current calendar year is proposed, and the plan choice is enabled.
	 */
	private void suggestNewFinancialYear()
	{
		List<FinancialYear> financialYears = HandlerFactory.getSessionHandler().getActiveSession().getFinancialYears();
		if (financialYears.size() > 0)
		{
			FinancialYear lastYear = financialYears.get(financialYears.size() - 1);
			startDatePicker.setDate(new DateUtilities(lastYear.getStopDate()).addDays(1).get());
			endDatePicker.setDate(new DateUtilities(lastYear.getStopDate()).addYears(1).get());
			accountingPlanComboBox.setSelectedItem(lastYear.getAccountingPlan().getName());
			accountingPlanComboBox.setEnabled(false);
		} else
		{
			HandlerFactory.getSessionHandler().getActiveSession().setFinancialYearId(null);
			DateUtilities dateUtil = new DateUtilities(new Date());
			startDatePicker.setDate(new DateUtilities(dateUtil.getYear(), 1, 1).get());
			endDatePicker.setDate(new DateUtilities(dateUtil.getYear(), 12, 31).get());
			accountingPlanComboBox.setSelectedIndex(0);
			accountingPlanComboBox.setEnabled(true);
		}
	}

	/**
	 * Builds a year from the two picker dates. Only when the session has no years yet does it
	 * attach an accounting plan template, looked up by the selected label. After saving, the year
	 * is read back by its new id so the caller receives the stored state. The two named top
	 * components are opened if they exist and are closed.
	 */
	public FinancialYear createFinancialYear()
	{
		FinancialYear newFinancialYear = new FinancialYear(startDatePicker.getDate(), endDatePicker.getDate());

		// Set the accounting plan on first financial year
		List<FinancialYear> financialYears = HandlerFactory.getSessionHandler().getActiveSession().getFinancialYears();
		if (financialYears.isEmpty())
		{
			AccountingPlan accountingPlan = HandlerFactory.getSessionHandler().getActiveSession().getAccountService().getAccountingPlanTemplate(accountingPlanComboBox.getSelectedItem().toString());
			newFinancialYear.setAccountingPlan(accountingPlan);
		}

		// Persist and re-read
		Long id = HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearService().save(newFinancialYear);
		newFinancialYear = HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearService().find(id);
		TopComponent balanceAndIncomeTopComponent = WindowManager.getDefault().findTopComponent("BalanceAndIncomeTopComponent");
		if (balanceAndIncomeTopComponent != null && !balanceAndIncomeTopComponent.isOpened())
		{
			balanceAndIncomeTopComponent.open();
		}
		TopComponent voucherListTopComponent = WindowManager.getDefault().findTopComponent("VoucherListTopComponent");
		if (voucherListTopComponent != null && !voucherListTopComponent.isOpened())
		{
			voucherListTopComponent.open();
		}
		return newFinancialYear;
	}

	/**
	 * Sets the status on a freshly loaded copy, stores it through updateStatus and fires UPDATE
	 * with that copy. Any failure is shown in a dialog, but the balance-transfer check below still
	 * runs afterwards.
	 */
	public void setFinancialYearStatus(long id, FinancialYear.Status status)
	{
		FinancialYear fy = HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearService().find(id);
		fy.setStatus(status);
		try
		{
			HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearService().updateStatus(id, status);
			HandlerFactory.getSessionHandler().fireFinancialYearChange(new FinancialYearEvent(fy, FinancialYearOperation.UPDATE));
		} catch (Exception ex)
		{
			VenusDialog.showErrorDialog(ex);
		}

		// Suggest balance transfer to the next year if an opening balance may be set
		if (HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearService().maySetOpeningBalance(id))
		{
			List<FinancialYear> allYears = HandlerFactory.getSessionHandler().getActiveSession().getFinancialYears();
			Long nextId = null;
			// The loop stops before the last element, so the last year has no successor and nextId
			// stays null. With years A, B and C and the status set on B, nextId becomes C.
			for (int i = 0; i < allYears.size() - 1; i++)
			{
				if (allYears.get(i).getId().equals(id))
				{
					nextId = allYears.get(i + 1).getId();
					break;
				}
			}
			if (nextId != null)
			{
				suggestBalanceTransfer("Vill du överföra kontobalanser till nästa räkenskapsår?", nextId);
			}
		}
	}

	/**
	 * On YES, balances are moved into the given year from its predecessor. The CHANGE event
	 * carries the session's current year, which need not be the year that received the balances.
	 */
	private void suggestBalanceTransfer(String message, Long financialYearId)
	{
		if (VenusDialog.showYesNoDialog(message).equals(VenusDialog.Result.YES))
		{
			HandlerFactory.getSessionHandler().getActiveSession().getAccountService().transferBalancesFromPreviousFinancialYear(financialYearId);
			HandlerFactory.getSessionHandler().fireFinancialYearChange(new FinancialYearEvent(HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear(), FinancialYearOperation.CHANGE));
		}
	}

	/**
	 * True when the voucher service finds at least one voucher for the item's year id.
	 */
	private boolean hasVouchers(ListItem item)
	{
		return !HandlerFactory.getSessionHandler().getActiveSession().getVoucherService().findByFinancialYearId(item.getId()).isEmpty();
	}

	@Override
	public HelpCtx getHelpCtx()
	{
		// Looks up the help page by its title string through BaseHelp.
		return BaseHelp.getInstance().getHelpPage("Hantera räkenskapsår");
	}

	/**
	 * Any notice, whatever its argument, rebuilds the whole dialog contents through reinitialize.
	 */
	private class FinancialYearObserver implements Observer
	{
		@Override
		public void update(Observable observable, Object arg)
		{
			reinitialize();
		}
	}
}
