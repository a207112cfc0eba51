/*
 * Turns every category from CategoryDao into a numbered row filled by CategoryAssembler, all under
 * one result node, and ignores parameters.
 */
package se.calrelix.skalman.blio.service;

import java.util.List;

import se.calrelix.skalman.blio.category.CategoryAssembler;
import se.calrelix.skalman.blio.dao.CategoryDao;
import se.calrelix.skalman.blio.entity.Category;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class GetCategoriesService implements BlioService {

	@Override
	public XmlNode process(String... param) {
		
		XmlNode result = NodeFactory.createNode("result");
		
		List<Category> categoryList = CategoryDao.getAll();
		
		int i = 0;
		
		for (Category category : categoryList) {
			XmlNode row = NodeFactory.createNode("row");
			// Row numbers start at 1 and follow the order of the DAO's list.
			row.addAttribute("nbr", ++i);
			CategoryAssembler.getNode(row, category);
			result.addChild(row);
		}
		return result;
	}
}
