/*
 * Shows a one-time notice about the registration guide and carries one choice back to the
 * accounting options. The constructor builds the components, seeds the checkbox from the stored
 * option, and writes FIRST_TIME_VOUCHERLIST_OPENED as false before the dialog is ever shown. Only
 * the OK button stores the checkbox state. Closing the window from the title bar disposes the
 * dialog and leaves the option as it was.
 */
package se.calrelix.venus.accounting.gui.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;

import org.openide.util.NbPreferences;
import org.openide.windows.WindowManager;

import se.calrelix.venus.accounting.options.AccountingOptionsPanel;
import se.calrelix.venus.accounting.wizard.RegistrationGuideEngine;
import se.calrelix.venus.support.gui.VenusIcon;

/**
 * Shown once, the first time a voucher is saved: tells about the registration guide and lets the
 * user choose whether it opens after every saved voucher (the accounting option
 * OPEN_REGISTRATION_GUIDE_AS_DEFAULT). Closing it marks FIRST_TIME_VOUCHERLIST_OPENED as done.
 */
public class FirstTimeVoucherListOpenedDialog extends javax.swing.JDialog {

    /**
     * Kept as a field because the OK listener reads its state when clicked, not when it is built.
     */
    private JCheckBox openGuideCheckBox;

    public FirstTimeVoucherListOpenedDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        setIconImage(VenusIcon.getImage("wand"));
        setTitle("Konteringsguide");
        initComponents();
        // However the dialog is left, it is not shown again.
        NbPreferences.forModule(RegistrationGuideEngine.class).putBoolean("FIRST_TIME_VOUCHERLIST_OPENED", false);
        setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
    }

    private void initComponents() {
        JLabel infoLabel = new JLabel("<html>Konteringsguiden hjälper dig att bokföra vanliga affärshändelser:<br/>"
                + "du väljer händelse, fyller i beloppen och guiden föreslår verifikationens rader.<br/>"
                + "Du kan alltid öppna guiden från menyn och ändra valet nedan under Inställningar.</html>");
        openGuideCheckBox = new JCheckBox("Öppna konteringsguiden efter varje sparad verifikation");
        // When the option has never been stored, the box starts checked, so a new user keeps the
        // guide opening after each voucher unless they clear it.
        openGuideCheckBox.setSelected(NbPreferences.forModule(AccountingOptionsPanel.class)
                .getBoolean(AccountingOptionsPanel.OPEN_REGISTRATION_GUIDE_AS_DEFAULT, true));
        JButton okButton = new JButton("OK", new VenusIcon("tick"));

        // Leaving by the title bar only disposes the dialog, so the checkbox state is dropped and
        // the option keeps its earlier value.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                NbPreferences.forModule(AccountingOptionsPanel.class).putBoolean(
                        AccountingOptionsPanel.OPEN_REGISTRATION_GUIDE_AS_DEFAULT, openGuideCheckBox.isSelected());
                dispose();
            }
        });
        // Pressing Enter acts as OK and stores the checkbox state.
        getRootPane().setDefaultButton(okButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        // The group aligns to the trailing edge, which puts OK at the right, while the label and
        // checkbox are forced to the leading edge.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addComponent(infoLabel, GroupLayout.Alignment.LEADING)
            .addComponent(openGuideCheckBox, GroupLayout.Alignment.LEADING)
            .addComponent(okButton));
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addComponent(infoLabel)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(openGuideCheckBox)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(okButton));
        // Packing here gives the dialog its size before the constructor centers it, because the
        // centering is computed from that size.
        pack();
    }
}
