package se.calrelix.skalman.blio.service;

import se.calrelix.skalman.blio.dao.SaveUserArticleNoteDao;
import se.digitman.lightxml.XmlNode;

public class SaveUserArticleNoteService implements BlioService {

	/**
	 * Sparar en användares anteckning till en artikel och returnerar resultatet.
	 * 
	 * @param		param		Parametrarna skickas oförändrade till {@link SaveUserArticleNoteDao#update(String...)}.
	 * 
	 * @return		En xml-nod med resultatet av själva spareriet.
	 * 
	 * @see XmlNode
	 */
	public XmlNode process(String... param) {
		
		// Spara anteckningen direkt till databas
		return new SaveUserArticleNoteDao().update(param);
	}
}
