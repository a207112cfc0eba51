/*
 * Converts one transaction node into a TransactionRecord. It returns null for a balance of "nu",
 * and VoucherImporter leaves that row out.
 */
package se.calrelix.venus.box.importing;

import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.digitman.lightxml.XmlNode;

public class TransactionRecordImporter implements DomainObjectImporter<TransactionRecord> {
  private final XmlNode xmlNode;
  
  public TransactionRecordImporter(XmlNode xmlNode) {
    this.xmlNode = xmlNode;
  }
  
  @Override
  public TransactionRecord getDomainObject() {
    TransactionRecord resultingTransactionRecord = new TransactionRecord();
    
    if (xmlNode.getAttribute("balance").equals("nu")) return null;
    // The balance is required and parsed with Double.valueOf, so "-125.50" becomes -125.5 and a
    // non-numeric value throws NumberFormatException.
    resultingTransactionRecord.setAmount(Double.valueOf(xmlNode.getAttribute("balance")));
    
    if (xmlNode.hasAttribute("row"))
      resultingTransactionRecord.setRowNumber(Integer.valueOf(xmlNode.getAttribute("row")));
    
    
    if (xmlNode.hasAttribute("label"))
      resultingTransactionRecord.setText(xmlNode.getAttribute("label"));
    
    if (xmlNode.hasAttribute("account-number"))
      resultingTransactionRecord.setAccount(new Account(xmlNode.getAttribute("account-number"), ""));
    
    return resultingTransactionRecord;
  }
}
