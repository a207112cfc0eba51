/*
 * A single shared modal dialog lists the session handler's organisations in a tree whose hidden
 * root is rebuilt on every setVisible(true). Financial years are read from the organisation's
 * session the first time its node is about to expand, and each year gets child nodes from the
 * FinancialYearChildPublishers in the default lookup. The OK button records OK in result and hides
 * the dialog, which lets the blocked show call return; operate and the getters then read the
 * selection by its depth in the tree path. A right-click popup offers actions chosen by the type
 * of the row's user object.
 */
package se.calrelix.venus.base.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.BeanInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.Utilities;
import org.openide.windows.WindowManager;

import se.calrelix.venus.base.action.OpenOrganisationAction;
import se.calrelix.venus.base.action.PrepareClosingOfAccountsAction;
import se.calrelix.venus.base.action.VenusAction;
import se.calrelix.venus.base.gui.support.FinancialYearCellRenderer;
import se.calrelix.venus.base.gui.support.OrganisationCellRenderer;
import se.calrelix.venus.base.model.DefaultListItem;
import se.calrelix.venus.base.model.tree.FinancialYearChildNodeProvider;
import se.calrelix.venus.base.model.tree.FinancialYearChildPublisher;
import se.calrelix.venus.base.model.tree.OrganisationActionsFactory;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.support.gui.VenusIcon;
import se.calrelix.venus.support.gui.dialog.VenusDialog;
import se.calrelix.venus.support.gui.tree.TreeClipDecorator;

/**
 * Modal dialog showing the user's organisations as a tree: each organisation with its financial
 * years, read when the organisation is expanded, and under each year the nodes the
 * FinancialYearChildPublishers of the default lookup give. The popup menu of a row holds its
 * actions, for an organisation also those of the OrganisationActionsFactories.
 */
@SuppressWarnings("serial")
public class OrganisationDialog extends JDialog {

    /**
     * Created lazily by getInstance; SelectOrganisationDialog keeps its own separate instance.
     */
    private static OrganisationDialog INSTANCE;
    /**
     * Reset to CANCEL on each show; only the OK button sets OK, so Avbryt or the close box leave
     * CANCEL.
     */
    private VenusDialog.Result result = VenusDialog.Result.CANCEL;
    private final JLabel messageLabel = new JLabel("Välj organisation/företag:");
    private final JTree organisationTree = new JTree();
    /**
     * Kept as a field because operate renames it to the action's name.
     */
    private final JButton okButton = new JButton("OK", new VenusIcon("tick"));

    /**
     * synchronized so that concurrent first calls create only one dialog; every caller shares it,
     * so a title, message or button text set by one caller stays until another changes it.
     */
    public static synchronized OrganisationDialog getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new OrganisationDialog();
        }
        return INSTANCE;
    }

    protected OrganisationDialog() {
        super(WindowManager.getDefault().getMainWindow(), true);
        setTitle("Välj organisation");
        // Hiding rather than disposing keeps the shared instance reusable, and closing leaves
        // result at CANCEL.
        setDefaultCloseOperation(HIDE_ON_CLOSE);

        // With the root hidden the organisations are the top rows, and setShowsRootHandles gives
        // them expand handles.
        organisationTree.setRootVisible(false);
        organisationTree.setShowsRootHandles(true);
        organisationTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        organisationTree.setCellRenderer(new OrganisationTreeCellRenderer());
        new TreeClipDecorator(organisationTree);
        // Years are loaded just before expansion. The child-count check fills a node only once per
        // model, and because setVisible(true) builds a new model, years are read afresh on each
        // showing.
        organisationTree.addTreeWillExpandListener(new TreeWillExpandListener() {

            public void treeWillExpand(TreeExpansionEvent event) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
                // Year nodes also fire this event, but only organisation nodes are loaded here.
                if (node.getUserObject() instanceof Organisation && node.getChildCount() == 0) {
                    loadFinancialYears(node);
                }
            }

            public void treeWillCollapse(TreeExpansionEvent event) {
            }
        });
        // Platforms raise the popup trigger on either press or release, so both events are passed
        // on; showPopup ignores the one that is not the trigger.
        organisationTree.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent evt) {
                showPopup(evt);
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                showPopup(evt);
            }
        });

        JButton cancelButton = new JButton("Avbryt", new VenusIcon("cancel"));
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                // result must be set before hiding, because setVisible(false) ends the modal show
                // in which the caller is waiting and the caller reads result at once.
                result = VenusDialog.Result.OK;
                setVisible(false);
            }
        });
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                setVisible(false);
            }
        });

        JScrollPane treeScrollPane = new JScrollPane(organisationTree);
        treeScrollPane.setPreferredSize(new Dimension(320, 300));
        JPanel contentPanel = new JPanel(new BorderLayout(0, 6));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
        contentPanel.add(messageLabel, BorderLayout.NORTH);
        contentPanel.add(treeScrollPane, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Enter presses OK.
        getRootPane().setDefaultButton(okButton);
        pack();
    }

    /**
     * Lets the user pick an organisation and runs the action on it, with the organisation's
     * fingerprint (database name) as its parameter.
     */
    public void operate(VenusAction action) {
        // Title and OK text both become the action's name and stay that way on the shared instance
        // for the next caller.
        setTitle(action.getName());
        okButton.setText(action.getName());
        // Modal, so this returns only after OK, Avbryt or the close box hides the dialog.
        setVisible(true);
        // Needs both OK and a selection; a selected year or published node still resolves to its
        // organisation, so the action gets that organisation's database name.
        if (result == VenusDialog.Result.OK && getSelectedOrganisation() != null) {
            action.performTask(getSelectedOrganisation().getDatabaseName());
        }
    }

    public void setMessage(String message) {
        messageLabel.setText(message);
    }

    public VenusDialog.Result getResult() {
        return result;
    }

    /**
     * The organisation of the selected row, also when a year or a node below it is selected.
     */
    public Organisation getSelectedOrganisation() {
        // Depth 1 because index 0 of every path is the hidden root.
        return (Organisation) getSelectedObject(1);
    }

    /**
     * The financial year of the selected row, also when a node below it is selected; null when an
     * organisation is selected.
     */
    public FinancialYear getSelectedFinancialYear() {
        // Depth 2 is the year's level, directly below its organisation.
        return (FinancialYear) getSelectedObject(2);
    }

    /**
     * The object at the given depth of the selected row's path (1 the organisation, 2 the year),
     * or null when the selection does not reach that deep.
     */
    private Object getSelectedObject(int depth) {
        TreePath path = organisationTree.getSelectionPath();
        // Example: a published node under a year gives the path root, organisation, year, node,
        // with count 4, so depth 2 yields the year and depth 1 the organisation; a selected
        // organisation has count 2, so depth 2 yields null.
        return path != null && path.getPathCount() > depth ? ((DefaultMutableTreeNode) path.getPathComponent(depth)).getUserObject() : null;
    }

    /**
     * The organisations are read again on every show; the dialog is modal, so this returns when
     * it is hidden.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Reset before the tree is rebuilt, so an OK from an earlier showing does not carry
            // over.
            result = VenusDialog.Result.CANCEL;
            DefaultMutableTreeNode root = new DefaultMutableTreeNode();
            for (Organisation organisation : HandlerFactory.getSessionHandler().getOrganisations()) {
                root.add(new DefaultMutableTreeNode(organisation));
            }
            // With asksAllowsChildren true, a node is a leaf only when it does not allow children,
            // so an organisation whose years are not read yet still shows a handle and can fire
            // treeWillExpand. The new model also drops the previous selection and any loaded
            // years.
            organisationTree.setModel(new DefaultTreeModel(root, true));
            setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
        }
        // For visible true this blocks until the dialog is hidden, since it is modal.
        super.setVisible(visible);
    }

    private void loadFinancialYears(DefaultMutableTreeNode organisationNode) {
        Organisation organisation = (Organisation) organisationNode.getUserObject();
        for (FinancialYear year : HandlerFactory.getSessionHandler().getSession(organisation.getDatabaseName()).getFinancialYears()) {
            // A year starts as a leaf and becomes expandable only once a provider adds a node, so
            // a year without published nodes shows no handle.
            DefaultMutableTreeNode yearNode = new DefaultMutableTreeNode(year, false);
            // Every publisher is asked for each year, and each provider adds one leaf holding its
            // platform Node.
            for (FinancialYearChildPublisher publisher : Lookup.getDefault().lookupAll(FinancialYearChildPublisher.class)) {
                for (FinancialYearChildNodeProvider provider : publisher.getNodeProviders(year)) {
                    yearNode.setAllowsChildren(true);
                    yearNode.add(new DefaultMutableTreeNode(provider.getNode(), false));
                }
            }
            // Years are added in the order the session returns them.
            organisationNode.add(yearNode);
        }
        // An organisation without years shows no expand handle any more.
        organisationNode.setAllowsChildren(organisationNode.getChildCount() > 0);
        ((DefaultTreeModel) organisationTree.getModel()).nodeStructureChanged(organisationNode);
    }

    private void showPopup(MouseEvent evt) {
        TreePath path = organisationTree.getPathForLocation(evt.getX(), evt.getY());
        // Acts only on the platform's popup trigger and only over a row; a click on empty space
        // shows nothing.
        if (!evt.isPopupTrigger() || path == null) {
            return;
        }
        // Selecting the clicked row first makes the selection match the row whose actions are
        // shown.
        organisationTree.setSelectionPath(path);
        Object object = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        List<Action> actions = new ArrayList<Action>();
        if (object instanceof Organisation) {
            // OpenOrganisationAction comes first, followed by the actions of each
            // OrganisationActionsFactory in lookup order.
            actions.add(new OpenOrganisationAction((Organisation) object));
            for (OrganisationActionsFactory factory : Lookup.getDefault().lookupAll(OrganisationActionsFactory.class)) {
                actions.addAll(factory.getActions((Organisation) object));
            }
        } else if (object instanceof FinancialYear) {
            actions.add(new PrepareClosingOfAccountsAction((FinancialYear) object));
        } else if (object instanceof Node) {
            // A published node supplies its own platform actions, with the context flag false.
            actions.addAll(Arrays.asList(((Node) object).getActions(false)));
        }
        // Rows with no actions get no empty menu.
        if (!actions.isEmpty()) {
            // Utilities.actionsToPopup turns the actions into a popup menu, shown at the mouse
            // point in tree coordinates.
            Utilities.actionsToPopup(actions.toArray(new Action[actions.size()]), organisationTree).show(organisationTree, evt.getX(), evt.getY());
        }
    }

    /**
     * Organisations and years are drawn by their list renderers; published nodes by their own
     * display name and icon.
     */
    private static class OrganisationTreeCellRenderer extends DefaultTreeCellRenderer {

        /**
         * This list is never shown; it only serves as the list argument the list cell renderers
         * require, so they can draw tree rows.
         */
        private final JList list = new JList();
        private final OrganisationCellRenderer organisationRenderer = new OrganisationCellRenderer();
        private final FinancialYearCellRenderer financialYearRenderer = new FinancialYearCellRenderer();

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            Object object = ((DefaultMutableTreeNode) value).getUserObject();
            if (object instanceof Organisation) {
                // The organisation renderer is given only the organisation's name.
                return organisationRenderer.getListCellRendererComponent(list, ((Organisation) object).getName(), row, selected, hasFocus);
            }
            if (object instanceof FinancialYear) {
                FinancialYear year = (FinancialYear) object;
                // The year is wrapped as a list item with its id, its name as the description and
                // its status name as the hint.
                return financialYearRenderer.getListCellRendererComponent(list, new DefaultListItem(year.getId(), year.getName(), year.getStatus().name()), row, selected, hasFocus);
            }
            // Calling super sets this label's default text and selection colours first; for a
            // platform Node the text and icon are then replaced, and any other user object keeps
            // the default text.
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            if (object instanceof Node) {
                setText(((Node) object).getDisplayName());
                // The node's 16x16 colour icon image is wrapped in an ImageIcon for the label.
                setIcon(new ImageIcon(((Node) object).getIcon(BeanInfo.ICON_COLOR_16x16)));
            }
            return this;
        }
    }
}
