/*
 * Turns a WSDL into SOAP calls made by operation name. The constructor parses the WSDL once and
 * fixes the shared state: the definitions root, the binding of the first usable SOAP port, and
 * that port's address. Each callService looks its operation up through that binding and its
 * portType, builds the envelope as XmlNode trees, and hands it to post. post sends it to the
 * stored address and parses the reply, which callService then searches for the body. The helpers
 * child and named do every element lookup, matching direct children only.
 */
package se.calrelix.skalman.dynamic;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.calrelix.skalman.ServiceCaller;
import se.calrelix.skalman.SkalmanException;
import se.digitman.lightxml.DocumentToXmlNodeParser;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

/**
 * ServiceCallerFactory.provideDynamicCaller wraps a WSDL URL in this caller under a chosen name.
 * The WSDL (1.1, in one document) is read when the caller is made; its first port with a SOAP 1.1
 * address is called. The arguments are the input message's parts in order: in rpc style as the
 * children of an element named after the operation (in the namespace of soap:body), in document
 * style as the elements the parts name. The answer is the response's soap:Body.
 */
public class DynamicServiceCaller implements ServiceCaller {

    private static final String WSDL = "http://schemas.xmlsoap.org/wsdl/";
    private static final String SOAP = "http://schemas.xmlsoap.org/wsdl/soap/";
    private static final String ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";

    /**
     * Set only by the constructor; binding and address always come from the same port, so
     * callService can rely on both.
     */
    private final Element definitions;
    private Element binding;
    private String address;

    public DynamicServiceCaller(String wsdlUrl) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document wsdl = factory.newDocumentBuilder().parse(wsdlUrl);
            definitions = wsdl.getDocumentElement();
        } catch (Exception ex) {
            throw new WsdlException("Unable to read WSDL " + wsdlUrl, ex);
        }
        NodeList ports = definitions.getElementsByTagNameNS(WSDL, "port");
        // A port whose binding attribute matches no binding leaves binding null, so the loop goes
        // on to the next port and that port's address replaces the earlier one.
        for (int i = 0; i < ports.getLength() && binding == null; i++) {
            Element port = (Element) ports.item(i);
            Element soapAddress = child(port, SOAP, "address");
            if (soapAddress != null) {
                address = soapAddress.getAttribute("location");
                binding = named(definitions, "binding", port.getAttribute("binding"));
            }
        }
        // Failing here means callService never meets a null binding.
        if (binding == null) {
            throw new WsdlException("No SOAP 1.1 port in WSDL " + wsdlUrl, null);
        }
    }

    @Override
    public XmlNode callService(String name, String... args) {
        Element operation = named(binding, "operation", name);
        Element portType = named(definitions, "portType", binding.getAttribute("type"));
        // Each lookup depends on the one before; a missing link yields null, which the check below
        // reports.
        Element abstractOperation = portType == null ? null : named(portType, "operation", name);
        Element message = abstractOperation == null ? null
                : named(definitions, "message", child(abstractOperation, WSDL, "input").getAttribute("message"));
        if (operation == null || message == null) {
            throw new WsdlException("No operation " + name + " in the WSDL's SOAP binding", null);
        }
        Element soapOperation = child(operation, SOAP, "operation");
        String style = soapOperation == null ? "" : soapOperation.getAttribute("style");
        // An empty style on the operation falls back to the binding's style; anything other than
        // "rpc" is built in document style.
        if (style.isEmpty()) {
            style = child(binding, SOAP, "binding").getAttribute("style");
        }
        NodeList parts = message.getElementsByTagNameNS(WSDL, "part");
        // Arguments pair with parts by position, so a message with two parts rejects a call with
        // one or three args.
        if (parts.getLength() != args.length) {
            throw new SkalmanException(name + " takes " + parts.getLength() + " arguments", null);
        }

        XmlNode body = NodeFactory.createNode("soap:Body");
        XmlNode parent = body;
        if ("rpc".equals(style)) {
            parent = NodeFactory.createNode("m:" + name);
            parent.addAttribute("xmlns:m",
                    child(child(operation, WSDL, "input"), SOAP, "body").getAttribute("namespace"));
            body.addChild(parent);
        }
        for (int i = 0; i < args.length; i++) {
            Element part = (Element) parts.item(i);
            XmlNode argument;
            if ("rpc".equals(style)) {
                argument = NodeFactory.createNode(part.getAttribute("name"), args[i]);
            } else {
                String element = part.getAttribute("element");
                // An element "tns:getPrice" becomes node "p:getPrice", with xmlns:p resolved from
                // prefix "tns" where the part is declared; an unprefixed element looks up the
                // default namespace.
                argument = NodeFactory.createNode("p:" + element.substring(element.indexOf(':') + 1), args[i]);
                argument.addAttribute("xmlns:p", part.lookupNamespaceURI(
                        element.contains(":") ? element.substring(0, element.indexOf(':')) : null));
            }
            parent.addChild(argument);
        }
        XmlNode envelope = NodeFactory.createNode("soap:Envelope");
        envelope.addAttribute("xmlns:soap", ENVELOPE);
        envelope.addChild(body);

        // With no soap:operation the action is empty, and post still sends it quoted as "".
        XmlNode response = post(envelope, soapOperation == null ? "" : soapOperation.getAttribute("soapAction"));
        for (XmlNode child : response.getChildren()) {
            // Matched by suffix so any envelope prefix works; a fault is recognised only as the
            // body's first child.
            if (child.getName().endsWith("Body")) {
                XmlNode fault = child.getChildren().isEmpty() ? null : child.getChildren().get(0);
                if (fault != null && fault.getName().endsWith("Fault")) {
                    throw new SkalmanException(name + " failed: " + fault, null);
                }
                return child;
            }
        }
        throw new SkalmanException(name + " answered no SOAP body", null);
    }

    private XmlNode post(XmlNode envelope, String soapAction) {
        try {
            // A new connection per call; asking for the output stream makes HttpURLConnection send
            // a POST.
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(envelope.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Status 400 or above reads the error stream, so a fault returned with status 500 is
            // still parsed and reported as a fault above.
            try (InputStream in = connection.getResponseCode() >= 400
                    ? connection.getErrorStream() : connection.getInputStream()) {
                return new DocumentToXmlNodeParser(in).parse();
            }
        } catch (Exception ex) {
            // Network, HTTP and parse failures all surface as one SkalmanException carrying the
            // cause.
            throw new SkalmanException("Call to " + address + " failed", ex);
        }
    }

    /**
     * The first child element of the given namespace and local name, or null.
     */
    private static Element child(Element parent, String namespace, String localName) {
        NodeList children = parent.getElementsByTagNameNS(namespace, localName);
        for (int i = 0; i < children.getLength(); i++) {
            // getElementsByTagNameNS returns all descendants in document order, so this check
            // keeps only direct children.
            if (children.item(i).getParentNode() == parent) {
                return (Element) children.item(i);
            }
        }
        return null;
    }

    /**
     * The WSDL child element of the given local name whose name is the local part of the given
     * (qualified) name, or null.
     */
    private static Element named(Element parent, String localName, String name) {
        // "tns:Quote" gives "Quote", and a name without a colon is kept whole since indexOf
        // returns -1; the prefix is dropped, so namespaces are not compared.
        String local = name.substring(name.indexOf(':') + 1);
        NodeList children = parent.getElementsByTagNameNS(WSDL, localName);
        for (int i = 0; i < children.getLength(); i++) {
            Element element = (Element) children.item(i);
            if (element.getParentNode() == parent && element.getAttribute("name").equals(local)) {
                return element;
            }
        }
        return null;
    }
}
