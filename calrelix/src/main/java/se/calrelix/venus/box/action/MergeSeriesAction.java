/*
 * Merges a voucher number series into another series under the same parent node. The user picks
 * the target, and both are then handed to AppendVouchers.
 */
package se.calrelix.venus.box.action;

import java.util.ArrayList;
import java.util.List;

import se.calrelix.venus.base.action.VenusAction;
import se.calrelix.venus.box.BoxDocumentNode;
import se.calrelix.venus.box.node.AppendVouchers;
import se.calrelix.venus.box.node.VoucherNumberSeriesNode;
import se.calrelix.venus.support.gui.dialog.SelectDialog;
import se.calrelix.venus.support.gui.dialog.VenusDialog;
import se.digitman.lightxml.XmlNode;

public class MergeSeriesAction extends VenusAction {

    private final VoucherNumberSeriesNode node;

    public MergeSeriesAction(VoucherNumberSeriesNode node) {

        super("Slå samman serien...");
        this.node = node;
    }

    @Override
    public void performTask(Object... params) {

        String destinationSeries = null;

        List<String> existingSeries = new ArrayList<String>();

        // Collects the distinct "number" attributes of sibling series, leaving out this node's own
        // number.
        for (XmlNode seriesNode : node.getXmlNode().getParent().getChildren(BoxDocumentNode.VOUCHER_NUMBER_SERIES.getNodeName())) {

            if (!seriesNode.getAttribute("number").equals(node.getXmlNode().getAttribute("number")) && !existingSeries.contains(seriesNode.getAttribute("number"))) {
                existingSeries.add(seriesNode.getAttribute("number"));
            }
        }

        // One candidate gets a yes/no question and several get a select dialog preset to the
        // first. With none, the destination stays null and nothing happens.
        if (existingSeries.size() == 1) {
            if (VenusDialog.showYesNoDialog("Vill du slå samman serie \"" + node.getXmlNode().getAttribute("number") + "\" med serie \"" + existingSeries.get(0) + "\"?").equals(VenusDialog.Result.YES)) {
                destinationSeries = existingSeries.get(0);
            }
        } else if (!existingSeries.isEmpty()) {

            // The numbers are copied into a List<Object> because that is the type the select
            // dialog takes.
            List<Object> selectList = new ArrayList<Object>();

            for (String number : existingSeries) {
                selectList.add(number);
            }

            SelectDialog dialog = VenusDialog.showSelectDialog("Välj serie att slå samman serie \"" + node.getXmlNode().getAttribute("number") + "\" med.", selectList, selectList.get(0));

            if (VenusDialog.Result.OK.equals(dialog.getResult())) {
                destinationSeries = (String) dialog.getSelectedItem();
            }
        }

        // The merge starts only for a non-null, non-empty destination.
        if (destinationSeries != null && !destinationSeries.equals("")) {

            new AppendVouchers(destinationSeries, node).process();

        }

    }

}
