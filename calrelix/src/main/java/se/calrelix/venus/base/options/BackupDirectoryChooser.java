package se.calrelix.venus.base.options;

import java.io.File;

import javax.swing.JFileChooser;

import org.openide.util.NbPreferences;
import org.openide.windows.WindowManager;

/**
 * Lets the user choose the directory of the local backups, starting in the one already set.
 */
public class BackupDirectoryChooser {

    /**
     * @return the chosen directory, or null when the dialog is cancelled
     */
    public File select() {
        JFileChooser fileChooser = new JFileChooser(NbPreferences.forModule(WorkflowPanel.class).get(WorkflowPanel.BACKUP_DIRECTORY, ""));
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setDialogTitle("Välj mapp för lokala säkerhetskopior");
        fileChooser.setApproveButtonText("Välj");
        if (fileChooser.showOpenDialog(WindowManager.getDefault().getMainWindow()) == JFileChooser.APPROVE_OPTION) {
            return fileChooser.getSelectedFile();
        }
        return null;
    }
}
