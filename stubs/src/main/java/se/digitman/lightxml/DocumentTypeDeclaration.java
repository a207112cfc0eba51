/*
 * A small replacement, written from this project's callers, for the outside library
 * se.digitman.lightxml; it has only the members the project calls.
 */
package se.digitman.lightxml;

/**
 * A DOCTYPE line, written as &lt;!DOCTYPE root PUBLIC "public-id" "dtd"&gt; or
 * &lt;!DOCTYPE root SYSTEM "dtd"&gt;, where root is the name of the document's root.
 */
public class DocumentTypeDeclaration {

    public enum IdentifierDeclaration {
        PUBLIC, SYSTEM
    }

    private XmlDocument document;
    private IdentifierDeclaration identifierDeclaration = IdentifierDeclaration.SYSTEM;
    private String publicIdentifier;
    private String dtd;

    public void setDocument(XmlDocument document) {
        this.document = document;
    }

    public void setIdentifierDeclaration(IdentifierDeclaration identifierDeclaration) {
        this.identifierDeclaration = identifierDeclaration;
    }

    public void setPublicIdentifier(String publicIdentifier) {
        this.publicIdentifier = publicIdentifier;
    }

    public void setDtd(String dtd) {
        this.dtd = dtd;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder("<!DOCTYPE ").append(document.getRoot().getName());
        result.append(' ').append(identifierDeclaration.name());
        if (identifierDeclaration == IdentifierDeclaration.PUBLIC) {
            result.append(" \"").append(publicIdentifier).append('"');
        }
        return result.append(" \"").append(dtd).append("\">").toString();
    }
}
