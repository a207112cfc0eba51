/*
 * Builds the IDENTIFIERS element, which names the program and version and records when and by whom
 * the export was made. An optional COMMENTS child is added when comments were set before
 * getXmlNode is called.
 */
package se.calrelix.venus.box.exporting;

import java.util.Date;

import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.box.BoxDocumentNode;
import se.calrelix.venus.core.domain.meta.VenusUser;
import se.calrelix.venus.support.gui.FrameTitleHandler;
import se.digitman.lightxml.XmlNode;
import se.digitman.util.DateUtilities;

class IdentifiersNodeExporter extends DefaultXmlNodeExporter {
	
	private String comments;
	private static final String VERSION = "1";
	
	public XmlNode getXmlNode() {
		VenusUser user = HandlerFactory.getUserHandler().getCurrentUser();
		XmlNode result = BoxDocumentNode.IDENTIFIERS.createNode();
		XmlNode program = BoxDocumentNode.PROGRAM.createNode();
		program.addAttribute("name", "BL Ekonomi");
		// When the frame title handler reports an empty version, the constant "1" is used.
		program.addAttribute("version", (!FrameTitleHandler.getVersion().equals("") ? FrameTitleHandler.getVersion() : VERSION));
		result.addChild(program);
		XmlNode generated = BoxDocumentNode.GENERATED.createNode();
		generated.addAttribute("date", new DateUtilities(new Date()).toString());
		// With no current user, or the local user name, the "by" attribute is left empty.
		generated.addAttribute("by", (user == null || user.getName().equals("Lokal användare") ? "" : user.getName()));
		result.addChild(generated);
		// Null or empty comments add no COMMENTS child.
		if (comments != null && !comments.equals(""))
			result.addChild(BoxDocumentNode.COMMENTS.createNode(comments));
		return result;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}
}
