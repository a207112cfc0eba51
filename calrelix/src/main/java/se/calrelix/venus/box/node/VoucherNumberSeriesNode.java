/*
 * Shows a voucher number series as its number plus an optional label and lets the user rename it.
 * A rename first looks for a sibling series with the same number. On a clash the user chooses
 * between merging the series and renaming again. Otherwise the text is normalised and split into
 * the number and label attributes.
 */
package se.calrelix.venus.box.node;

import se.calrelix.venus.box.action.MergeSeriesAction;
import se.calrelix.venus.box.action.RenameNodeAction;
import se.calrelix.venus.support.gui.dialog.VenusDialog;
import se.digitman.lightxml.XmlNode;

public class VoucherNumberSeriesNode extends AbstractBoxNode {

	public VoucherNumberSeriesNode(XmlNode xmlNode) {
		super(xmlNode);
	}

	@Override
	protected void setup() {
		String name = getXmlNode().getAttribute("number");
		if (getXmlNode().hasAttribute("label") && !getXmlNode().getAttribute("label").trim().equals("")) name += "  \u2012  " + getXmlNode().getAttribute("label");
		super.setName(name);
		setIcon("application_view_columns");
		addAction(new RenameNodeAction(this));
		// Merging is offered only when the parent holds more than one series.
		if (getXmlNode().getParent().getChildren("voucher-number-series").size() > 1) addAction(new MergeSeriesAction(this));
	}

	@Override
	public void setName(String name) {
		if (!seriesExists(name)) {
			// Brackets are removed and hyphens become spaces. When a space remains and there is no
			// field separator, the first word becomes the number and the rest the label, so "A
			// (Bank)" becomes "A", then the separator, then "Bank".
			name = name.replaceAll("\\(", "").replaceAll("\\)", "").replaceAll("-", " ");
			if (name.contains(" ") && !name.contains(AbstractBoxNode.getFieldSeparator())) {
				name = name.split(" ")[0] + AbstractBoxNode.getFieldSeparator() + name.substring(name.indexOf(" ")).trim();
			}
			// The number is the text before the first figure-dash separator and the label the text
			// after it. With no separator the label is cleared.
			String[] parts = name.split("  \u2012  ");
			setAttribute("number", parts[0]);
			if (parts.length > 1) setAttribute("label", parts[1]);
			else setAttribute("label", "");
			super.setName(name);
		}
	}

	@Override
	public String getDisplayName() {
		return getName().equals("") ? "<serie>":getName();
	}

	@Override
	public boolean canRename() {
		return true;
	}

	private boolean seriesExists(String name) {
		// With a single series there is nothing to clash with, so no dialog is shown.
		if (getXmlNode().getParent().getChildren("voucher-number-series").size() == 1) return false;
		// Only the first word is compared. This node is also in the list and is skipped, so keeping
		// its current number is no match.
		final String number = name.replaceAll("\\(", "").replaceAll("\\)", "").replaceAll("-", " ").split(" ")[0];
		boolean doAppend = false;
		boolean exists = false;
		for (XmlNode node : getXmlNode().getParent().getChildren("voucher-number-series")) {
			if (node != getXmlNode() && node.getAttribute("number").equals(number)) {
				exists = true;
				if (VenusDialog.Result.YES.equals(VenusDialog.showYesNoDialog("Serie \"" + number + "\" existerar redan. Vill du sl\u00e5 samman dem?"))) {
					doAppend = true;
				}
			}
		}
		// On a clash the name is not applied here: either the vouchers are appended to the
		// existing series or the rename dialog runs again.
		if (exists) {
			if (doAppend) {
				new AppendVouchers(number, this).process();
			} else {
				new RenameNodeAction(this).performTask();
			}
		}
		return exists;
	}
}
