/*
 * Lists at most 100 articles, ordered by id, with their category labels, using a fixed filter and
 * ignoring parameters.
 */
package se.calrelix.skalman.blio.service;

import se.digitman.lightxml.XmlNode;

public class GetArticlesService implements BlioService {

	@Override
	public XmlNode process(String... param) {

		// The LEFT JOIN together with b.article_id IS NULL keeps only articles with no row in
		// book_updates_used_articles; the other conditions drop nummer 'L', ids up to 3000 and
		// category 7.
		return accessHelper.getXmlResult(
		"SELECT a.id, "
		+ "a.nummer AS number, "
		+ "REPLACE(a.titel, char(34), char(39)) AS title, "
		+ "REPLACE(a.beskrivning, char(34), char(39)) AS description, "
		+ "a.kategori AS category, "
		+ "k.kategori AS category_label, "
		+ "a.datum AS created "
		+ "FROM kategorilista as k, artikel AS a "
		+ "LEFT JOIN book_updates_used_articles AS b ON (a.id = b.article_id) "
		+ "WHERE k.id = a.kategori "
		+ "AND a.nummer != 'L' "
		+ "AND a.id > 3000 "
		+ "AND b.article_id IS NULL "
		+ "AND k.id != 7 "
		+ "ORDER BY a.id "
		+ "LIMIT 100;");
	}
}
