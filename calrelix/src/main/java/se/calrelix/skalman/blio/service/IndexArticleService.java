package se.calrelix.skalman.blio.service;

import java.util.Date;

import se.calrelix.helper.DateHelper;
import se.calrelix.skalman.blio.search.ArticleIndexer;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class IndexArticleService implements BlioService {

	/**
	 * Uppdaterar sökindex för angivna artiklar och returnerar en xml-nod (document element) med start- och sluttid
	 * samt en rad per behandlad parameter.
	 * @param param		Artikelid:n eller övriga identifierare som skickas till <code>ArticleIndexer</code>
	 * @return
	 */
	public XmlNode process(String... param) {
		
		XmlNode result = NodeFactory.createNode("result");
		// The started and finished attributes bracket the whole loop, so together they time all
		// updates.
		result.addAttribute("started", DateHelper.toDateTimeString(new Date()));
		
		ArticleIndexer articleIndexer = new ArticleIndexer();
		
		// Numeriska parametrar indexeras som id, övriga skickas vidare som text
		for (int i = 0; i < param.length; i++) {
			// Pure digits are indexed by numeric id. Anything else, such as "10:69", goes to the
			// text overload.
			if (param[i].matches("\\d+")) {
				articleIndexer.updateIndex(Integer.parseInt(param[i], 10));
			} else {
				articleIndexer.updateIndex(param[i]);
			}
			
			XmlNode row = NodeFactory.createNode("row");
			// Each row echoes the raw parameter, whichever overload handled it.
			row.addChild(NodeFactory.createNode("id", param[i]));
			
			result.addChild(row);
		}
		
		result.addAttribute("finished", DateHelper.toDateTimeString(new Date()));
		
		return result;
	}
	
	public static void main(String[] args) {
		// Passes a non-numeric value, so this runs the text overload of updateIndex.
		new IndexArticleService().process("10:69");
	}
}
