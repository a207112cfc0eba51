/*
 * Fetches one article and its category label by id in a single SQL join, returned as XML through
 * the shared AccessHelper.
 */
package se.calrelix.skalman.blio.service;

import se.digitman.lightxml.XmlNode;

public class GetArticleByIdService implements BlioService {

	@Override
	public XmlNode process(String... param) {

		// REPLACE swaps double quotes (char 34) for single quotes (char 39) in the title and
		// description; param[0] must be present.
		return accessHelper.getXmlResult(
			"SELECT a.id, "
			+ "a.nummer AS number, "
			+ "REPLACE(a.titel, char(34), char(39)) AS title, "
			+ "REPLACE(a.beskrivning, char(34), char(39)) AS description, "
			+ "a.kategori AS category, "
			+ "k.kategori AS category_label, "
			+ "a.datum AS created "
			+ " FROM artikel AS a, kategorilista AS k "
			+ "WHERE a.kategori = k.id "
			+ "AND a.id = ?", param[0]);
		}
}
