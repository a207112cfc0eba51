/*
 * Fills the pension fee article's two tables, which are found among the body's direct table
 * children by id. The general pension fee table lists, per year, a factor and base-amount kind
 * from allman_pension together with their product against the matching basbelopp amount. The tax
 * reduction table lists, for years up to 2006, the deduction share and its remainder to 100 as
 * percentages. getUpdated takes the later of the given date and the newest basbelopp timestamp.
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

public class PensionFeeArticleDao extends ArticleDao {
	
	/**
	 * The join matches each fee row to the base amount of the same type and year. FIELD maps 'i',
	 * 'p' and 'f' to 1, 2 and 3, and ELT picks the matching name. A factor of 0.5 of type 'p' with
	 * an amount of 44000 gives "0,5 prisbasbelopp" and "= 22 000 kr".
	 */
	private static final String GET_GENERAL_PENSION_FEE = "SELECT ap.ar AS year, CONCAT(REPLACE(ap.berakning,'.',','),' ',ELT(FIELD(ap.typ,'i','p','f'),'inkomstbasbelopp','prisbasbelopp','förhöjda prisbasbelopp ')) AS base, CONCAT('= ',REPLACE(FORMAT(ap.berakning * pbb.belopp,0),',',' '),' kr') AS total FROM allman_pension AS ap, basbelopp AS pbb WHERE ap.typ = pbb.typ AND ap.ar = pbb.ar ORDER BY ap.ar DESC";
	/**
	 * Percentages use a comma as the decimal mark and drop a trailing ",0": avdrag 0.07 gives
	 * reduction "7" and tax-reduction "93", while 0.075 gives "7,5" and "92,5".
	 */
	private static final String GET_TAX_REDUCTION = "SELECT ar AS year, REPLACE(REPLACE(ROUND(100 * avdrag,1),'.',','),',0','') AS reduction, REPLACE(REPLACE(ROUND(100 - 100 * avdrag,1),'.',','),',0','') AS 'tax-reduction' FROM allman_pension WHERE ar <= 2006 ORDER BY ar DESC";
	private static final String GET_UPDATED = "SELECT DATE_FORMAT(ts, '%Y-%m-%d') AS updated FROM basbelopp ORDER BY ts DESC LIMIT 1";

	@Override
	protected XmlNode getBody(int id, XmlNode body) {
		XmlNode articleBody = NodeFactory.createNode("div");
		articleBody.addAttribute("id", "article-body-" + id);
		articleBody.addAttribute("class", "article-body");
		articleBody.addChildren(body.getChildren());
		Map<String, XmlNode> nodes = new HashMap<String, XmlNode>();
		// Only top-level table children are indexed, so both target ids must sit on tables
		// directly under the body.
		List<XmlNode> tables = articleBody.getChildren("table");
		for (XmlNode node : tables) {
			nodes.put(node.getAttribute("id"), node);
		}
		XmlNode generalPensionFee = getAccessHelper().getXmlResult(GET_GENERAL_PENSION_FEE);
		XmlNode generalPensionFeeBody = NodeFactory.createNode("tbody");
		List<XmlNode> generalPensionFeeNodes = generalPensionFee.getChildren("row");
		for (XmlNode node : generalPensionFeeNodes) {
			XmlNode tr = NodeFactory.createNode("tr");
			XmlNode year = NodeFactory.createNode("td");
			year.addText(node.getChild("year").getText());
			tr.addChild(year);
			XmlNode base = NodeFactory.createNode("td");
			base.addText(node.getChild("base").getText());
			tr.addChild(base);
			XmlNode total = NodeFactory.createNode("td");
			total.addAttribute("class", "num");
			total.addText(node.getChild("total").getText());
			tr.addChild(total);
			generalPensionFeeBody.addChild(tr);
		}
		nodes.get("allman-pensionsavgift").addChild(generalPensionFeeBody);
		XmlNode taxReduction = getAccessHelper().getXmlResult(GET_TAX_REDUCTION);
		XmlNode taxReductionBody = NodeFactory.createNode("tbody");
		List<XmlNode> trNodes = taxReduction.getChildren("row");
		for (XmlNode node : trNodes) {
			XmlNode tr = NodeFactory.createNode("tr");
			XmlNode year = NodeFactory.createNode("td");
			// The 2006 row is the newest the query can return, and it is labelled as covering 2006
			// and later.
			String yearText = node.getChild("year").getText().equalsIgnoreCase("2006") ? "2006 och senare" : node.getChild("year").getText();
			year.addText(yearText);
			tr.addChild(year);
			XmlNode red = NodeFactory.createNode("td");
			red.addAttribute("class", "num");
			red.addText(node.getChild("reduction").getText() + "%");
			tr.addChild(red);
			XmlNode taxRed = NodeFactory.createNode("td");
			taxRed.addAttribute("class", "num");
			taxRed.addText(node.getChild("tax-reduction").getText() + "%");
			tr.addChild(taxRed);
			taxReductionBody.addChild(tr);
		}
		nodes.get("skattereduktion").addChild(taxReductionBody);
		
		return articleBody;
	}

	@Override
	protected Date getUpdated(String updated) {
		Date updatedDate = DateHelper.toDate(updated);
		
		XmlNode result = getAccessHelper().getXmlResult(GET_UPDATED);
		Date newUpdatedDate = DateHelper.toDate(result.getText());
		// Keeps the later date; on a tie the passed-in date is returned.
		return updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate;
	}

}
