/*
 * Reads amounts of type 'p' from the basbelopp table and turns them into HTML-style XML tables of
 * travel allowance amounts. The SQL query does all the arithmetic and returns one row per matching
 * entry, newest first, with each derived amount as a named column. get runs that query with a row
 * limit. The two table builders each call get, walk the returned row nodes, and append one cell
 * per year to rows they build before the loop. The builders keep no shared state, so they can be
 * called in any order.
 */
package se.calrelix.skalman.blio.dao;

import java.util.List;

import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

/**
 * Query results stay as XML nodes, so BaseDao is typed on XmlNode. Neither table builder reads
 * this instance's state; each creates a new AllowanceDao to fetch its rows.
 */
public class AllowanceDao extends BaseDao<XmlNode> {
	/**
	 * Column aliases double as child element names read through getChild() below, so renaming one
	 * here breaks the matching lookup in both table builders.
	 */
	private static final String GET_ALLOWANCES = "SELECT SUBSTRING_INDEX(ar, '-', 1) AS 'year', "
			+ "SUBSTRING_INDEX(ROUND(belopp * 0.000501,0) * 10,'.',1) AS 'full-amount', "
			+ "SUBSTRING_INDEX(ROUND(ROUND(belopp * 0.000501,0) * 10 * 0.9,0),'.',1) AS 'point-nine-amount', "
			+ "SUBSTRING_INDEX(ROUND(belopp * 0.000501,0) * 7,'.',1) AS 'point-seven-amount', "
			+ "SUBSTRING_INDEX(ROUND(ROUND(belopp * 0.000501,0) * 7 * 0.9,0),'.',1) AS 'point-sixtythree-amount', "
			+ "SUBSTRING_INDEX(ROUND(belopp * 0.000501,0) * 5,'.',1) AS 'point-five-amount', "
			+ "SUBSTRING_INDEX(ROUND(ROUND(belopp * 0.000501,0) * 10 * 0.7 * 0.7,0),'.',1) AS 'point-fortynine-amount', "
			+ "SUBSTRING_INDEX(ROUND(ROUND(belopp * 0.000501,0) * 4.5,0),'.',1) AS 'point-fortyfive-amount', "
			+ "SUBSTRING_INDEX(ROUND(ROUND(belopp * 0.000501,0) * 3.5,0),'.',1) AS 'point-thirtyfive-amount', "
			+ "SUBSTRING_INDEX(ROUND(ROUND(belopp * 0.000501,0) * 3.5 * 0.7,0),'.',1) AS 'point-twofortyfive-amount', "
			+ "SUBSTRING_INDEX(ROUND(ROUND(belopp * 0.000501,0) * 2,0),'.',1) AS 'point-two-amount', "
			+ "SUBSTRING_INDEX(ROUND(ROUND(belopp * 0.000501,0) * 1.75,0),'.',1) AS 'point-oneseventyfive-amount', "
			+ "SUBSTRING_INDEX(ROUND(ROUND(belopp * 0.000501,0) * 2 * 0.7,0),'.',1) AS 'point-fourteen-amount', "
			+ "SUBSTRING_INDEX(ROUND(belopp * 0.000501,0),'.',1) AS 'point-one-amount' "
			+ "FROM basbelopp WHERE typ = 'p' ORDER BY ar DESC LIMIT ?";

	/**
	 * The parameter feeds the LIMIT, so a value of 3 yields at most the three newest rows and 0
	 * yields no rows at all.
	 */
	@Override
	public XmlNode get(int showNumberOfYears) {	
		// Every amount comes from a base of ROUND(belopp * 0.000501, 0). For belopp 40000 the base
		// is 20, giving full 200, point-nine 180, point-seven 140, point-sixtythree 126,
		// point-five 100, point-fortynine 98, point-fortyfive 90, point-thirtyfive 70,
		// point-twofortyfive 49, point-two 40, point-oneseventyfive 35, point-fourteen 28 and
		// point-one 20. SUBSTRING_INDEX keeps only the text before the first dot, so fractional
		// digits never reach the tables, and year is the text of ar before its first hyphen.
		return getAccessHelper().getXmlResult(GET_ALLOWANCES, showNumberOfYears);
	}
	
	/**
	 * One column per returned year after the label column, in query order. With no rows the table
	 * has only labels.
	 */
	public XmlNode getAllowanceTable(int showNumberOfYears) {
		XmlNode table = NodeFactory.createNode("table");
		table.addAttribute("class", "border");
	
		XmlNode thead = NodeFactory.createNode("thead");
		// Header row and body rows are built first and filled inside the loop, one cell per year,
		// so each year's cells line up under its header cell.
		XmlNode thRow = NodeFactory.createNode("tr");
		XmlNode thLabel = NodeFactory.createNode("th");
		thLabel.addText("Traktamente");
		thRow.addChild(thLabel);
		thead.addChild(thRow);
		XmlNode tbody = NodeFactory.createNode("tbody");
		XmlNode rowOne = NodeFactory.createNode("tr");
		XmlNode rowOneLabel = NodeFactory.createNode("td");
		rowOneLabel.addText("Helt maximibelopp");
		rowOne.addChild(rowOneLabel);
		// Each label cell is the first child of its row, so the year cells appended in the loop
		// follow it from left to right.
		tbody.addChild(rowOne);
		
		XmlNode rowTwo = NodeFactory.createNode("tr");
		XmlNode rowTwoLabel = NodeFactory.createNode("td");
		rowTwoLabel.addText("Efter tre månader");
		rowTwo.addChild(rowTwoLabel);
		tbody.addChild(rowTwo);

		XmlNode rowThree = NodeFactory.createNode("tr");
		XmlNode rowThreeLabel = NodeFactory.createNode("td");
		rowThreeLabel.addText("Efter två år");
		rowThree.addChild(rowThreeLabel);
		tbody.addChild(rowThree);

		XmlNode rowFour = NodeFactory.createNode("tr");
		XmlNode rowFourLabel = NodeFactory.createNode("td");
		rowFourLabel.addText("Halvt maximibelopp");
		rowFour.addChild(rowFourLabel);
		tbody.addChild(rowFour);

		XmlNode rowFive = NodeFactory.createNode("tr");
		XmlNode rowFiveLabel = NodeFactory.createNode("td");
		rowFiveLabel.addText("Nattraktamente");
		rowFive.addChild(rowFiveLabel);
		tbody.addChild(rowFive);

		// Each returned row element produces one header cell plus one cell in each of the five
		// body rows, in result order, which puts the newest year leftmost.
		XmlNode allowances = new AllowanceDao().get(showNumberOfYears);
		List<XmlNode> allowanceList = allowances.getChildren("row");

		for (XmlNode node : allowanceList ) {
			XmlNode thRowLabel = NodeFactory.createNode("th");
			// The year text is used as the column heading as it is, with nothing added.
			thRowLabel.addText(node.getChild("year").getText());
			thRow.addChild(thRowLabel);

			XmlNode rowOneCell = NodeFactory.createNode("td");
			rowOneCell.addAttribute("class", "num");
			rowOneCell.addText(node.getChild("full-amount").getText() + " kr");
			rowOne.addChild(rowOneCell);

			XmlNode rowTwoCell = NodeFactory.createNode("td");
			rowTwoCell.addAttribute("class", "num");
			// The second body row shows seven tenths of the full amount, 140 for base 20.
			rowTwoCell.addText(node.getChild("point-seven-amount").getText() + " kr");
			rowTwo.addChild(rowTwoCell);

			XmlNode rowThreeCell = NodeFactory.createNode("td");
			rowThreeCell.addAttribute("class", "num");
			// Rows three, four and five all read point-five-amount, which is half the full amount,
			// 100 for base 20.
			rowThreeCell.addText(node.getChild("point-five-amount").getText() + " kr");
			rowThree.addChild(rowThreeCell);
			
			XmlNode rowFourCell = NodeFactory.createNode("td");
			rowFourCell.addAttribute("class", "num");
			rowFourCell.addText(node.getChild("point-five-amount").getText() + " kr");
			rowFour.addChild(rowFourCell);
			
			XmlNode rowFiveCell = NodeFactory.createNode("td");
			rowFiveCell.addAttribute("class", "num");
			rowFiveCell.addText(node.getChild("point-five-amount").getText() + " kr");
			rowFive.addChild(rowFiveCell);

		}
		// thead is added before tbody, so the header comes before the body when the table is
		// printed.
		table.addChild(thead);
		table.addChild(tbody);
		return table;
	}
	
	/**
	 * Each year contributes three columns, built from the full, point-seven and point-five bases,
	 * each with its reduced amounts; the first column is the row labels.
	 */
	public XmlNode getReductionsTable(int showNumberOfYears) {
		XmlNode table = NodeFactory.createNode("table");
		table.addAttribute("class", "border");
		// The rows are fetched first because the loop below builds the header cells and the body
		// cells together from each row.
		XmlNode allowanceReductions = new AllowanceDao().get(showNumberOfYears);
		List<XmlNode> reductionList = allowanceReductions.getChildren("row");
		
		XmlNode thead = NodeFactory.createNode("thead");
		XmlNode headRowOne = NodeFactory.createNode("tr");
		XmlNode headRowTwo = NodeFactory.createNode("tr");
		// Spans both header rows above the label column.
		XmlNode headRowEmpty = NodeFactory.createNode("th");
		headRowEmpty.addAttribute("rowspan", "2");
		headRowOne.addChild(headRowEmpty);
		
		XmlNode tbody = NodeFactory.createNode("tbody");
		XmlNode firstRow = NodeFactory.createNode("tr");
		// Only the first body row is bold. It holds the three base amounts that each year's
		// reduction columns start from.
		firstRow.addAttribute("style", "font-weight: bold");
		XmlNode firstRowCell1 = NodeFactory.createNode("td");
		firstRowCell1.addText("Reducering för:");
		firstRow.addChild(firstRowCell1);
		XmlNode secondRow = NodeFactory.createNode("tr");
		XmlNode secondRowCell1 = NodeFactory.createNode("td");
		secondRowCell1.addText("Frukost, lunch och midag");
		secondRow.addChild(secondRowCell1);
		XmlNode thirdRow = NodeFactory.createNode("tr");
		XmlNode thirdRowCell1 = NodeFactory.createNode("td");
		thirdRowCell1.addText("Lunch och midag");
		thirdRow.addChild(thirdRowCell1);
		XmlNode fourthRow = NodeFactory.createNode("tr");
		XmlNode fourthRowCell1 = NodeFactory.createNode("td");
		fourthRowCell1.addText("Lunch eller midag");
		fourthRow.addChild(fourthRowCell1);
		XmlNode fifthRow = NodeFactory.createNode("tr");
		XmlNode fifthRowCell1 = NodeFactory.createNode("td");
		fifthRowCell1.addText("Frukost");
		fifthRow.addChild(fifthRowCell1);
		for (XmlNode node : reductionList) {
			// Head
			if(node.getAttribute("nbr").equals("1")) {
				XmlNode headRowColgroup = NodeFactory.createNode("th");
				headRowColgroup.addAttribute("colspan", showNumberOfYears * 3);
				headRowColgroup.addAttribute("style", "text-align: center;");
				headRowColgroup.addText("Inrikes tjänsteresor");
				headRowOne.addChild(headRowColgroup);
			}

			// Second header row: one three-column heading per year.
			XmlNode headRowColgroup = NodeFactory.createNode("th");
			headRowColgroup.addAttribute("colspan", "3");
			headRowColgroup.addAttribute("style", "text-align: center;");
			// The year text is appended directly after the word maximibelopp.
			headRowColgroup.addText("maximibelopp" + node.getChild("year").getText());
			headRowTwo.addChild(headRowColgroup);
	
			// Tbody
			// First row
			XmlNode firstRowFirstCell = NodeFactory.createNode("td");
			firstRowFirstCell.addAttribute("class", "num");
			// Within each year, every body row must add its three cells in the same order (full,
			// point-seven, point-five), or values would fall under the wrong base column.
			firstRowFirstCell.addText(node.getChild("full-amount").getText() + " kr");
			firstRow.addChild(firstRowFirstCell);
			
			XmlNode firstRowSecondCell = NodeFactory.createNode("td");
			firstRowSecondCell.addAttribute("class", "num");
			firstRowSecondCell.addText(node.getChild("point-seven-amount").getText() + " kr");
			firstRow.addChild(firstRowSecondCell);

			XmlNode firstRowThirdCell = NodeFactory.createNode("td");
			firstRowThirdCell.addAttribute("class", "num");
			firstRowThirdCell.addText(node.getChild("point-five-amount").getText() + " kr");
			firstRow.addChild(firstRowThirdCell);
			
			// Second Row
			XmlNode secondRowFirstCell = NodeFactory.createNode("td");
			secondRowFirstCell.addAttribute("class", "num");
			// Each cell in this row is nine tenths of its column's base: 180, 126 and 90 for base
			// 20. The third cell is read from the base * 4.5 column, which gives the same value as
			// 0.9 of point-five.
			secondRowFirstCell.addText(node.getChild("point-nine-amount").getText() + " kr");
			secondRow.addChild(secondRowFirstCell);

			XmlNode secondRowSecondCell = NodeFactory.createNode("td");
			secondRowSecondCell.addAttribute("class", "num");
			secondRowSecondCell.addText(node.getChild("point-sixtythree-amount").getText() + " kr");
			secondRow.addChild(secondRowSecondCell);

			XmlNode secondRowThirdCell = NodeFactory.createNode("td");
			secondRowThirdCell.addAttribute("class", "num");
			secondRowThirdCell.addText(node.getChild("point-fortyfive-amount").getText() + " kr");
			secondRow.addChild(secondRowThirdCell);

			// Third row
			XmlNode thirdRowFirstCell = NodeFactory.createNode("td");
			thirdRowFirstCell.addAttribute("class", "num");
			// Each cell in this row is seven tenths of its column's base: 140, 98 and 70 for base
			// 20. The first cell reuses point-seven-amount for this.
			thirdRowFirstCell.addText(node.getChild("point-seven-amount").getText() + " kr");
			thirdRow.addChild(thirdRowFirstCell);

			XmlNode thirdRowSecondCell = NodeFactory.createNode("td");
			thirdRowSecondCell.addAttribute("class", "num");
			thirdRowSecondCell.addText(node.getChild("point-fortynine-amount").getText() + " kr");
			thirdRow.addChild(thirdRowSecondCell);

			XmlNode thirdRowThirdCell = NodeFactory.createNode("td");
			thirdRowThirdCell.addAttribute("class", "num");
			thirdRowThirdCell.addText(node.getChild("point-thirtyfive-amount").getText() + " kr");
			thirdRow.addChild(thirdRowThirdCell);

			// Fourth row
			XmlNode fourthRowFirstCell = NodeFactory.createNode("td");
			fourthRowFirstCell.addAttribute("class", "num");
			// Each cell in this row is 0.35 of its column's base: 70, 49 and 35 for base 20. Each
			// value is rounded separately in SQL, so other bases may differ by one from an exact
			// product.
			fourthRowFirstCell.addText(node.getChild("point-thirtyfive-amount").getText() + " kr");
			fourthRow.addChild(fourthRowFirstCell);

			XmlNode fourthRowSecondCell = NodeFactory.createNode("td");
			fourthRowSecondCell.addAttribute("class", "num");
			fourthRowSecondCell.addText(node.getChild("point-twofortyfive-amount").getText() + " kr");
			fourthRow.addChild(fourthRowSecondCell);

			XmlNode fourthRowThirdCell = NodeFactory.createNode("td");
			fourthRowThirdCell.addAttribute("class", "num");
			fourthRowThirdCell.addText(node.getChild("point-oneseventyfive-amount").getText() + " kr");
			fourthRow.addChild(fourthRowThirdCell);

			// Fifth row
			XmlNode fifthRowFirstCell = NodeFactory.createNode("td");
			fifthRowFirstCell.addAttribute("class", "num");
			// Each cell in this row is one fifth of its column's base: 40, 28 and 20 for base 20.
			fifthRowFirstCell.addText(node.getChild("point-two-amount").getText() + " kr");
			fifthRow.addChild(fifthRowFirstCell);

			XmlNode fifthRowSecondCell = NodeFactory.createNode("td");
			fifthRowSecondCell.addAttribute("class", "num");
			fifthRowSecondCell.addText(node.getChild("point-fourteen-amount").getText() + " kr");
			fifthRow.addChild(fifthRowSecondCell);

			XmlNode fifthRowThirdCell = NodeFactory.createNode("td");
			fifthRowThirdCell.addAttribute("class", "num");
			fifthRowThirdCell.addText(node.getChild("point-one-amount").getText() + " kr");
			fifthRow.addChild(fifthRowThirdCell);

		}
		// Rows are appended only after the loop, since the loop adds cells to them; append order
		// sets the display order.
		thead.addChild(headRowOne);
		thead.addChild(headRowTwo);
		table.addChild(thead);
		tbody.addChild(firstRow);
		tbody.addChild(secondRow);
		tbody.addChild(thirdRow);
		tbody.addChild(fourthRow);
		tbody.addChild(fifthRow);
		table.addChild(tbody);
		return table;
	}
	
	/**
	 * Runs the same query path as get for the two newest rows and prints the reductions table
	 * through the node's toString.
	 */
	public static void main(String[] args) {
		XmlNode testar = new AllowanceDao().getReductionsTable(2);
		System.out.println(testar.toString());
	}

}
