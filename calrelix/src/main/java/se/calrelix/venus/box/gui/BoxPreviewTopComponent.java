package se.calrelix.venus.box.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.openide.awt.Mnemonics;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.explorer.view.BeanTreeView;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;

import se.calrelix.venus.box.lookup.BoxViewContext;
import se.calrelix.venus.box.node.AbstractBoxNode;
import se.calrelix.venus.box.node.BoxNode;
import se.digitman.lightxml.XmlNode;

/**
 * Shows a box document, read from a box or SIE file, as a tree before it is imported. The document
 * comes through BoxViewContext; the organisation and its years are imported with their nodes'
 * import actions, from the context menu or the import button.
 */
@TopComponent.Description(
    preferredID = "BoxPreviewTopComponent",
persistenceType = TopComponent.PERSISTENCE_NEVER)
public final class BoxPreviewTopComponent extends TopComponent implements ExplorerManager.Provider {

    private final ExplorerManager explorerManager = new ExplorerManager();
    /**
     * Held in a field so the result stays reachable while the listener is attached.
     */
    private Lookup.Result<XmlNode> lookupResult;

    private BeanTreeView treeView;
    private JPanel buttonPanel;
    private JButton importButton;

    public BoxPreviewTopComponent() {

        initComponents();
        setName(NbBundle.getMessage(BoxPreviewTopComponent.class, "CTL_BoxPreviewTopComponent"));
        setToolTipText(NbBundle.getMessage(BoxPreviewTopComponent.class, "HINT_BoxPreviewTopComponent"));
        associateLookup(ExplorerUtils.createLookup(explorerManager, getActionMap()));

        explorerManager.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (ExplorerManager.PROP_SELECTED_NODES.equals(evt.getPropertyName())) {
                    importButton.setEnabled(getSelectedBoxNode() != null && getSelectedBoxNode().isImportEnabled());
                }
            }
        });

        lookupResult = BoxViewContext.getLookup().lookupResult(XmlNode.class);
        lookupResult.addLookupListener(new LookupListener() {
            @Override
            public void resultChanged(LookupEvent le) {
                showBoxNode();
            }
        });
        showBoxNode();
    }

    private void initComponents() {

        treeView = new BeanTreeView();
        buttonPanel = new JPanel();
        importButton = new JButton();

        setLayout(new BorderLayout());

        add(treeView, BorderLayout.CENTER);

        Mnemonics.setLocalizedText(importButton, NbBundle.getMessage(BoxPreviewTopComponent.class, "BoxPreviewTopComponent.importButton.text")); // NOI18N
        importButton.setEnabled(false);
        importButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                importButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(importButton);

        add(buttonPanel, BorderLayout.PAGE_END);
    }

    /**
     * The first XmlNode of the lookup becomes the root; an empty lookup leaves the tree as it was.
     */
    private void showBoxNode() {
        if (!lookupResult.allInstances().isEmpty()) {
            explorerManager.setRootContext(new BoxNode(lookupResult.allInstances().iterator().next()));
            treeView.expandNode(explorerManager.getRootContext());
        }
    }

    private AbstractBoxNode getSelectedBoxNode() {
        Node[] nodes = explorerManager.getSelectedNodes();
        return nodes.length == 1 && nodes[0] instanceof AbstractBoxNode ? (AbstractBoxNode) nodes[0] : null;
    }

    private void importButtonActionPerformed(ActionEvent evt) {
        AbstractBoxNode node = getSelectedBoxNode();
        if (node != null && node.isImportEnabled()) {
            node.getImportAction().actionPerformed(evt);
        }
    }

    @Override
    public ExplorerManager getExplorerManager() {
        return explorerManager;
    }

    @Override
    public void componentOpened() {
    }

    /**
     * The shown document is dropped, so the next preview starts from an empty window.
     */
    @Override
    public void componentClosed() {
        explorerManager.setRootContext(Node.EMPTY);
    }

    void writeProperties(java.util.Properties p) {
        p.setProperty("version", "1.0");
    }

    void readProperties(java.util.Properties p) {
        p.getProperty("version");
    }
}
