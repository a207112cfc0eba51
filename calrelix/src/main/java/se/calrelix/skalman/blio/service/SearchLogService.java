package se.calrelix.skalman.blio.service;

import se.calrelix.skalman.blio.dao.SearchLogDao;
import se.digitman.lightxml.XmlNode;

/**
 * Loggning av sökfrågor mot en databas.
 */
public class SearchLogService implements BlioService {

	/**
	 * Anropar en LogDao-metod.
	 * 
	 * @param		param		Parametrarna skickas oförändrade till DAO:n.
	 * 
	 * @return		Resultatet från {@link SearchLogDao#update(String...)}.
	 */
	public XmlNode process(String... param) {
		// The array goes on unchanged, including its length and any nulls.
		return new SearchLogDao().update(param);
	}
}
