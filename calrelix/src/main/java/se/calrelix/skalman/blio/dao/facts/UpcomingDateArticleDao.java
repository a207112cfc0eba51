/*
 * Builds a table of events from UpcomingDateDao, passing SHOW_NUMBER_OF_MONTHS, and appends it to
 * a copy of the stored article body. Each row has a month cell, a day cell and an event cell. The
 * month name and the day are written only when they change from the previous row, so events on the
 * same month or day share one heading. getUpdated returns the later of the caller's date and the
 * earliest aktuella_datum date between one month ago and today.
 */
package se.calrelix.skalman.blio.dao.facts;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.calrelix.helper.DateHelper;
import se.calrelix.skalman.blio.dao.ArticleDao;
import se.calrelix.skalman.blio.dao.UpcomingDateDao;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class UpcomingDateArticleDao extends ArticleDao {

	public static final int SHOW_NUMBER_OF_MONTHS = 2;
	private static final String GET_UPDATED = "SELECT datum AS updated FROM aktuella_datum WHERE datum BETWEEN DATE_SUB(curdate(), INTERVAL 1 MONTH) AND curdate() ORDER BY datum LIMIT 1";
	
	@Override
	protected XmlNode getBody(final int id, final XmlNode body) {
		
		// Extract articles main body
		final XmlNode articleBody = NodeFactory.createNode("div");
		articleBody.addAttribute("id", "article-body-" + id);
		articleBody.addAttribute("class", "article-body");
		articleBody.addChildren(body.getChildren());
		
		// Get elements currently in body
		Map<String, XmlNode> nodes = new HashMap<String, XmlNode>();
		List<XmlNode> childNodes = articleBody.getChildren();
		for(XmlNode node : childNodes){
			nodes.put(node.getAttribute("id"), node);
		}
		
		XmlNode events = new UpcomingDateDao().get(SHOW_NUMBER_OF_MONTHS);
		List<XmlNode> eventList = events.getChildren("row");
		
		// Seed compared against the first row's month name; the first row prints its name unless
		// it equals this value.
		String lastMonthName = "Oktember";
		int lastDate = 0;
	
		XmlNode table = NodeFactory.createNode("table");
		XmlNode tbody = NodeFactory.createNode("tbody");
		table.addChild(tbody);
		DateHelper dateHelper = new DateHelper();
		
		for(XmlNode node : eventList){
			
			XmlNode tr = NodeFactory.createNode("tr");
			
			// The date is read as yyyy-mm-dd text. Element 1 after splitting on '-' is the month
			// number, so text ending in -04-09 gives month 4, and element 2 gives day 9.
			String monthName = dateHelper.getMonthName(Integer.parseInt(node.getChild("date").getText().split("-")[1], 10));
			XmlNode monthCell = NodeFactory.createNode("th");
			if(!monthName.equals(lastMonthName)){
				monthCell.addText(monthName);
				lastMonthName = monthName;
				// Resetting the day means the first event of a new month always shows its day
				// number, even if it equals the last day shown in the previous month.
				lastDate = 0;
			}
			// The cell is added even when empty, so every row keeps three columns.
			tr.addChild(monthCell);
			
			XmlNode dateCell = NodeFactory.createNode("td");
			int date = Integer.parseInt(node.getChild("date").getText().split("-")[2], 10);
			// The day is shown only when it differs from the previous row's day in the same month, so several events
			// on one day share one number.
			if(date != lastDate){
				dateCell.addAttribute("class", "num");
				dateCell.addText(String.valueOf(date));
				lastDate = date;
			}
			tr.addChild(dateCell);
			
			XmlNode eventCell = NodeFactory.createNode("td");
			eventCell.addText(node.getChild("event").getText());
			tr.addChild(eventCell);
			tbody.addChild(tr);
		}
		
		articleBody.addChild(table);
		
		return articleBody;
	}

	@Override
	protected Date getUpdated(final String updated) {
		
		Date updatedDate = DateHelper.toDate(updated);
		
		XmlNode result = this.getAccessHelper().getXmlResult(GET_UPDATED);
		Date newUpdatedDate = DateHelper.toDate(result.getText());
		
		// The later date wins; on a tie, the passed-in date is returned.
		return updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate;	
	}

}
