/*
 * Moves two preference values between NbPreferences and a combo box and a text field: load fills
 * the controls and store writes them back, called by the controller on update and on apply. The
 * browse button only fills the text field with what BackupDirectoryChooser returns; nothing is
 * written until store.
 */
package se.calrelix.venus.base.options;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.openide.util.NbPreferences;

import se.calrelix.venus.support.gui.LAFProperties;

/**
 * Options for the work flow: the look and feel, read by LafInitialiser at the next start, and the
 * directory of the local backups, read by the backup and restore actions. Both are stored in
 * NbPreferences under the key constants below.
 */
public final class WorkflowPanel extends JPanel {

    /**
     * Public so that other code reads the same keys; store uses getClass(), which is
     * WorkflowPanel.class here because the class is final, so the module node matches the one
     * BackupDirectoryChooser reads.
     */
    public static final String SELECTED_LAF = "SELECTED_LAF";
    public static final String BACKUP_DIRECTORY = "BACKUP_DIRECTORY";
    /**
     * In the order of the LAFProperties constants, whose values are the stored indexes.
     */
    private static final String[] LAF_NAMES = {"Nimbus (standard)", "Venus svart", "Grön ambient"};
    /**
     * The selected index itself is the stored value, so index i stands for LAF_NAMES[i].
     */
    private JComboBox lafComboBox;
    private JTextField backupDirectoryTextField;

    WorkflowPanel() {
        initComponents();
    }

    private void initComponents() {

        JLabel lafLabel = new JLabel("Utseende (gäller efter omstart):");
        JLabel backupLabel = new JLabel("Mapp för lokala säkerhetskopior:");
        lafComboBox = new JComboBox(new DefaultComboBoxModel(LAF_NAMES));
        backupDirectoryTextField = new JTextField();
        JButton browseButton = new JButton("Bläddra...");

        // Labels take their colour from the current look and feel properties.
        lafLabel.setForeground(LAFProperties.getInstance().getLabelColor());
        backupLabel.setForeground(LAFProperties.getInstance().getLabelColor());
        browseButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // A cancelled dialog returns null and leaves the field as it was.
                File directory = new BackupDirectoryChooser().select();
                if (directory != null) {
                    backupDirectoryTextField.setText(directory.getPath());
                }
            }
        });

        // The text field stretches with the panel, from a preferred width of 300, while the browse
        // button keeps its size beside it.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lafLabel)
                    .addComponent(lafComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(backupLabel)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(backupDirectoryTextField, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(browseButton)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lafLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lafComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(backupLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(backupDirectoryTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(browseButton))
                .addContainerGap(-1, Short.MAX_VALUE))
        );
    }

    void load() {
        // With nothing stored the combo box shows the NIMBUS_DEFAULT entry.
        lafComboBox.setSelectedIndex(NbPreferences.forModule(getClass()).getInt(SELECTED_LAF, LAFProperties.NIMBUS_DEFAULT));
        // With nothing stored the field is empty.
        backupDirectoryTextField.setText(NbPreferences.forModule(getClass()).get(BACKUP_DIRECTORY, ""));
    }

    void store() {
        // The index is stored, not the name, so changing the order of LAF_NAMES changes what
        // stored values mean.
        NbPreferences.forModule(getClass()).putInt(SELECTED_LAF, lafComboBox.getSelectedIndex());
        // Surrounding spaces are trimmed; an empty field stores an empty string.
        NbPreferences.forModule(getClass()).put(BACKUP_DIRECTORY, backupDirectoryTextField.getText().trim());
    }
}
