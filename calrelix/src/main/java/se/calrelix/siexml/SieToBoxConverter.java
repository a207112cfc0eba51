package se.calrelix.siexml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import se.calrelix.siexml.resource.SieResourceProvider;
import se.calrelix.siexml.resource.SieUriResolver;
import se.digitman.lightxml.Attribute;
import se.digitman.lightxml.DocumentToXmlNodeParser;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlDocument;
import se.digitman.lightxml.XmlNode;
import se.digitman.lightxml.transform.XmlTransformer;

/**
 * Converter for the SIE format
 *
 */
public class SieToBoxConverter {

    /**
     * Opened by the path and File constructors. parse reads it to the end and closes it, and that
     * includes a stream passed in by the caller.
     */
    private InputStream inputStream = null;
    /**
     * Stays empty for the InputStream constructor, and then no source-file attribute is written.
     */
    private String path = "";
    /**
     * Collects every parsed and derived node. Its serialized form is the input of the stylesheet.
     */
    private XmlNode resultNode = NodeFactory.createNode("result");;
    /**
     * Dimension ids in first-seen order, without duplicates. Filled from object lists and from
     * objekt rows.
     */
    private List<String> dimensionList = new ArrayList<String>();
    /**
     * Referenced objects as "dimension id" pairs, e.g. "6 P1". Declared objekt rows are removed
     * again, so only undeclared ones get created.
     */
    private List<String> objectList = new ArrayList<String>();
    private List<String> verSerieList = new ArrayList<String>();

    /**
     * Classpath resource, located relative to the resource path of SieUriResolver.
     */
    private static final String TEMPLATE = new SieUriResolver().getResourcePath() + "sie2box.xsl";
    /**
     * Label for reserved dimension ids that have no assigned meaning.
     */
    private static final String EARMARKED = "Reserverad för kommande utökning av standarden";

    public static final char SEPARATOR = ' ';
    public static final String BOX_ENCODING = "UTF-8";
    /**
     * SIE input is decoded as code page 437, while the BOX output is declared and written as
     * UTF-8.
     */
    public static final String SIE_ENCODING = "Cp437";
    public static final String CURRENT_VERSION = "1.0";
    public static final String NAMESPACE = "http://www.box-schema.example/Schema/BOX/" + CURRENT_VERSION + "/";
    public static final String SCHEMA = NAMESPACE + "box.xsd";

    private static final Attribute VERSION = new Attribute("version", CURRENT_VERSION);
    private static final Attribute FILE_ENCODING = new Attribute("encoding", BOX_ENCODING);

    static final Attribute DEFAULT_NAMESPACE = new Attribute("xmlns", NAMESPACE);
    static final Attribute SCHEMA_NAMESPACE = new Attribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
    static final Attribute SCHEMA_LOCATION = new Attribute("xsi:schemaLocation", NAMESPACE + " " + SCHEMA);

    // Default labels for dimensions reserved by the SIE standard
    public static final Map<Integer, String> RESERVED_DIMENSIONS = new HashMap<Integer, String>();

    static {
        RESERVED_DIMENSIONS.put(1, "Kostnadsställe / resultatenhet");
        RESERVED_DIMENSIONS.put(2, "Kostnadsbärare");
        RESERVED_DIMENSIONS.put(3, EARMARKED);
        RESERVED_DIMENSIONS.put(4, EARMARKED);
        RESERVED_DIMENSIONS.put(5, EARMARKED);
        RESERVED_DIMENSIONS.put(6, "Projekt");
        RESERVED_DIMENSIONS.put(7, "Anställd");
        RESERVED_DIMENSIONS.put(8, "Kund");
        RESERVED_DIMENSIONS.put(9, "Leverantör");
        RESERVED_DIMENSIONS.put(10, "Faktura");
        RESERVED_DIMENSIONS.put(11, EARMARKED);
        RESERVED_DIMENSIONS.put(12, EARMARKED);
        RESERVED_DIMENSIONS.put(13, EARMARKED);
        RESERVED_DIMENSIONS.put(14, EARMARKED);
        RESERVED_DIMENSIONS.put(15, EARMARKED);
        RESERVED_DIMENSIONS.put(16, EARMARKED);
        RESERVED_DIMENSIONS.put(17, EARMARKED);
        RESERVED_DIMENSIONS.put(18, EARMARKED);
        RESERVED_DIMENSIONS.put(19, EARMARKED);
    }

    /**
     * Create a converter instance and specify the input file as a String
     *
     * @param path the uri to the input file
     */
    public SieToBoxConverter(final String path) {

        try {
            // The stream is opened here, so a missing file fails at construction rather than in
            // parse.
            this.inputStream = new FileInputStream(path);
            this.path = path;
        } catch (FileNotFoundException ex) {
            throw new SieXmlException("File not found: " + path, ex);
        }
    }

    /**
     * Create a converter instance an specify the input file as an instance of a
     * java.io.File
     *
     * @param file the file that is to be parsed
     */
    public SieToBoxConverter(final File file) {

        try {
            this.inputStream = new FileInputStream(file);
            this.path = file.getPath();
        } catch (FileNotFoundException ex) {
            throw new SieXmlException("File not found: " + file.getName(), ex);
        }
    }

    /**
     * Create a converter instance an specify the input as a stream of bytes
     *
     * @param inputStream a stream of file raw contents
     */
    public SieToBoxConverter(final InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * Parse the SIE file and transform it to a XmlDocument object
     *
     * @return the SIE file content as parsed XmlDocument object
     */
    public XmlDocument parse() {
        // Reads the whole input and closes it. Results are added to the instance fields without
        // resetting them, so each instance handles a single parse.
        try (final Reader reader = new InputStreamReader(inputStream, SIE_ENCODING);
                final BufferedReader bufferedReader = new BufferedReader(reader)) {

            String currentLine = "";
            String voucherNumber = "";
            int transRowNumber = 1;
            int rowSortingOrder = 0;
            int modifiedRowNumber = 1;
            int defaultVoucherNumber = 0;
            boolean firstRowReaded = false;

            while ((currentLine = bufferedReader.readLine()) != null) {
                // Empty lines before the first content line are allowed. The first non-empty line
                // must begin with #FLAGGA in any case. The check runs before whitespace is
                // normalized, so leading blanks make it fail.
                if (firstRowReaded == false && currentLine.length() != 0) {
                    if (!currentLine.toUpperCase().startsWith("#FLAGGA")) {
                        throw new SieXmlException("Filen är inte av ett giltigt SIE-format", null);
                    }
                    firstRowReaded = true;
                }

                currentLine = prepareSieTextLine(currentLine);

                // Lines that do not start with a label after preparation are skipped, such as the
                // brace lines around voucher rows. Rows are linked to their voucher only through
                // the state kept in this loop.
                if (currentLine.startsWith("#")) {
                    // The label loses its '#' and is lowercased, so #TRANS becomes the node name
                    // trans.
                    final String nodeName = currentLine.split("\\s")[0].replaceAll("#", "");
                    final XmlNode node = NodeFactory.createNode(nodeName.toLowerCase());

                    // Drops the label and its space so the first field becomes attribute-0. For
                    // example, "#KONTO 1910 Kassa" gives attribute-0 1910 and attribute-1 Kassa.
                    currentLine = currentLine.replaceFirst("^#\\w+\\s", "");

                    // quote holds the open quote character, or 0 when none is open. previousQuote
                    // remembers the quote just closed, so a doubled quote can be read as a
                    // literal.
                    char quote = 0;
                    int escape = 0;
                    char character = 0;
                    char previousCharacter;
                    char previousQuote = 0;
                    StringBuffer text = new StringBuffer();

                    int fieldIndex = 0;

                    // Split the line into fields, honouring quotes and backslash escapes
                    for (int i = 0; i < currentLine.length(); i++) {
                        previousCharacter = character;
                        character = currentLine.charAt(i);

                        // A backslash sets escape, and the next character is appended as is, even
                        // a quote or a separator.
                        if (escape > 0) {
                            escape--;
                        } else if (character == '\\') {
                            escape = 1;
                            continue;
                        } else {
                            // A quote directly after the one that closed a field reopens it and is
                            // kept, so "a""b" yields a"b.
                            if (quote == 0 && previousQuote == character && previousCharacter == character) {
                                quote = previousQuote = character;
                            } else if (quote == 0 && (character == '"' || character == '\'')) {
                                quote = character;
                                previousQuote = 0;
                                continue;
                            } else if (character == quote) {
                                previousQuote = quote;
                                quote = 0;
                                continue;
                            } else if (character == SEPARATOR && quote == 0) {
                                if (text != null) {
                                    node.addAttribute("attribute-" + fieldIndex++, text.toString());
                                }

                                text = new StringBuffer();
                                continue;
                            }
                        }

                        text.append(character);
                    }

                    // The last field has no trailing space and is added here. A line ending in a
                    // space gets an empty last field.
                    if (text != null) {
                        node.addAttribute("attribute-" + fieldIndex++, text.toString());
                    }

                    // Splits the postal address in attribute-2 into zip, city and an optional
                    // country prefix. "SE-123 45 Stockholm" gives country SE, zip "123 45" and
                    // city Stockholm, while "123 45 Stockholm" gives an empty country. An address
                    // without this shape gets none of the three attributes.
                    if (node.getName().equals("adress")) {
                        final String postalAddress = node.getAttribute("attribute-2");

                        if (postalAddress.matches("([A-Za-z]{1,2}[-\\s]?)?\\d{3}\\s*\\d{2}\\s+[-A-ZÅÄÖa-zåäö\\s]+")) {
                            String city = postalAddress.split("\\d{3}\\s*\\d{2}\\s+")[1];
                            // Cuts at the first whitespace followed by a letter, leaving prefix
                            // and zip, e.g. "SE-123 45".
                            String zip = postalAddress.split("\\s+[-A-ZÅÄÖa-zåäö\\s]")[0];
                            String country = "";

                            if (zip.matches("^[A-Za-z]{1,2}[-\\s]?\\d{3}\\s*\\d{2}")) {
                                country = zip.replaceAll("[^A-Za-z]", "").toUpperCase();
                                zip = zip.split("^[A-Za-z]{1,2}[-\\s]?")[1];
                            } else if (zip.matches("^[A-Za-z]+")) {
                                zip = zip.replaceAll("[A-Za-z]", "");
                            }

                            node.addAttribute("zip", zip);
                            node.addAttribute("city", city);
                            node.addAttribute("country", country);
                        }
                    }

                    if (node.getName().equals("ver")) {
                        extractVoucherSeries(node);

                        // Vouchers are keyed as series-number, e.g. "A-12". The rows that follow
                        // carry this key in their ver attribute.
                        voucherNumber = node.getAttribute("attribute-0") + "-" + node.getAttribute("attribute-1");

                        // When both fields are empty, a numbered placeholder key is used instead,
                        // counted 0, 1, 2 across the file.
                        if (voucherNumber.equals("-")) {
                            voucherNumber = "no-voucher-number-" + String.valueOf(defaultVoucherNumber);
                            node.addAttribute("no-voucher-number", defaultVoucherNumber++);
                        }

                        // modifiedRowNumber is reset to 0, so the first trans row of a voucher
                        // gets no row-sorting-order unless btrans or rtrans rows came before it.
                        transRowNumber = 1;
                        modifiedRowNumber = 0;
                        rowSortingOrder = 0;
                    }

                    // A trans row preceded by btrans or rtrans rows shares their row number and is
                    // ordered after them. Example after #VER: #RTRANS gets row 1, order 0; #TRANS
                    // gets row 1, order 1; the next #TRANS gets row 2 and no order.
                    if (node.getName().matches("trans")) {
                        node.addAttribute("ver", voucherNumber);

                        if (transRowNumber == modifiedRowNumber) {
                            node.addAttribute("row-sorting-order", rowSortingOrder);
                        }

                        rowSortingOrder = 0;
                        node.addAttribute("row-number", transRowNumber++);
                    }

                    // btrans and rtrans rows take the row number of the next trans row without
                    // advancing it, because the increment and decrement cancel out.
                    if (node.getName().matches("btrans") || node.getName().matches("rtrans")) {
                        node.addAttribute("ver", voucherNumber);
                        node.addAttribute("row-number", transRowNumber++);
                        node.addAttribute("row-sorting-order", rowSortingOrder++);

                        transRowNumber--;
                        modifiedRowNumber = transRowNumber;
                    }

                    resultNode.addChild(node);
                }
            }

            bufferedReader.close();
        } catch (IOException ex) {
            throw new SieXmlException(ex.getMessage(), null);
        }

        // Order matters. prepareXmlNodes creates the object children that createObjectBalanceNodes
        // reads, and both must finish before the tree is serialized.
        prepareXmlNodes();
        createObjectBalanceNodes();

        return transform();
    }

    /**
     * Extract voucher series and add them to a structured XmlNode instance
     *
     * @param node the node to extract voucher series from
     */
    private void extractVoucherSeries(final XmlNode node) {
        // Adds one voucher-number-series node per distinct series, in first-seen order.
        if (!verSerieList.contains(node.getAttribute("attribute-0"))) {
            final String verSerie = node.getAttribute("attribute-0");
            verSerieList.add(verSerie);

            final XmlNode verSerieNode = NodeFactory.createNode("voucher-number-series");
            verSerieNode.addAttribute("number", verSerie);

            resultNode.addChild(verSerieNode);
        }
    }

    /**
     * Prepare the SIE file content before parsing it into a XmlDocument object
     *
     * @param currentLine a currently read line from the SIE file
     * @return the currently read line from the SIE file as a String
     */
    private String prepareSieTextLine(String currentLine) {
        // Collapses whitespace to single spaces and trims inside braces. It also widens {} to { },
        // so an empty object list survives as a field holding one space.
        currentLine = currentLine.replaceAll("\\s+", " ").replaceAll("^\\s+#", "#").replaceAll("\\{\\s+", "{").replaceAll("\\s+\\}", "}")
                .replaceAll("\\{\\}", "{ }");
        // Braces then become double quotes, so an object list is read as one quoted field. The
        // field splitter reads \" as a quote inside a field, as the SIE file writes it, so the
        // quotes of quoted object ids inside the braces are escaped first.
        currentLine = currentLine.replaceAll("\"(?=[^{}]*\\})", "\\\\\"").replaceAll("[\\{\\}]", "\"");

        return currentLine;
    }

    /**
     * Prepare nodes for the transformation process by splitting string data into
     * further structured XmlNode objects and by extracting the objects data
     * fields into dimension and object lists
     */
    private void prepareXmlNodes() {
        // The object list sits in a different field per row type: attribute-1 for trans rows,
        // attribute-2 for oib/oub, and attribute-3 for psaldo/pbudget.
        String[] transNodes = { "trans", "btrans", "rtrans" };
        filterNodes("attribute-1", transNodes);

        String[] objNodes = { "oib", "oub" };
        filterNodes("attribute-2", objNodes);

        String[] perNodes = { "psaldo", "pbudget" };
        filterNodes("attribute-3", perNodes);

        // Must run after filterNodes, which fills objectList from the object lists.
        final List<XmlNode> objectNodes = resultNode.getChildren("objekt");
        final List<XmlNode> dimensionNodes = resultNode.getChildren("dim");

        for (XmlNode node : resultNode.getChildren("underdim")) {
            dimensionNodes.add(node);
        }

        for (XmlNode node : objectNodes) {
            if (dimensionList.indexOf(node.getAttribute("attribute-0")) == -1) {
                dimensionList.add(node.getAttribute("attribute-0"));
            }

            // Declared objects are taken out of objectList, so extractObjects only adds the
            // undeclared ones.
            if (objectList.contains(node.getAttribute("attribute-0") + " " + node.getAttribute("attribute-1"))) {
                objectList.remove(node.getAttribute("attribute-0") + " " + node.getAttribute("attribute-1"));
            }
        }

        extractDimensions(dimensionNodes);
        extractObjects();
    }

    /**
     * Create a dimension node for every collected dimension, labelled from the
     * matching dim/underdim node or from the reserved dimensions
     *
     * @param dimensionNodes the dim and underdim nodes of the file
     * @throws NumberFormatException if an undeclared dimension id is not numeric
     */
    private void extractDimensions(List<XmlNode> dimensionNodes) throws NumberFormatException {
        boolean createNode;
        String dim = "";

        for (String node : dimensionList) {
            if (!node.equals(dim)) {
                dim = node;
                createNode = true;
                XmlNode dimension = NodeFactory.createNode("dimension");

                // A dim or underdim row declaring the id supplies its label. Underdim rows also
                // carry a parent dimension in attribute-2, which is written as super when not
                // empty.
                for (XmlNode dimNode : dimensionNodes) {
                    if (dimNode.getAttribute("attribute-0").equals(dim)) {
                        createNode = false;
                        dimension.addAttribute("id", dim);
                        dimension.addAttribute("label", dimNode.getAttribute("attribute-1"));

                        if (null != dimNode.getAttribute("attribute-2") && !dimNode.getAttribute("attribute-2").equals("")) {
                            dimension.addAttribute("super", dimNode.getAttribute("attribute-2"));
                        }

                        break;
                    }
                }

                // Undeclared ids must be numeric, or Integer.valueOf throws NumberFormatException.
                // Ids 1 to 19 get the reserved label (for example, 6 gives Projekt), and other ids
                // get no label.
                if (createNode) {
                    dimension.addAttribute("id", dim);

                    if (RESERVED_DIMENSIONS.get(Integer.valueOf(dim)) != null) {
                        dimension.addAttribute("label", RESERVED_DIMENSIONS.get(Integer.valueOf(dim)));
                    }
                }

                resultNode.addChild(dimension);
            }
        }
    }

    /**
     * Add an objekt node for every referenced object that was not declared in
     * the file
     */
    private void extractObjects() {
        // Entries are "dimension id" as built in createObjectAndDimensionNodes, so splitting at
        // the first space gives both parts back.
        for (String t : objectList) {
            XmlNode object = NodeFactory.createNode("objekt");
            object.addAttribute("attribute-0", t.split(" ")[0]);
            object.addAttribute("attribute-1", t.split(" ", 2)[1]);

            resultNode.addChild(object);
        }
    }

    /**
     * Move the nodes of the given names to the end of the result and split
     * their object list attribute into object child nodes
     *
     * @param objectAttribute the attribute holding the object list
     * @param nodes the names of the nodes to handle
     */
    private void filterNodes(final String objectAttribute, final String... nodes) {
        List<XmlNode> nodeList = null;

        if (nodes.length > 0) {
            nodeList = resultNode.getChildren(nodes[0]);

            for (int i = 1; i < nodes.length; i++) {
                for (XmlNode node : resultNode.getChildren(nodes[i])) {
                    nodeList.add(node);
                }
            }
        }

        // Removing and re-adding moves these rows to the end, grouped by name in the order given,
        // e.g. all trans rows before all btrans rows. Their original sequence survives only in
        // ver, row-number and row-sorting-order.
        resultNode.removeChildren(nodeList);

        for (XmlNode node : nodeList) {
            // A single space is what an empty object list {} became in prepareSieTextLine.
            if (!node.getAttribute(objectAttribute).equals(" ")) {
                createObjectAndDimensionNodes(node, objectAttribute);
            }

            resultNode.addChild(node);
        }
    }

    /**
     * Split a list of dimension/object pairs into object child nodes and
     * record the dimensions and objects found
     *
     * @param node the node holding the object list
     * @param objectAttribute the attribute holding the object list
     */
    private void createObjectAndDimensionNodes(final XmlNode node, final String objectAttribute) {
        // The list holds dimension and object id alternately, so "1 10 6 P1" gives objects (1, 10)
        // and (6, P1), and a quoted id keeps its spaces: 6 "P 1" gives (6, P 1). An odd token
        // count makes objectArray[i + 1] throw ArrayIndexOutOfBoundsException.
        String[] objectArray = Pattern.compile("\"([^\"]*)\"|[^ ]+").matcher(node.getAttribute(objectAttribute)).results()
                .map(token -> token.group(1) != null ? token.group(1) : token.group()).toArray(String[]::new);

        for (int i = 0; i < objectArray.length; i++) {
            final XmlNode obj = NodeFactory.createNode("object");

            if (dimensionList.indexOf(objectArray[i]) == -1) {
                dimensionList.add(objectArray[i]);
            }

            if (objectList.indexOf(objectArray[i] + " " + objectArray[i + 1]) == -1) {
                objectList.add(objectArray[i] + " " + objectArray[i + 1]);
            }

            // The extra increment skips the object id, so the loop advances two tokens per object.
            obj.addAttribute("dimension", objectArray[i++]);
            obj.addAttribute("id", objectArray[i]);

            node.addChild(obj);
        }
    }

    /**
     * Replace the oib and oub nodes with object-balance nodes holding the
     * opening and closing balances
     */
    private void createObjectBalanceNodes() {
        // Pairs opening (oib) and closing (oub) balances by year, account and raw object list. A
        // key found in both gets one node holding both balances.
        final Map<String, XmlNode> objectBalanceMap = new HashMap<String, XmlNode>();

        for (XmlNode node : resultNode.getChildren("oib")) {
            final String key = node.getAttribute("attribute-0") + "|" + node.getAttribute("attribute-1") + "|" + node.getAttribute("attribute-2");
            final XmlNode objectBalanceNode = NodeFactory.createNode("object-balance");

            addObjectBalanceKeyValuePairs(objectBalanceNode, node);
            objectBalanceNode.addAttribute("opening-balance", node.getAttribute("attribute-3"));

            // A repeated oib key replaces the earlier entry.
            objectBalanceMap.put(key, objectBalanceNode);

            resultNode.removeChild(node);
        }

        for (XmlNode node : resultNode.getChildren("oub")) {
            final String key = node.getAttribute("attribute-0") + "|" + node.getAttribute("attribute-1") + "|" + node.getAttribute("attribute-2");

            if (objectBalanceMap.containsKey(key)) {
                objectBalanceMap.get(key).addAttribute("closing-balance", node.getAttribute("attribute-3"));
            } else {
                final XmlNode objectBalanceNode = NodeFactory.createNode("object-balance");

                addObjectBalanceKeyValuePairs(objectBalanceNode, node);
                objectBalanceNode.addAttribute("closing-balance", node.getAttribute("attribute-3"));

                objectBalanceMap.put(key, objectBalanceNode);
            }

            resultNode.removeChild(node);
        }

        // Values come in HashMap order, so the object-balance nodes are appended in no fixed
        // order.
        for (XmlNode node : objectBalanceMap.values()) {
            resultNode.addChild(node);
        }
    }

    /**
     * Copy object, year and account of a balance node to an object-balance node
     *
     * @param objectBalanceNode the object-balance node to fill
     * @param node the oib or oub node
     */
    private void addObjectBalanceKeyValuePairs(final XmlNode objectBalanceNode, final XmlNode node) {
        // Only the first object of the list is copied, read from the children added by
        // filterNodes.
        objectBalanceNode.addAttribute("id", node.getChild("object").getAttribute("id"));
        objectBalanceNode.addAttribute("dimension", node.getChild("object").getAttribute("dimension"));
        objectBalanceNode.addAttribute("year", node.getAttribute("attribute-0"));
        objectBalanceNode.addAttribute("account-number", node.getAttribute("attribute-1"));
    }

    /**
     * Transform the collected nodes with the sie2box stylesheet
     *
     * @return the transformed document
     */
    private XmlDocument transform() {
        try (InputStream templateStream = this.getClass().getResourceAsStream(TEMPLATE)) {
            final StreamSource streamSource = new StreamSource(templateStream);
            final Templates template = TransformerFactory.newInstance().newTemplates(streamSource);
            final Transformer transformer = template.newTransformer();
            // The resolver handles URIs the stylesheet requests while transforming.
            transformer.setURIResolver(new SieUriResolver());
            transformer.setOutputProperty(OutputKeys.ENCODING, BOX_ENCODING);

            final StringWriter writer = new StringWriter();
            // The tree is serialized to text for the XSLT processor, and its output is parsed back
            // into XmlNode objects.
            transformer.transform(new StreamSource(new StringReader(resultNode.toString())), new StreamResult(writer));

            return parseHistory(new DocumentToXmlNodeParser(writer.getBuffer().toString()).parse());
        } catch (Exception ex) {
            throw new SieXmlException(ex.getMessage(), ex);
        }
    }

    /**
     * Build the voucher history, clean up empty attributes and add the root
     * attributes of the document
     *
     * @param node the transformed root node
     * @return the finished document
     */
    private XmlDocument parseHistory(final XmlNode node) {
        // Expects the stylesheet output layout
        // organisation/financial-years/year/vouchers/voucher-number-series/voucher/transaction.
        for (XmlNode yearNode : node.getXmlNodeByPath("organisation/financial-years").getChildren("year")) {
            for (XmlNode voucherNumberSeriesNode : yearNode.getChild("vouchers").getChildren("voucher-number-series")) {
                for (XmlNode voucherNode : voucherNumberSeriesNode.getChildren("voucher")) {
                    for (XmlNode transactionNode : voucherNode.getChildren("transaction")) {
                        // row-sorting-order is only needed while transforming, so it is dropped
                        // from the result.
                        if (transactionNode.hasAttribute("row-sorting-order")) {
                            transactionNode.removeAttribute("row-sorting-order");
                        }
                    }

                    removeUnusedAttribute(voucherNode, "label", "signature", "registration-date");

                    // Vouchers with removed or added transaction rows are rebuilt as a
                    // history. All others only lose empty transaction attributes.
                    if (hasTypedTransaction(voucherNode)) {
                        parseNode(voucherNode);
                    } else {
                        for (XmlNode transactionNode : voucherNode.getChildren("transaction")) {
                            removeUnusedAttribute(transactionNode, "label", "signature", "quantity");
                        }
                    }
                }
            }
        }

        node.addAttribute(VERSION);
        node.addAttribute(DEFAULT_NAMESPACE);
        node.addAttribute(SCHEMA_NAMESPACE);
        node.addAttribute(SCHEMA_LOCATION);

        // Only set when constructed from a path or a File.
        if (!path.equals("")) {
            node.addAttribute("source-file", path);
        }

        final XmlDocument result = new XmlDocument(node);
        result.getHead().addAttribute(FILE_ENCODING);

        return result;
    }

    /**
     * Tell whether the voucher has a transaction of type removed or added
     *
     * @param voucherNode the voucher to inspect
     * @return true if such a transaction exists
     */
    private boolean hasTypedTransaction(final XmlNode voucherNode) {
        for (XmlNode transactionNode : voucherNode.getChildren("transaction")) {
            if (transactionNode.hasAttribute("type")
                    && (transactionNode.getAttribute("type").equals("removed") || transactionNode.getAttribute("type").equals("added"))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Remove the given attributes from the node where they are empty
     *
     * @param node the node to clean up
     * @param attributes the names of the attributes
     */
    private void removeUnusedAttribute(final XmlNode node, final String... attributes) {
        for (String attribute : attributes) {
            if (node.hasAttribute(attribute) && node.getAttribute(attribute).equals("")) {
                node.removeAttribute(attribute);
            }
        }
    }

    /**
     * Rebuild the transactions of a changed voucher as a chain of substituted
     * vouchers, one per registration date
     *
     * @param voucherNode the voucher to rebuild
     */
    private void parseNode(final XmlNode voucherNode) {
        final List<String> dateStrings = new ArrayList<String>();
        XmlNode newNode;

        for (XmlNode node : voucherNode.getChildren("transaction")) {
            // Collects distinct non-empty transaction dates, giving one voucher version per date.
            if (node.hasAttribute("date") && !node.getAttribute("date").equals("") && !dateStrings.contains(node.getAttribute("date"))) {
                dateStrings.add(node.getAttribute("date"));
            }
        }

        if (!dateStrings.isEmpty()) {
            int iteration = 0;
            // Sorted as strings, which is chronological only for fixed-width, year-first dates.
            Collections.sort(dateStrings);

            newNode = NodeFactory.createNode("voucher");
            XmlNode child = newNode;
            XmlNode parent = null;

            // Each later date nests inside the previous one, so dates d1, d2, d3 give voucher(d1)
            // > substituted-voucher(d2) > substituted-voucher(d3).
            for (String date : dateStrings) {
                addSubstitutedVoucher(child, voucherNode, date, parent, iteration++);

                parent = child;
                child = NodeFactory.createNode("substituted-voucher");
            }
        } else {
            // Without dated rows, the history comes from the voucher-history stylesheet instead.
            try (InputStream historyParserStream = SieResourceProvider.SIE2BOX_VOUCHER_HISTORY_PARSER.getResourceAsStream()) {
                newNode = new XmlTransformer(voucherNode, new StreamSource(historyParserStream)).process();
            } catch (IOException ex) {
                throw new SieXmlException(ex.getMessage(), ex);
            }
        }

        // Only the children of the rebuilt node are kept, and the voucher keeps its own
        // attributes.
        voucherNode.removeChildren();
        voucherNode.addChildren(newNode.getChildren());
    }

    /**
     * Fill a voucher node with the transactions valid at the given date and
     * attach it to its parent
     *
     * @param child the voucher node to fill
     * @param voucherNode the original voucher
     * @param date the registration date
     * @param parent the voucher it substitutes, or null
     * @param iteration the index of the date
     * @throws NumberFormatException if a row number is not numeric
     */
    private void addSubstitutedVoucher(final XmlNode child, final XmlNode voucherNode, final String date, XmlNode parent, final int iteration) throws NumberFormatException {
        copyAttributes(child, voucherNode);

        child.addAttribute("registration-date", date);

        final List<XmlNode> nodes = new ArrayList<XmlNode>();
        int row = 0;

        // The first version holds only rows without a type. Later versions keep removed rows dated
        // at this version, plus untyped rows. An untyped row is skipped when its row number equals
        // the last one recorded, whether from the previous kept untyped row or a typed row at this
        // date.
        for (XmlNode node : voucherNode.getChildren("transaction")) {
            if (iteration == 0) {
                if (!node.hasAttribute("type")) {
                    nodes.add(node);
                }

                continue;
            }

            if (!node.hasAttribute("type")) {
                // row must be numeric, or Integer.valueOf throws NumberFormatException.
                if (Integer.valueOf(node.getAttribute("row")) != row) {
                    nodes.add(node);
                    row = Integer.valueOf(node.getAttribute("row"));
                }
            } else if (node.getAttribute("type").equals("removed") && node.getAttribute("date").equals(date)) {
                nodes.add(node);
                row = Integer.valueOf(node.getAttribute("row"));
            } else if (node.getAttribute("type").equals("added") && node.getAttribute("date").equals(date)) {
                row = Integer.valueOf(node.getAttribute("row"));
            }
        }

        child.addChildren(nodes);

        if (parent != null) {
            parent.addChild(child);
        }

        parent = child;
    }

    /**
     * Copy all attributes of one node to another
     *
     * @param result the node to copy to
     * @param original the node to copy from
     */
    private void copyAttributes(final XmlNode result, final XmlNode original) {
        for (Attribute attribute : original.getAttributes()) {
            result.addAttribute(attribute);
        }
    }
}
