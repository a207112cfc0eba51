/*
 * Builds an Address from one XML node. The text of each optional contact, address-line, zip and
 * city child is copied into line1, line2, zip and city, and an optional country child is resolved
 * to a Country constant. A child that is absent leaves its field unset, so a node with no such
 * children yields an empty Address.
 */
package se.calrelix.venus.box.importing;

import se.calrelix.venus.core.domain.meta.Address;
import se.calrelix.venus.core.domain.meta.Country;
import se.digitman.lightxml.XmlNode;

public class AddressImporter implements DomainObjectImporter<Address> {
    
    private final XmlNode xmlNode;
    
    public AddressImporter(XmlNode xmlNode) {
        this.xmlNode = xmlNode;
    }
    
    @Override
    public Address getDomainObject() {
        Address resultingAddress = new Address();
        if(xmlNode.hasChildNamed("contact")) {
            // The contact child feeds line1 and address-line feeds line2, so the two are not kept
            // in document order.
            resultingAddress.setLine1(xmlNode.getChild("contact").getText());
        }
        if(xmlNode.hasChildNamed("address-line")) {
            resultingAddress.setLine2(xmlNode.getChild("address-line").getText());
        }
        if(xmlNode.hasChildNamed("zip")) {
            resultingAddress.setZip(xmlNode.getChild("zip").getText());
        }
        if(xmlNode.hasChildNamed("city")) {
            resultingAddress.setCity(xmlNode.getChild("city").getText());
        }
        // Resolves the enum constant from the upper-cased text first. A NullPointerException or an
        // unknown constant name falls back to a lookup by name, and a NullPointerException there leaves the country
        // unset.
        if(xmlNode.hasChildNamed("country")) {
            try {
                resultingAddress.setCountry(Country.valueOf(xmlNode.getChild("country").getText().toUpperCase()));
            } catch (NullPointerException | IllegalArgumentException ex) {
                 try{ 
                // The fallback gets the text exactly as read, without the upper-casing used in the
                // first attempt.
                resultingAddress.setCountry(Country.getByName(xmlNode.getChild("country").getText()));
                } catch (NullPointerException NPEx) {
                    
                }
            }
        }
        return resultingAddress;
    }
    
}
