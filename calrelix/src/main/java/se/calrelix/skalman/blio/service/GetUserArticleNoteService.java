package se.calrelix.skalman.blio.service;

import se.calrelix.skalman.blio.article.ArticleNoteAssembler;
import se.calrelix.skalman.blio.dao.ArticleDao;
import se.calrelix.skalman.blio.dao.UserArticleNoteDao;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

/**
 * Returnerar en xml-nod med en anteckning till en artikel från en specifik användare.
 * 
 * <p>Om endast en parameter anges tolkas den som ett anteckningsid och {@link UserArticleNoteDao#get(int)} anropas.
 * 
 * <p>Om två parametrar anges är den första ett artikelid eller en artikeltitel och den andra användarens id.
 * Då anropas {@link UserArticleNoteDao#get(int, String)}.
 * 
 * <p>Resultatet blir omslutet av en nod <code>result</code> som i sin tur innehåller en sk <code>row</code>-nod:
 * 
 * <pre>
 * &lt;result&gt;
 * 	&lt;row&gt;
 * </pre>
 */
public class GetUserArticleNoteService implements BlioService {

	/**
	 * Returnerar dokumentroten till ett xml-dokument med en anteckning till en artikel från en specifik användare.
	 * 
	 * @param		param[0]		String		Antingen ett anteckningsid (Integer) eller ett artikelid/artikeltitel.
	 * @param		param[1]		+String		Id på användaren vars anteckning av artikel som eftersöks.
	 * 
	 * @return		En xml-nod med dokumentroten till ett xml-dokument med en anteckning till en artikel från en specifik användare.
	 * 
	 * @see UserArticleNoteDao#get(int)
	 * @see UserArticleNoteDao#get(int, String)
	 */
	public XmlNode process(String... param) {
		
		XmlNode result = NodeFactory.createNode("result");

		// With one parameter it must be an integer note id. There is no digit check here, so text
		// throws NumberFormatException.
		if (param.length == 1 && !param[0].equals("")) {
        	result.addChild(ArticleNoteAssembler.getNode(NodeFactory.createNode("row"), new UserArticleNoteDao().get(Integer.valueOf(param[0]))));
        
		} else if (param.length == 2 && !param[0].equals("") && !param[1].equals("")) {
        	
        	// En parameter kan lika gärna vara ett unikt artikelid eller en artikeltitel.
        	int id = param[0].matches("\\d+") ? Integer.parseInt(param[0], 10) : ArticleDao.getArticleId(param[0]);
        	
        	// param[1] is passed as the user id exactly as given.
        	result.addChild(ArticleNoteAssembler.getNode(NodeFactory.createNode("row"), new UserArticleNoteDao().get(id, param[1])));
        
        } else {
        	// Skapa en tom rad
        	result.addChild(NodeFactory.createNode("row"));
        }
        
		return result;
	}
}
