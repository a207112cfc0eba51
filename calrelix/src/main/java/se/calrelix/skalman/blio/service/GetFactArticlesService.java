/*
 * Builds an XML result of the fact-category articles as two result sets. Set 1 gets one row per
 * initial letter for navigation. Set 2 gets the same letter rows interleaved with one row per
 * article, and each article row carries its linked articles. Both sets are filled in a single pass
 * over the DAO's list.
 */
package se.calrelix.skalman.blio.service;

import java.util.List;

import se.calrelix.skalman.blio.article.ArticleAssembler;
import se.calrelix.skalman.blio.dao.ArticlesByCategoryDao;
import se.calrelix.skalman.blio.entity.Article;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

/**
 * Returnerar en XML-nod med en lista av faktauppslags artiklar.
 */
public class GetFactArticlesService implements BlioService {
	
	public static final int FACTS_CATEGORY_ID = 9;
	
	/**
	 * Returnerar dokumentroten till ett xml-dokument med en lista av faktauppslags artiklar.
	 * 
	 * @param		param---
	 * 
	 * @return		En xml-nod med dokumentroten till ett xml-dokument med faktauppslags artiklar.
	 */
	public XmlNode process(String... param) {
		
		XmlNode result = NodeFactory.createNode("result");

        XmlNode resultSet1 = NodeFactory.createNode("result-set");
        resultSet1.addAttribute("nbr", 1);
        
        XmlNode resultSet2 = NodeFactory.createNode("result-set");
        resultSet2.addAttribute("nbr", 2);
        
        XmlNode row;
        XmlNode navRow;
        
		int rowIndex = 0;
		int navIndex = 0;
		// Starting empty makes the first article always open a letter row. A letter row is added
		// whenever a title's first character differs from the previous one, so grouping follows
		// the DAO's order, and a letter that recurs later gets a second row.
		String lastLetter = "";
		
		// Hämta artiklar
		List<Article> articleList = new ArticlesByCategoryDao().get(FACTS_CATEGORY_ID);
        
        for (Article article : articleList) {

	        // Nav rad & bokstav
	        if (!article.getTitle().substring(0, 1).equals(lastLetter)) {
	        	lastLetter = article.getTitle().substring(0, 1);
	        	
	        	navRow = NodeFactory.createNode("row");
	        	XmlNode letter = NodeFactory.createNode("letter");
	        	letter.addText(lastLetter);
	        	navRow.addChild(letter);
	
	        	resultSet1.addChild(navRow);
	            
	            // One counter numbers letter rows and article rows together in set 2; for example,
	            // titles Apa, Ask, Bil give A=1, Apa=2, Ask=3, B=4, Bil=5.
	            rowIndex++;
	            navRow.addAttribute("nbr", rowIndex);
	            resultSet2.addChild(navRow);
	        }
	        
	        // Ingångsrad
	        row = NodeFactory.createNode("row");
	        rowIndex++;
	        row.addAttribute("nbr", rowIndex);
	        ArticleAssembler.getListNode(row, article);
	
	        // Hantera ev. länkar
	        if (article.hasLinkedArticles()) {
		        XmlNode linkedArticles = NodeFactory.createNode("linked-articles");
	        	for (Article linkedArticle : article.getLinkedArticles()) {
	        		// getListNode fills the node it is given and returns it, so each linked
	        		// article becomes a filled article element under linked-articles.
	        		linkedArticles.addChild(ArticleAssembler.getListNode(NodeFactory.createNode("article"), linkedArticle));
	        	}
	        	row.addChild(linkedArticles);
	        }

	        resultSet2.addChild(row);
        }
        
        // Set 1 is added before set 2, so the letter navigation precedes the article rows in the
        // output.
        result.addChild(resultSet1);
        result.addChild(resultSet2);

		return result;
	}
}
