package se.calrelix.skalman.blio.service;

import se.digitman.lightxml.XmlNode;

/**
 * Registrerar en artikel kopplad till en produkt och upplaga.
 */
public class UpdateBookUpdatesService implements BlioService {

	/**
	 * Lägger in en rad och returnerar id för den nya raden.
	 * 
	 * @param		param[0]		Artikelid
	 * @param		param[1]		Produktnummer
	 * @param		param[2]		Upplaga
	 * 
	 * @return		En xml-nod med dokumentroten till ett xml-dokument med id för den nya raden.
	 * 
	 * @see XmlNode
	 */
	public XmlNode process(String... param) {
		
		String sql = "INSERT INTO book_plus_calrelix SET article_id = ?, prodnr = ?, edition = ?";
		// The insert must run before the select so that the new row is included. Both statements
		// take the parameters in the same order.
		updateHelper.update(sql, param[0], param[1], param[2]);
		
		// This returns the highest id among the rows matching the triple, which is the newest row
		// even when a call is repeated with the same values.
		return accessHelper.getXmlResult("SELECT id FROM book_plus_calrelix WHERE article_id = ? and prodnr = ? and edition = ? ORDER BY id DESC LIMIT 1", param[0], param[1], param[2]);
	}
}
