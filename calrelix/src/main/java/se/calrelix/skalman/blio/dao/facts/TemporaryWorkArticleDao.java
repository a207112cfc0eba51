/*
 * Rewrites one sentence of the stored article with a per-night amount for the two newest basbelopp
 * rows of type p. It reports the later of the caller's date and the newest ts of those rows as the
 * update time. The body is copied into a new div, its top-level children are indexed by id, and
 * the text of the span inside the element with id levnadskostnader is replaced.
 */
package se.calrelix.skalman.blio.dao.facts;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.calrelix.helper.DateHelper;
import se.calrelix.skalman.blio.dao.ArticleDao;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class TemporaryWorkArticleDao extends ArticleDao {

	/**
	 * The amount is belopp times 0.000501 rounded to a whole number, then multiplied by 10 and by
	 * 0.5, rounded again, with any ".0" text removed. For example, belopp 50000 gives 25.05, then
	 * 25, then 125. Only the two newest years are returned.
	 */
	private static final String GET_AMOUNTS = "SELECT SUBSTRING_INDEX(ar,'-',1) AS 'year', " +
											  "REPLACE(ROUND(ROUND(belopp * 0.000501 ,0) * 10 * 0.5,0),'.0','') AS 'default-amount' " +
											  "FROM basbelopp " +
											  "WHERE typ = 'p' " +
											  "ORDER BY ar DESC " +
											  "LIMIT 2";
	private static final String GET_UPDATED = "SELECT DATE_FORMAT(ts,'%Y-%m-%d') AS date FROM basbelopp WHERE typ = 'p' ORDER BY ts DESC LIMIT 1";
	
	@Override
	protected XmlNode getBody(final int id, XmlNode body) {

		// Extract articles main body
		final XmlNode articleBody = NodeFactory.createNode("div");
		articleBody.addAttribute("id", "article-body-" + id);
		articleBody.addAttribute("class", "article-body");
		articleBody.addChildren(body.getChildren());
		
		// Get elements currently in body
		Map<String, XmlNode> nodes = new HashMap<String, XmlNode>();
		List<XmlNode> tables = articleBody.getChildren();
		for(XmlNode node : tables){
			nodes.put(node.getAttribute("id"), node);
		}

		XmlNode result = this.getAccessHelper().getXmlResult(GET_AMOUNTS);
		List<XmlNode> resultList = result.getChildren("row");
		
		// The empty defaults remain when fewer than two rows come back. With one row, amount2
		// stays empty and differs from amount1, so the else branch runs with empty text for year2.
		String year1 = "";
		String year2 = "";
		String amount1 = "";
		String amount2 = "";
		
		for(XmlNode node : resultList){
			// The row with nbr "1" fills year1 and amount1. Every other row fills year2 and
			// amount2, so a later such row would overwrite an earlier one.
			if(node.getAttribute("nbr").equals("1")){
				year1 = node.getChild("year").getText();
				amount1 = node.getChild("default-amount").getText();
			}else{
				year2 = node.getChild("year").getText();
				amount2 = node.getChild("default-amount").getText();
			}
		}
		
	
		StringBuffer defaultDeductionBuffer = new StringBuffer();
		// Equal amounts give one phrase covering both years, year2 first, as in "125 kr/natt
		// inkomståren" followed by both years. Otherwise each year gets its own amount, again with
		// year2 first.
		if(amount1.equals(amount2)){
			defaultDeductionBuffer.append(amount1);
			defaultDeductionBuffer.append(" kr/natt inkomståren ");
			defaultDeductionBuffer.append(year2);
			defaultDeductionBuffer.append(" och ");
			defaultDeductionBuffer.append(year1);
		}else{
			defaultDeductionBuffer.append(amount2);
			defaultDeductionBuffer.append(" kr/natt inkomståret ");
			defaultDeductionBuffer.append(year2);
			defaultDeductionBuffer.append(" och ");
			defaultDeductionBuffer.append(amount1);
			defaultDeductionBuffer.append(" kr/natt inkomståret ");
			defaultDeductionBuffer.append(year1);
		}
		
		// The element must contain a span child. Its old text is cleared first so the new sentence
		// replaces it rather than being appended.
		nodes.get("levnadskostnader").getChild("span").clearText();
		nodes.get("levnadskostnader").getChild("span").addText(defaultDeductionBuffer.toString());
		
		return articleBody;
	}

	@Override
	protected Date getUpdated(final String updated) {
	
		Date updatedDate = DateHelper.toDate(updated);
		
		XmlNode result = this.getAccessHelper().getXmlResult(GET_UPDATED);
		Date newUpdatedDate = DateHelper.toDate(result.getText());
		
		return updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate;
		
	}

}
