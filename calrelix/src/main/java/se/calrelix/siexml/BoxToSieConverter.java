/*
 * Converts a box-format XML document into SIE text. parse first strips the namespace and schema
 * attributes from the root and numbers every voucher transaction with a running global-index
 * attribute. It then runs a history-parser stylesheet over the document through XmlTransformer,
 * and finally applies an XSL template chosen by the SIE type, with SieUriResolver resolving the
 * resources it refers to. The document given to the constructor is changed in place. The position
 * counter lives on the instance and is never reset, so a second parse continues numbering where
 * the first stopped.
 */
package se.calrelix.siexml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import se.calrelix.siexml.resource.SieResourceProvider;
import se.calrelix.siexml.resource.SieUriResolver;
import se.digitman.lightxml.XmlDocument;
import se.digitman.lightxml.XmlNode;
import se.digitman.lightxml.transform.XmlTransformer;

public class BoxToSieConverter {

    private XmlDocument boxDocument;

    private SieType sieType;

    /**
     * Next global-index value, shared by every voucher in every year so that indices are unique
     * within one parse.
     */
    private int position = 0;

    /**
     * Prefix of the template resource; getTemplate appends the type suffix and extension.
     */
    private static final String TEMPLATE_PATH = new SieUriResolver().getResourcePath() + "box2sie-type";

    private static final String TEMPLATE_FORMAT = "xsl";

    public BoxToSieConverter(final XmlDocument boxDocument, final SieType sieType) {
        this.boxDocument = boxDocument;
        this.sieType = sieType;
    }

    public String parse() {

        removeNamespaceAndSchemaAttributes();

        addGlobalPositionToTransactions();

        XmlNode boxNode;
        // The history parser runs after global indices are added, so its output still carries them
        // into the second transformation.
        try (InputStream historyParserStream = SieResourceProvider.BOX2SIE_HISTORY_PARSER.getResourceAsStream()) {
            XmlTransformer xmlTransformer = new XmlTransformer(boxDocument, new StreamSource(historyParserStream));
            boxNode = xmlTransformer.process();
        } catch (IOException ex) {
            throw new SieXmlException("Exception", ex);
        }

        try (InputStream xslStream = getClass().getResourceAsStream(getTemplate())) {

            StreamSource xslStreamSource = new StreamSource(xslStream);

            // Creating the transformer factory
            TransformerFactory transformerFactory = TransformerFactory.newInstance();

            URIResolver uriResolver = new SieUriResolver();
            // The resolver is set on the factory for stylesheet includes and imports while
            // compiling, and on the transformer for lookups made during the transform.
            transformerFactory.setURIResolver(uriResolver);

            // Creating a Template object from the stylesheet
            Templates xslTemplates = transformerFactory.newTemplates(xslStreamSource);

            // Create a new transformer
            Transformer xslTransformer = xslTemplates.newTransformer();
            xslTransformer.setURIResolver(uriResolver);

            // Transform the box XML into SIE text
            StringWriter writer = new StringWriter();
            // The history parser's output is serialized to a string and parsed again as the input
            // to the type template.
            xslTransformer.transform(new StreamSource(new StringReader(boxNode.toString())), new StreamResult(writer));

            return writer.toString();

        } catch (Exception ex) {
            throw new SieXmlException("Exception", ex);
        }
    }

    private String getTemplate() {
        // For example, a constant named SIE4 would give the prefix followed by "4.xsl".
        return TEMPLATE_PATH + getType() + "." + TEMPLATE_FORMAT;
    }

    private String getType() {
        // Removes every occurrence of "SIE" from the constant name, not just a leading one, and
        // then lowercases the rest.
        return sieType.name().replace("SIE", "").toLowerCase();
    }

    private void removeNamespaceAndSchemaAttributes() {
        boxDocument.getRoot().removeAttribute(SieToBoxConverter.DEFAULT_NAMESPACE.getKey());
        boxDocument.getRoot().removeAttribute(SieToBoxConverter.SCHEMA_NAMESPACE.getKey());
        boxDocument.getRoot().removeAttribute(SieToBoxConverter.SCHEMA_LOCATION.getKey());
    }

    private void addGlobalPositionToTransactions() {

        XmlNode financialYearsNode = boxDocument.getRoot().getXmlNodeByPath("organisation/financial-years");

        for (XmlNode yearNode : financialYearsNode.getChildren("year")) {
            for (XmlNode vouchersNode : yearNode.getChildren("vouchers")) {
                for (XmlNode voucherNumberSeriesNode : vouchersNode.getChildren("voucher-number-series")) {
                    for (XmlNode voucherNode : voucherNumberSeriesNode.getChildren("voucher")) {
                        calculateGlobalPosition(voucherNode);
                    }
                }
            }
        }
    }

    /**
     * Depth-first: the voucher's own transactions are numbered before those of its substituted
     * vouchers, and nested substitutions recurse. A voucher with two transactions and one
     * substituted voucher holding one transaction, starting at 0, gets 0 and 1, then 2.
     */
    private void calculateGlobalPosition(final XmlNode voucherNode) {
        // apply for transactions on voucher - usual behaviour
        for (XmlNode transactionNode : voucherNode.getChildren("transaction")) {
            // Post-increment stores the current value, then advances the counter for the next
            // transaction.
            transactionNode.addAttribute("global-index", position++);
        }

        // apply for transactions on substituted vouchers - unusual behaviour
        for (XmlNode substitutedVoucherNode : voucherNode.getChildren("substituted-voucher")) {
            calculateGlobalPosition(substitutedVoucherNode);

        }
    }
}
