/*
 * Builds a new VoucherNumberSeries from an XML node. It copies the "number" attribute into the
 * label and the "label" attribute into the name, and converts each "voucher" child with
 * VoucherImporter.
 */
package se.calrelix.venus.box.importing;

import se.calrelix.venus.core.domain.Voucher;
import se.calrelix.venus.core.domain.VoucherNumberSeries;
import se.digitman.lightxml.XmlNode;

public class VoucherNumberSeriesImporter implements DomainObjectImporter<VoucherNumberSeries> {

    private final XmlNode xmlNode;

    public VoucherNumberSeriesImporter(XmlNode xmlNode) {
        this.xmlNode = xmlNode;
    }

    @Override
    public VoucherNumberSeries getDomainObject() {
        VoucherNumberSeries resultingVoucherNumberSeries = new VoucherNumberSeries();

        // A missing attribute is skipped, leaving that property as the new object set it.
        if (xmlNode.hasAttribute("number")) {
            resultingVoucherNumberSeries.setLabel(xmlNode.getAttribute("number"));
        }
        if (xmlNode.hasAttribute("label")) {
            resultingVoucherNumberSeries.setName(xmlNode.getAttribute("label"));
        }
        
        for (XmlNode voucherNode : xmlNode.getChildren("voucher")) {
            Voucher voucher = new VoucherImporter(voucherNode).getDomainObject();
            // Each voucher is linked back to the series and added to it, so both sides of the link
            // are set before saving.
            voucher.setVoucherNumberSeries(resultingVoucherNumberSeries);
            resultingVoucherNumberSeries.addVoucher(voucher);
        }

        return resultingVoucherNumberSeries;
    }
}
