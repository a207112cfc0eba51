package se.calrelix.skalman.blio.service;

import se.calrelix.skalman.blio.dao.LogSignInDao;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

/**
 * Loggar en inloggning i Skalman.
 */
public class LogSignInService implements BlioService {

	/**
	 * I nuläget returneras alltid ett "true".<br>
	 * // TODO	Implementera ett fel-värde som till exempel ger en dialogruta i klientens browser som talar om att man misslyckats med inloggningen.
	 * 
	 * @param		param[0]		Användarens inloggnings-id, Skalmans användarnr.
	 * 
	 * @return		"true".
	 */
	public XmlNode process(String... param) {
		// param[0] is required, and the DAO's return value is not used.
		new LogSignInDao().get(param[0]);
		return NodeFactory.createNode("result", "true");
	}
}
