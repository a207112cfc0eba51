/*
 * A small replacement, written from this project's callers, for the outside library
 * se.digitman.lightxml; it has only the members the project calls.
 */
package se.digitman.lightxml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * A root element with its XML declaration, prolog nodes and DOCTYPE. The text form is the
 * declaration, the prolog nodes, the DOCTYPE and the root, each on a line of its own.
 */
public class XmlDocument {

    private final XmlNode root;
    private final PrologNode head = new PrologNode("xml");
    private final List<PrologNode> prologNodes = new ArrayList<>();
    private DocumentTypeDeclaration documentTypeDeclaration;

    public XmlDocument(XmlNode root) {
        this.root = root;
        head.addAttribute("version", "1.0");
        head.addAttribute("encoding", "UTF-8");
    }

    public XmlNode getRoot() {
        return root;
    }

    /**
     * The XML declaration; its encoding attribute may be replaced.
     */
    public PrologNode getHead() {
        return head;
    }

    public void addPrologNode(PrologNode prologNode) {
        prologNodes.add(prologNode);
    }

    public void addDocumentTypeDeclaration(DocumentTypeDeclaration declaration) {
        this.documentTypeDeclaration = declaration;
    }

    /**
     * The text form encoded with the named charset; the declaration is not changed to match.
     */
    public InputStream asInputStream(String encoding) {
        return new ByteArrayInputStream(toString().getBytes(Charset.forName(encoding)));
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(head.toString()).append('\n');
        for (PrologNode prologNode : prologNodes) {
            result.append(prologNode).append('\n');
        }
        if (documentTypeDeclaration != null) {
            result.append(documentTypeDeclaration).append('\n');
        }
        return result.append(root).toString();
    }
}
