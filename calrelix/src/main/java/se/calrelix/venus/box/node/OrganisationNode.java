/*
 * Shows an organisation named by its name attribute, with an import action and a rename action
 * split by a delimiter. Renaming stores the name on the node and writes it to the XML attribute.
 * It then publishes the name through a static lookup that every instance shares, so listeners on
 * getNameLookup see the latest name set by any organisation node.
 */
package se.calrelix.venus.box.node;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

import se.calrelix.venus.base.help.BaseHelp;
import se.calrelix.venus.box.action.ImportAction;
import se.calrelix.venus.box.action.RenameNodeAction;
import se.digitman.lightxml.XmlNode;

public class OrganisationNode extends AbstractBoxNode {

	/**
	 * Static and shared by all instances. After the first rename it holds just the one most recent
	 * name, because each update replaces the whole content.
	 */
	private static final InstanceContent nameContent = new InstanceContent();
	private static final Lookup nameLookup = new AbstractLookup(nameContent);

	public OrganisationNode(XmlNode xmlNode) {
		super(xmlNode);
	}

	@Override
	protected void setup() {
		setName(getXmlNode().getAttribute("name"));
		setIcon("building");
		addAction(new ImportAction(getXmlNode()));
		addAction(AbstractBoxNode.CONTEXT_DELIMITER);
		addAction(new RenameNodeAction(this));
	}

	@Override
	public void setName(final String name) {
		super.setName(name);
		setAttribute("name", name);
		// The lookup update is deferred to the Swing event thread, so listeners are notified
		// there, after this method has returned.
		SwingUtilities.invokeLater(new Runnable() {
			@Override public void run() {
				nameContent.set(Collections.singletonList(name), null);
			}
		});
	}

	@Override
	public boolean canRename() {
		return true;
	}

	@Override
	public boolean isImportEnabled() {
		return getImportAction().isEnabled();
	}

	public static Lookup getNameLookup() {
		return nameLookup;
	}

    @Override
    public HelpCtx getHelpCtx() {
        return BaseHelp.getInstance().getHelpPage("Importera organisation via SIE-fil");
    }
}
