/*
 * Asks the user to pick a .box or .boxf backup file and, once one is chosen, starts a restore of
 * it through RestoreInvoker.
 */
package se.calrelix.venus.box.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.openide.util.NbPreferences;
import org.openide.windows.WindowManager;

import se.calrelix.venus.base.options.WorkflowPanel;
import se.calrelix.venus.box.file.BoxFileExtension;
import se.calrelix.venus.box.importing.RestoreInvoker;

/** 
 * Class that invokes the RestoreInvoker.
 */
public class ViewRestoreDialogAction implements ActionListener {

    /**
     * Creates a JFileChooser that is filtered to show only .box and .boxf-files,
     * starting in the backup directory set in the preferences.
     * @param ae 
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        JFileChooser fileChooser = new JFileChooser();
        // The start directory comes from the module preferences under BACKUP_DIRECTORY, and is an
        // empty path when that key has never been set.
        File backupDirectory = new File(NbPreferences.forModule(WorkflowPanel.class).get("BACKUP_DIRECTORY", ""));
        fileChooser.setCurrentDirectory(backupDirectory);
        FileNameExtensionFilter fileNameExtensionFilter = new FileNameExtensionFilter("Backupfiler", BoxFileExtension.BOX.getSuffix(), BoxFileExtension.BOXF.getSuffix());
        fileChooser.setFileFilter(fileNameExtensionFilter);
        // With the accept-all filter removed, the backup filter is the only choice in the dialog.
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setDialogTitle("Återställ säkerhetskopia");
        fileChooser.setApproveButtonText("Välj");
        // Cancelling or closing the dialog returns something other than APPROVE_OPTION, so nothing
        // is restored.
        if (fileChooser.showOpenDialog(WindowManager.getDefault().getMainWindow()) == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            if (file != null) {
                // Each approved selection gets its own new RestoreInvoker, so repeated restores do
                // not share an invoker.
                new RestoreInvoker(file).start();
            }
        }
    }
}
