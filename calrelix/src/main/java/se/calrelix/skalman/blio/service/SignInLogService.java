package se.calrelix.skalman.blio.service;

import se.calrelix.skalman.blio.dao.SignInLogDao;
import se.digitman.lightxml.XmlNode;

/**
 * Loggar en inloggning mot en databas.
 */
public class SignInLogService implements BlioService {

	/**
	 * Anropar en LogDao-metod med de fyra första parametrarna.
	 * 
	 * @param		param[0..3]		Uppgifter om inloggningen som skickas vidare till DAO:n.
	 * 
	 * @return		Resultatet från {@link SignInLogDao}.
	 */
	public XmlNode process(String... param) {
		// At least four parameters are required. Any beyond the fourth are ignored.
		return new SignInLogDao().update(param[0], param[1], param[2], param[3]);
	}
}
