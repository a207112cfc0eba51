/*
 * A Swing table for entering the account and amount lines of one transaction, backed by a
 * TransactionTableModel that holds a list of TransactionRecord. The account column is edited
 * through a shared autocompleting combo box, and its entries are reloaded from the session's
 * accounts whenever the FinancialYear result in the session lookup changes. Tab, Enter and Down
 * are routed to NextColumnAction, which walks the cells, adds rows, suggests a balancing amount
 * and finally fires a "Save" action event. Registered listeners get that event and a change event
 * after each step or delete.
 */
package se.calrelix.venus.accounting.gui.component;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.decorator.HighlighterFactory;
import org.openide.awt.StatusDisplayer;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbPreferences;

import se.calrelix.venus.accounting.gui.support.AccountCellEditor;
import se.calrelix.venus.accounting.gui.support.VenusPopupMenuListener;
import se.calrelix.venus.accounting.model.AccountListItem;
import se.calrelix.venus.accounting.model.table.TransactionTableModel;
import se.calrelix.venus.accounting.options.AccountingOptionsPanel;
import se.calrelix.venus.accounting.wizard.RegistrationGuideEngine;
import se.calrelix.venus.base.gui.support.AmountCellEditor;
import se.calrelix.venus.base.gui.support.AmountTableCellRenderer;
import se.calrelix.venus.base.model.ListItem;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.support.gui.LAFProperties;
import se.calrelix.venus.support.gui.dialog.VenusDialog;

public class TransactionRecordTable extends JXTable
{
  
  /**
   * Listeners are called in registration order, and each gets its own event object.
   */
  private final List<ActionListener> actionListeners = new ArrayList<ActionListener>(); 
  private final List<ChangeListener> changeListeners = new ArrayList<ChangeListener>(); 
  /**
   * Set up by the field initializer so that setupDefaults, which runs from the constructor,
   * already has a model to install.
   */
  private TransactionTableModel transactionTableModel  = new TransactionTableModel(new ArrayList<TransactionRecord>());
  
  private WideComboBox accountColumnsEditor = null;
  /**
   * Kept in a field because the lookup listener reads allInstances from this same result.
   */
  Lookup.Result<FinancialYear> lookupResult;
      
  public TransactionRecordTable()
  {
    super();
    setupDefaults();
  }
  
  private void setupDefaults()
  {
    setModel(transactionTableModel);
    setBackground(Color.white);
    setHighlighters(new Highlighter[]{HighlighterFactory.createSimpleStriping(LAFProperties.getInstance().getAlternatingRowColor())});
    setSelectionBackground(LAFProperties.getInstance().getLightLabelColor());
    setSelectionForeground(Color.BLACK);
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    setRowSelectionAllowed(true);
    setSortable(false);
    setRowHeight(18);
    
    // Column 0 edits accounts with the single lazily created combo box that the lookup listener
    // refills.
    getColumnModel().getColumn(0).setCellEditor(new AccountCellEditor(getAccountColumnsEditor()));
    // With a null editor, JTable falls back to its default editor for the column's class.
    getColumnModel().getColumn(1).setCellEditor(null);
    getColumnModel().getColumn(2).setCellEditor(new AmountCellEditor());
    getColumnModel().getColumn(2).setCellRenderer(new AmountTableCellRenderer());
    
    getColumnModel().getColumn(3).setCellEditor(new AmountCellEditor());
    getColumnModel().getColumn(3).setCellRenderer(new AmountTableCellRenderer());
    
    // This call creates the combo box before setupAccountComboBoxContentHandler runs; that
    // listener uses the field directly and would hit null otherwise.
    getAccountColumnsEditor().addPopupMenuListener(new VenusPopupMenuListener());
    
    setupAccountComboBoxContentHandler();
    
    setTableActions();
    
    getTableHeader().setBackground(new Color(94, 129, 208, 255));
    getTableHeader().setReorderingAllowed(false);
    getTableHeader().setResizingAllowed(false);
    addFocusListener(new FocusAdapter()
    {
      @Override
      public void focusGained(FocusEvent fe)
      {
        // Editing restarts only when nothing is selected, so focus returning to a table that has a
        // selection keeps the user's place.
        if(getSelectedRow() == -1)
        {
          editFirstCell();
        }
      }
      
      private void editFirstCell()
      {
        // An empty table gets one blank record so that cell (0,0) exists to select and edit.
        if(getRecords().isEmpty())
        {
          setRecords(new ArrayList<TransactionRecord>(Arrays.asList(new TransactionRecord())));
        }
        setColumnSelectionInterval(0, 0);
        setRowSelectionInterval(0, 0);
        editInto(0,0);
      }
    });
    addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyReleased(KeyEvent e)
      {
        if(KeyEvent.VK_DELETE == e.getKeyCode())
        {
          removeSelectedTransactionRecord();
          // Listeners are notified after every Delete key release, even when the dialog is
          // declined or nothing was removed.
          fireChangeEvent();
        }
        if(KeyEvent.VK_ENTER == e.getKeyCode())
        {
          // Enter runs the same action as Tab, taken from the action map that setTableActions
          // replaced.
          getActionMap().get("selectNextColumnCell").actionPerformed(new ActionEvent(this, 0, "ENTER"));
        }
      }
    }); 
  }
  
  private void editInto(int row, int col)
  {
    // editCellAt returns false for cells that cannot be edited; focus is requested only when an
    // editor component was installed.
    if(editCellAt(row, col))
    {
      getEditorComponent().requestFocusInWindow();
    }
  }

  private JComboBox getAccountColumnsEditor()
  {
    if(accountColumnsEditor == null)
    {
      accountColumnsEditor = new WideComboBox();
      // The decorator gives the combo box type-ahead completion against its model items.
      AutoCompleteDecorator.decorate(accountColumnsEditor);
      LAFProperties.getInstance().setupComboBoxColors(accountColumnsEditor);
    }
    return accountColumnsEditor;
  }
  
  private void setupAccountComboBoxContentHandler()
  {
    //Refreshes the contents of the accountColumnsEditor whenever the session's financial year changes.
    lookupResult = HandlerFactory.getSessionHandler().getLookup().lookupResult(FinancialYear.class);
    lookupResult.addLookupListener(new LookupListener() 
    {
      @Override
      public void resultChanged(LookupEvent le) 
      {
        // When the session holds no FinancialYear, the editor gets an empty model, so no accounts
        // can be picked.
        if(lookupResult.allInstances().size() > 0)
        {
          List<ListItem> data = new ArrayList<ListItem>();
          // Only accounts that are not blocked, taken from the active financial year's accounting
          // plan, are loaded.
          List<Account> source = HandlerFactory.getSessionHandler().getActiveSession().getAccountService().
              findAccountsByAccountingPlanIdAndBlockedStatus(
                HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getAccountingPlan().getId(), false);
          for(Account account : source)
          {
            data.add(new AccountListItem(account, false));
          } 
          // Each account is added a second time with the flag set to true, so the list holds two
          // items per account before sorting.
          for(Account account : source)
          {
            data.add(new AccountListItem(account, true));
          } 
          // The order comes from the ListItem implementations' compareTo.
          Collections.sort(data);
          accountColumnsEditor.setModel(new DefaultComboBoxModel(data.toArray()));
        }
        else
        {
          accountColumnsEditor.setModel(new DefaultComboBoxModel());
        }
      }
    });
  }
    
  @Override
  public Dimension getPreferredScrollableViewportSize() 
  {
    Dimension size = super.getPreferredScrollableViewportSize();
    // The width is capped at the table's preferred width so the viewport does not grow wider than
    // the columns; the height is kept.
    return new Dimension(Math.min(getPreferredSize().width, size.width), size.height);
  }
  
  public void addActionListener(ActionListener listener)
  {
    actionListeners.add(listener);
  }
  
  public void addChangeListener(ChangeListener listener)
  {
    changeListeners.add(listener);
  }

  private void fireActionEvent(String actionName)
  {
    for(ActionListener listener : actionListeners)
    {
      listener.actionPerformed(new ActionEvent(this, 0, actionName));
    }
  }
  
  private void fireChangeEvent()
  {
    for(ChangeListener listener : changeListeners)
    {
      listener.stateChanged(new ChangeEvent(this));
    }
  }

  public void setRecords(List<TransactionRecord> transactionRecords)
  {
    // Selection is cleared and any edit cancelled before the list is swapped, so a pending editor
    // value or stale row index is not applied to the new records.
    clearSelection();
    if(getCellEditor() != null)
    {
      getCellEditor().cancelCellEditing();
    }
    transactionTableModel.setSourceObjects(transactionRecords);
  }
  
  public List<TransactionRecord> getRecords()
  {
    return transactionTableModel.getSourceObjects();
  }
  
  private boolean hasLeastTwoRecords()
  {
    return getRecords().size() > 1;
  }
  
  public boolean isBalanced()
  {
    // The tolerance absorbs floating-point error: amounts 100.0, -60.0 and -40.001 sum to -0.001,
    // which counts as balanced.
    return Math.abs(getBalance()) < 0.005;
  }
  
  private double getBalance()
  {
    // Records with a null amount are skipped, so 250.0, -250.0 and null give 0.0.
    double sum = 0.0;
    for(TransactionRecord record : getRecords())
    {
      if(record.getAmount() != null)
      {
        sum += record.getAmount();
      }
    }
    return sum;
  }

  public void setTableActions()
  {
    // change default tab and arrow key behaviour
    getActionMap().put("selectNextColumnCell", new NextColumnAction());
    // Down arrow and Enter also advance column-wise, and Up steps back one column instead of one
    // row.
    getActionMap().put("selectNextRowCell", new NextColumnAction());
    getActionMap().put("selectPreviousRowCell", getActionMap().get("selectPreviousColumnCell"));
  }
  
  public void removeSelectedTransactionRecord()
  {
    // At least two rows must exist, so the last remaining row is never removed.
    if((getSelectedRow() != -1) && (transactionTableModel.getRowCount() > 1))
    {
      if(VenusDialog.showYesNoDialog("Ta bort markerad transaktion?") == VenusDialog.Result.YES)
      {
        TransactionRecord transaction = transactionTableModel.getSourceObject(getSelectedRow());
        transactionTableModel.removeItem(transaction);
        // Selection moves to the last cell only after the model's removal events have been
        // handled.
        SwingUtilities.invokeLater(new Runnable() 
        {
          @Override
          public void run()
          {
            if(getRowCount() > 0)
            {
              setRowSelectionInterval(getRowCount()-1, getRowCount()-1);
              setColumnSelectionInterval(getColumnCount()-1, getColumnCount()-1);
            }
          }
        });
      }
    }
  }
  
  private class NextColumnAction extends AbstractAction
  {
    @Override
    public void actionPerformed(ActionEvent ae)
    {
      // Leaving an empty account cell ends the entry: the transaction is saved if it has two or
      // more records and is balanced, and a status message is shown otherwise.
      if(getSelectedColumn() == 0 && "".equals(getValueAt(getSelectedRow(), getSelectedColumn())))
      {
        if(hasLeastTwoRecords())
        {
          if(isBalanced())
          {
            //Discard any ongoing cell edit before saving.
            if(getCellEditor() != null)
            {
              // The edit is cancelled rather than stopped, so text still in the editor is not
              // committed into the records being saved.
              getCellEditor().cancelCellEditing();
            }
            fireActionEvent("Save");
            RegistrationGuideEngine.openRegistrationGuideIfDefault();
          }
          else
          {
            StatusDisplayer.getDefault().setStatusText("Verifikationen måste vara i balans");
          }
        }
        else
        {
          StatusDisplayer.getDefault().setStatusText("Verifikationen måste ha minst två transaktioner");
        }
      }
      else
      {
        int row = getSelectedRow();
        // Column 1 is always skipped. For example, from column 0 the step goes to 2, and from 2 it
        // goes to 3.
        int column = getSelectedColumn() + 1;
        if(column == 1)
        {
          column = 2;
        }
        boolean smartStep = NbPreferences.forModule(AccountingOptionsPanel.class).getBoolean("SMART_STEP", true);
        // With the SMART_STEP preference on (the default), a row whose amount is already positive
        // also skips column 3.
        if(column == 3 && smartStep && getRecords().get(row).getAmount() != null && getRecords().get(row).getAmount() > 0)
        {
          column = 4;
        }
        if((getSelectedColumn() == 0) && (row == getRowCount() - 1))
        {
          // Leaving the account cell of the last row with no amount lets the model fill in an
          // amount that balances the transaction.
          if(transactionTableModel.getSourceObject(row).getAmount() == null)
          {
            transactionTableModel.suggestTransactionBalance();
          }
        }
        // Going past the last column wraps to column 0 of the next row.
        if(column >= getColumnCount())
        {
          row++;
          column = 0;
        }
        if(row == getRowCount())
        {
          // Moving below the last row appends a new blank row, so the selection set later has a
          // row to land on.
          transactionTableModel.addTransactionRow();
        }
        fireChangeEvent();
        TransactionRecordTable.this.repaint();
        final int resultingRow = row;
        final int resultingColumn = column;
        // Selecting and editing are deferred until the model changes above have been processed by
        // the table.
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            setRowSelectionInterval(resultingRow, resultingRow);
            setColumnSelectionInterval(resultingColumn, resultingColumn);
            if(resultingColumn != 1)
            {
              editInto(resultingRow, resultingColumn);
            }
          }
        });
      }
    }
  }
  
  /**
   * A combo box whose reported size is widened to its preferred width except during its own
   * layout, so code that asks for its size outside layout, such as the popup, sees room for the
   * widest entry.
   */
  private class WideComboBox extends JComboBox
  {
    WideComboBox(){}
    
    WideComboBox(ComboBoxModel model)
    {
      super(model);
    }

    private boolean layingOut = false;
    
    @Override
    public void doLayout()
    {
        try
        {
            // The flag is cleared in finally so that an exception during layout cannot leave
            // getSize stuck at the real width.
            layingOut = true;
            super.doLayout();
        }
        finally
        {
            layingOut = false;
        }
    }

    @Override
    public Dimension getSize()
    {
      Dimension dim = super.getSize();
      if(!layingOut)
      {
          // During layout the real width is used so the box's own children are not arranged wider
          // than the box.
          dim.width = Math.max(dim.width, getPreferredSize().width);
      }
      return dim;
    }
  }
}
