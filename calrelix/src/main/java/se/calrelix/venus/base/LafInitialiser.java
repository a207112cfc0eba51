/*
 * Applies the user's saved look-and-feel choice: it reads the selected index from preferences and,
 * unless that choice is the default Nimbus theme, overrides Nimbus palette keys in UIManager with
 * the chosen colours.
 */
package se.calrelix.venus.base;

import javax.swing.UIManager;

import org.openide.util.NbPreferences;

import se.calrelix.venus.base.gui.support.BottomBorder;
import se.calrelix.venus.base.options.WorkflowPanel;
import se.calrelix.venus.support.gui.LAFProperties;

public class LafInitialiser implements Runnable {

    @Override
    public void run() {
        // The index is stored in the preferences node of WorkflowPanel's module, and 0 is used
        // when nothing has been saved.
        LAFProperties.getInstance().setSelectedLaf(NbPreferences.forModule(WorkflowPanel.class).getInt("SELECTED_LAF", 0));
        if (!LAFProperties.getInstance().isNimbusDefault()) {
            UIManager.put("nimbusBase", LAFProperties.getInstance().getNimbusBase());
            UIManager.put("nimbusBlueGrey", LAFProperties.getInstance().getNimbusBlueGrey());
            UIManager.put("control", LAFProperties.getInstance().getNimbusControl());

            UIManager.put("textText", LAFProperties.getInstance().getNimbusText());

            UIManager.put("ToolBar.border", new BottomBorder(LAFProperties.getInstance().getDarkLabelColor(), 3));

            UIManager.put("nimbusSelectionBackground", LAFProperties.getInstance().getLabelColor());
        }
    }
}
