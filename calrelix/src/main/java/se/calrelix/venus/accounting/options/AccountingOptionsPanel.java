/*
 * Options page with check boxes for accounting settings, saved as booleans in NetBeans module
 * preferences under the string keys declared here. load copies the stored values into the boxes,
 * using defaults when a key is absent, and store writes the boxes back; the controller decides
 * when each one runs. The registration-guide-in-dialog setting is fixed to true in load, store and
 * viewRegistrationGuideInDialog, so the state of its check box never changes what is saved or
 * reported.
 */
package se.calrelix.venus.accounting.options;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

import se.calrelix.venus.support.gui.LAFProperties;

public final class AccountingOptionsPanel extends JPanel {

    private final AccountingOptionsPanelController controller;
    /**
     * Preference key names; load and store use the same names to read and write each setting.
     */
    public static final String USE_TODAY = "USE_TODAY";
    public static final String SMART_STEP = "SMART_STEP";
    public static final String REGISTRATION_VIEW = "REGISTRATION_VIEW";
    public static final String PROTOTYPE_VOUCHER_LIST = "PROTOTYPE_VOUCHER_LIST";
    public static final String OPEN_REGISTRATION_GUIDE_AS_DEFAULT = "OPEN_REGISTRATION_GUIDE_AS_DEFAULT";
    public static final String REGISTRATION_GUIDE_IN_DIALOG = "REGISTRATION_GUIDE_IN_DIALOG";
    private JCheckBox autoDateCheckBox;
    private JCheckBox openRegistrationGuideAsDefaultCheckbox;
    private JCheckBox registrationGuideInDialogCheckBox;
    private JCheckBox smartStepCheckBox;

    /**
     * Builds all components at once; the boxes show stored values only after load runs.
     */
    AccountingOptionsPanel(AccountingOptionsPanelController controller) {
        this.controller = controller;
        initComponents();
    }

    private void initComponents() {

        registrationGuideInDialogCheckBox = new JCheckBox();
        autoDateCheckBox = new JCheckBox();
        smartStepCheckBox = new JCheckBox();
        openRegistrationGuideAsDefaultCheckbox = new JCheckBox();

        // Selected from the start, matching the fixed true that load and store use for this
        // setting.
        registrationGuideInDialogCheckBox.setSelected(true);
        Mnemonics.setLocalizedText(registrationGuideInDialogCheckBox, NbBundle.getMessage(AccountingOptionsPanel.class, "AccountingOptionsPanel.registrationGuideInDialogCheckBox.text")); // NOI18N

        // Takes the label colour from the look-and-feel settings, so the boxes match other labels.
        autoDateCheckBox.setForeground(LAFProperties.getInstance().getLabelColor());
        Mnemonics.setLocalizedText(autoDateCheckBox, NbBundle.getMessage(AccountingOptionsPanel.class, "AccountingOptionsPanel.autoDateCheckBox.text")); // NOI18N

        smartStepCheckBox.setForeground(LAFProperties.getInstance().getLabelColor());
        Mnemonics.setLocalizedText(smartStepCheckBox, NbBundle.getMessage(AccountingOptionsPanel.class, "AccountingOptionsPanel.smartStepCheckBox.text")); // NOI18N

        openRegistrationGuideAsDefaultCheckbox.setForeground(LAFProperties.getInstance().getLabelColor());
        Mnemonics.setLocalizedText(openRegistrationGuideAsDefaultCheckbox, NbBundle.getMessage(AccountingOptionsPanel.class, "AccountingOptionsPanel.openRegistrationGuideAsDefaultCheckbox.text")); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Places the auto-date, smart-step and guide-default boxes in one column; the trailing gap
        // with Short.MAX_VALUE lets spare width collect to their right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(autoDateCheckBox)
                    .addComponent(smartStepCheckBox)
                    .addComponent(openRegistrationGuideAsDefaultCheckbox))
                .addContainerGap(-1, Short.MAX_VALUE))
        );
        // Stacks the same three boxes with related-size gaps, leaving the remaining height below
        // them.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(autoDateCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(smartStepCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(openRegistrationGuideAsDefaultCheckbox)
                .addContainerGap(276, Short.MAX_VALUE))
        );
    }

    void load() {
        // Defaults when nothing is stored: USE_TODAY false, SMART_STEP true and
        // OPEN_REGISTRATION_GUIDE_AS_DEFAULT true.
        autoDateCheckBox.setSelected(NbPreferences.forModule(getClass()).getBoolean(USE_TODAY, false));
        smartStepCheckBox.setSelected(NbPreferences.forModule(getClass()).getBoolean(SMART_STEP, true));
        openRegistrationGuideAsDefaultCheckbox.setSelected(NbPreferences.forModule(getClass()).getBoolean(OPEN_REGISTRATION_GUIDE_AS_DEFAULT, true));
        // Reset to true rather than read from preferences.
        registrationGuideInDialogCheckBox.setSelected(true);

    }

    void store() {
        // Writes to the same per-module preference node that load reads, so a store followed by a
        // load restores the same states.
        NbPreferences.forModule(getClass()).putBoolean(USE_TODAY, autoDateCheckBox.isSelected());
        NbPreferences.forModule(getClass()).putBoolean(SMART_STEP, smartStepCheckBox.isSelected());
        NbPreferences.forModule(getClass()).putBoolean(OPEN_REGISTRATION_GUIDE_AS_DEFAULT, openRegistrationGuideAsDefaultCheckbox.isSelected());
        // Always written as true, whatever the check box shows.
        NbPreferences.forModule(getClass()).putBoolean(REGISTRATION_GUIDE_IN_DIALOG, true);
    }

    /**
     * Returns true without consulting the preferences or the panel.
     */
    public static boolean viewRegistrationGuideInDialog() {
        return true;
    }

    /**
     * No checks run, so any combination of boxes is accepted.
     */
    boolean valid() {
        // Check whether form is consistent and complete
        return true;
    }
}
