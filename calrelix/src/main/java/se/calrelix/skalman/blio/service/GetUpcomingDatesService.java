package se.calrelix.skalman.blio.service;

import java.util.Date;

import se.calrelix.helper.DateHelper;
import se.calrelix.skalman.blio.dao.UpcomingDateDao;
import se.digitman.lightxml.XmlNode;

/**
 * Returnerar en XML-nod med en lista med kommande dagar, baserat på angivet antal dagar.
 */
public class GetUpcomingDatesService implements BlioService {

	/**
	 * Om ingen parameter tilldelats metoden {@code process}, räknas istället 21 dagar ut från dagens datum.
	 */
	private static final int DEFAULT_NUMBER_OF_DAYS = 21;

	/**
	 * Returnerar dokumentroten till ett xml-dokument med en lista med kommande dagar, baserat på angivet antal dagar.
	 * 
	 * @param		param[0]		*Integer		Antal dagar att ta med (f.o.m. dagens datum).
	 * 
	 * @return		En xml-nod med dokumentroten till ett xml-dokument med en lista med kommande dagar, baserat på angivet antal dagar.
	 * 
	 * @see DateHelper#addDays(Date, int)
	 * @see UpcomingDateDao#get(Date, Date)
	 */
	public XmlNode process(String... param) {
		int numberOfDays = DEFAULT_NUMBER_OF_DAYS;

		// Om ett giltigt antal parametrar föreligger
		if (param.length > 0 && param[0].matches("\\d+")) {
			numberOfDays = Integer.valueOf(param[0]);
		}
		
    	// Both ends derive from the same instant, so the span is exactly numberOfDays apart.
    	Date today = new Date();

		return new UpcomingDateDao().get(today, DateHelper.addDays(today, numberOfDays));
	}
}
