package se.calrelix.skalman.blio.service;

import se.calrelix.skalman.blio.dao.LogArticleSignInDao;
import se.digitman.lightxml.XmlNode;

/**
 * Registrera inloggning via artiklarna.
 */
public class LogArticleSignInService implements BlioService {

	/**
	 * Returnerar en xml-nod med resultatet av loggningen.
	 * 
	 * @param		param[0]		(String)userId
	 * @param		param[1]		(String)uri
	 * 
	 * @return		Resultatet från {@link LogArticleSignInDao#update(String, String)}.
	 */
	public XmlNode process(String... param) {
		// At least two parameters are required. With fewer, indexing the array throws.
		return new LogArticleSignInDao().update(param[0], param[1]);
	}
}
