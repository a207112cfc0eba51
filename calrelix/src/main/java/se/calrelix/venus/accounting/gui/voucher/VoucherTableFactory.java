/*
 * Builds, once, the OutlineView that shows vouchers as a table and lets callers show or hide two
 * groups of columns. The view takes its columns from VoucherTableNodeFactory's property list and
 * drops the tree column. Each of the thirteen remaining columns gets a renderer and a fixed width,
 * and at first only number, date, text and history are visible. getVoucherTable must run before
 * either setView method, since both read the view it stores.
 */
package se.calrelix.venus.accounting.gui.voucher;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

import org.netbeans.swing.etable.ETableColumnModel;
import org.netbeans.swing.outline.Outline;
import org.openide.explorer.view.NodePopupFactory;
import org.openide.explorer.view.OutlineView;

/**
 * VoucherTableFactory, skapar OutlineView för Vouchers listan.
 */
public class VoucherTableFactory {

    /**
     * Created lazily by getVoucherTable and reused; null until then.
     */
    private OutlineView result = null;

    /**
     * Debit, credit and balance columns, kept so they can be taken out of and put back into the
     * column model.
     */
    private List<TableColumn> accountInfoColumns = new ArrayList<>();

    /**
     * The six columns at positions 7 to 12, kept for the same purpose.
     */
    private List<TableColumn> vatTransactionControlColumns = new ArrayList<>();
    
    /**
     * Visible only while the account info columns are hidden.
     */
    private TableColumn historyColumn;

    /**
     * getVoucherTable, konfigurerar tabell vyn för Vouchers listan.
     * @return 
     */
    public OutlineView getVoucherTable() {
        // Repeated calls return the same view with its current column state.
        if (result == null) {
            result = new OutlineView("Ver. nr");
            setupDefaultCharacteristics(result);
            hideDefaultFilter(result);            
        }
        return result;
    }
    
    private void setupDefaultCharacteristics(OutlineView view) {
        Outline outline = view.getOutline();
        view.setOpaque(false);
        outline.setBackground(Color.WHITE);
        outline.setRowHeight(18);
        outline.setFullyNonEditable(true);
        outline.setRootVisible(false);
        outline.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Property pairs become columns after the tree column; removing column 0, the tree column,
        // leaves the property columns at positions 0 to 12, matching the index comments in
        // VoucherTableNodeFactory.
        view.setPropertyColumns(VoucherTableNodeFactory.getPropertyColumns());
        outline.getColumnModel().removeColumn(outline.getColumnModel().getColumn(0));

        // CR Ver.nr. */
        outline.getColumn(outline.getColumnName(0)).setCellRenderer(new VoucherNumberCellRenderer());

        // CR Datum */
        outline.getColumn(outline.getColumnName(1)).setCellRenderer(new DateCellRenderer());

        // CR Text */
        outline.getColumn(outline.getColumnName(2)).setCellRenderer(new TextCellRenderer());

        // CR Konto info */
        accountInfoColumns.add(outline.getColumn(outline.getColumnName(3)));
        outline.getColumn(outline.getColumnName(3)).setCellRenderer(new AmountCellRenderer());
        accountInfoColumns.add(outline.getColumn(outline.getColumnName(4)));
        outline.getColumn(outline.getColumnName(4)).setCellRenderer(new AmountCellRenderer());
        accountInfoColumns.add(outline.getColumn(outline.getColumnName(5)));
        outline.getColumn(outline.getColumnName(5)).setCellRenderer(new AmountCellRenderer());
        
        // CR Historik */
        historyColumn = outline.getColumn(outline.getColumnName(6));
        // Kept in its own field because it is shown and hidden opposite to the account info
        // columns.
        historyColumn.setCellRenderer(new HistoryCellRenderer());
        
        // CR Momsinfo */
        vatTransactionControlColumns.add(outline.getColumn(outline.getColumnName(7)));
        outline.getColumn(outline.getColumnName(7)).setCellRenderer(new AmountCellRenderer());
        vatTransactionControlColumns.add(outline.getColumn(outline.getColumnName(8)));
        outline.getColumn(outline.getColumnName(8)).setCellRenderer(new AmountCellRenderer());
        vatTransactionControlColumns.add(outline.getColumn(outline.getColumnName(9)));
        outline.getColumn(outline.getColumnName(9)).setCellRenderer(new AmountCellRenderer());
        vatTransactionControlColumns.add(outline.getColumn(outline.getColumnName(10)));
        outline.getColumn(outline.getColumnName(10)).setCellRenderer(new AmountCellRenderer());
        vatTransactionControlColumns.add(outline.getColumn(outline.getColumnName(11)));
        outline.getColumn(outline.getColumnName(11)).setCellRenderer(new AmountCellRenderer());
        vatTransactionControlColumns.add(outline.getColumn(outline.getColumnName(12)));
        outline.getColumn(outline.getColumnName(12)).setCellRenderer(new AmountCellRenderer());
        
        // Widths are set by model position while all thirteen columns are still in place, before
        // the hide calls below move and remove columns; equal min, max and preferred widths fix
        // these columns, and column 2, text, is left to take the remaining width.
        setTableColumnWidth(0, 65);  // verifikat #
        setTableColumnWidth(1, 90);  // datum
        setTableColumnWidth(3, 90);  // debet
        setTableColumnWidth(4, 90);  // kredit
        setTableColumnWidth(5, 90);  // saldo
        setTableColumnWidth(6, 65);  // hist
        setTableColumnWidth(7, 90);  // 25%
        setTableColumnWidth(8, 90);  // 12%
        setTableColumnWidth(9, 90);  // 6%
        setTableColumnWidth(10, 90); // ber
        setTableColumnWidth(11, 90); // bok
        setTableColumnWidth(12, 90); // dif
        // Hiding account info removes history and re-adds it at the end, after the VAT columns;
        // hiding VAT then removes those, leaving number, date, text and history in that order.
        setViewAccountInfoColumns(false);
        setViewVatTransactionControlColumns(false);
    }

    /**
     * setViewAccountInfoColumns, ändrar om konto infromationen ska visas eller ej.
     * @param view 
     */
    public void setViewAccountInfoColumns(boolean view) {
        // Removing first lets the method be called repeatedly, since removeColumn skips columns
        // not in the model and addColumn appends. With true, the three account columns appear at
        // the right and history stays out; with false, only history returns.
        Outline outline = result.getOutline();
        for (TableColumn column : accountInfoColumns) {
            ((ETableColumnModel)outline.getColumnModel()).removeColumn(column);
        }
        ((ETableColumnModel)outline.getColumnModel()).removeColumn(historyColumn);
        if (view) {
            for (TableColumn column : accountInfoColumns) {
                ((ETableColumnModel)outline.getColumnModel()).addColumn(column);
            }
        } else {
            ((ETableColumnModel)outline.getColumnModel()).addColumn(historyColumn);
        }
    }
    
    /**
     * setViewVatTransactionControlColumns, ändra om moms information ska visas eller ej.
     * @param view 
     */
    public void setViewVatTransactionControlColumns(boolean view) {
        // Same pattern without the history column; shown VAT columns are appended after whatever
        // is visible at the time.
        Outline outline = result.getOutline();
        for (TableColumn column : vatTransactionControlColumns) {
            ((ETableColumnModel)outline.getColumnModel()).removeColumn(column);
        }        
        if (view) {
            for (TableColumn column : vatTransactionControlColumns) {
                ((ETableColumnModel)outline.getColumnModel()).addColumn(column);
            }
        }
    }

    /**
     * setTableColumnWidth, sätter bredden på kolumner i tabellvyn.
     * @param column
     * @param width 
     */
    private void setTableColumnWidth(int column, int width) {
        final Outline outline = result.getOutline();        
        // The index is a position in the current column model, so after columns are hidden or
        // moved it would size a different column.
        outline.getColumnModel().getColumn(column).setMaxWidth(width);
        outline.getColumnModel().getColumn(column).setMinWidth(width);
        outline.getColumnModel().getColumn(column).setPreferredWidth(width);
    }

    /**
     * hideDefaultFilter, det standard filter som finns i tabellvyn döljs
     * @param view 
     */
    private void hideDefaultFilter(OutlineView view) {
        // Replaces the view's popup factory with one whose quick filter option is off; the rest of
        // the popup comes from NodePopupFactory defaults.
        NodePopupFactory npf = new NodePopupFactory();
        npf.setShowQuickFilter(false);
        view.setNodePopupFactory(npf);
    }

}
