/*
 * Converts a Subject to and from XML: getNode appends id and label children to a caller-supplied
 * parent, and getEntity reads those two children back.
 */
package se.calrelix.skalman.blio.subject;

import se.calrelix.skalman.blio.entity.Subject;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class SubjectAssembler {

	/* Convert an object to a node */
	
	public static XmlNode getNode(XmlNode parent, Subject subject) {
		XmlNode node;
		
		node = NodeFactory.createNode("id");
		node.addText(String.valueOf(subject.getId()));
		parent.addChild(node);
		node = NodeFactory.createNode("label");
		node.addText(subject.getLabel());
		parent.addChild(node);

		// Returns the same parent it was given, not a new node.
		return parent;		
	}
	
	
	/* Convert a node to an object */
	
	public static Subject getEntity(XmlNode node) {
		// Id text is parsed with Integer.valueOf, so non-numeric text throws
		// NumberFormatException.
		return new Subject(Integer.valueOf(node.getXmlNode("id").getText()),
				node.getXmlNode("label").getText());
	}

}
