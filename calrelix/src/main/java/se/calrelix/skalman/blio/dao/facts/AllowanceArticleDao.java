/*
 * Fills two sections of the article body with tables produced by AllowanceDao. The children of
 * getAllowanceTable(5) go into the element with id traktamenten, and the children of
 * getReductionsTable(3) go into traktamentsreduceringar. getUpdated compares the given date with
 * the newest timestamp of the basbelopp rows of type 'p'.
 */
package se.calrelix.skalman.blio.dao.facts;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.calrelix.helper.DateHelper;
import se.calrelix.skalman.blio.dao.AllowanceDao;
import se.calrelix.skalman.blio.dao.ArticleDao;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class AllowanceArticleDao extends ArticleDao {

	/**
	 * Takes the latest timestamp among type 'p' rows as yyyy-mm-dd text.
	 */
	private static final String GET_UPDATED = "SELECT DATE_FORMAT(ts,'%Y-%m-%d') AS date FROM basbelopp WHERE typ = 'p' ORDER BY ts DESC LIMIT 1";

	@Override
	protected XmlNode getBody(int id, XmlNode body) {

		// Express reference to articlebody document.
		XmlNode articleBody = NodeFactory.createNode("div");
		articleBody.addAttribute("id", "article-body-" + id);
		articleBody.addAttribute("class", "article-body");

		// Import correctly labled body part
		articleBody.addChildren(body.getChildren());

		// Map document nodes by id.
		Map<String, XmlNode> nodes = new HashMap<String, XmlNode>();
		List<XmlNode> childNodes = articleBody.getChildren();
		for (XmlNode node : childNodes) {
			nodes.put(node.getAttribute("id"), node);
		}

		// Append contents of data part to article.
		AllowanceDao ad = new AllowanceDao();
		XmlNode allowancesTable = ad.getAllowanceTable(5);
		// Only the returned node's children are moved, so the target element keeps its own tag and
		// attributes. The target id must exist among the direct children of the body.
		nodes.get("traktamenten").addChildren(allowancesTable.getChildren());
		XmlNode defaultReductionsTable = ad.getReductionsTable(3);
		nodes.get("traktamentsreduceringar").addChildren(
				defaultReductionsTable.getChildren());

		return articleBody;
	}

	@Override
	protected Date getUpdated(String updated) {
		Date updatedDate = DateHelper.toDate(updated);
		XmlNode result = this.getAccessHelper().getXmlResult(GET_UPDATED);
		Date newUpdatedDate = DateHelper.toDate(result.getText());
		return updatedDate.before(newUpdatedDate) ? newUpdatedDate
				: updatedDate;
	}
}
