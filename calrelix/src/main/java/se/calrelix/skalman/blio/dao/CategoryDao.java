package se.calrelix.skalman.blio.dao;

import java.util.ArrayList;
import java.util.List;

import se.calrelix.skalman.blio.category.CategoryAssembler;
import se.calrelix.skalman.blio.dbaccess.AccessHelper;
import se.calrelix.skalman.blio.entity.Category;
import se.digitman.lightxml.XmlNode;

/**
 *
 * Does CRUD for categories.
 * 
 */
public class CategoryDao extends BaseDao<Category> {

    /** The base SQL for selecting categories. */
    private static final String BASE_SQL =
            "SELECT id, kategori AS label, text AS description, " +
            "ordning AS sortingOrder, viktning AS weight FROM kategorilista";
    
    /** The SQL for selecting the specific category depending of its id. */
    private static final String GET = BASE_SQL + " WHERE id = ?";

    /** The SQL for selecting all categories. */
    private static final String GET_ALL = BASE_SQL + " ORDER BY ordning";

    /**
     * Hands the whole result node to the assembler, unlike getAll, which hands it one row at a
     * time.
     */
    @Override
    public Category get(int id) {
        XmlNode result = getAccessHelper().getXmlResult(GET, id);
        
        return CategoryAssembler.getEntity(result);
    }

    /**
     * Gets all categories.
     *
     * @return a list of all categories.
     */
    public static List<Category> getAll() {
        // Static, so it cannot use the instance helper from BaseDao and creates its own.
        AccessHelper accessHelper = new AccessHelper();

        List<Category> categoryList = new ArrayList<Category>();
        Category category;
        
        XmlNode result = accessHelper.getXmlResult(GET_ALL);
        for (XmlNode node : result.getChildren("row")) {
            category = CategoryAssembler.getEntity(node);
            categoryList.add(category);
        }

        return categoryList;
    }
}
