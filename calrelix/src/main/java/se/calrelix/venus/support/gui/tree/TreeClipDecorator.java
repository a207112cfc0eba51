/*
 * Shows a popup copy of a JTree row when the mouse hovers over a row that is cut off by the tree's
 * visible area. ClipHandler watches the tree's mouse motion and decides whether and where to show
 * the popup. PopupComponent paints the row with the tree's own cell renderer, and the popup's
 * mouse adapter forwards presses, releases and clicks to the tree. popRow records which row is
 * shown, or -1 when none; selection, focus, expansion and ancestor moves either repaint or hide
 * the popup.
 */
package se.calrelix.venus.support.gui.tree;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class TreeClipDecorator {

    /**
     * Last popup created; hidePopup hides it but keeps the reference, so popRow, not this field,
     * tells whether a popup is showing.
     */
    private Popup clipPopup;
    /**
     * A single component is reused for every popup; setPaintDetails retargets it before each show.
     */
    private PopupComponent popupComp = new PopupComponent();
    private ClipHandler ch = new ClipHandler();
    /**
     * Row currently shown in the popup, or -1 when none; mouseMoved compares against it to avoid
     * rebuilding the popup for the same row.
     */
    private int popRow = -1;
    protected final JTree tree;
//******************************************************************************
    public TreeClipDecorator(JTree tree) {
        this.tree = tree;

        popupComp.addMouseListener(new MouseInputAdapter() {
            @Override
            public void mouseExited(MouseEvent mouseEvent) {
                // Leaving the popup onto the tree's visible area keeps it open so mouseMoved can
                // decide; leaving anywhere else hides it.
                Point p = mouseEvent.getPoint();
                p = SwingUtilities.convertPoint(popupComp, p, tree);

                if (tree.getVisibleRect().contains(p) == false) {
                    hidePopup();
                    return;
                }
                return;
            }

            @Override
            public void mousePressed(MouseEvent e) {
                forwardMouseEvent(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                forwardMouseEvent(e);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                forwardMouseEvent(e);
            }

            private void forwardMouseEvent(MouseEvent e) {
                // The event is rebuilt with the tree as source and tree coordinates so selection
                // and click handling act as if the row itself was clicked.
                Point p = SwingUtilities.convertPoint(popupComp, e.getPoint(), tree);
                final MouseEvent evt = new MouseEvent(tree, e.getID(), e.getWhen(), e.getModifiers(),
                        p.x, p.y, e.getClickCount(), e.isPopupTrigger());
                tree.dispatchEvent(evt);
                return;
            }

        });
        installListeners();
        return;
    }
//******************************************************************************
    private void hidePopup() {
        // popRow is reset only here, so the next mouseMoved over the same row can show the popup
        // again.
        if (clipPopup != null) {
            clipPopup.hide();
            popRow = -1;
        }
    }
//******************************************************************************
    private void installListeners() {
        popupComp.addMouseListener(ch);
        tree.addMouseMotionListener(ch);
        tree.addAncestorListener(ch);
        tree.addTreeSelectionListener(ch);
        tree.addFocusListener(ch);
        tree.addTreeExpansionListener(ch);
        return;
    }
//******************************************************************************
//
//******************************************************************************
    public class ClipHandler
            extends MouseInputAdapter
            implements AncestorListener, TreeSelectionListener, FocusListener, TreeExpansionListener {

        /**
         * Shows the popup only for a row that is fully visible vertically but runs past the
         * visible area horizontally.
         */
        @Override
        public void mouseMoved(MouseEvent e) {
            /* RETRIEVE NEAREST PATH TO
             * MOUSE POINT
             */
            TreePath tp = tree.getClosestPathForLocation(e.getX(), e.getY());
            /* RETRIEVE BOUNDS OF NEAREST TREE
             */
            Rectangle nearestBounds = tree.getPathBounds(tp);

            // Without measurable bounds the popup is left as it is.
            if (nearestBounds == null) {
                return;
            }
            /*
             * IF THE MOUSE POINT IS NOT
             * WITHIN THE BOUNDS OF THE
             * TREE ROW THEN HIDE THE
             * POPUP IF DISPLAYED
             */
            if (nearestBounds.contains(e.getPoint()) == false) {
                hidePopup();
                return;
            }
            /*
             * IF THE POPUP IS ALREADY SHOWN FOR THE NEAREST TREE ROW THEN RETURN
             */
            if (popRow == tree.getRowForPath(tp)) {
                return;
            }

            // Any popup for another row is removed before deciding on the new one.
            hidePopup();
            /*
             * IF THE BOTTOM OF THE TREE ROW IS OUTSIDE THE
             * VISIBLE AREA OF THE TREE THEN RETURN
             */
            if (nearestBounds.y + nearestBounds.height > tree.getVisibleRect().y + tree.getVisibleRect().height) {
                return;
            }
            /*
             * IF THE TOP OF THE TREE ROW IS OUTSIDE THE
             * VISIBLE AREA OF THE TREE THEN RETURN
             */
            if (nearestBounds.y < tree.getVisibleRect().y) {
                return;
            }

            /*
             * IF THE BOUNDS OF THE NEAREST PATH OF THE TREE ARE
             * WITHIN THE VISIBLE AREA OF THE TREE THEN RETURN
             */
            Rectangle clipBounds = tree.getVisibleRect();

            // Past the vertical checks, a row not contained in the visible area can only be
            // clipped horizontally.
            if (clipBounds.contains(nearestBounds) == true) {
                return;
            }

            // By default the popup covers the whole row at the row's own origin, with no border.
            int clipWidth = nearestBounds.width;
            int offset = 0;

            Point popPoint = new Point(nearestBounds.x, nearestBounds.y);

            popupComp.setBorder(null);

            // When the row's right end still lies inside the window, the popup covers only the
            // hidden tail, starting at the visible right edge. Example: visible x 10 width 100,
            // row x 20 width 150: clipWidth = 150 - 80 - 10 = 60, offset = -90, popup x = 110, so
            // the renderer is painted 90 pixels left and its last 60 pixels show.
            if (_isPopupLightweight(nearestBounds)) {
                clipWidth = nearestBounds.width - (tree.getVisibleRect().width - nearestBounds.x) - tree.getVisibleRect().x;
                offset = clipWidth - nearestBounds.width;
                popPoint.x = tree.getVisibleRect().x + tree.getVisibleRect().width;
                // No left line, because the popup's left edge meets the tree's visible edge.
                popupComp.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, UIManager.getColor("Separator.foreground")));
            }

            // PopupFactory takes screen coordinates.
            SwingUtilities.convertPointToScreen(popPoint, tree);
            // Must run before show, since paint reads the path and offset set here.
            popupComp.setPaintDetails(tp, offset);

            Insets insets = popupComp.getInsets();
            // Width adds only the right inset because the bordered case has no left line; without
            // a border the insets are zero.
            popupComp.setPreferredSize(
                    new Dimension(clipWidth + insets.right, nearestBounds.height + insets.top + insets.bottom));

            // Raised by insets.top so the painted row lines up with the row beneath it.
            clipPopup = PopupFactory.getSharedInstance()
                    .getPopup(tree, popupComp, popPoint.x, popPoint.y - insets.top);

            clipPopup.show();

            popRow = tree.getRowForPath(tp);

            return;
        }

        /**
         * True when the row's top-right corner, converted into the tree's window coordinates, lies
         * inside that window.
         */
        private boolean _isPopupLightweight(Rectangle nearestBounds) {

            Point rightPoint = new Point(nearestBounds.x + nearestBounds.width, nearestBounds.y);
            SwingUtilities.convertPointToScreen(rightPoint, tree);

            Window w = SwingUtilities.windowForComponent(tree);

            SwingUtilities.convertPointFromScreen(rightPoint, w);

            return (w.contains(rightPoint));
        }


        @Override
        public void ancestorAdded(AncestorEvent event) {
            return;
        }

        @Override
        public void ancestorRemoved(AncestorEvent event) {
            return;
        }

        /**
         * The popup sits at fixed screen coordinates, so moving the tree or an ancestor would
         * leave it misplaced.
         */
        @Override
        public void ancestorMoved(AncestorEvent event) {
            hidePopup();
            return;
        }

        @Override
        public void valueChanged(TreeSelectionEvent event) {
            // A new lead row other than the shown one hides the popup; the same row is repainted
            // so its selection look stays current.
            TreePath tp = event.getNewLeadSelectionPath();
            int row = tree.getRowForPath(tp);
            if (row != popRow) {
                hidePopup();
                return;
            }
            if ((popRow > -1) && (popupComp != null)) {
                popupComp.repaint();
            }
            return;
        }

        @Override
        public void focusGained(FocusEvent e) {
            // paint recomputes hasFocus, so a repaint keeps the focus look in step with the tree.
            if ((popRow > -1) && (popupComp != null)) {
                popupComp.repaint();
            }
            return;
        }

        @Override
        public void focusLost(FocusEvent e) {
            if ((popRow > -1) && (popupComp != null)) {
                popupComp.repaint();
            }
            return;
        }

        @Override
        public void treeExpanded(TreeExpansionEvent event) {
            // Expanding or collapsing shifts rows, so popRow could name a different row.
            hidePopup();
            return;
        }

        @Override
        public void treeCollapsed(TreeExpansionEvent event) {
            hidePopup();
            return;
        }
    } // end of class ClipHandler

//******************************************************************************
//
//******************************************************************************
    private class PopupComponent extends JComponent {

        /**
         * Path and horizontal offset set by setPaintDetails; paint needs both before the popup is
         * shown.
         */
        private TreePath _treePath;
        private int _paintOffset;

        public void setPaintDetails(TreePath treePath, int paintOffset) {
            _treePath = treePath;
            _paintOffset = paintOffset;
            return;
        }

        @Override
        public void paint(Graphics g) {
            /*
             * CONSTRUCT THE ARGUMENTS FOR THE RENDERER
             */
            int row = tree.getRowForPath(_treePath);
            Rectangle rowBounds = tree.getPathBounds(_treePath);

            boolean isExpanded = tree.isExpanded(_treePath);
            boolean isLeaf = tree.getModel().isLeaf(_treePath.getLastPathComponent());

            // Only the lead-selection row draws focus, and only while the tree has focus.
            boolean hasFocus = tree.hasFocus() &&
                    (row == tree.getRowForPath(tree.getLeadSelectionPath()));
            /*
             * RETRIEVE THE ITEM RENDERER COMPONENT
             */
            Component component = tree.getCellRenderer().getTreeCellRendererComponent(
                    tree, _treePath.getLastPathComponent(), tree.isRowSelected(row), isExpanded, isLeaf, row, hasFocus);
            /*
             * FILL IN THE CELL BACKGROUND BEFORE THE RENDERER PAINTS THE ITEM
             */
            g.setColor(tree.getBackground());
            // Tree background goes under the renderer so a non-opaque renderer does not show what
            // lies beneath the popup.
            g.fillRect(0, 0, rowBounds.width, rowBounds.height);
            /*
             * PAINT THE RENDERED ITEM COMPONENT
             */
            SwingUtilities.paintComponent(g, component, tree, _paintOffset, getInsets().top,
                    rowBounds.width, rowBounds.height);

            // Overriding paint skips JComponent's own border painting, so the border is drawn
            // explicitly.
            paintBorder(g);
            return;
        }
    }

}
