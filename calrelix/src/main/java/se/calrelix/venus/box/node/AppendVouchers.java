/*
 * Merges one voucher number series into a sibling series in the XML tree. The source vouchers are
 * renumbered to follow the destination's last voucher and moved into it. The source series element
 * is then removed and a message announces the merge.
 */
package se.calrelix.venus.box.node;

import se.calrelix.venus.support.gui.dialog.VenusDialog;
import se.digitman.lightxml.XmlNode;

public class AppendVouchers {

    private String destinationSeries;
    private VoucherNumberSeriesNode node;

    public AppendVouchers(String destinationSeries, VoucherNumberSeriesNode node) {
        this.destinationSeries = destinationSeries;
        this.node = node;
    }

    public void process() {
        XmlNode destinationSeriesNode = null;
        // Siblings are matched by their "number" attribute; if several match, the last one is
        // used.
        for (XmlNode seriesNode : node.getXmlNode().getParent().getChildren("voucher-number-series")) {
            if (seriesNode.getAttribute("number").equals(destinationSeries)) {
                destinationSeriesNode = seriesNode;
            }
        }

        // When no sibling matches, no vouchers are moved.
        if (destinationSeriesNode != null) {
            // Numbering continues from the last voucher child's number, so the destination must
            // hold at least one voucher with a numeric number. Given 42 there, the moved vouchers
            // get 43, 44 and so on.
            int lastNumber = Integer.valueOf(destinationSeriesNode.getChildren("voucher").get(destinationSeriesNode.getChildren("voucher").size() - 1).getAttribute("number")) + 1;
            for (XmlNode voucherNode : node.getXmlNode().getChildren("voucher")) {
                voucherNode.addAttribute("number", lastNumber++);
                destinationSeriesNode.addChild(voucherNode);
            }
        }

        node.getXmlNode().getParent().removeChild(node.getXmlNode());

        VenusDialog.showMessageDialog("Serierna kommer att slås samman vid import.");

    }
}
