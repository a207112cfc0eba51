package se.calrelix.skalman.blio.service;

import se.digitman.lightxml.XmlNode;

/**
 * Registrerar att en artikel använts vid en bokuppdatering.
 */
public class UpdateUsedArticlesService implements BlioService {

	/**
	 * Lägger in en rad och returnerar id och artikelid för raderna med angivet artikelid.
	 * 
	 * @param		param[0]		Artikelid
	 * 
	 * @return		En xml-nod med dokumentroten till ett xml-dokument med id och artikelid.
	 * 
	 * @see XmlNode
	 */
	public XmlNode process(String... param) {
		
		String sql = "INSERT INTO book_updates_used_articles SET article_id = ?";
		// The insert must run before the select so that the new row is included.
		updateHelper.update(sql, param[0]);
		
		// This returns every row for that article id, earlier ones included, not just the row just
		// inserted.
		return accessHelper.getXmlResult("SELECT id, article_id FROM book_updates_used_articles WHERE article_id = ?", param[0]);
	}
}
