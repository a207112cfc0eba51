/*
 * Fetches articles and their category labels by the nummer column in a single SQL join, returned
 * as XML through AccessHelper.
 */
package se.calrelix.skalman.blio.service;

import se.digitman.lightxml.XmlNode;

public class GetArticleByNumberService implements BlioService {

	@Override
	public XmlNode process(String... param) {

		// The query has no LIMIT, so every article with this number comes back as its own row.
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
		+ "AND nummer = ?", param[0]);
	}
}
