package se.calrelix.skalman.blio.service;

import se.digitman.lightxml.XmlNode;

/**
 * Tar emot parametrar för loggning av en sökning.
 */
public class LogSearchService implements BlioService {

	/**
	 * Läser parametrarna men utför ingen loggning.
	 * 
	 * @param		param[0]		Användare
	 * @param		param[1]		Antal träffar
	 * @param		param[2]		Sökfrågan
	 * 
	 * @return		null
	 */
	public XmlNode process(String... param) {
		
		// At least three parameters are required, or this throws. Callers receive null rather than
		// a node.
		String user = param[0];
		String hits = param[1];
		String query = param[2];
		
		return null;
	}
}
