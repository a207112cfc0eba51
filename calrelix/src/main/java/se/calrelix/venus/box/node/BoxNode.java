/*
 * Top node of an import, named after its "source-file" attribute. SIE files ending .se or .si get
 * their own icon, and SIE or box files ending .box or .boxf get an action to show the source file.
 */
package se.calrelix.venus.box.node;

import se.calrelix.venus.box.action.ShowSourceFileAction;
import se.digitman.lightxml.XmlNode;

public class BoxNode extends AbstractBoxNode {

    public BoxNode(XmlNode xmlNode) {
        super(xmlNode);
    }

    @Override
    protected void setup() {
        // Without a source file the name is empty, and the display name is then plain "Import".
        setName(getXmlNode().hasAttribute("source-file") ? getXmlNode().getAttribute("source-file") : "");
        setIcon(isSieSource() ? "sie_document_diagonal" : "box");
        
        if (isSieSource() || isBoxSource()) {
            addAction(new ShowSourceFileAction(getXmlNode()));
        }
    }

    @Override
    public String getDisplayName() {
        return getXmlNode().hasAttribute("source-file") ? "Import av " + getName() : "Import";
    }

    private boolean isSieSource() {
        // The element must be named "box" and the extension is compared case-insensitively, so
        // "DATA.SE" counts as an SIE source.
        return getXmlNode().getName().equals("box") && getXmlNode().hasAttribute("source-file") && (getXmlNode().getAttribute("source-file").toLowerCase().endsWith(".se") || getXmlNode().getAttribute("source-file").toLowerCase().endsWith(".si"));
    }

    private boolean isBoxSource() {
        return getXmlNode().getName().equals("box") && getXmlNode().hasAttribute("source-file") && (getXmlNode().getAttribute("source-file").toLowerCase().endsWith(".box") || getXmlNode().getAttribute("source-file").toLowerCase().endsWith(".boxf"));
    }
}
