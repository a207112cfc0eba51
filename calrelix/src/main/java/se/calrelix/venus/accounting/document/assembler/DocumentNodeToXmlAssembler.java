package se.calrelix.venus.accounting.document.assembler;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlDocument;
import se.digitman.lightxml.XmlNode;

/**
 * <code>DocumentNodeToXmlAssembler</code> is the converter of <code>DocumentNode</code>
 * into an <code>XmlNode</code>.
 * <p>It is used mainly in assembling a report into an <code>XmlDocument</code> format in order
 * to be able to render the document afterwards.</p>
 * @see DocumentNode
 * @see DocumentRow
 * @see DocumentSubNode 
 */
public class DocumentNodeToXmlAssembler {
    private List<DocumentNode> nodes;
    private String organisationName;
	
	/**
	 * Special constructor
	 * @param organisationName name of the organisation written on every node
	 * @param nodes Collection of document nodes to convert to xml
	 */
	public DocumentNodeToXmlAssembler(String organisationName, List<DocumentNode> nodes) {
		this.nodes = nodes;
		this.organisationName = organisationName;
	}
	
	/**
	 * Method for processing and produce the xml format.
	 * @return the documentnodes in xml format
	 */
	public XmlNode process() {
		// One "node" element per DocumentNode, each repeating the organisation name, with sub-node
		// and row elements nested inside.
		XmlNode result = NodeFactory.createNode("report-document");
		for (DocumentNode node : nodes) {
			XmlNode xmlNode = NodeFactory.createNode("node");
			xmlNode.addAttribute("company-name", organisationName);
			xmlNode.addAttribute("header", node.getHeader());
			xmlNode.addAttribute("footer", node.getFooter());
			xmlNode.addAttribute("opening-balance", formatBalance(node.getOpeningBalance()));
			xmlNode.addAttribute("period-balance", formatBalance(node.getPeriodBalance()));
			xmlNode.addAttribute("closing-balance", formatBalance(node.getClosingBalance()));

            // Every DocumentNode needs a sub-node list and every DocumentSubNode a row list; a
            // null list throws NullPointerException here.
            for (DocumentSubNode subNode : node.getSubNodes()) {
                XmlNode xmlSubNode = NodeFactory.createNode("sub-node");
                xmlSubNode.addAttribute("header", subNode.getSubHeader());
                xmlSubNode.addAttribute("footer", subNode.getSubFooter());
                xmlSubNode.addAttribute("opening-balance", formatBalance(subNode.getOpeningBalance()));
                xmlSubNode.addAttribute("period-balance", formatBalance(subNode.getPeriodBalance()));
                xmlSubNode.addAttribute("closing-balance", formatBalance(subNode.getClosingBalance()));

                for (DocumentRow row : subNode.getDocumentRows()) {
                    XmlNode xmlRow = NodeFactory.createNode("row");
                    xmlRow.addAttribute("account-number", row.getAccount().getNumber());
                    xmlRow.addAttribute("account-name", row.getAccount().getName());
                    xmlRow.addAttribute("opening-balance", formatBalance(row.getOpeningBalance()));
                    xmlRow.addAttribute("period-balance", formatBalance(row.getPeriodBalance()));
                    xmlRow.addAttribute("closing-balance", formatBalance(row.getClosingBalance()));
                    xmlSubNode.addChild(xmlRow);
                }
                xmlNode.addChild(xmlSubNode);
            }

			result.addChild(xmlNode);
		}
		
		return result;
	}
    
	/**
	 * Method for obtaining the result (XML) in a compiled XmlDocument.
	 * @return compiled XML Document of <code>DocumentNode</code>s
	 */
    public XmlDocument processDocument() {
        XmlNode box = process();
        return new XmlDocument(box);
    }

	/**
	 * No locale is passed, so separators follow the default locale; in English ones the grouping
	 * separator is a comma and the decimal a period.
	 */
	private NumberFormat formatter = new DecimalFormat("###,###,###,##0.00");
	
	protected String formatBalance(Double balance)
	{
		return formatter.format(balance).replace(((DecimalFormat) formatter).getDecimalFormatSymbols().getDecimalSeparator(), '.');
	}
	
	
}
