/*
 * Fetches the title and body text of the article whose id is param[0], returned as XML through
 * AccessHelper.
 */
package se.calrelix.skalman.blio.service;

import se.digitman.lightxml.XmlNode;

public class GetArticleContentService implements BlioService {

	@Override
	public XmlNode process(String... param) {

		return accessHelper.getXmlResult(
				"SELECT titel AS title, brodtext AS content FROM artikel WHERE id = ?", param[0]);
	}

}
