/*
 * Builds an XML tree of link categories and their links, three levels deep, starting from the
 * categories whose parent is the given id. Each top-level category becomes a result-set, its
 * children become category nodes, and their children become sub-category nodes. Category and
 * sub-category nodes also receive the link rows of that category. Every level is a separate query,
 * so one call runs one query for the top level, one per result-set, two per category and one per
 * sub-category.
 */
package se.calrelix.skalman.blio.dao;

import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class CalculationFormDao extends BaseDao<XmlNode> {
    
    /**
     * The %s fills the tie-break sort column after sorting_order: get uses id for the top level
     * and label for the levels below it.
     */
    private static final String CATEGORY_SQL = "SELECT id, label FROM lankkategorier WHERE parent = ? ORDER BY sorting_order, %s";
    
    /**
     * URLs starting with /ftp have /ftp replaced by /files, so /ftp/a.pdf comes out as
     * /files/a.pdf. Other URLs pass unchanged.
     */
    private static final String GET_LINKS = "SELECT lank_name AS label, if (url like '/ftp%', replace(url, '/ftp','/files'), url) AS url, " +
                "target, comments, tip, type, src AS source " +
                "FROM lankar WHERE lankkategori = ? ORDER BY lank_name, comments";

    @Override
    public XmlNode get(int id) {
        XmlNode output = NodeFactory.createNode("result");
        XmlNode header = getAccessHelper().getXmlResult(String.format(CATEGORY_SQL, "id"), id);
        XmlNode resultSet;
        XmlNode fields;
        XmlNode category;
        XmlNode subCategory;
        XmlNode subHeader;

        int parentIndex = 0;
        for (XmlNode row : header.getChildren("row")) {
            
            resultSet = NodeFactory.createNode("result-set");
            // Numbered locally from 1 in query order. Category and sub-category nodes instead copy
            // the nbr attribute of their result row.
            resultSet.addAttribute("nbr", ++parentIndex);
            resultSet.addAttribute("id", row.getChild("id").getText());
            resultSet.addAttribute("label", row.getChild("label").getText());

            fields = getAccessHelper().getXmlResult(String.format(CATEGORY_SQL, "label"), row.getChild("id").getText());

            for (XmlNode field : fields.getChildren("row")) {
                category = NodeFactory.createNode("category");
                category.addAttribute("nbr", field.getAttribute("nbr"));
                category.addAttribute("id", field.getChild("id").getText());
                // The &nbsp; replacement is applied only to category labels, not to result-set or
                // sub-category labels.
                category.addAttribute("label", field.getChild("label").getText().replaceAll("&nbsp;", "__blank"));

                category.addChildren(getAccessHelper()
                                .getXmlResult(GET_LINKS, field.getChild("id")
                                .getText()).getChildren());

                resultSet.addChild(category);
                
                // Same query form as the fields query, now taking this category's id as parent,
                // which yields the third level.
                subHeader = getAccessHelper().getXmlResult(String.format(CATEGORY_SQL, "label"), field.getChild("id").getText());

                for (XmlNode subField : subHeader.getChildren("row")) {

                    subCategory = NodeFactory.createNode("sub-category");
                    subCategory.addAttribute("nbr", subField.getAttribute("nbr"));
                    subCategory.addAttribute("id", subField.getChild("id").getText());
                    subCategory.addAttribute("label", subField.getChild("label").getText());

                    subCategory.addChildren(getAccessHelper()
                                    .getXmlResult(GET_LINKS, subField.getChild("id")
                                                    .getText()).getChildren());

                    category.addChild(subCategory);
                }
            }

            output.addChild(resultSet);
        }
        
        return output;
    }

    /**
     * Uses 0 as parent, so the tree starts from the categories whose parent column is 0.
     */
    public XmlNode get() {
        return get(0);
    }
}
