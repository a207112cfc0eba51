/*
 * Turns an organisation XML node into an Organisation, and also supplies its financial years and
 * tax accounts. getDomainObject reads attributes and child nodes and only calls a setter when that
 * value is present, so absent values keep whatever the Organisation already holds. The type and
 * VAT period fall back to Organisation constants. getFinancialYears and getTaxAccounts walk their
 * wrapper children and hand each entry to FinancialYearImporter or TaxAccountImporter, building
 * new objects from the same node on every call.
 */
package se.calrelix.venus.box.importing;

import java.util.ArrayList;
import java.util.List;

import se.calrelix.venus.box.BoxDocumentNode;
import se.calrelix.venus.box.BoxException;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.TaxAccount;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.core.domain.meta.OrganisationType;
import se.calrelix.venus.core.domain.meta.OrganisationVatPeriod;
import se.digitman.lightxml.XmlNode;

public class OrganisationImporter implements DomainObjectImporter<Organisation> {
  private final XmlNode xmlNode;
  
  public OrganisationImporter(XmlNode xmlNode) {
    this.xmlNode = xmlNode;
  }
  
  @Override
  public Organisation getDomainObject() {
    Organisation resultingOrganisation = new Organisation();
    
    resultingOrganisation.setName(xmlNode.getAttribute("name"));
    resultingOrganisation.setOrganisationType(getOrganisationType());
    resultingOrganisation.setOrganisationVatPeriod(getVatPeriod());
    
    if (xmlNode.hasChildNamed(BoxDocumentNode.CORPORATE_IDENTITY_NUMBER.getNodeName()))
      resultingOrganisation.setCorporateIdentityNumber(xmlNode.getChild(BoxDocumentNode.CORPORATE_IDENTITY_NUMBER.getNodeName()).getText());
    
    if (xmlNode.hasChildNamed(BoxDocumentNode.SEAT.getNodeName()))
      resultingOrganisation.setSeat(xmlNode.getChild(BoxDocumentNode.SEAT.getNodeName()).getText());
    
    // Only "true" or "1" count as registered, so any other value such as "yes" sets false. An
    // absent attribute leaves the setter uncalled.
    if (xmlNode.hasAttribute("is-vat-registered"))
      resultingOrganisation.setVatRegistered(xmlNode.getAttribute("is-vat-registered").equals("true") || xmlNode.getAttribute("is-vat-registered").equals("1"));
    
    if (xmlNode.hasAttribute("bankgiro"))
      resultingOrganisation.setBankgiro(xmlNode.getAttribute("bankgiro"));
    
    if (xmlNode.hasAttribute("plusgiro"))
      resultingOrganisation.setPlusgiro(xmlNode.getAttribute("plusgiro"));
    
    // Each address child is routed by its label, compared ignoring case. Labels other than invoice
    // or delivery are dropped, and when two addresses share a role the later one wins.
    for (XmlNode addressNode : xmlNode.getChildren(BoxDocumentNode.ADDRESS.getNodeName())) {
      if (!addressNode.hasAttribute("label") || addressNode.getAttribute("label").equalsIgnoreCase("invoice")) { // "invoice" or no label is seen as default
        resultingOrganisation.setInvoiceAddress(new AddressImporter(addressNode).getDomainObject());
      } else if (addressNode.getAttribute("label").equalsIgnoreCase("delivery")) {
        resultingOrganisation.setDeliveryAddress(new AddressImporter(addressNode).getDomainObject());
      }
    }
    
    return resultingOrganisation;
  }

  public List<FinancialYear> getFinancialYears() {
    List<FinancialYear> financialYears = new ArrayList<>();
    // A missing wrapper node gives an empty list rather than null, so callers can loop over the
    // result without a check.
    if (xmlNode.hasChildNamed(BoxDocumentNode.FINANCIAL_YEARS.getNodeName())) {
      for (XmlNode financialYearNode : xmlNode.getChild(BoxDocumentNode.FINANCIAL_YEARS.getNodeName()).getChildren(BoxDocumentNode.YEAR.getNodeName())) {
        financialYears.add(new FinancialYearImporter(financialYearNode).getDomainObject());
      }
    }
    return financialYears;
  }

  public List<TaxAccount> getTaxAccounts() {
    List<TaxAccount> resultingTaxAccounts = new ArrayList<>();
    
    if (xmlNode.hasChildNamed(BoxDocumentNode.TAX_ACCOUNTS.getNodeName())) {
      for (XmlNode taxAccountNode : xmlNode.getChild(BoxDocumentNode.TAX_ACCOUNTS.getNodeName()).getChildren(BoxDocumentNode.TAX_ACCOUNT.getNodeName()))
        resultingTaxAccounts.add(new TaxAccountImporter(taxAccountNode).getDomainObject());
    }
    
    return resultingTaxAccounts;
  }
  
  /**
   * An unrecognised vat-period aborts the import with a BoxException, which is unchecked since
   * neither this method nor getDomainObject declares it. A missing attribute falls back to the
   * default period.
   */
  private OrganisationVatPeriod getVatPeriod() {
    if (xmlNode.hasAttribute("vat-period")) {
      if (OrganisationVatPeriod.getByString(xmlNode.getAttribute("vat-period")) != null) {
        return OrganisationVatPeriod.getByString(xmlNode.getAttribute("vat-period"));
      } else {
        throw new BoxException("Ogiltig momsperiod.", null);
      }
    } else {
      return Organisation.DEFAULT_VAT_PERIOD;
    }
  }
  
  /**
   * Resolves the type in three steps: the explicit organisation-type attribute, then the last word
   * of the name, then the default. For the name "Exempel AB", lastIndexOf finds the space and "AB"
   * is looked up. A name with no space gives -1 plus 1, which is 0, so the whole name is tried. An
   * unknown explicit value does not fail but falls through to the name.
   */
  private OrganisationType getOrganisationType() {
    OrganisationType organisationType = null;
    
    if (xmlNode.hasAttribute("organisation-type")) {
      organisationType = OrganisationType.getByString(xmlNode.getAttribute("organisation-type"));
    }

    if (organisationType == null && xmlNode.hasAttribute("name")) {
      organisationType = OrganisationType.getByString(xmlNode.getAttribute("name").substring(xmlNode.getAttribute("name").lastIndexOf(" ")+1));
    }
    
    if (organisationType == null) {
      organisationType = Organisation.DEFAULT_ORGANISATION_TYPE;
    }
    
    return organisationType;
  }
}
