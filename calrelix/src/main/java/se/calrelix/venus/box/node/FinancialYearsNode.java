/*
 * Grouping node for financial years with a fixed name and a calendar icon.
 */
package se.calrelix.venus.box.node;

import org.openide.util.HelpCtx;

import se.calrelix.venus.base.help.BaseHelp;
import se.digitman.lightxml.XmlNode;

public class FinancialYearsNode extends AbstractBoxNode {

	public FinancialYearsNode(XmlNode xmlNode) {
		super(xmlNode);
	}

	@Override
	protected void setup() {
		setName("R\u00e4kenskaps\u00e5r");
		setIcon("calendar");
	}

	/**
	 * Help points at the page about importing financial years from an SIE file.
	 */
	@Override
    public HelpCtx getHelpCtx() {
        return BaseHelp.getInstance().getHelpPage("Importera r\u00e4kenskaps\u00e5r via SIE-fil");
    }
}
