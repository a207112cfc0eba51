/*
 * Turns a dropped file into a list of listeners. getActions asks providesApplicableActions whether
 * the file's suffix matches any box file extension. On a match it returns one preview action for
 * that file, otherwise an empty list.
 */
package se.calrelix.venus.box.action.dnd;

import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import se.calrelix.venus.base.gui.support.PluggableFileDropActionFactory;
import se.calrelix.venus.box.action.UnthreadedPreviewBoxFileAction;
import se.calrelix.venus.box.file.BoxFileExtension;

/**
 * Defines the action to carry out for box files that are dragged and dropped.
 * @see PluggableFileDropActionFactory
 */
public class BoxFileDropActionFactory implements PluggableFileDropActionFactory {

	public List <ActionListener> getActions(File file) {
		List <ActionListener> actions = new ArrayList <ActionListener> ();
		if (providesApplicableActions(file))
			actions.add(new UnthreadedPreviewBoxFileAction(file));
		return actions;
	}

	public boolean providesApplicableActions(File file) {
		// A path without any dot has no suffix, so no extension can match.
		if (file.getAbsolutePath().lastIndexOf(".") == -1)
			return false;
		for (BoxFileExtension extension : BoxFileExtension.values()) {
			// The suffix is the text after the last dot of the absolute path, e.g. "/tmp/a.txt"
			// gives "txt". Case is ignored when comparing.
			String suffix = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".") + 1);
			if (extension.getSuffix().equalsIgnoreCase(suffix))
				return true;
		}
		return false;
	}
}
