/*
 * A small replacement, written from this project's callers, for the outside library
 * net.iharder.dnd; it has only the members the project calls.
 */
package net.iharder.dnd;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * Makes a component accept dropped files. While files are dragged over it, a JComponent shows
 * the given border; its own border comes back afterwards.
 */
public class FileDrop {

    /**
     * Receives the files of each drop.
     */
    public interface Listener {

        void filesDropped(File[] files);
    }

    public FileDrop(final Component component, final Border dragBorder, final Listener listener) {
        new DropTarget(component, new DropTargetAdapter() {

            private Border normalBorder;
            private boolean showingDragBorder;

            @Override
            public void dragEnter(DropTargetDragEvent event) {
                // Only the Java file-list flavor is taken here; the library also reads a file list
                // offered as text, as some Linux desktops send it.
                if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    event.acceptDrag(DnDConstants.ACTION_COPY);
                    showDragBorder();
                } else {
                    event.rejectDrag();
                }
            }

            @Override
            public void dragExit(DropTargetEvent event) {
                restoreBorder();
            }

            @Override
            public void drop(DropTargetDropEvent event) {
                restoreBorder();
                if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    event.rejectDrop();
                    return;
                }
                event.acceptDrop(DnDConstants.ACTION_COPY);
                List<?> files;
                try {
                    files = (List<?>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                } catch (UnsupportedFlavorException | IOException ex) {
                    event.dropComplete(false);
                    return;
                }
                event.dropComplete(true);
                listener.filesDropped(files.toArray(new File[0]));
            }

            private void showDragBorder() {
                if (component instanceof JComponent jComponent && !showingDragBorder) {
                    normalBorder = jComponent.getBorder();
                    jComponent.setBorder(dragBorder);
                    showingDragBorder = true;
                }
            }

            private void restoreBorder() {
                if (component instanceof JComponent jComponent && showingDragBorder) {
                    jComponent.setBorder(normalBorder);
                    showingDragBorder = false;
                }
            }
        });
    }
}
