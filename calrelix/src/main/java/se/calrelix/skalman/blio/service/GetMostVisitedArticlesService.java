package se.calrelix.skalman.blio.service;

import se.calrelix.skalman.blio.dao.MostVisitedArticlesDao;
import se.digitman.lightxml.XmlNode;

/**
 * Använd för att ta fram en xml-lista över de mest besökta artiklarna.
 */
public class GetMostVisitedArticlesService implements BlioService {

	/**
	 * Returnerar en xml-lista över de mest besökta artiklarna.
	 * <p>Saknas parametrar, eller är de inte numeriska, används DAO:ns standardvärden.
	 * <p>En eller två numeriska parametrar skickas vidare till DAO:n.
	 * 
	 * @param		param[0]		*Integer
	 * @param		param[1]		*Integer
	 * 
	 * @return		En xml-nod med listan av de mest besökta artiklarna.
	 * 
	 * @see MostVisitedArticlesDao#get()
	 * @see MostVisitedArticlesDao#get(int)
	 * @see MostVisitedArticlesDao#get(int, int)
	 */
	@Override
	public XmlNode process(String... param) {
		// Exactly one or two all-digit parameters reach the parameterised DAO calls. Any other
		// count, or any non-numeric value, falls through to the defaults below.
		if (param == null)				return new MostVisitedArticlesDao().get();
		if (param.length == 1 &&
				param[0].matches("\\d+"))	return new MostVisitedArticlesDao().get(Integer.valueOf(param[0]));
		if (param.length == 2 &&
				param[0].matches("\\d+") && 
				param[1].matches("\\d+"))	return new MostVisitedArticlesDao().get(Integer.valueOf(param[0]), Integer.valueOf(param[1]));
		
		return new MostVisitedArticlesDao().get();
	}
}
