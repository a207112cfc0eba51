/*
 * Prints one console line for each selection, model, column-model and header-mouse event of a
 * given JTable. The constructor registers the same instance with each source, and every listener
 * method passes its event to log. log prints the name of the callback that fired, the event's
 * class, the source's class and the event's toString text.
 */
package se.calrelix.venus.base.spikes;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class JTableEventLogger implements ListSelectionListener,
        TableModelListener, TableColumnModelListener, MouseListener {

    private JTable table;

    /**
     * Registration happens only here, so only the selection models, model, column model and header
     * present now are watched; any replaced on the table later go unlogged.
     */
    public JTableEventLogger(JTable table) {
        this.table = table;
        table.getSelectionModel().addListSelectionListener(this);
        table.getModel().addTableModelListener(this);
        // Column selection changes can reach valueChanged through this model as well as
        // columnSelectionChanged through the column model, so one change may print twice.
        table.getColumnModel().getSelectionModel().addListSelectionListener(this);
        table.getColumnModel().addColumnModelListener(this);
        // Only the header gets the mouse listener, so clicks on cells are not logged.
        table.getTableHeader().addMouseListener(this);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        log(e);
    }

    private void log(EventObject e) {
        // Stack index 2 is the listener method that called log.
        System.out.print("Method: " + Thread.currentThread().getStackTrace()[2].getMethodName() + " | ");
        System.out.print("Event type: " + e.getClass().getSimpleName() + " | ");
        System.out.print("Event source type: " + e.getSource().getClass().getSimpleName() + " | ");
        System.out.println("Event content: " + e.toString());
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        log(e);
    }

    @Override
    public void columnAdded(TableColumnModelEvent e) {
        log(e);
    }

    @Override
    public void columnRemoved(TableColumnModelEvent e) {
        log(e);
    }

    @Override
    public void columnMoved(TableColumnModelEvent e) {
        log(e);
    }

    @Override
    public void columnMarginChanged(ChangeEvent e) {
        log(e);
    }

    @Override
    public void columnSelectionChanged(ListSelectionEvent e) {
        log(e);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        log(e);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        log(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        log(e);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        log(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        log(e);
    }
}
