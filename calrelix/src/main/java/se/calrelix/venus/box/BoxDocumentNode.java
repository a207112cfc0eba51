/*
 * Maps each constant to the XML element name used in box documents and builds lightxml nodes with
 * that name, with or without text content. Other code also passes getNodeName to child lookups
 * and, for ORGANISATION_TYPE, to an attribute lookup. Changing a name string therefore changes
 * both what is written and what is found when reading.
 */
package se.calrelix.venus.box;

import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public enum BoxDocumentNode {

    ACCOUNT("account"),
    ACCOUNTS("accounts"),
    ADDRESS("address"),
    ADDRESS_LINE("address-line"),
    BOX("box"),
    CITY("city"),
    COMMENTS("comments"),
    CONTACT("contact"),
    CORPORATE_IDENTITY_NUMBER("corporate-identity-number"),
    COUNTRY("country"),
    DIMENSION("dimension"),
    DIMENSIONS("dimensions"),
    FINANCIAL_YEARS("financial-years"),
    GENERATED("generated"),
    HOMEPAGE("homepage"),
    IDENTIFIERS("identifiers"),
    OBJECT("object"),
    ORGANISATION("organisation"),
    ORGANISATION_TYPE("organisation-type"),
    PROGRAM("program"),
    SEAT("seat"),
    SRU("sru"),
    SUBSTITUTED_VOUCHER("substituted-voucher"),
    TAX_ACCOUNTS("tax-accounts"),
    TAX_ACCOUNT("tax-account"),
    TELEPHONE("telephone"),
    TRANSACTION("transaction"),
    VOUCHER_NUMBER_SERIES("voucher-number-series"),
    VOUCHERS("vouchers"),
    VOUCHER("voucher"),
    YEAR("year"),
    ZIP("zip");

    /**
     * Set once by the constructor; the hyphenated form is the exact tag text.
     */
    private String nodeName;

    private BoxDocumentNode(final String nodeName) {
        this.nodeName = nodeName;
    }

    public String getNodeName() {
        return this.nodeName;
    }

    public XmlNode createNode() {
        return NodeFactory.createNode(this.nodeName);
    }

    public XmlNode createNode(String text) {
        return NodeFactory.createNode(this.nodeName, text);
    }
}
