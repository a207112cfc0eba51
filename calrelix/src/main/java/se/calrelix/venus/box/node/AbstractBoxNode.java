/*
 * Base node for showing an import XML tree. Each node wraps one XmlNode and gets its child nodes
 * from BoxNodeChildFactory unless every XML child is CDATA. Subclasses set the name, icon and
 * actions in setup, which the constructor calls. setNodeText and setAttribute write changes
 * straight into the wrapped XML, so renames in the tree change the data that getImportAction hands
 * on.
 */
package se.calrelix.venus.box.node;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.util.HelpCtx;

import se.calrelix.venus.base.help.BaseHelp;
import se.calrelix.venus.box.action.ImportAction;
import se.calrelix.venus.support.gui.VenusIcon;
import se.digitman.lightxml.XmlNode;

public abstract class AbstractBoxNode extends AbstractNode {

    private final XmlNode xmlNode;
    private String iconName;
    private static final HelpCtx DEFAULT_HELP = BaseHelp.getInstance().getHelpPage("Importera organisation via SIE-fil");
    private List<Action> actionList = new ArrayList<>();
    /**
     * A null entry in a NetBeans action array is shown as a separator between action groups.
     */
    public static final Action CONTEXT_DELIMITER = null;
    /**
     * Placed by subclasses between a number and a name in display names.
     */
    protected static final String FIELD_SEPARATOR = "  ‒  ";

    public AbstractBoxNode(XmlNode xmlNode) {
        // The children are chosen before the XML node is stored, which is why isLeafNode is static
        // and takes the node as an argument.
        super(isLeafNode(xmlNode) ? Children.LEAF : Children.create(new BoxNodeChildFactory(xmlNode), true));
        this.xmlNode = xmlNode;
        // setup runs inside this constructor, before a subclass's own field initializers, so setup
        // must not depend on subclass fields.
        init();
    }

    private void init() {
        setup();
    }

    public XmlNode getXmlNode() {
        return xmlNode;
    }

    protected abstract void setup();

    protected void setIcon(String iconName) {
        this.iconName = iconName;
    }

    @Override
    public Image getOpenedIcon(int type) {
        return getIcon(type);
    }

    @Override
    public Image getIcon(int type) {
        // The image is loaded again from iconName on each call, and the opened icon is the same
        // image.
        return new VenusIcon(iconName).getImage();
    }

    @Override
    public void setName(String name) {
        // Leading and trailing blanks are dropped from the node name; the argument must not be
        // null.
        super.setName(name.trim());
    }
    
    protected void setNodeText(String text) {
        // Clearing first makes this a replacement of the element text rather than an addition.
        xmlNode.clearText();
        xmlNode.addText(text);
    }

    protected void setAttribute(String attributeName, String text) {
        xmlNode.addAttribute(attributeName, text);
    }

    @Override
    public Action[] getActions(boolean context) {
        return actionList.toArray(new Action[actionList.size()]);
    }

    protected void addAction(Action action) {
        actionList.add(action);
    }

    protected void setActions(Collection<Action> actions) {
        // This adds to any actions already registered rather than replacing them.
        actionList.addAll(actions);
    }

    private static boolean isLeafNode(XmlNode xmlNode) {
        // A node with no children, or only CDATA children, is a leaf. One non-CDATA child makes it
        // expandable.
        for (XmlNode child : xmlNode.getChildren()) {
            if (!child.isCdata()) {
                return false;
            }
        }
        return true;
    }

    public boolean isImportEnabled() {
        return false;
    }

    public Action getImportAction() {
        return new ImportAction(xmlNode);
    }

    public static String getFieldSeparator() {
        return FIELD_SEPARATOR;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return DEFAULT_HELP;
    }
}
