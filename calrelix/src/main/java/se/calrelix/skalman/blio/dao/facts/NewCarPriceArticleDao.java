package se.calrelix.skalman.blio.dao.facts;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.calrelix.helper.DateHelper;
import se.calrelix.skalman.blio.dao.ArticleDao;
import se.calrelix.skalman.blio.dao.NewCarPriceDao;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

/**
 * An implementation of the {@link se.calrelix.skalman.blio.dao.ArticleDao ArticleDao}.
 * This class is responsible for generate the body part of a article with
 * new car prices.
 */
public class NewCarPriceArticleDao extends ArticleDao {

	/**
	 * Loaded once in the constructor and shared by getBody and getUpdated, so both reflect the
	 * data as it was at construction.
	 */
	private XmlNode carPrices;

	/**
	 * Constructor for this class.
	 * Retrieves the required information.
	 */
	public NewCarPriceArticleDao() {
		super();
		carPrices = new NewCarPriceDao().getCarPrice();
	}

	/**
	 * Generates the body part of the article.
	 *
	 */
	@Override
	protected XmlNode getBody(int id, XmlNode body) {

		// Create article body as a div.
		XmlNode articleBody = NodeFactory.createNode("div");
		articleBody.addAttribute("id", "article-body-" + id);
		articleBody.addAttribute("class", "article-body");

		// Add nodes from already generated body xml to article body div.
		articleBody.addChildren(body.getChildren());

		// Create a map with nodes id as key.
		Map<String, XmlNode> nodes = new HashMap<String, XmlNode>();
		List<XmlNode> articleNodes = articleBody.getChildren();
		for (XmlNode node : articleNodes) {
			nodes.put(node.getAttribute("id"), node);
		}

		// Create car price container.
		XmlNode carPricesContainer = NodeFactory.createNode("div");
		// The container id and both captions use the manufacture year, e.g. car-prices-2010.
		carPricesContainer.addAttribute("id", "car-prices-"	+ carPrices.getChild("Tillverkningsar").getText());

		// === Create table for car makes. ===
		XmlNode carTable = NodeFactory.createNode("table");
		XmlNode carCaption = NodeFactory.createNode("caption");
		carCaption.addText("Personbilar, tillverkningsår " + carPrices.getChild("Tillverkningsar").getText());
		carTable.addChild(carCaption);

		// Add car models and prices information to table.
		List<XmlNode> carMakeList = carPrices.getChildren("Personbil");

		// Each make gets its own tbody headed by the make name. With no makes the table holds only
		// its caption.
		for (XmlNode make : carMakeList) {

			// === Create table body for car make. ===
			XmlNode tbody = NodeFactory.createNode("tbody");

			// Add split Row to separate cars makes
			XmlNode tbodyHeaderRow = NodeFactory.createNode("tr");
			XmlNode tbodyHeader = NodeFactory.createNode("th");
			// Spans the code, model and price cells of the rows below.
			tbodyHeader.addAttribute("colspan", "3");
			tbodyHeader.addText(make.getChild("Marke").getText().trim());
			tbodyHeaderRow.addChild(tbodyHeader);
			tbody.addChild(tbodyHeaderRow);

			// === Create table rows. ===
			List<XmlNode> modelList = make.getChildren("NybilsprisPerModell");

			for (XmlNode node : modelList) {

				// Row for car model.
				XmlNode tr = NodeFactory.createNode("tr");

				// Cell for car model code.
				XmlNode code = NodeFactory.createNode("td");
				code.addText(node.getChild("Kod").getText().trim());
				tr.addChild(code);

				// Cell for car model name.
				XmlNode model = NodeFactory.createNode("td");
				model.addText(node.getChild("Modell").getText().trim());
				tr.addChild(model);

				// Cell for car model price.
				XmlNode price = NodeFactory.createNode("td");
				price.addAttribute("class", "num"); // Align price numbers to the right.

				// Format price.
				NumberFormat formatter = new DecimalFormat("#,###,###");
				// The price text is trimmed and parsed as a base-10 int. An empty or non-numeric
				// price, or one above Integer.MAX_VALUE, throws NumberFormatException. A price of
				// 249900 shows as 249,900 kr, using the default locale's grouping symbol.
				String carPrice = formatter.format(Integer.parseInt(node.getChild("Nybilspris").getText().trim(), 10));

				price.addText(carPrice + " kr");
				tr.addChild(price);

				tbody.addChild(tr);
			}

			carTable.addChild(tbody);
			// A newline text node follows each tbody in the output.
			carTable.addText("\n");
		}

		carPricesContainer.addChild(carTable);
		carPricesContainer.addText("\n");

		// === Create table for light trucks. ===
		XmlNode smallTruckTable = NodeFactory.createNode("table");
		XmlNode smallTruckCaption = NodeFactory.createNode("caption");
		smallTruckCaption.addText("Lätta lastbilar, tillverkningsår " + carPrices.getChild("Tillverkningsar").getText());
		smallTruckTable.addChild(smallTruckCaption);

		// Add small truck models and prices information to table.
		List<XmlNode> smallTrucksMakeList = carPrices.getChildren("LattLastbil");

		// Same layout as the car table, fed from the LattLastbil elements.
		for (XmlNode make : smallTrucksMakeList) {

			// === Create table body for small truck make. ===
			XmlNode tbody = NodeFactory.createNode("tbody");

			// Add split Row to separate small truck makes
			XmlNode tbodyHeaderRow = NodeFactory.createNode("tr");
			XmlNode tbodyHeader = NodeFactory.createNode("th");
			tbodyHeader.addAttribute("colspan", "3");
			tbodyHeader.addText(make.getChild("Marke").getText().trim());
			tbodyHeaderRow.addChild(tbodyHeader);
			tbody.addChild(tbodyHeaderRow);

			// === Create table rows. ===
			List<XmlNode> modelList = make.getChildren("NybilsprisPerModell");

			for (XmlNode node : modelList) {
				// Row for small truck model.
				XmlNode tr = NodeFactory.createNode("tr");

				// Cell for small truck model code.
				XmlNode code = NodeFactory.createNode("td");
				code.addText(node.getChild("Kod").getText().trim());
				tr.addChild(code);

				// Cell for small truck model name.
				XmlNode model = NodeFactory.createNode("td");
				model.addText(node.getChild("Modell").getText().trim());
				tr.addChild(model);

				// Cell for small truck model price.
				XmlNode price = NodeFactory.createNode("td");
				price.addAttribute("class", "num"); // Align price numbers to the right.

				// Format price.
				NumberFormat formatter = new DecimalFormat("#,###,###");
				String carPrice = formatter.format(Integer.parseInt(node.getChild("Nybilspris").getText().trim(), 10));

				price.addText(carPrice + " kr");
				tr.addChild(price);

				tbody.addChild(tr);
			}

			smallTruckTable.addChild(tbody);
			smallTruckTable.addText("\n");
		}

		carPricesContainer.addChild(smallTruckTable);

		// Add car prices to article body
		articleBody.addChild(carPricesContainer);

		// Return the article body.
		return articleBody;
	}

	/**
	 * Returns the later of the passed date and the creation date of the car price data.
	 * 
	 */
	@Override
	protected Date getUpdated(String updated) {

		// Transform the passed string to a date.
		Date updatedDate = DateHelper.toDate(updated);

		// Get updated date.
		Date newUpdatedDate = DateHelper.toDate(carPrices.getChild("FilSkapadDatum").getText());

		// Return the latest date.
		return (updatedDate.before(newUpdatedDate)) ? newUpdatedDate : updatedDate;
	}
}
