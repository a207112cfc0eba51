package se.calrelix.skalman.blio.service;

import se.calrelix.skalman.blio.dao.ArticleDao;
import se.calrelix.skalman.blio.dao.LogGetArticleDao;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class LogGetArticleService implements BlioService {

	/**
	 * Loggar hämtning av artiklar. Varje parameter tolkas som ett artikelid eller en artikeltitel;
	 * en tom parameter avser den senaste artikeln.
	 * 
	 * @param		param[i]		(String)
	 * 
	 * @return		En tom <code>result</code>-nod.
	 */
	public XmlNode process(String... param) {

		XmlNode result = NodeFactory.createNode("result");

		// The result is always empty. The parameters only drive the logging.
		for (int i = 0; i < param.length; i++) {
			int id = 0;
			
			// Tom parameter indikerar att det handlar om den senaste artikeln
			if (param[i] == null || param[i].length() == 0) {
				id = ArticleDao.getLastArticleId();
			} else {
				// At most five digits are read as an id, which keeps Integer.valueOf within int
				// range. Longer digit strings, such as "123456", go to the title lookup.
				if (param[i].matches("\\d{1,5}")) {
					id = Integer.valueOf(param[i]);
				} else {
					id = ArticleDao.getArticleId(param[i]);
				}
			}
			
			new LogGetArticleDao().get(id);
		}
		
		return result;
	}
}
