/*
 * Runs a small HttpServer on a free localhost port that serves calc.wsdl on GET and answers SOAP
 * posts through soap, so ServiceCallerFactory's dynamic callers are tested over real HTTP. A
 * caller is first registered under a name with provideDynamicCaller, then fetched with
 * getServiceCaller and used with callService. The error tests show what the factory refuses and
 * how a WSDL failure leaves the name free for another attempt. error turns any thrown
 * RuntimeException into its class name and message, so both tests compare failures as plain
 * strings.
 */
package se.calrelix.skalman.dynamic;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import se.calrelix.skalman.ServiceCaller;
import se.calrelix.skalman.ServiceCallerFactory;
import se.digitman.lightxml.DocumentToXmlNodeParser;
import se.digitman.lightxml.XmlNode;

/**
 * Dynamic callers of the service of calc.wsdl, which a small SOAP server on localhost serves: add(a, b) answers
 * the sum, upper(text) the text in capitals, each checking the SOAP action and namespace it is sent.
 */
public class DynamicServiceCallerTest {

    /**
     * Shared by all tests: started once before them and stopped once after them.
     */
    private static HttpServer server;
    private static String address;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so parallel runs don't clash.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Built after creation because only then is the chosen port known.
        address = "http://localhost:" + server.getAddress().getPort();
        String wsdl;
        try (InputStream in = DynamicServiceCallerTest.class.getResourceAsStream("calc.wsdl")) {
            // Every PORT in the WSDL text becomes the real port, so the WSDL names this running
            // server.
            wsdl = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("PORT", "" + server.getAddress().getPort());
        }
        // A GET fetches the WSDL; any other method is treated as a SOAP call.
        server.createContext("/calc", exchange -> {
            if ("GET".equals(exchange.getRequestMethod())) {
                answer(exchange, 200, wsdl);
            } else {
                soap(exchange);
            }
        });
        // The same service with a SOAP 1.2 port only.
        server.createContext("/soap12", exchange -> answer(exchange, 200,
                wsdl.replace("http://schemas.xmlsoap.org/wsdl/soap/", "http://schemas.xmlsoap.org/wsdl/soap12/")));
        // Contexts are registered before start, so no request can arrive unhandled.
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static void soap(HttpExchange exchange) throws java.io.IOException {
        // The operation is the first child of the body, which this parser finds only under the
        // prefix soap.
        XmlNode request = new DocumentToXmlNodeParser(exchange.getRequestBody()).parse().getChild("soap:Body")
                .getChildren().get(0);
        // Splits a name such as c:add into prefix and local name; the local name is at index 1.
        String[] name = request.getName().split(":");
        String action = exchange.getRequestHeaders().getFirst("SOAPAction");
        // The namespace is read from the operation element's own declaration of its prefix.
        String namespace = request.getAttribute("xmlns:" + name[0]);
        String body;
        try {
            // Namespace, local name and the quoted SOAPAction header must all match before an
            // answer is built.
            if (!"urn:calc".equals(namespace)) {
                throw new IllegalArgumentException("Wrong namespace");
            } else if (name[1].equals("add") && action.equals("\"urn:calc#add\"")) {
                // With a = 2 and b = 3 this writes sum 5; a non-number such as "x" makes parseInt
                // throw NumberFormatException, an IllegalArgumentException, so it becomes a fault.
                body = "<c:addResponse xmlns:c=\"urn:calc\"><sum>" + (Integer.parseInt(request.getChild("a").getText())
                        + Integer.parseInt(request.getChild("b").getText())) + "</sum></c:addResponse>";
            } else if (name[1].equals("text") && action.equals("\"urn:calc#upper\"")) {
                // The operation sent as text is the one with action upper; the ampersand is
                // escaped again after the upper-casing, so "hej & hå" becomes "HEJ &amp; HÅ".
                body = "<c:upperText xmlns:c=\"urn:calc\">" + request.getText().toUpperCase().replace("&", "&amp;")
                        + "</c:upperText>";
            } else {
                throw new IllegalArgumentException("Unknown action");
            }
        } catch (IllegalArgumentException ex) {
            // The fault string is only the exception's class name, which is what the errors test
            // compares.
            answer(exchange, 500, envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                    + ex.getClass().getSimpleName() + "</faultstring></soap:Fault>"));
            // Returns so the exchange is not answered a second time below.
            return;
        }
        answer(exchange, 200, envelope(body));
    }

    private static String envelope(String body) {
        return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body
                + "</soap:Body></soap:Envelope>";
    }

    private static void answer(HttpExchange exchange, int status, String text) throws java.io.IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // The length is in UTF-8 bytes, not characters: Å takes two bytes.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The class and message of what the call throws. */
    private static String error(Runnable call) {
        // Gives "nothing" when the call returns normally; only RuntimeException is caught, so
        // assertion errors pass through.
        try {
            call.run();
            return "nothing";
        } catch (RuntimeException ex) {
            return ex.getClass().getSimpleName() + ": " + ex.getMessage();
        }
    }

    @Test
    public void callTwoOperations() {
        // Registers the name; getServiceCaller then returns the caller built from the WSDL.
        ServiceCallerFactory.provideDynamicCaller("calc", address + "/calc?wsdl");
        ServiceCaller calc = ServiceCallerFactory.getServiceCaller("calc");
        // callService returns the soap:Body element with the response inside it.
        assertEquals("<soap:Body><c:addResponse xmlns:c=\"urn:calc\"><sum>5</sum></c:addResponse></soap:Body>",
                calc.callService("add", "2", "3").toString());
        assertEquals("<soap:Body><c:upperText xmlns:c=\"urn:calc\">HEJ &amp; HÅ</c:upperText></soap:Body>",
                calc.callService("upper", "hej & hå").toString());
    }

    @Test
    public void errors() {
        // A name the factory has loaded is defined.
        ServiceCallerFactory.getServiceCaller("blio");
        // Registering a name that is already defined is refused.
        assertEquals("SkalmanException: Service 'blio' is already defined",
                error(() -> ServiceCallerFactory.provideDynamicCaller("blio", address + "/calc?wsdl")));

        // A WSDL without a SOAP 1.1 port, or none at all, leaves the name free.
        assertEquals("WsdlException: No SOAP 1.1 port in WSDL " + address + "/soap12?wsdl",
                error(() -> ServiceCallerFactory.provideDynamicCaller("errors", address + "/soap12?wsdl")));
        // Neither failed read registers the name, so the same name is accepted on the next line.
        assertEquals("WsdlException: Unable to read WSDL " + address + "/none?wsdl",
                error(() -> ServiceCallerFactory.provideDynamicCaller("errors", address + "/none?wsdl")));
        ServiceCallerFactory.provideDynamicCaller("errors", address + "/calc?wsdl");
        ServiceCaller calc = ServiceCallerFactory.getServiceCaller("errors");

        // An operation is looked up in the WSDL's SOAP binding before anything is sent.
        assertEquals("WsdlException: No operation divide in the WSDL's SOAP binding",
                error(() -> calc.callService("divide", "1", "2")));
        // A fault answer becomes a SkalmanException naming the operation, followed by the fault
        // XML.
        assertEquals("SkalmanException: add failed: <soap:Fault><faultcode>soap:Client</faultcode>"
                + "<faultstring>NumberFormatException</faultstring></soap:Fault>", error(() -> calc.callService("add", "2", "x")));
    }
}
