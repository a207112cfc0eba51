/*
 * Turns a component into a drop target for files and routes each dropped file to actions supplied
 * by every PluggableFileDropActionFactory registered in the global Lookup. Files are handled one
 * at a time, in the order received. Each action is queued on the window manager's UI-ready hook
 * and is run with a null event. A file with no actions produces a message dialog naming it. All
 * instances share one invisible drop border.
 */
package se.calrelix.venus.base.gui.support;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.border.AbstractBorder;

import net.iharder.dnd.FileDrop;

import org.openide.util.Lookup;
import org.openide.windows.WindowManager;

import se.calrelix.venus.support.gui.dialog.VenusDialog;

/**
 * Helper class to register drop listeners on components.
 *
 */
public class FileDropSupport extends FileDrop {

	/**
	 * Shared by every instance; it has zero insets and paints nothing, so a drop target keeps its
	 * layout and look.
	 */
	static final DropBorder border = new DropBorder();

	/**
	 * Create Venus drop area for files.
	 *
	 * @param component
	 */
	public FileDropSupport(Component component) {

		super(component, border, new FileDrop.Listener() {

			@Override public void filesDropped(File[] files) {

				for (File droppedFile : files) {
					performFileDropActions(droppedFile);
				}
			}

			private void performFileDropActions(File droppedFile) {

				List<ActionListener> actions = getPluggableCustomerActions(droppedFile);

				if (actions.isEmpty()) {
					VenusDialog.showMessageDialog("Inget drag-och-sl\u00e4pp-st\u00f6d finns f\u00f6r filen: " + droppedFile.getName());
				}

				for (final ActionListener action : actions) {
					WindowManager.getDefault().invokeWhenUIReady(new Runnable() {

						@Override public void run() {
							// Actions receive a null event, so they must not read anything from
							// it.
							action.actionPerformed(null);
						}
					});
				}
			}

			private List<ActionListener> getPluggableCustomerActions(final File droppedFile) {

				List<ActionListener> actionsToAdd = new ArrayList<ActionListener>();

				// Factories are looked up again on every drop, and their action lists are
				// concatenated in lookup order.
				List<PluggableFileDropActionFactory> lookupAll = new ArrayList<PluggableFileDropActionFactory>(
						Lookup.getDefault().lookupAll(PluggableFileDropActionFactory.class));
				for (PluggableFileDropActionFactory pluggableCustomerActionFactory : lookupAll) {
					actionsToAdd.addAll(pluggableCustomerActionFactory.getActions(droppedFile));
				}

				return actionsToAdd;
			}

		});

	}

	private static class DropBorder extends AbstractBorder {

		@Override public Insets getBorderInsets(Component c) { return new Insets(0, 0, 0, 0); }

		@Override public Insets getBorderInsets(Component c, Insets insets) {
			insets.left = insets.top = insets.right = insets.bottom = 0;
			return insets;
		}

		@Override public boolean isBorderOpaque() { return true; }

		@Override public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		}

	}

}
