package se.calrelix.skalman.blio.service;

import se.calrelix.skalman.blio.article.ArticleAssembler;
import se.calrelix.skalman.blio.article.ArticleFactory;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class GetArticleService implements BlioService {
	
	/**
	 * Each element of param is a string representing an
	 * id or a number and gives one row. If the string is of numeric
	 * type 1 to 5 digits long it will be interpreted as an id.
	 * If it is null or empty, the default article from ArticleFactory is used.
	 * Else the string is interpreted as an article number.
	 */
	@Override
	public XmlNode process(String... param) {
		
		XmlNode result = NodeFactory.createNode("result");
		
		for (int i = 0; i < param.length; i++) {
			XmlNode col = NodeFactory.createNode("row");
			// nbr is 1-based and follows parameter order, with one row per parameter, including
			// empty ones.
			col.addAttribute("nbr", String.valueOf(i + 1));
			// Only all-digit strings of one to five digits are ids. For example, "12345" is an id
			// while "123456" falls through to the number lookup.
			if (param[i] == null || param[i].length() == 0) {
				ArticleAssembler.getNode(col, ArticleFactory.get());
			} else if (param[i].matches("\\d{1,5}")) {
				// id
				ArticleAssembler.getNode(col, ArticleFactory.get(Integer.valueOf(param[i])));
			} else {
				ArticleAssembler.getNode(col, ArticleFactory.get(param[i]));
			}
			result.addChild(col);
		}
		return result;
	}
}
