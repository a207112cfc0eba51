/*
 * One modal dialog shared by all callers for editing two dates. A caller sets both dates, shows
 * the dialog, which blocks until it is hidden, and then reads getResultChanged and, when it is
 * true, getBegins and getEnds. OK parses and checks the pickers, records whether either date
 * differs from what was set, and hides the dialog. Cancel and the close box only hide it, so the
 * set dates and a false result remain.
 */
package se.calrelix.venus.box.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import org.jdesktop.swingx.JXDatePicker;
import org.openide.windows.WindowManager;

import se.calrelix.venus.support.gui.LAFProperties;
import se.calrelix.venus.support.gui.VenusIcon;
import se.calrelix.venus.support.gui.dialog.VenusDialog;
import se.calrelix.venus.support.util.DateFormatFactory;

/**
 * Modal dialog for the start and end dates of a financial year in the import preview. Only OK
 * with two valid dates, of which at least one changed, counts as a changed result; the caller
 * checks the dates against each other and the vouchers.
 */
public class FinancialYearNodeDialog extends JDialog {

    /**
     * The one shared dialog; its dates survive between showings, so each caller should set both
     * before showing it.
     */
    private static FinancialYearNodeDialog INSTANCE;
    /**
     * False after every showing unless OK accepted a changed date.
     */
    private boolean resultChanged;
    /**
     * The dates last set by the caller or accepted by OK; OK compares the pickers with these.
     */
    private Date begins;
    private Date ends;
    private JLabel beginsLabel;
    private JXDatePicker beginsDatePicker;
    private JLabel endsLabel;
    private JXDatePicker endsDatePicker;
    private JButton okButton;
    private JButton cancelButton;

    /**
     * Built on first use, so the main window exists.
     */
    public static FinancialYearNodeDialog getInstance() {
        // Later calls get the same dialog, with the dates of its last use.
        if (INSTANCE == null) {
            INSTANCE = new FinancialYearNodeDialog();
        }
        return INSTANCE;
    }

    private FinancialYearNodeDialog() {
        // Modal with the main window as owner, so setVisible(true) returns only after OK, cancel
        // or close has hidden it.
        super(WindowManager.getDefault().getMainWindow(), true);
        initComponents();
        pack();
        setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
    }

    private void initComponents() {
        beginsLabel = new JLabel("Startdatum:");
        beginsDatePicker = new JXDatePicker();
        endsLabel = new JLabel("Slutdatum:");
        endsDatePicker = new JXDatePicker();
        okButton = new JButton("OK", new VenusIcon("tick"));
        cancelButton = new JButton("Avbryt", new VenusIcon("cross"));

        // Closing only hides the dialog, like cancel, so the shared instance can be shown again.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setTitle("Räkenskapsår");
        beginsLabel.setForeground(LAFProperties.getInstance().getLabelColor());
        endsLabel.setForeground(LAFProperties.getInstance().getLabelColor());
        // Both pickers accept every format DateFormatFactory lists as valid.
        beginsDatePicker.setFormats(DateFormatFactory.getAllValidFormats());
        endsDatePicker.setFormats(DateFormatFactory.getAllValidFormats());
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                setVisible(false);
            }
        });
        // Enter in the dialog acts as OK.
        getRootPane().setDefaultButton(okButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(beginsLabel)
                            .addComponent(endsLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(beginsDatePicker, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                            .addComponent(endsDatePicker, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(okButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(beginsLabel)
                    .addComponent(beginsDatePicker, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(endsLabel)
                    .addComponent(endsDatePicker, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(okButton)
                    .addComponent(cancelButton))
                .addContainerGap())
        );
    }

    /**
     * Text that is no date, or an empty field, keeps the dialog open.
     */
    private void okButtonActionPerformed(ActionEvent evt) {
        try {
            // Turns the typed text into the picker's date; text that matches no format throws and
            // leaves the dates as they were.
            beginsDatePicker.commitEdit();
            endsDatePicker.commitEdit();
        } catch (ParseException ex) {
            VenusDialog.showMessageDialog("Ange datum på formen ÅÅÅÅ-MM-DD.");
            return;
        }
        // An empty field gives a null date, which the comparison below needs to rule out.
        if (beginsDatePicker.getDate() == null || endsDatePicker.getDate() == null) {
            VenusDialog.showMessageDialog("Ange både startdatum och slutdatum.");
            return;
        }
        // Example: set to 2020-01-01 and 2020-12-31, with only the end picked as 2021-06-30, the
        // second test holds and the result is true. Date.equals compares the exact instant, time
        // included.
        resultChanged = !beginsDatePicker.getDate().equals(begins) || !endsDatePicker.getDate().equals(ends);
        // Accepted dates are kept even when unchanged, so getBegins and getEnds give the picked
        // values after OK.
        begins = beginsDatePicker.getDate();
        ends = endsDatePicker.getDate();
        setVisible(false);
    }

    /**
     * Every showing starts with an unchanged result.
     */
    @Override
    public void setVisible(boolean visible) {
        // Only showing resets the result; hiding keeps it, so the caller can read it after the
        // modal call returns.
        if (visible) {
            resultChanged = false;
        }
        super.setVisible(visible);
    }

    /**
     * Meaningful once the dialog has been hidden again after showing.
     */
    public boolean getResultChanged() {
        return resultChanged;
    }

    public Date getBegins() {
        return begins;
    }

    /**
     * Sets both the compared value and the picker, so an OK with no edit gives an unchanged
     * result.
     */
    public void setBegins(Date begins) {
        this.begins = begins;
        beginsDatePicker.setDate(begins);
    }

    public Date getEnds() {
        return ends;
    }

    public void setEnds(Date ends) {
        this.ends = ends;
        endsDatePicker.setDate(ends);
    }
}
