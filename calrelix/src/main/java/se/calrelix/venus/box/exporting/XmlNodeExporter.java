package se.calrelix.venus.box.exporting;

import se.digitman.lightxml.XmlNode;

/**
 * Transform an object to a Xml node.
 */
public interface XmlNodeExporter {

	/**
	 * Implementations in this package build a new node on every call.
	 */
	public XmlNode getXmlNode();
}
