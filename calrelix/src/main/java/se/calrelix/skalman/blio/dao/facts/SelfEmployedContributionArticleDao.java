/*
 * Builds the body of a Swedish-language article on self-employment contributions from the
 * egenavgifter and basbelopp tables, and reports when that article last changed. getBody runs one
 * query for the most recent years of fee rates. It walks each returned row once and fills several
 * structures side by side: a detailed table for the first rows, one year column in each of two
 * summary tables, and the sentence on the 7.5 price-base amount. The two fixed paragraphs come
 * first, the built tables and sentence follow, and the children of the passed-in body come last.
 * getUpdated compares the stored update date with the newest timestamp in the fee table and
 * returns the later one. Apart from the constant query strings, no state is kept between calls,
 * and each call builds new nodes.
 */
package se.calrelix.skalman.blio.dao.facts;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.calrelix.helper.DateHelper;
import se.calrelix.skalman.blio.dao.ArticleDao;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

/**
 * Article data access class whose body is mostly generated from fee data instead of stored text;
 * it overrides both getBody and getUpdated from ArticleDao.
 */
public class SelfEmployedContributionArticleDao extends ArticleDao {

	/**
	 * Appended to the LIMIT of GET_FEES, so it sets how many years become columns in the two
	 * summary tables. The detailed per-year tables are capped separately by the nbr check in
	 * getBody.
	 */
	private static final int SHOW_NUMBER_OF_YEARS = 5; // no of years of fees to
														// include in article

	private static final String GET_FEES = "SELECT SUBSTRING_INDEX(e.ar,'-',1) AS 'year-of-income', e.ar + 1 AS 'year-of-taxation', e.ar - 66 AS 'first-group-end', e.ar - 65 AS 'second-group-start', e.ar - 62 AS 'second-group-end', IF (e.ar <= 2008, e.ar - 25, e.ar - 26) AS 'third-group-start', IF (e.ar <= 2008, e.ar - 19, 'senare') AS 'third-group-end', e.alderspension AS 'retirement-pension-fee', e.efterlevandepension AS 'survivor-pension-fee', LEFT(e.efterlevandepension/IF (e.ar < 2009, 2, 4) ,4) AS 'modified-survivor-pension-fee', e.sjukforsakring AS 'medical-insurance-fee', LEFT(e.sjukforsakring/IF (e.ar < 2009, 2, 4) ,4) AS 'modified-medical-insurance-fee', e.arbetsskade AS 'occupational-injury-fee', LEFT(e.arbetsskade/IF (e.ar < 2009, 2, 4) ,4) AS 'modified-occupational-injury-fee', e.foraldraforsakring AS 'parental-insurance-fee', LEFT(e.foraldraforsakring/IF (e.ar < 2009, 2, 4) ,4) AS 'modified-parental-insurance-fee', e.arbetsmarknad AS 'employment-market-fee', LEFT(e.arbetsmarknad/IF (e.ar < 2009, 2, 4) ,4) AS 'modified-employment-market-fee', e.allman_lon AS 'general-wage-fee', LEFT(e.allman_lon/IF (e.ar < 2009, 2, 4) ,4) AS 'modified-general-wage-fee', e.karens_3 AS 'base-qualifying-period-three-days', LEFT(e.karens_3/IF (e.ar < 2009, 2, 4) ,4) AS 'modified-base-qualifying-period-three-days', e.karens_30 AS 'base-qualifying-period-thirty-days', LEFT(e.karens_30/IF (e.ar < 2009, 2, 4) ,4) AS 'modified-base-qualifying-period-thirty-days', e.nedsattning AS reduction, SUBSTRING_INDEX(b.belopp * 7.5,'.',1) AS 'full-self-employed-contribution' FROM egenavgifter AS e, basbelopp AS b WHERE b.ar = e.ar AND b.typ = 'p' ORDER BY e.ar DESC LIMIT "
			+ SHOW_NUMBER_OF_YEARS;
	/**
	 * Yields the newest ts of egenavgifter as a single yyyy-MM-dd string, which getUpdated parses
	 * with DateHelper.
	 */
	private final String GET_UPDATED = "SELECT DATE_FORMAT(ts, '%Y-%m-%d') AS updated FROM egenavgifter ORDER BY ts DESC LIMIT 1";

	/**
	 * Returns a new div holding the generated content followed by the children of body. The id
	 * only feeds the div's id attribute, as in article-body-7 for id 7. Fee rates are read from
	 * the database again on every call.
	 */
	@Override
	protected XmlNode getBody(int id, XmlNode body) {
		XmlNode articleBody = NodeFactory.createNode("div");
		articleBody.addAttribute("id", "article-body-" + id);
		articleBody.addAttribute("class", "article-body");

		Map<String, XmlNode> nodes = new HashMap<String, XmlNode>();
		List<XmlNode> childNodes = articleBody.getChildren();
		for (XmlNode node : childNodes) {
			nodes.put(node.getAttribute("id"), node);
		}

		// Both formatters use grouping and the symbols of the default locale. decimalFormatter
		// always prints two decimals, so a rate of 7 shows as 7.00 when the locale uses a dot.
		// integerFormatter prints no decimals.
		NumberFormat decimalFormatter = new DecimalFormat("#,###,##0.00");
		NumberFormat integerFormatter = new DecimalFormat("#,###,##0");

		// 1. All fee trigger rate by year
		XmlNode result = this.getAccessHelper().getXmlResult(GET_FEES);

		// Each row carries one year's fee rates plus columns derived in SQL. year-of-taxation is
		// the year plus one. The birth-year bounds subtract 66, 65, 62 and 25 or 26 from the year;
		// for 2008 the third group runs from 1983 to 1989, and from 2009 its end is the word
		// senare. Each modified fee is the fee divided by 2 before 2009 and by 4 from 2009, cut to
		// its first four characters.
		List<XmlNode> resultNodes = result.getChildren("row");

		// The two opening paragraphs are fixed text. They are added to articleBody before anything
		// else, so they stay ahead of everything appended after the loop.
		XmlNode firstPar = NodeFactory.createNode("p");
		firstPar.addText("Egenavgifter ska betalas på inkomst av ");
		XmlNode activeEmphase = NodeFactory.createNode("em");
		activeEmphase.addText("aktiv");
		firstPar.addChild(activeEmphase);
		firstPar.addText(" näringsverksamhet. På inkomst av ");
		XmlNode passiveEmphase = NodeFactory.createNode("em");
		passiveEmphase.addText("passiv");
		firstPar.addChild(passiveEmphase);
		firstPar.addText(" näringsverksamhet betalas särskild löneskatt, se ");
		XmlNode specificWageTaxLink = NodeFactory.createNode("a");
		specificWageTaxLink.addAttribute("href", "artikel.gml?nummer=98:S55");
		specificWageTaxLink.addText("Särskild löneskatt");
		firstPar.addChild(specificWageTaxLink);
		firstPar.addText(".");
		articleBody.addChild(firstPar);
		
		XmlNode secondPar = NodeFactory.createNode("p");
		secondPar.addText("Följande procentsatser för egenavgifter och särskild löneskatt vid aktiv näringsverksamhet gäller för");
		articleBody.addChild(secondPar);

		// Receives one div per detailed year inside the loop and is attached to articleBody only
		// after the loop.
		XmlNode feeSpecificationsContainer = NodeFactory.createNode("div");
		feeSpecificationsContainer.addAttribute("id", "fee-specifications-container");

		// Summary table with one label row per fee part plus a bold total row. The header starts
		// with an empty cell above the labels. The loop appends one year header and one cell to
		// each row, so the columns line up under the years.
		XmlNode feePartsTable = NodeFactory.createNode("table");
		feePartsTable.addAttribute("class", "border");
		XmlNode feePartsCaption = NodeFactory.createNode("caption");
		feePartsCaption.addText("Egenavgifterna består av följande delar");
		feePartsTable.addChild(feePartsCaption);
		XmlNode feePartsThead = NodeFactory.createNode("thead");
		XmlNode feePartsThRow = NodeFactory.createNode("tr");
		XmlNode feePartsEmptyTh = NodeFactory.createNode("th");
		feePartsThRow.addChild(feePartsEmptyTh);
		feePartsThead.addChild(feePartsThRow);
		feePartsTable.addChild(feePartsThead);
		XmlNode feePartsTbody = NodeFactory.createNode("tbody");
		XmlNode feePartsRowOne = NodeFactory.createNode("tr");
		XmlNode feePartsRowOneLabel = NodeFactory.createNode("td");
		feePartsRowOneLabel.addText("Ålderspensionsavgift");
		feePartsRowOne.addChild(feePartsRowOneLabel);
		feePartsTbody.addChild(feePartsRowOne);
		XmlNode feePartsRowTwo = NodeFactory.createNode("tr");
		XmlNode feePartsRowTwoLabel = NodeFactory.createNode("td");
		feePartsRowTwoLabel.addText("Efterlevandepensionsavgift");
		feePartsRowTwo.addChild(feePartsRowTwoLabel);
		feePartsTbody.addChild(feePartsRowTwo);
		XmlNode feePartsRowThree = NodeFactory.createNode("tr");
		XmlNode feePartsRowThreeLabel = NodeFactory.createNode("td");
		feePartsRowThreeLabel.addText("Sjukförsäkringsavgift");
		feePartsRowThree.addChild(feePartsRowThreeLabel);
		feePartsTbody.addChild(feePartsRowThree);
		XmlNode feePartsRowFour = NodeFactory.createNode("tr");
		XmlNode feePartsRowFourLabel = NodeFactory.createNode("td");
		feePartsRowFourLabel.addText("Arbetsskadeavgift");
		feePartsRowFour.addChild(feePartsRowFourLabel);
		feePartsTbody.addChild(feePartsRowFour);
		XmlNode feePartsRowFive = NodeFactory.createNode("tr");
		XmlNode feePartsRowFiveLabel = NodeFactory.createNode("td");
		feePartsRowFiveLabel.addText("Föräldraförsäkringsavgift");
		feePartsRowFive.addChild(feePartsRowFiveLabel);
		feePartsTbody.addChild(feePartsRowFive);
		XmlNode feePartsRowSix = NodeFactory.createNode("tr");
		XmlNode feePartsRowSixLabel = NodeFactory.createNode("td");
		feePartsRowSixLabel.addText("Arbetsmarknadsavgift");
		feePartsRowSix.addChild(feePartsRowSixLabel);
		feePartsTbody.addChild(feePartsRowSix);
		XmlNode feePartsRowSeven = NodeFactory.createNode("tr");
		XmlNode feePartsRowSevenLabel = NodeFactory.createNode("td");
		feePartsRowSevenLabel.addText("Allmän löneavgift");
		feePartsRowSeven.addChild(feePartsRowSevenLabel);
		feePartsTbody.addChild(feePartsRowSeven);
		XmlNode feePartsRowEight = NodeFactory.createNode("tr");
		XmlNode feePartsRowEightLabel = NodeFactory.createNode("td");
		feePartsRowEightLabel.addAttribute("style", "font-weight: bold;");
		feePartsRowEightLabel.addText("Summa");
		feePartsRowEight.addChild(feePartsRowEightLabel);
		feePartsTbody.addChild(feePartsRowEight);
		feePartsTable.addChild(feePartsTbody);
		
		// Second summary table, for the 3 and 30 waiting-day variants. Like the fee-parts table,
		// it only has label cells here and gets its year columns in the loop.
		XmlNode reducedFeeTable = NodeFactory.createNode("table");
		reducedFeeTable.addAttribute("class", "border");
		XmlNode reducedFeeCaption = NodeFactory.createNode("caption");
		reducedFeeCaption.addText("Om du har 3 eller 30 karensdagar är egenavgifterna lägre");
		reducedFeeTable.addChild(reducedFeeCaption);
		XmlNode reducedFeeThead = NodeFactory.createNode("thead");
		XmlNode reducedFeeThRow = NodeFactory.createNode("tr");
		XmlNode reducedFeeEmptyTh = NodeFactory.createNode("th");
		reducedFeeThRow.addChild(reducedFeeEmptyTh);
		reducedFeeThead.addChild(reducedFeeThRow);
		reducedFeeTable.addChild(reducedFeeThead);
		XmlNode reducedFeeTbody = NodeFactory.createNode("tbody");
		XmlNode reducedFeeRowOne = NodeFactory.createNode("tr");
		XmlNode reducedFeeThreeDays = NodeFactory.createNode("td");
		reducedFeeThreeDays.addText("3 karensdagar");
		reducedFeeRowOne.addChild(reducedFeeThreeDays);
		reducedFeeTbody.addChild(reducedFeeRowOne);
		XmlNode reducedFeeRowTwo = NodeFactory.createNode("tr");
		XmlNode reducedFeeThirtyDays = NodeFactory.createNode("td");
		reducedFeeThirtyDays.addText("30 karensdagar");
		reducedFeeRowTwo.addChild(reducedFeeThirtyDays);
		reducedFeeTbody.addChild(reducedFeeRowTwo);
		reducedFeeTable.addChild(reducedFeeTbody);
		
		// The sentence is left open after its last words so the loop can append the 7.5 price-base
		// amounts. Only the rows with nbr 1 and 2 complete it.
		XmlNode thirdPar = NodeFactory.createNode("p");
		thirdPar.addText("På den del av sammanlagda inkomsten (av både tjänst och näringsverksamhet) som överstiger 7,5 prisbasbelopp är det fulla egenavgifter. 7,5 prisbasbelopp är ");
		
		/**
		 * Add all fees for the last five years
		 */
		for (XmlNode node : resultNodes) {

			/**
			 * Calculate composite fees for general and youth base
			 */
			Double generalBase = Double.parseDouble(node.getChild("retirement-pension-fee").getText())
					+ Double.parseDouble(node.getChild("survivor-pension-fee").getText())
					+ Double.parseDouble(node.getChild("occupational-injury-fee").getText())
					+ Double.parseDouble(node.getChild("parental-insurance-fee").getText())
					+ Double.parseDouble(node.getChild("employment-market-fee").getText())
					+ Double.parseDouble(node.getChild("general-wage-fee").getText());

			// Calculate Double versions of total for each qualifying days scheme
			Double generalOneDay = generalBase + Double.parseDouble(node.getChild("medical-insurance-fee").getText());
			// generalBase sums six parts but leaves out the medical insurance fee, which each
			// waiting-day scheme replaces with its own rate. The one-day total adds
			// medical-insurance-fee; the three-day total adds base-qualifying-period-three-days
			// instead. An empty three-day value gives 0 instead of a sum, and the table code later
			// prints nothing for a total that is not above 0. Example: a base of 20.00 and a
			// three-day rate of 0.50 give 20.50.
			Double generalThreeDays = node.getChild("base-qualifying-period-three-days").getText().equals("") ? 0d
					: generalBase + Double.parseDouble(node.getChild("base-qualifying-period-three-days").getText());
			// Same rule for the thirty-day column: an empty value gives 0 and, later, an empty
			// cell; otherwise the result is the base plus this rate.
			Double generalThirtyDays = node.getChild("base-qualifying-period-thirty-days").getText().equals("") ? 0d
					: generalBase + Double.parseDouble(node.getChild("base-qualifying-period-thirty-days").getText());

			// Only rows with nbr up to 3 get a detailed table. Because nbr is parsed as an
			// integer, a row without a numeric nbr attribute makes Integer.parseInt throw.
			if (Integer.parseInt(node.getAttribute("nbr")) <= 3) {
				// The youth base keeps the full retirement pension fee but takes the reduced,
				// modified variants of the other five parts. Example for 2009: a survivor fee of
				// 1.70 contributes 1.70/4 = 0.425, which LEFT in the query cuts to 0.42.
				Double youthBase = Double.parseDouble(node.getChild("retirement-pension-fee").getText())
						+ Double.parseDouble(node.getChild("modified-survivor-pension-fee").getText())
						+ Double.parseDouble(node.getChild("modified-occupational-injury-fee").getText())
						+ Double.parseDouble(node.getChild("modified-parental-insurance-fee").getText())
						+ Double.parseDouble(node.getChild("modified-employment-market-fee").getText())
						+ Double.parseDouble(node.getChild("modified-general-wage-fee").getText());

				// Calculate Double versions of total for each qualifying days
				// scheme
				Double youthOneDay = youthBase
						+ Double.parseDouble(node.getChild("modified-medical-insurance-fee").getText());
				// The youth three-day and thirty-day totals follow the same rule as the general
				// ones: an empty modified value yields 0 and leaves its cell empty.
				Double youthThreeDays = node.getChild("modified-base-qualifying-period-three-days").getText().equals("") ? 0d
						: youthBase
								+ Double.parseDouble(node.getChild("modified-base-qualifying-period-three-days").getText());
				Double youthThirtyDays = node.getChild("modified-base-qualifying-period-thirty-days").getText()
						.equals("") ? 0d : youthBase
						+ Double.parseDouble(node.getChild("modified-base-qualifying-period-thirty-days").getText());

				/**
				 * Add table for fees by year-of-income
				 */
				XmlNode feeSpecifications = NodeFactory.createNode("div");
				// The div id uses nbr, as in fee-specifications-2 for the row with nbr 2, so each
				// detailed year gets its own id.
				feeSpecifications.addAttribute("id", "fee-specifications-" + node.getAttribute("nbr"));
				XmlNode feeSpecTable = NodeFactory.createNode("table");
				feeSpecTable.addAttribute("class", "border");
				XmlNode feeSpecCaption = NodeFactory.createNode("caption");
				// For income year Y the caption reads Inkomstår Y (taxeringen Y+1). The second
				// year comes from the query's year-of-taxation column.
				feeSpecCaption.addText("Inkomstår " + node.getChild("year-of-income").getText());
				feeSpecCaption.addText(" (taxeringen " + node.getChild("year-of-taxation").getText() + ")");
				feeSpecTable.addChild(feeSpecCaption);
				XmlNode feeSpecThead = NodeFactory.createNode("thead");
				// There are two header rows. The first has a label cell spanning both rows and a
				// Karensdagar cell spanning the three scheme columns. The second holds the 1, 3
				// and 30 headers, so each body row needs four cells unless a spanning cell covers
				// some of them.
				XmlNode feeSpecTheadRowOne = NodeFactory.createNode("tr");
				XmlNode emptyTh = NodeFactory.createNode("th");
				emptyTh.addAttribute("rowspan", "2");
				feeSpecTheadRowOne.addChild(emptyTh);
				XmlNode qualifyingPeriodTh = NodeFactory.createNode("th");
				qualifyingPeriodTh.addAttribute("colspan", "3");
				qualifyingPeriodTh.addAttribute("style", "text-align: center;");
				qualifyingPeriodTh.addText("Karensdagar");
				feeSpecTheadRowOne.addChild(qualifyingPeriodTh);
				feeSpecThead.addChild(feeSpecTheadRowOne);
				XmlNode feeSpecTheadRowTwo = NodeFactory.createNode("tr");
				feeSpecThead.addChild(feeSpecTheadRowTwo);
				XmlNode oneDayQualifyingPeriodTh = NodeFactory.createNode("th");
				oneDayQualifyingPeriodTh.addAttribute("style", "text-align: center;");
				oneDayQualifyingPeriodTh.addText("1");
				feeSpecTheadRowTwo.addChild(oneDayQualifyingPeriodTh);
				XmlNode threeDaysQualifyingPeriodTh = NodeFactory.createNode("th");
				threeDaysQualifyingPeriodTh.addAttribute("style", "text-align: center;");
				threeDaysQualifyingPeriodTh.addText("3");
				feeSpecTheadRowTwo.addChild(threeDaysQualifyingPeriodTh);
				XmlNode thirtyDaysQualifyingPeriodTh = NodeFactory.createNode("th");
				thirtyDaysQualifyingPeriodTh.addAttribute("style", "text-align: center;");
				thirtyDaysQualifyingPeriodTh.addText("30");
				feeSpecTheadRowTwo.addChild(thirtyDaysQualifyingPeriodTh);
				feeSpecTable.addChild(feeSpecThead);
				XmlNode feeSpecTbody = NodeFactory.createNode("tbody");
				XmlNode feeSpecRowOne = NodeFactory.createNode("tr");
				XmlNode feeSpecRowOneCellOne = NodeFactory.createNode("td");
				feeSpecRowOneCellOne.addText("Födda 1937 och tidigare");
				feeSpecRowOne.addChild(feeSpecRowOneCellOne);
				XmlNode feeSpecRowOneCellTwo = NodeFactory.createNode("td");
				feeSpecRowOneCellTwo.addAttribute("class", "num");
				feeSpecRowOneCellTwo.addText("0%");
				feeSpecRowOne.addChild(feeSpecRowOneCellTwo);
				// This grey cell spans the 3 and 30 columns of this row and the next two. That is
				// why the rows for the two older groups add only a label and one rate cell.
				XmlNode feeSpecRowOneCellThree = NodeFactory.createNode("td");
				feeSpecRowOneCellThree.addAttribute("rowspan", "3");
				feeSpecRowOneCellThree.addAttribute("colspan", "2");
				feeSpecRowOneCellThree.addAttribute("style", "background-color: #EEE");
				feeSpecRowOne.addChild(feeSpecRowOneCellThree);
				feeSpecTbody.addChild(feeSpecRowOne);
				XmlNode feeSpecRowTwo = NodeFactory.createNode("tr");
				XmlNode feeSpecRowTwoCellOne = NodeFactory.createNode("td");
				// The second group ends at first-group-end, which is the income year minus 66.
				// Like the next row, it shows only the retirement pension fee, since the other
				// parts do not apply to these groups.
				feeSpecRowTwoCellOne.addText("Födda 1938 - " + node.getChild("first-group-end").getText());
				feeSpecRowTwo.addChild(feeSpecRowTwoCellOne);
				XmlNode feeSpecRowTwoCellTwo = NodeFactory.createNode("td");
				feeSpecRowTwoCellTwo
						.addText(decimalFormatter.format(Double.parseDouble(node.getChild("retirement-pension-fee").getText()))
								+ "%");
				feeSpecRowTwo.addChild(feeSpecRowTwoCellTwo);
				feeSpecTbody.addChild(feeSpecRowTwo);
				XmlNode feeSpecRowThree = NodeFactory.createNode("tr");
				XmlNode feeSpecRowThreeCellOne = NodeFactory.createNode("td");
				feeSpecRowThreeCellOne.addText("Födda " + node.getChild("second-group-start").getText());
				feeSpecRowThreeCellOne.addText(" - ");
				// From income year 2010 the end year is left out, which gives an open range such
				// as Födda X - followed by the parenthesis.
				if (Integer.parseInt(node.getChild("year-of-income").getText()) < 2010) {
					feeSpecRowThreeCellOne.addText(node.getChild("second-group-end").getText());
				}
				feeSpecRowThreeCellOne.addText(" (vid uttag av hel ålderspension hela året)");
				feeSpecRowThree.addChild(feeSpecRowThreeCellOne);
				XmlNode feeSpecRowThreeCellTwo = NodeFactory.createNode("td");
				feeSpecRowThreeCellTwo
						.addText(decimalFormatter.format(Double.parseDouble(node.getChild("retirement-pension-fee").getText()))
								+ "%");
				feeSpecRowThree.addChild(feeSpecRowThreeCellTwo);
				feeSpecTbody.addChild(feeSpecRowThree);
				XmlNode feeSpecRowFour = NodeFactory.createNode("tr");
				XmlNode feeSpecRowFourCellOne = NodeFactory.createNode("td");
				// Both bounds come from the query. For years after 2008, third-group-end is the
				// text senare, so the label runs from a birth year to senare.
				feeSpecRowFourCellOne.addText("Födda " + node.getChild("third-group-start").getText());
				feeSpecRowFourCellOne.addText(" - " + node.getChild("third-group-end").getText());
				feeSpecRowFour.addChild(feeSpecRowFourCellOne);
				XmlNode feeSpecRowFourCellTwo = NodeFactory.createNode("td");
				feeSpecRowFourCellTwo.addText(decimalFormatter.format(youthOneDay) + "%");
				feeSpecRowFour.addChild(feeSpecRowFourCellTwo);
				XmlNode feeSpecRowFourCellThree = NodeFactory.createNode("td");
				// A youth three-day total of 0 comes from an empty modified value. The cell is
				// still added, so the column count stays at four.
				if(youthThreeDays > 0) {
					feeSpecRowFourCellThree.addText(decimalFormatter.format(youthThreeDays) + "%");
				}
				feeSpecRowFour.addChild(feeSpecRowFourCellThree);
				XmlNode feeSpecRowFourCellFour = NodeFactory.createNode("td");
				if(youthThirtyDays > 0) {
					feeSpecRowFourCellFour.addText(decimalFormatter.format(youthThirtyDays) + "%");
				}
				feeSpecRowFour.addChild(feeSpecRowFourCellFour);
				feeSpecTbody.addChild(feeSpecRowFour);
				XmlNode feeSpecRowFive = NodeFactory.createNode("tr");
				XmlNode feeSpecRowFiveCellOne = NodeFactory.createNode("td");
				// The Övriga row shows the general totals. These are the same numbers as the Summa
				// row and the reduced-fee table give for this year.
				feeSpecRowFiveCellOne.addText("Övriga");
				feeSpecRowFive.addChild(feeSpecRowFiveCellOne);
				XmlNode feeSpecRowFiveCellTwo = NodeFactory.createNode("td");
				feeSpecRowFiveCellTwo.addText(decimalFormatter.format(generalOneDay) + "%");
				feeSpecRowFive.addChild(feeSpecRowFiveCellTwo);
				XmlNode feeSpecRowFiveCellThree = NodeFactory.createNode("td");
				if(generalThreeDays > 0) {
					feeSpecRowFiveCellThree.addText(decimalFormatter.format(generalThreeDays) + "%");
				}
				feeSpecRowFive.addChild(feeSpecRowFiveCellThree);
				XmlNode feeSpecRowFiveCellFour = NodeFactory.createNode("td");
				if(generalThirtyDays > 0) {
					feeSpecRowFiveCellFour.addText(decimalFormatter.format(generalThirtyDays) + "%");
				}
				feeSpecRowFive.addChild(feeSpecRowFiveCellFour);
				feeSpecTbody.addChild(feeSpecRowFive);
				feeSpecTable.addChild(feeSpecTbody);
				feeSpecifications.addChild(feeSpecTable);
				// A newline text node precedes each detail div, and one more follows the last div
				// after the loop.
				feeSpecificationsContainer.addText("\n");
				feeSpecificationsContainer.addChild(feeSpecifications);
			}
			
			// Rows with nbr 1 and 2 complete the open sentence: the first appends its amount, year
			// and och, the second its amount, year and a full stop.
			// full-self-employed-contribution is the price-base amount times 7.5 with its decimals
			// cut off in SQL, so 42800 gives 321000, printed with grouping separators. If there is
			// only one row, the sentence ends after och.
			if(node.getAttribute("nbr").equals("1")) {
				thirdPar.addText(integerFormatter.format(Double.parseDouble(node.getChild("full-self-employed-contribution").getText())));
				thirdPar.addText(" kr under ");
				thirdPar.addText(node.getChild("year-of-income").getText());
				thirdPar.addText(" och ");
			} else if(node.getAttribute("nbr").equals("2")) {
				thirdPar.addText(integerFormatter.format(Double.parseDouble(node.getChild("full-self-employed-contribution").getText())));
				thirdPar.addText(" kr under ");
				thirdPar.addText(node.getChild("year-of-income").getText() + ".");
			}
			
			// Every row, detailed or not, adds one year header and one cell to each row of the two
			// summary tables. The tables therefore have as many year columns as the query returned
			// rows, in its descending year order.
			XmlNode feePartsTh = NodeFactory.createNode("th");
			feePartsTh.addText(node.getChild("year-of-income").getText());
			feePartsThRow.addChild(feePartsTh);
			
			XmlNode rowOneTd = NodeFactory.createNode("td");
			rowOneTd.addAttribute("class", "num");
			rowOneTd.addText(decimalFormatter.format(Double.parseDouble(node.getChild("retirement-pension-fee").getText())) + "%");
			feePartsRowOne.addChild(rowOneTd);
			
			XmlNode rowTwoTd = NodeFactory.createNode("td");
			rowTwoTd.addAttribute("class", "num");
			rowTwoTd.addText(decimalFormatter.format(Double.parseDouble(node.getChild("survivor-pension-fee").getText())) + "%");
			feePartsRowTwo.addChild(rowTwoTd);
			
			XmlNode rowThreeTd = NodeFactory.createNode("td");
			rowThreeTd.addAttribute("class", "num");
			rowThreeTd.addText(decimalFormatter.format(Double.parseDouble(node.getChild("medical-insurance-fee").getText())) + "%");
			feePartsRowThree.addChild(rowThreeTd);
			
			XmlNode rowFourTd = NodeFactory.createNode("td");
			rowFourTd.addAttribute("class", "num");
			rowFourTd.addText(decimalFormatter.format(Double.parseDouble(node.getChild("occupational-injury-fee").getText())) + "%");
			feePartsRowFour.addChild(rowFourTd);
			
			XmlNode rowFiveTd = NodeFactory.createNode("td");
			rowFiveTd.addAttribute("class", "num");
			rowFiveTd.addText(decimalFormatter.format(Double.parseDouble(node.getChild("parental-insurance-fee").getText())) + "%");
			feePartsRowFive.addChild(rowFiveTd);
			
			XmlNode rowSixTd = NodeFactory.createNode("td");
			rowSixTd.addAttribute("class", "num");
			rowSixTd.addText(decimalFormatter.format(Double.parseDouble(node.getChild("employment-market-fee").getText())) + "%");
			feePartsRowSix.addChild(rowSixTd);
			
			XmlNode rowSevenTd = NodeFactory.createNode("td");
			rowSevenTd.addAttribute("class", "num");
			rowSevenTd.addText(decimalFormatter.format(Double.parseDouble(node.getChild("general-wage-fee").getText())) + "%");
			feePartsRowSeven.addChild(rowSevenTd);
			
			XmlNode rowEightTd = NodeFactory.createNode("td");
			rowEightTd.addAttribute("class", "num");
			rowEightTd.addAttribute("style", "font-weight: bold;");
			// The Summa cell is the general one-day total: the six base parts plus medical
			// insurance, which is the sum of the rates listed above it in this column.
			rowEightTd.addText(decimalFormatter.format(generalOneDay) + "%");
			feePartsRowEight.addChild(rowEightTd);
			
			// The header node built for the fee-parts table is appended again here as the same
			// instance, not as a newly created node.
			reducedFeeThRow.addChild(feePartsTh);
			XmlNode reducedFeeThreeDaysTd = NodeFactory.createNode("td");
			// The reduced-fee cells use the general totals only; an empty source value gives 0 and
			// leaves the cell empty while keeping the column aligned.
			if(generalThreeDays > 0) {
				reducedFeeThreeDaysTd.addText(decimalFormatter.format(generalThreeDays) + "%");
			}
			reducedFeeRowOne.addChild(reducedFeeThreeDaysTd);
			XmlNode reducedFeeThirtyDaysTd = NodeFactory.createNode("td");
			if(generalThirtyDays > 0) {
				reducedFeeThirtyDaysTd.addText(decimalFormatter.format(generalThirtyDays) + "%");
			}
			reducedFeeRowTwo.addChild(reducedFeeThirtyDaysTd);
		}

		// Final order in the article: the two fixed paragraphs, the detailed tables, the fee-parts
		// table, the reduced-fee table, the price-base sentence, and last the children of the
		// incoming body.
		feeSpecificationsContainer.addText("\n");
		articleBody.addChild(feeSpecificationsContainer);
		articleBody.addText("\n");
		articleBody.addChild(feePartsTable);
		articleBody.addText("\n");
		articleBody.addChild(reducedFeeTable);
		articleBody.addText("\n");
		articleBody.addChild(thirdPar);
		articleBody.addText("\n");
		// The caller's body content goes after the generated part. Because getChildren is called
		// on body, a null body throws here.
		articleBody.addChildren(body.getChildren());
		
		return articleBody;
	}

	/**
	 * Returns the later of two dates: the one parsed from updated and the newest ts in
	 * egenavgifter. A newer fee row therefore makes the article count as updated even when its
	 * stored date is older.
	 */
	@Override
	protected Date getUpdated(String updated) {

		Date updatedDate = DateHelper.toDate(updated);

		XmlNode result = this.getAccessHelper().getXmlResult(GET_UPDATED);
		Date newUpdatedDate = DateHelper.toDate(result.getText());

		// before is strict, so when both dates are equal the date parsed from the argument is
		// returned.
		return updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate;
	}

}
