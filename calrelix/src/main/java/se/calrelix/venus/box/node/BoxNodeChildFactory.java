/*
 * Builds the child nodes of the import tree for one XML element. createKeys turns the element's
 * non-CDATA children into keys. createNodeForKey then looks up each key's element name in a static
 * map and builds the mapped node class by reflection, passing the child XmlNode. The map is filled
 * once, when the class loads, and all instances share it.
 */
package se.calrelix.venus.box.node;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openide.nodes.ChildFactory;
import org.openide.nodes.Node;

import se.calrelix.venus.box.BoxDocumentNode;
import se.calrelix.venus.box.BoxException;
import se.digitman.lightxml.XmlNode;

/**
 * Maps XML element names to node classes for the import tree.
 */
public class BoxNodeChildFactory extends ChildFactory<XmlNode> {

    /**
     * The element whose children become keys. It is set once in the constructor and read on each
     * createKeys call.
     */
    private final XmlNode node;
    /**
     * Every class listed must have a public constructor that takes an XmlNode, because
     * createNodeForKey builds nodes by reflection.
     */
    private static final Map<String, Class<? extends AbstractBoxNode>> nodeMap =
            new HashMap<String, Class<? extends AbstractBoxNode>>();

    static {
        // Keys are the names returned by BoxDocumentNode constants. Being a HashMap, a second put
        // with an equal name would replace the earlier class.
        nodeMap.put(BoxDocumentNode.ACCOUNT.getNodeName(), AccountNode.class);
        nodeMap.put(BoxDocumentNode.ACCOUNTS.getNodeName(), AccountsNode.class);
        nodeMap.put(BoxDocumentNode.ADDRESS.getNodeName(), AddressNode.class);
        nodeMap.put(BoxDocumentNode.ADDRESS_LINE.getNodeName(), AddressLineNode.class);
        nodeMap.put(BoxDocumentNode.BOX.getNodeName(), BoxNode.class);
        nodeMap.put(BoxDocumentNode.CITY.getNodeName(), CityNode.class);
        nodeMap.put(BoxDocumentNode.COMMENTS.getNodeName(), CommentsNode.class);
        nodeMap.put(BoxDocumentNode.CONTACT.getNodeName(), ContactNode.class);
        nodeMap.put(BoxDocumentNode.CORPORATE_IDENTITY_NUMBER.getNodeName(),
                    CorporateIdentityNumberNode.class);
        nodeMap.put(BoxDocumentNode.COUNTRY.getNodeName(), CountryNode.class);
        nodeMap.put(BoxDocumentNode.DIMENSION.getNodeName(), DimensionNode.class);
        nodeMap.put(BoxDocumentNode.DIMENSIONS.getNodeName(), DimensionsNode.class);
        nodeMap.put(BoxDocumentNode.FINANCIAL_YEARS.getNodeName(), FinancialYearsNode.class);
        nodeMap.put(BoxDocumentNode.GENERATED.getNodeName(), GeneratedNode.class);
        // Homepage elements are shown by the same class as comments. Seat elements, further down,
        // share CityNode with city.
        nodeMap.put(BoxDocumentNode.HOMEPAGE.getNodeName(), CommentsNode.class);
        nodeMap.put(BoxDocumentNode.IDENTIFIERS.getNodeName(), IdentifiersNode.class);
        nodeMap.put(BoxDocumentNode.OBJECT.getNodeName(), ObjectNode.class);
        nodeMap.put(BoxDocumentNode.ORGANISATION.getNodeName(), OrganisationNode.class);
        nodeMap.put(BoxDocumentNode.ORGANISATION_TYPE.getNodeName(), OrganisationTypeNode.class);
        nodeMap.put(BoxDocumentNode.PROGRAM.getNodeName(), ProgramNode.class);
        nodeMap.put(BoxDocumentNode.SEAT.getNodeName(), CityNode.class);
        nodeMap.put(BoxDocumentNode.SRU.getNodeName(), SruNode.class);
        nodeMap.put(BoxDocumentNode.SUBSTITUTED_VOUCHER.getNodeName(), SubstitutedVoucherNode.class);
        nodeMap.put(BoxDocumentNode.TAX_ACCOUNT.getNodeName(), TaxAccountNode.class);
        nodeMap.put(BoxDocumentNode.TAX_ACCOUNTS.getNodeName(), TaxAccountsNode.class);
        nodeMap.put(BoxDocumentNode.TELEPHONE.getNodeName(), TelephoneNode.class);
        nodeMap.put(BoxDocumentNode.TRANSACTION.getNodeName(), TransactionNode.class);
        nodeMap.put(BoxDocumentNode.VOUCHER.getNodeName(), VoucherNode.class);
        nodeMap.put(BoxDocumentNode.VOUCHERS.getNodeName(), VouchersNode.class);
        nodeMap.put(BoxDocumentNode.VOUCHER_NUMBER_SERIES.getNodeName(), VoucherNumberSeriesNode.class);
        nodeMap.put(BoxDocumentNode.YEAR.getNodeName(), YearNode.class);
        nodeMap.put(BoxDocumentNode.ZIP.getNodeName(), ZipNode.class);
    }

    /**
     * No element name is checked here; an unknown name only fails later, in createNodeForKey.
     */
    public BoxNodeChildFactory(XmlNode node) {
        this.node = node;
    }

    @Override
    protected boolean createKeys(List<XmlNode> list) {
        // CDATA children are skipped, matching AbstractBoxNode.isLeafNode.
        for (XmlNode child : node.getChildren()) {
            if (!child.isCdata()) {
                list.add(child);
            }
        }
        // Returning true marks the key list as complete.
        return true;
    }

    @Override
    protected Node createNodeForKey(XmlNode xmlNode) {
        try {
            // An element name missing from the map gives a null class. The resulting exception,
            // along with any constructor failure, is reported as a BoxException naming the
            // element.
            Class<? extends Node> clazz = nodeMap.get(xmlNode.getName());
            // getConstructor finds public constructors only, so a mapped class without a public
            // XmlNode constructor throws NoSuchMethodException, which the catch below reports.
            java.lang.reflect.Constructor<? extends Node> c = clazz.getConstructor(XmlNode.class);
            // An exception thrown inside the node's constructor arrives wrapped in an
            // InvocationTargetException, and that becomes the cause of the BoxException.
            return c.newInstance(xmlNode);
        } catch (Exception e) {
            // BoxException must be unchecked, since this override declares no checked exceptions.
            // It therefore propagates out of node creation rather than yielding a null node.
            throw new BoxException("Ogiltig nodtyp: \"" + xmlNode.getName() + "\".", e);
        }
    }
}
