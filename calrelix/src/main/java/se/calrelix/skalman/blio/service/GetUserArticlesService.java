package se.calrelix.skalman.blio.service;

import java.util.List;

import se.calrelix.skalman.blio.article.ArticleNoteAssembler;
import se.calrelix.skalman.blio.dao.UserArticlesDao;
import se.calrelix.skalman.blio.entity.ArticleNote;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

/**
 * Returnerar en xml-nod med dokumentroten till ett xml-dokument med en lista över en viss användares artikelanteckningar.
 * 
 * <p>Resultatet innehåller en nod <code>result</code> som i sin tur innehåller en eller flera noder av typen <code>row</code>.
 * 
 * <p>Är parametern ett heltal anropas {@link UserArticlesDao#get(int)}, annars {@link UserArticlesDao#get(String)}.
 */
public class GetUserArticlesService implements BlioService {

	/**
	 * Returnerar dokumentroten till ett xml-dokument med en lista med användarens artikelanteckningar.
	 * 
	 * @param		param[0]		Integer/String
	 * 
	 * @return		En xml-nod med dokumentroten till ett xml-dokument med användarens artikelanteckningar.
	 * 
	 * @see UserArticlesDao#get(String)
	 * @see UserArticlesDao#get(int)
	 * @see ArticleNoteAssembler#getNode(XmlNode, ArticleNote)
	 */
	public XmlNode process(String... param) {

		List<ArticleNote> noteList;
		XmlNode result = NodeFactory.createNode("result");
		
		// Om Integer
		if (param[0].matches("\\d+")) {
			noteList = new UserArticlesDao().get(Integer.valueOf(param[0]));
		
		// Annars String
		} else {
			noteList = new UserArticlesDao().get(param[0]);
		}
		
        XmlNode row;
        int i = 0;
        
        // Rows are numbered from 1 in DAO order. No notes gives an empty result node.
        for (ArticleNote note : noteList) {
        	row = NodeFactory.createNode("row");
        	i++;
        	row.addAttribute("nbr", i);
        	ArticleNoteAssembler.getNode(row, note);
        	result.addChild(row);
        }
		
		return result;
	}
}
