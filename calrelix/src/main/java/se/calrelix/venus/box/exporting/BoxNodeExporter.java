/*
 * Top-level exporter producing the BOX element. Its first child is the identifiers element, and
 * its second is the organisation element built from the organisation and its financial years.
 */
package se.calrelix.venus.box.exporting;

import java.util.ArrayList;
import java.util.List;

import se.calrelix.venus.box.BoxDocumentNode;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.digitman.lightxml.XmlNode;

public class BoxNodeExporter extends DefaultXmlNodeExporter {
	
	Organisation organisation;
	List <FinancialYear> financialYears = new ArrayList <FinancialYear> ();
	
	public BoxNodeExporter(Organisation organisation, List <FinancialYear> financialYears) {
		this.organisation = organisation;
		// The years are added to the exporter's own list, so later changes to the caller's list
		// are not seen.
		this.financialYears.addAll(financialYears);
	}
	
	public XmlNode getXmlNode() {
		XmlNode result = BoxDocumentNode.BOX.createNode();
		result.addChild(new IdentifiersNodeExporter().getXmlNode());
		XmlNode organisationNode = new OrganisationNodeExporter(organisation, financialYears).getXmlNode();
		result.addChild(organisationNode);
		return result;
	}
}
