/*
 * Builds a monthly archive page as four result sets. They are a header label, the year list with
 * the chosen year marked, that year's months with the chosen month marked, and the month's
 * articles grouped under category rows. Year and month start as the latest values from the DAOs
 * when the instance is created and are then overwritten by parsed parameters. A choice made in one
 * call therefore carries over to later calls on the same instance. Parse errors are printed and
 * the previous values are kept.
 */
package se.calrelix.skalman.blio.service;

import java.util.List;

import se.calrelix.helper.DateHelper;
import se.calrelix.skalman.blio.article.ArticleAssembler;
import se.calrelix.skalman.blio.dao.ArticleDao;
import se.calrelix.skalman.blio.dao.ArticlesByMonthDao;
import se.calrelix.skalman.blio.entity.Article;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class GetArticlesByMonthService implements BlioService {

	/**
	 * Read once at construction; afterwards these fields hold the last selection made by any call.
	 */
	private int year = ArticleDao.getLastYear();
	private int month = ArticlesByMonthDao.getLastMonth();
	private DateHelper dateHelper = new DateHelper();

	@Override
	public XmlNode process(String... param) {

		XmlNode result = NodeFactory.createNode("result");
		XmlNode resultSet1 = NodeFactory.createNode("result-set");
		resultSet1.addAttribute("nbr", 1);
		XmlNode resultSet2 = NodeFactory.createNode("result-set");
		resultSet2.addAttribute("nbr", 2);
		XmlNode resultSet3 = NodeFactory.createNode("result-set");
		resultSet3.addAttribute("nbr", 3);
		XmlNode resultSet4 = NodeFactory.createNode("result-set");
		resultSet4.addAttribute("nbr", 4);

		// With two or more parameters the first is the year and the second the month, and any
		// further ones are ignored; if only the month fails to parse, the new year is still kept.
		if (param.length >= 2) {
			// Both year and month specified
			
			try {
				this.year = Integer.valueOf(param[0], 10);
				this.month = Integer.valueOf(param[1], 10);
			} catch(Exception ex) {
				System.out.println(ex);
			}
		} else if (param.length == 1 && param[0].length() > 0) {
			// A single value shorter than three characters, such as 3 or 12, is taken as a month
			// in the current year; a longer one, such as 2010, is taken as a year.
			if (param[0].length() < 3) {
				// Param is month
				try {
					this.month = Integer.valueOf(param[0], 10);
				} catch(Exception ex) {
					System.out.println(ex);
				}
			} else {
				// Param is year
				try {
					this.year = Integer.valueOf(param[0], 10);
					// Replaces the month kept from earlier calls with ArticlesByMonthDao's month
					// for the year just parsed.
					this.month = ArticlesByMonthDao.getLastMonth(year);
				} catch(Exception ex) {
					System.out.println(ex);
				}
			}
		}

		// Header data:
		resultSet1.addChild(this.getHeaderData(year, month));
		
		// List of years:
		resultSet2.addChildren(this.getYearList(year).getChildren("row"));
		
		// List of months for the selected year:
		resultSet3.addChildren(this.getMonthList(year, month).getChildren("row"));

		// Article list:
		List<Article> articleList =	new ArticlesByMonthDao().get(year, month);
		// Category rows and article rows share one numbering, so two articles in one category give
		// rows 1 for the category, then 2 and 3.
		int i = 0;
		// Starting from an empty label makes the first article open a category row, unless its own
		// label is also empty.
		String cat = "";

		for (Article article : articleList){
			// A category row is emitted each time the label changes, so one category forms a
			// single group only if the DAO returns its articles next to each other.
			if (!(cat.equals(article.getCategory().getLabel()))) {
				cat = article.getCategory().getLabel();
				XmlNode catRow = NodeFactory.createNode("row");
				catRow.addAttribute("nbr", ++i);
				XmlNode catNode = NodeFactory.createNode("category");
				catNode.addAttribute("id", article.getCategory().getId());
				catNode.addText(cat);
				catRow.addChild(catNode);
				resultSet4.addChild(catRow);
			}
			// Add article rows
			XmlNode row = NodeFactory.createNode("row");
			row.addAttribute("nbr", ++i);
			ArticleAssembler.getListNode(row, article);
			// The category is removed from each article row because the category row above it
			// already carries it.
			row.removeChildren("category");
			resultSet4.addChild(row);
		}

		result.addChild(resultSet1);
		result.addChild(resultSet2);
		result.addChild(resultSet3);
		result.addChild(resultSet4);

		return result;
	}

	/**
	 * With month 3 and year 2010 the label is DateHelper's name for month 3 followed by a space
	 * and 2010.
	 */
	private XmlNode getHeaderData(int year, int month){
		XmlNode row = NodeFactory.createNode("row");
		row.addAttribute("nbr", 1);
		XmlNode label = NodeFactory.createNode("label");
		label.addText(dateHelper.getMonthName(month) + " " + String.valueOf(year));
		row.addChild(label);
		return row;
	}
	
	private XmlNode getYearList(int year){
		XmlNode result = NodeFactory.createNode("result");
		XmlNode years = ArticleDao.getAllYears();
		int i = 0;
		for (XmlNode node : years.getChildren("row")){
			XmlNode row = NodeFactory.createNode("row");
			row.addAttribute("nbr", ++i);
			XmlNode yearNode = NodeFactory.createNode("year");
			// The parsed Integer is unboxed for the comparison, so values are compared and not
			// object identity.
			yearNode.addAttribute("selected", String.valueOf(Integer.valueOf(node.getChild("year").getText()) == year));
			yearNode.addText(node.getChild("year").getText());
			row.addChild(yearNode);
			result.addChild(row);
		}
		return result;
	}
	
	/**
	 * Every month row also carries the chosen year; selected and label are both derived from the
	 * row's month number text.
	 */
	private XmlNode getMonthList(int year, int month){
		XmlNode result = NodeFactory.createNode("result");
		XmlNode months = ArticlesByMonthDao.getMonths(year);
		int i = 0;
		for (XmlNode node : months.getChildren("row")){
			XmlNode row = NodeFactory.createNode("row");
			row.addAttribute("nbr", ++i);
			XmlNode yearNode = NodeFactory.createNode("year");
			yearNode.addText(String.valueOf(year));
			row.addChild(yearNode);
			XmlNode monthNode = NodeFactory.createNode("month");
			monthNode.addAttribute("selected", String.valueOf(Integer.valueOf(node.getChild("month").getText()) == month));
			monthNode.addAttribute("label", dateHelper.getMonthName(Integer.valueOf(node.getChild("month").getText())));
			monthNode.addText(node.getChild("month").getText());
			row.addChild(monthNode);
			result.addChild(row);
		}
		return result;
	}
}
