/*
 * Shows a financial year as its begins and ends attributes joined by a figure dash, with import
 * and rename actions. The constructor collects the voucher date of each voucher in every series
 * under vouchers and sorts them. The first and last existing dates can then be read without
 * walking the XML again, though they reflect the XML as it was at construction.
 */
package se.calrelix.venus.box.node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.Action;

import org.openide.util.HelpCtx;

import se.calrelix.venus.base.help.BaseHelp;
import se.calrelix.venus.box.action.ImportAction;
import se.calrelix.venus.box.action.RenameNodeAction;
import se.digitman.lightxml.XmlNode;
import se.digitman.util.DateUtilities;

public class YearNode extends AbstractBoxNode {

	private List<String> dateStrings;

	public YearNode(XmlNode xmlNode) {
		super(xmlNode);
		dateStrings = new ArrayList<>();
		if (xmlNode.hasChildNamed("vouchers")) {
			for (XmlNode snode : xmlNode.getChild("vouchers").getChildren("voucher-number-series")) {
				for (XmlNode vnode : snode.getChildren("voucher")) {
					dateStrings.add(vnode.getAttribute("voucher-date"));
				}
			}
			// Sorting compares strings, so the first and last entries are the lexically smallest
			// and largest date texts.
			Collections.sort(dateStrings);
		}
	}

	@Override
	protected void setup() {
		setName(getXmlNode().getAttribute("begins") + "  \u2012  " + getXmlNode().getAttribute("ends"));
		setIcon("calendar_view_month");
		addAction(new ImportAction(getXmlNode()));
		addAction(AbstractBoxNode.CONTEXT_DELIMITER);
		addAction(new RenameNodeAction(this));
	}

	@Override
	public void setName(String name) {
		// The name must contain the figure-dash separator: the text before it becomes begins and
		// the text after it becomes ends.
		getXmlNode().addAttribute("begins", name.split("  \u2012  ")[0]);
		getXmlNode().addAttribute("ends", name.split("  \u2012  ")[1]);
		super.setName(name);
	}

	/**
	 * Null when the year has no vouchers.
	 */
	public Date getFirstExistingDate() {
		return dateStrings.isEmpty() ? null : new DateUtilities(dateStrings.get(0)).get();
	}

	/**
	 * Null when the year has no vouchers; otherwise the lexically last date text is parsed.
	 */
	public Date getLastExistingDate() {
		return dateStrings.isEmpty() ? null : new DateUtilities(dateStrings.get(dateStrings.size() - 1)).get();
	}

	@Override
	public boolean isImportEnabled() {
		return getImportAction().isEnabled();
	}

	/**
	 * Returns a new action on each call instead of the one added in setup, so isImportEnabled
	 * always checks a fresh instance.
	 */
	@Override
	public Action getImportAction() {
		return new ImportAction(getXmlNode());
	}

    @Override
    public HelpCtx getHelpCtx() {
        return BaseHelp.getInstance().getHelpPage("Importera r\u00e4kenskaps\u00e5r via SIE-fil");
    }
}
