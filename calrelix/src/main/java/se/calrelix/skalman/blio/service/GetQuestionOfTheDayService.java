package se.calrelix.skalman.blio.service;

import se.calrelix.skalman.blio.article.ArticleAssembler;
import se.calrelix.skalman.blio.dao.ArticleDao;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

/**
 * Returnerar en XML-nod med dokumentroten till ett xml-dokument med dagens fråga.
 */
public class GetQuestionOfTheDayService implements BlioService {
	
	/**
	 * Returnerar dokumentroten till ett xml-dokument med Blio-information om dagens fråga
	 *  
	 * @param		param---
	 * 
	 * @return		Assemblerad artikel
	 * 
	 * @see ArticleAssembler#getNode(XmlNode, se.calrelix.skalman.blio.entity.Article)
	 * @see ArticleDao#getQuestionOfTheDay()
	 */
	public XmlNode process(String... param) {
		
		XmlNode result = NodeFactory.createNode("result");
    	XmlNode row = NodeFactory.createNode("row");
    	// Only one row is ever produced, hence the fixed number 1.
    	row.addAttribute("nbr", 1);
		
		// The row is replaced by the node getNode returns, and that node is what gets added.
		row = ArticleAssembler.getNode(row, ArticleDao.getQuestionOfTheDay());
		result.addChild(row);
        return result;
	}
}
