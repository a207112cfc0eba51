/*
 * Deletes the search-index entry for each article id given and returns a result node stamped with
 * start and finish times, with one row echoing each id processed.
 */
package se.calrelix.skalman.blio.service;

import java.util.Date;

import se.calrelix.helper.DateHelper;
import se.calrelix.skalman.blio.search.ArticleIndexer;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class RemoveArticleIndexService implements BlioService {

	public XmlNode process(String... param) {
		
		XmlNode result = NodeFactory.createNode("result");
		result.addAttribute("started", DateHelper.toDateTimeString(new Date()));
		
		ArticleIndexer articleIndexer = new ArticleIndexer();
		
		// Ta bort index för varje angivet artikelid
		for (int i = 0; i < param.length; i++) {
			// Each parameter must be a decimal integer; otherwise parseInt throws
			// NumberFormatException, ending the call after earlier ids were already deleted.
			articleIndexer.deleteIndexById(Integer.parseInt(param[i], 10));
			
			XmlNode row = NodeFactory.createNode("row");
			row.addChild(NodeFactory.createNode("id", param[i]));
			
			result.addChild(row);
		}
		
		// Stamped after the loop, so the two times bracket all deletions.
		result.addAttribute("finished", DateHelper.toDateTimeString(new Date()));
		
		return result;
	}
}
