package se.calrelix.skalman.blio.service;

import java.util.List;

import se.calrelix.skalman.blio.article.ArticleAssembler;
import se.calrelix.skalman.blio.dao.LatestArticleDao;
import se.calrelix.skalman.blio.entity.Article;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

/**
 * Returnerar en xml-nod med dokumentroten till ett xml-dokument med länkar till de senaste artiklarna.
 */
public class GetLatestArticlesService implements BlioService {
	
	public static final int DEFAULT_NUMBER_OF_ARTICLES = 5;
	public static final int MAXIMUM_NUMBER_OF_ARTICLES = 40;

	/**
	 * Returnerar en xml-nod med dokumentroten till ett xml-dokument med länkar till de senaste artiklarna.
	 * 
	 * @param		param[0]		*Integer		Antalet artiklar som skall returneras.
	 * @param		param[1]		*String			Kategori-id, eller "exclude-" följt av kategori-id:n som skall uteslutas.
	 * 
	 * @return		En xml-nod med dokumentroten till ett xml-dokument med länkar till de senaste artiklarna.
	 */
	public XmlNode process(String... param) {
		
		// Defaultvärden
		int limit = DEFAULT_NUMBER_OF_ARTICLES;
		// Zero means no single category was chosen.
		int category = 0;
		// The list starts with "0" so that excluded ids can always be appended after a comma. If
		// it is still "0" below, nothing was excluded.
		String excludeCategories = "0";
        
        // Läs eventuell parameter
        if (param.length > 0) {
            
        	// N antal artiklar
        	if (param[0].length() > 0 && param[0].matches("\\d+")) {
        		
        		// Ta högst 40 artiklar
        		if (Integer.valueOf(param[0]) < MAXIMUM_NUMBER_OF_ARTICLES) {
        			limit = Integer.valueOf(param[0]);
        		} else {
        			limit = MAXIMUM_NUMBER_OF_ARTICLES;
        		}
		
			}
        	
        	if (param.length > 1) {
        		
        		// eller från kategori
        		if (param[1] != null && param[1].matches("\\d+")) {
        			category = Integer.valueOf(param[1]);
        		
        		// eller från alla kategorier med undantag för en eller flera
        		} else if (param[1] != null && param[1].startsWith("exclude-")) {
        			// "exclude-3-7" splits into "exclude", "3" and "7", which gives "0,3,7". Parts
        			// that are not pure digits are dropped.
        			for (String r : param[1].split("-")) {
            			if (r.matches("\\d+")) {
            				excludeCategories += "," + r;
            			}
        			}
        		}
        	}
        }
        
		XmlNode result = NodeFactory.createNode("result");

		List<Article> articleList;

		// A category takes precedence over exclusions; only one of them can be set from param[1].
		if (category == 0) {
			if (excludeCategories.equals("0")) {
				articleList = new LatestArticleDao().get(limit);
			} else {
				articleList = new LatestArticleDao().get(limit, excludeCategories); 
			}
		} else {
			articleList = new LatestArticleDao().get(limit, category); 
		}
        
        XmlNode row;
        
		int i = 0;
        
        for (Article article : articleList) {
        	row = NodeFactory.createNode("row");
        	i++;
        	row.addAttribute("nbr", i);
        	ArticleAssembler.getListNode(row, article);
            result.addChild(row);
        }
        
		return result;
	}
}
