/*
 * Returns ArticleDao's list of years as XML, ignoring all parameters.
 */
package se.calrelix.skalman.blio.service;

import se.calrelix.skalman.blio.dao.ArticleDao;
import se.digitman.lightxml.XmlNode;

public class GetArticleYearsService implements BlioService {

	@Override
	public XmlNode process(String... param) {

		return ArticleDao.getAllYears();
	}
}
