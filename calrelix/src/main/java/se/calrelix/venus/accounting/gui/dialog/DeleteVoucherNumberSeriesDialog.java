/*
 * Shows the voucher number series that the financial year service reports as empty for the active
 * financial year, and lets the user delete one. The constructor builds the widgets, then
 * initialize fills the list from the service. A click on the list enables the delete button. The
 * delete handler then removes the chosen series from the year, saves the year, deletes the series
 * by id and fires a financial year change event before hiding the dialog. All data is reached
 * through the active session from HandlerFactory.
 */
package se.calrelix.venus.accounting.gui.dialog;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

import org.openide.util.NbBundle;
import org.openide.windows.WindowManager;

import se.calrelix.venus.base.session.FinancialYearEvent;
import se.calrelix.venus.base.session.FinancialYearOperation;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.VoucherNumberSeries;
import se.calrelix.venus.support.gui.VenusIcon;

public class DeleteVoucherNumberSeriesDialog extends javax.swing.JDialog
{

    /**
     * The order matters: initialize replaces the model of the JList that initComponents creates,
     * so swapping the two calls would dereference a null field.
     */
    public DeleteVoucherNumberSeriesDialog(java.awt.Frame parent, boolean modal)
    {
        super(parent, modal);
        setIconImage(VenusIcon.getImage("report_delete"));
        initComponents();
        initialize();
        setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
    }

    //GEN-BEGIN:initComponents

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents()
    {

        jScrollPane1 = new JScrollPane();
        voucherNumberSeriesList = new JList<>();
        cancelButton = new JButton();
        deleteButton = new JButton();

        // Closing the window with its close button disposes the dialog, while cancel and delete
        // only hide it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        voucherNumberSeriesList.setModel(new javax.swing.AbstractListModel()
        {

            String[] strings =
            {
                "Item 1", "Item 2", "Item 3", "Item 4", "Item 5"
            };

            public int getSize()
            {
                return strings.length;
            }

            public Object getElementAt(int i)
            {
                return strings[i];
            }
        });
        voucherNumberSeriesList.setToolTipText(NbBundle.getMessage(DeleteVoucherNumberSeriesDialog.class, "DeleteVoucherNumberSeriesDialog.voucherNumberSeriesList.toolTipText")); // NOI18N
        // Any mouse click enables delete, even a click on blank list space that selects nothing.
        // The delete handler covers that case by returning when no value is selected.
        voucherNumberSeriesList.addMouseListener(new java.awt.event.MouseAdapter()
        {

            public void mouseClicked(java.awt.event.MouseEvent evt)
            {
                selectedVoucherNumberSeries(evt);
            }
        });
        jScrollPane1.setViewportView(voucherNumberSeriesList);

        cancelButton.setIcon(new VenusIcon("cancel"));
        cancelButton.setText(NbBundle.getMessage(DeleteVoucherNumberSeriesDialog.class, "DeleteVoucherNumberSeriesDialog.cancelButton.text")); // NOI18N
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                cancelButtonActionPerformed(evt);
            }
        });

        deleteButton.setIcon(new VenusIcon("tick"));
        deleteButton.setText(NbBundle.getMessage(DeleteVoucherNumberSeriesDialog.class, "DeleteVoucherNumberSeriesDialog.deleteButton.text")); // NOI18N
        // Delete stays disabled until the first mouse click on the list; selecting an entry with
        // the keyboard alone does not enable it.
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                deleteButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(191, Short.MAX_VALUE)
                .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deleteButton, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE)
                .addGap(11, 11, 11))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(deleteButton)
                    .addComponent(cancelButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>
    //GEN-END:initComponents

    private void cancelButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_cancelButtonActionPerformed
    {
        setVisible(false);
    }//GEN-LAST:event_cancelButtonActionPerformed

    private void deleteButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_deleteButtonActionPerformed
    {
        // The year is looked up through the service by the active session's financial year id. It
        // is this object whose series list is changed and saved below.
        FinancialYear yearToSave = HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearService().find(HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearId());
        // The cast holds because initialize fills the model with the VoucherNumberSeries objects
        // returned by the service.
        VoucherNumberSeries seriesToDelete = (VoucherNumberSeries) voucherNumberSeriesList.getSelectedValue();
        // The value is null when nothing is selected, for example after a click on an empty list.
        // The dialog then stays open and nothing changes.
        if (seriesToDelete == null)
        {
            return;
        }
        seriesToDelete.setFinancialYear(yearToSave);
        // List.remove(Object) matches by equals, so the series is dropped only if the selected
        // object equals an entry in the loaded year's list.
        yearToSave.getVoucherNumberSeriesList().remove(seriesToDelete);
        // The year is saved without the series before the series itself is deleted by its id.
        HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearService().save(yearToSave);
        HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearService().deleteVoucherNumberSeries(seriesToDelete.getId());
        // The event carries the session's own financial year object, not yearToSave.
        HandlerFactory.getSessionHandler().fireFinancialYearChange(new FinancialYearEvent(HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear(), FinancialYearOperation.CHANGE));

        setVisible(false);
    }//GEN-LAST:event_deleteButtonActionPerformed

    private void selectedVoucherNumberSeries(MouseEvent evt)//GEN-FIRST:event_selectedVoucherNumberSeries
    {//GEN-HEADEREND:event_selectedVoucherNumberSeries
        deleteButton.setEnabled(true);

    }//GEN-LAST:event_selectedVoucherNumberSeries

    /**
     * @param args the command line arguments
     */
    public static void main(String args[])
    {
        // Opens the dialog on its own on the event thread, owned by a new JFrame, and ends the JVM
        // when its window is closed.
        EventQueue.invokeLater(new Runnable()
        {

            public void run()
            {
                DeleteVoucherNumberSeriesDialog dialog = new DeleteVoucherNumberSeriesDialog(new JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter()
                {

                    public void windowClosing(WindowEvent e)
                    {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
    //GEN-BEGIN:variables
    private JButton cancelButton;
    private JButton deleteButton;
    private JScrollPane jScrollPane1;
    /**
     * This is a raw JList, so getSelectedValue returns Object and the delete handler has to cast.
     */
    private JList voucherNumberSeriesList;
    //GEN-END:variables

    private void initialize()
    {
        // Only series that the service reports as empty for the active financial year are offered.
        // An empty result leaves the list blank.
        List<VoucherNumberSeries> seriesList = HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearService().getEmptyVoucherNumberSeries(HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearId());

        // DefaultComboBoxModel also implements ListModel, so it can back the JList. It is built
        // from an array copy of the service's list.
        ListModel model = new DefaultComboBoxModel(seriesList.toArray());
        voucherNumberSeriesList.setModel(model);

        // Single selection makes getSelectedValue in the delete handler refer to exactly one
        // series.
        voucherNumberSeriesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }
}
