package se.calrelix.venus.box.exporting;

import se.calrelix.venus.box.BoxDocumentNode;
import se.calrelix.venus.core.domain.meta.Address;
import se.digitman.lightxml.XmlNode;

class AddressNodeExporter extends DefaultXmlNodeExporter {
	
	private Address address;
	
	AddressNodeExporter(Address address) {
		this.address = address;
	}

	public XmlNode getXmlNode() {
		XmlNode result = BoxDocumentNode.ADDRESS.createNode();
		if (address.getLine1() != null && !address.getLine1().equals(""))
			result.addChild(BoxDocumentNode.CONTACT.createNode(address.getLine1()));
		if (address.getLine2() != null && !address.getLine2().equals(""))
			result.addChild(BoxDocumentNode.ADDRESS_LINE.createNode(address.getLine2()));
		if (address.getZip() != null && !address.getZip().equals(""))
			result.addChild(BoxDocumentNode.ZIP.createNode(address.getZip()));
		if (address.getCity() != null && !address.getCity().equals(""))
			result.addChild(BoxDocumentNode.CITY.createNode(address.getCity()));
		// The country is dereferenced without a null check, so it must be set.
		result.addChild(BoxDocumentNode.COUNTRY.createNode(address.getCountry().getCode()));
		
		// The country child is always present, so more than one child means some other part
		// exists. An address with only a country yields null.
		return result.getChildren().size() > 1 ? result : null;
	}
}
