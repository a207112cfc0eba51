/*
 * Maps string parameters onto ArticleQuery.find: the first is the search terms, a second is the
 * offset, a third is the row count.
 */
package se.calrelix.skalman.blio.service;

import se.calrelix.skalman.blio.search.ArticleQuery;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class ArticleSearchService implements BlioService {

    /**
     * One ArticleQuery is shared by all instances of this service.
     */
    private static ArticleQuery query = new ArticleQuery();

    @Override
    public XmlNode process(String... param) {

        XmlNode result = NodeFactory.createNode("empty-result-set");

        // Any other count, including zero, returns the empty-result-set node; a non-numeric offset
        // or row count throws NumberFormatException.
        switch (param.length){
            case 1:
                result = query.find(param[0]);
                break;
            case 2:
                result = query.find(param[0], Integer.valueOf(param[1]));
                break;
            case 3:
                result = query.find(param[0], Integer.valueOf(param[1]), Integer.valueOf(param[2]));
                break;
        }
        return result;
	}
}
