/*
 * Builds a Voucher from a voucher node, together with its transaction rows and, recursively, any
 * voucher it replaced. The date and number are required. The created date falls back to the
 * voucher date when registration-date is absent.
 */
package se.calrelix.venus.box.importing;

import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.core.domain.Voucher;
import se.digitman.lightxml.XmlNode;
import se.digitman.util.DateUtilities;

public class VoucherImporter implements DomainObjectImporter<Voucher> {
  private final XmlNode xmlNode;
  
  public VoucherImporter(XmlNode xmlNode) {
    this.xmlNode = xmlNode;
  }

  @Override
  public Voucher getDomainObject() {
    Voucher resultingVoucher = new Voucher();
    
    resultingVoucher.setDate(new DateUtilities(xmlNode.getAttribute("voucher-date")).get());
    resultingVoucher.setNumber(Integer.valueOf(xmlNode.getAttribute("number")));
    
    resultingVoucher.setCreated(new DateUtilities(xmlNode.hasAttribute("registration-date") ? xmlNode.getAttribute("registration-date") : xmlNode.getAttribute("voucher-date")).get());
    
    if (xmlNode.hasAttribute("signature"))
      resultingVoucher.setSignature(xmlNode.getAttribute("signature"));
    
    if (xmlNode.hasAttribute("label"))
      resultingVoucher.setText(xmlNode.getAttribute("label"));
    
    
    // Null records, which come from a "nu" balance, are skipped. Each kept record is pointed back
    // at this voucher before it is added.
    for (XmlNode transactionNode : xmlNode.getChildren("transaction")) {
      TransactionRecord transactionRecord = new TransactionRecordImporter(transactionNode).getDomainObject();
      if (transactionRecord != null) {
        transactionRecord.setVoucher(resultingVoucher);
        resultingVoucher.addTransactionRecord(transactionRecord);
      }
    }
    
    // The substituted voucher is imported by this same method, so a chain of replacements nests to
    // any depth. Each voucher in a pair is linked to the other.
    if (xmlNode.hasChildNamed("substituted-voucher")) {
      Voucher substitutedVoucher = new VoucherImporter(xmlNode.getChild("substituted-voucher")).getDomainObject();
      substitutedVoucher.setNewerVoucher(resultingVoucher);
      resultingVoucher.setSubstitutedVoucher(substitutedVoucher);
    }
    return resultingVoucher;
  }
}
