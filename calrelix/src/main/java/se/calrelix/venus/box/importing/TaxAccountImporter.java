/*
 * Builds a TaxAccount from a node's name and account-numbers attributes, passing both as raw
 * strings to the constructor.
 */
package se.calrelix.venus.box.importing;

import se.calrelix.venus.core.domain.TaxAccount;
import se.digitman.lightxml.XmlNode;

public class TaxAccountImporter implements DomainObjectImporter<TaxAccount> {
  private final XmlNode xmlNode;
  
  public TaxAccountImporter(XmlNode xmlNode) {
    this.xmlNode = xmlNode;
  }
  
  @Override
  public TaxAccount getDomainObject() {
    return new TaxAccount(xmlNode.getAttribute("name"), xmlNode.getAttribute("account-numbers"));
  }
}
