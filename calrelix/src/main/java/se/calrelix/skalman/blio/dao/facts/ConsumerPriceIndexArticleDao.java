/*
 * Builds a consumer price index article directly from the kpi table and ignores the template body.
 * It makes one table per year, for up to six distinct years, each with a two-row header and
 * monthly rows fetched by a second query per year. After the table whose row nbr is 1, it adds an
 * info paragraph and a link list. Each later year adds a list item pointing to its table's id,
 * "year" plus the year. getUpdated returns the later of the given date and the newest kpi datum.
 */
package se.calrelix.skalman.blio.dao.facts;

import java.util.Date;
import java.util.List;

import se.calrelix.helper.DateHelper;
import se.calrelix.skalman.blio.dao.ArticleDao;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class ConsumerPriceIndexArticleDao extends ArticleDao {

	/**
	 * Returns at most six distinct year strings, taken from the part of datum before the first
	 * '-'.
	 */
	private static final String GET_YEARS = "SELECT DISTINCT SUBSTRING_INDEX(datum,'-',1) AS year FROM kpi ORDER BY datum DESC LIMIT 6";
	/**
	 * index-1980 is kpi with a decimal comma. index-1949 is kpi × 5.71 rounded, e.g. 300.5 × 5.71
	 * = 1715.855, shown as "1 716". ELT maps month numbers 1–12 to Swedish month names, and rows
	 * run in date order.
	 */
	private static final String GET_INDICES = "SELECT REPLACE(kpi,'.',',') AS 'index-1980', REPLACE(FORMAT(kpi * 5.71,0),',',' ') as 'index-1949', ELT(MONTH(datum),'januari','februari','mars','april','maj','juni','juli','augusti','september','oktober','november','december') AS month FROM kpi WHERE YEAR(datum) = ? ORDER BY datum";
	/**
	 * datum is returned unformatted, so DateHelper.toDate must accept the column's own text form.
	 */
	private static final String GET_UPDATED = "SELECT datum AS updated FROM kpi ORDER BY datum DESC LIMIT 1";
	
	@Override
	protected XmlNode getBody(int id, XmlNode body) {
		// Create the new article part
		XmlNode articleBody = NodeFactory.createNode("div");
		articleBody.addAttribute("id", "article-body-" + id);
		articleBody.addAttribute("class", "article-body");
		
		XmlNode years = this.getAccessHelper().getXmlResult(GET_YEARS);
		List<XmlNode> yearList = years.getChildren("row");
		
		XmlNode info = NodeFactory.createNode("p");
		info.addText("KPI för följande månader presenteras fortlöpande.");
		
		XmlNode internalLinks = NodeFactory.createNode("ul");
		
		for (XmlNode year : yearList) {
			XmlNode table = NodeFactory.createNode("table");
			table.addAttribute("id", "year" + year.getChild("year").getText());
			
			XmlNode caption = NodeFactory.createNode("caption");
			caption.addText(year.getChild("year").getText());
			table.addChild(caption);
			
			XmlNode thead = NodeFactory.createNode("thead");
			
			XmlNode thRowOne = NodeFactory.createNode("tr");
			
			XmlNode thEmpty = NodeFactory.createNode("th");
			thRowOne.addChild(thEmpty);
			
			XmlNode thBaseYear = NodeFactory.createNode("th");
			thBaseYear.addText("Basår");
			thBaseYear.addAttribute("style", "text-align: center;");
			// Spans the 1980 and 1949 columns of the second header row; the empty cell before it
			// sits above "Månad".
			thBaseYear.addAttribute("colspan", "2");
			thRowOne.addChild(thBaseYear);

			thead.addChild(thRowOne);
			
			XmlNode thRowTwo = NodeFactory.createNode("tr");

			XmlNode thMonth = NodeFactory.createNode("th");
			thMonth.addText("Månad");
			thRowTwo.addChild(thMonth);
			
			XmlNode th1980 = NodeFactory.createNode("th");
			th1980.addText("1980");
			thRowTwo.addChild(th1980);
			
			XmlNode th1949 = NodeFactory.createNode("th");
			th1949.addText("1949");
			thRowTwo.addChild(th1949);
			
			thead.addChild(thRowTwo);
			
			table.addChild(thead);

			articleBody.addChild(table);

			// Later years get a link in the list; the first year's table is followed by the info text and the list
			if (Integer.parseInt(year.getAttribute("nbr")) > 1) {
				XmlNode li = NodeFactory.createNode("li");
				li.addText("KPI för ");
				XmlNode link = NodeFactory.createNode("a");
				link.addAttribute("href", "#year" + year.getChild("year").getText());
				link.addText(year.getChild("year").getText());
				li.addChild(link);
				internalLinks.addChild(li);
			} else {
				// Runs only for the row with nbr 1; if no row has that number, the info paragraph
				// and link list are never added to the article.
				articleBody.addChild(info);
				articleBody.addChild(internalLinks);
			}

			// Issues one query per year, passing the year text as the parameter.
			XmlNode indices = this.getAccessHelper().getXmlResult(GET_INDICES, year.getChild("year").getText());
			
			List<XmlNode> indexNodes = indices.getChildren("row");
			
			XmlNode tbody = NodeFactory.createNode("tbody");
			
			int i = 0;
			for (XmlNode index : indexNodes) {
				XmlNode tr = NodeFactory.createNode("tr");
				// The counter is reset for each table, so every table's first data row is "hi".
				String className = i++ % 2 == 0 ? "hi" : "lo";
				tr.addAttribute("class", className);
								
				XmlNode month = NodeFactory.createNode("td");
				month.addText(index.getChild("month").getText());
				tr.addChild(month);

				XmlNode index1980 = NodeFactory.createNode("td");
				index1980.addText(index.getChild("index-1980").getText());
				tr.addChild(index1980);

				XmlNode index1949 = NodeFactory.createNode("td");
				index1949.addText(index.getChild("index-1949").getText());
				tr.addChild(index1949);
				
				tbody.addChild(tr);
			}
			
			table.addChild(tbody);
			
			// Adds a newline text node between consecutive tables.
			articleBody.addText("\n");
		}
		
		return articleBody;
	}
	
	@Override
	protected Date getUpdated(String updated) {
		// The later date wins; on a tie the given date is returned.
		Date updatedDate = DateHelper.toDate(updated);
		XmlNode result = this.getAccessHelper().getXmlResult(GET_UPDATED);
		Date newUpdatedDate = DateHelper.toDate(result.getText());
		return updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate;
	}
}
