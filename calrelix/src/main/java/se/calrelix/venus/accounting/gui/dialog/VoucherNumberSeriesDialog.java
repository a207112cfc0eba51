/*
 * Creates a voucher number series for the active financial year. The constructor builds the
 * components, then fills the label combo with the labels the financial year service reports as
 * unused for the session's year id. Save is enabled only when at least one label is listed. Save
 * builds the series from the selected label and trimmed name, attaches the session's financial
 * year, saves it through the service and closes. Cancel and window close write nothing.
 */
package se.calrelix.venus.accounting.gui.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.openide.windows.WindowManager;

import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.base.session.Session;
import se.calrelix.venus.core.domain.VoucherNumberSeries;
import se.calrelix.venus.support.gui.VenusIcon;

/**
 * Adds a voucher number series to the active financial year. The label is chosen among those the
 * year does not use yet; the name is free text.
 */
public class VoucherNumberSeriesDialog extends javax.swing.JDialog {

    /**
     * The items are the objects returned by the service, and the saved label is their toString.
     */
    private JComboBox labelCombo;
    private JTextField nameField;
    private JButton cancelButton;
    /**
     * Kept as a field so the constructor can enable or disable it after the label model is
     * installed.
     */
    private JButton saveButton;

    public VoucherNumberSeriesDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        setIconImage(VenusIcon.getImage("report_edit"));
        setTitle("Ny verifikationsserie");
        initComponents();
        // The model is set after initComponents, because the combo must exist. A
        // DefaultComboBoxModel built from a non-empty array selects its first item, so Save works
        // without the user touching the combo.
        labelCombo.setModel(new DefaultComboBoxModel(getSession().getFinancialYearService()
                .getUnusedVoucherNumberSeriesLabels(getSession().getFinancialYearId()).toArray()));
        // With every label in use there is nothing to add.
        saveButton.setEnabled(labelCombo.getItemCount() > 0);
        setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
    }

    private Session getSession() {
        return HandlerFactory.getSessionHandler().getActiveSession();
    }

    private void initComponents() {
        JLabel labelLabel = new JLabel("Serie");
        JLabel nameLabel = new JLabel("Benämning");
        labelCombo = new JComboBox();
        nameField = new JTextField();
        cancelButton = new JButton("Avbryt", new VenusIcon("cancel"));
        saveButton = new JButton("Spara", new VenusIcon("tick"));

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed();
            }
        });
        // Pressing Enter saves with the current label and name.
        getRootPane().setDefaultButton(saveButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(labelLabel)
                    .addComponent(nameLabel))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(labelCombo, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                    .addComponent(nameField, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)))
            .addGroup(layout.createSequentialGroup()
                .addComponent(cancelButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(saveButton)));
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(labelLabel)
                .addComponent(labelCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(nameLabel)
                .addComponent(nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(cancelButton)
                .addComponent(saveButton)));
        pack();
    }

    /**
     * The new series belongs to the session's financial year. Saving through the service proxy
     * tells the financial year observers, so the editor's series list is refreshed.
     */
    private void saveButtonActionPerformed() {
        // The selected item is not null here, because Save is enabled only when the model has
        // items and one of them is already selected. Spaces around the name are dropped, and a
        // blank field gives an empty name.
        VoucherNumberSeries series = new VoucherNumberSeries(labelCombo.getSelectedItem().toString(), nameField.getText().trim());
        // The series is tied to the year object held by the session, the same year whose unused
        // labels filled the combo.
        series.setFinancialYear(getSession().getFinancialYear());
        getSession().getFinancialYearService().save(series);
        // If save throws, the exception leaves the listener before this line, and the dialog stays
        // open.
        dispose();
    }
}
