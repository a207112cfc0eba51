/*
 * Plug-in contract for supplying the actions to run on a dropped file.
 */
package se.calrelix.venus.base.gui.support;

import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

public interface PluggableFileDropActionFactory {

	public List<ActionListener> getActions(File droppedFile);

	public boolean providesApplicableActions(File droppedFile);

}
