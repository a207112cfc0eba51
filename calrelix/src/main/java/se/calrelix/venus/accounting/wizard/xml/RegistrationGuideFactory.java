/*
 * Loads a bundled XML document of account-coding guides once, at class initialisation, into a
 * static node tree that every instance reads. getGuidesOfType walks the guide nodes and keeps
 * those whose transaction type and organisation-type marker fit the requested type and the active
 * session's organisation. For each one kept, it builds a fresh RegistrationGuide with its
 * RegistrationGuideAccount lines.
 */
package se.calrelix.venus.accounting.wizard.xml;

import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import se.calrelix.venus.base.session.HandlerFactory;
import se.digitman.lightxml.DocumentToXmlNodeParser;
import se.digitman.lightxml.XmlNode;

public class RegistrationGuideFactory {

	private static XmlNode registrationGuideNodes = null;
	
	static {
		try {
			InputStreamReader isr = new InputStreamReader(RegistrationGuideFactory.class.getResourceAsStream("account-coding-guide.xml"), "UTF-8"); 
			DocumentToXmlNodeParser parser = new DocumentToXmlNodeParser(isr);
			
			registrationGuideNodes = parser.parse();
		} catch (UnsupportedEncodingException ex) {
			throw new RegistrationGuideException("Fel vid inl\u00e4sning av KonteringsGuider", ex);
		}
	}

	public List<RegistrationGuide> getGuidesOfType(RegistrationGuide.Type type) {

		// A new list is built on each call, in document order, and is empty when no guide matches.
		List<RegistrationGuide> guides = new ArrayList<RegistrationGuide>();
		
		for(XmlNode registrationGuideNode : registrationGuideNodes.getChildren("account-coding-guide")) {
			if(isGuideToBeIncluded(registrationGuideNode, type)) {
				RegistrationGuide guideToInclude = getGuideFromNode(registrationGuideNode);
				guides.add(guideToInclude);
			}
		}
		
		return guides;
	}
	
	private boolean isGuideToBeIncluded(XmlNode registrationGuideNode, RegistrationGuide.Type type) {

		XmlNode transactionsNode = registrationGuideNode.getChild("transactions");
		
		// Because == binds tighter than &&, this reads typeMatches && (nodeHasMarker ==
		// simplifiedClosing); for example, a node of type income asked for INCOME is kept when it
		// carries the organisation-type literal and the session's organisation uses simplified
		// closing, or when neither holds.
		boolean include = 
			transactionsNode.getAttribute("type").equalsIgnoreCase(type.name()) && 
			transactionsNode.getAttribute("organisation-type").equals("F\u00c5")
			==
			HandlerFactory.getSessionHandler().getActiveSession().getOrganisation().isSimplifiedClosing();
		
		return include;
	}
	
	private RegistrationGuide getGuideFromNode(XmlNode registrationGuideNode) {
		
		RegistrationGuide guide = new RegistrationGuide(registrationGuideNode.getChild("transactions").getAttribute("code"));
		guide.setDescription(registrationGuideNode.getChild("transactions").getAttribute("label"));
		// Enum valueOf throws IllegalArgumentException when the upper-cased type attribute names
		// no Type constant.
		guide.setType(RegistrationGuide.Type.valueOf(registrationGuideNode.getChild("transactions").getAttribute("type").toUpperCase()));

		for(XmlNode registrationAccount : registrationGuideNode.getChild("transactions").getChildren("transaction")) {
			RegistrationGuideAccount account = new RegistrationGuideAccount();
			account.setAccountNumber(registrationAccount.getAttribute("account"));
			account.setBalancePercentage(Double.valueOf(registrationAccount.getAttribute("value")));
			account.setRegistrationGuide(guide);
			account.setSortOrder(Integer.valueOf(registrationAccount.getAttribute("sorting-order")));
			
			// An absent or empty info attribute leaves the account's info tag null.
			if(registrationAccount.getAttribute("info") != null && !registrationAccount.getAttribute("info").equals(""))
				account.setInfoTag((registrationAccount.getAttribute("info")));
			
			guide.addAccount(account);
		}
		
		return guide;
	}
}
