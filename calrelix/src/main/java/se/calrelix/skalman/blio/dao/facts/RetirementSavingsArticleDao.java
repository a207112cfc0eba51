/*
 * Fills the article on maximum general pension saving with current amounts. The stored body is
 * wrapped in a new div and its top-level children are indexed by id. The two newest price base
 * amounts, the typ 'p' rows of basbelopp, are multiplied by ten and written into three text
 * elements. The elements info-tillagg and tjanstepensionsforsakring get their text replaced by
 * sentences built here, while info-inkomst keeps its text with the placeholder [ar2] swapped for a
 * year. getUpdated returns the later of the given date and the newest ts among those basbelopp
 * rows.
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

/**
 * Erbjuder tjänster för artikeln om maximalt allmänt pensionssparande.
 * 
 */
public class RetirementSavingsArticleDao extends ArticleDao {
	/** Hämtar tio prisbasbelopp för de två senaste åren. */
    private static final String GET =
		"SELECT" +
		" SUBSTRING_INDEX(ar,'-',1) AS year," +
		" REPLACE(FORMAT(belopp * 10,0),',',' ') AS amount" +
		" FROM basbelopp" +
		" WHERE typ = 'p'" +
		" ORDER BY ar DESC" +
		" LIMIT 2";
	
    /** Hämtar senaste ts-datetime. */
    private static final String GET_UPDATED =
    	"SELECT DATE_FORMAT(ts, '%Y-%m-%d') AS updated" +
    	" FROM basbelopp" +
    	" WHERE typ = 'p'" +
		" ORDER BY ts DESC" +
		" LIMIT 1";
	
	/**
	 * Konstruktor som anropar super.
	 */
    public RetirementSavingsArticleDao() {
		super();
	}

    /**
     * Plockar ut artikeln och gör justeringar.
     * 
     * @param id artikelns id
     * @param body artikelns body som xml-fil
     * @return kopia av artikeln och med aktuella belopp
     */
    @Override
    protected XmlNode getBody(int id, XmlNode body) {
        XmlNode articleBody = NodeFactory.createNode("div");
        articleBody.addAttribute("id", "article-body-" + id);
        articleBody.addAttribute("class", "article-body");
        articleBody.addChildren(body.getChildren());
        
        // Only direct children are indexed, so info-tillagg, info-inkomst and
        // tjanstepensionsforsakring must be top-level elements; otherwise get returns null and the
        // chained call throws NullPointerException.
        Map<String,XmlNode> nodes = new HashMap<String,XmlNode>();
        List<XmlNode> articleNodeList = articleBody.getChildren();
        for (XmlNode node : articleNodeList) {
        	nodes.put(node.getAttribute("id"), node);
        }
        
        // The query yields at most two rows, newest ar first. year is the part of ar before the
        // first '-', and amount is ten times belopp with spaces between thousands, so belopp 47300
        // gives "473 000". Rows are keyed by their nbr attribute, and both "1" and "2" must be
        // present, so fewer than two rows makes the lookups below throw NullPointerException.
        XmlNode priceBaseAmounts = getAccessHelper().getXmlResult(GET);
        Map<String,XmlNode> priceBaseAmountNodes = new HashMap<String,XmlNode>();
        List<XmlNode> priceBaseAmountList = priceBaseAmounts.getChildren("row");
        for (XmlNode node : priceBaseAmountList) {
        	priceBaseAmountNodes.put(node.getAttribute("nbr"), node);
        }
        
        // Row "2" is named before row "1" here, and the pension insurance text below uses the same
        // order.
        StringBuffer infoAddition = new StringBuffer();
        infoAddition.append("Tillägget är 35% av inkomsten, dock maximalt 10 prisbasbelopp (motsvarar ");
        infoAddition.append(priceBaseAmountNodes.get("2").getChild("amount").getText());
        infoAddition.append(" kr inkomståret ");
        infoAddition.append(priceBaseAmountNodes.get("2").getChild("year").getText());
        infoAddition.append(" och ");
        infoAddition.append(priceBaseAmountNodes.get("1").getChild("amount").getText());
        infoAddition.append(" kr inkomståret ");
        infoAddition.append(priceBaseAmountNodes.get("1").getChild("year").getText());
        infoAddition.append(").");
        // Clearing first makes the built sentence replace the element's text instead of extending
        // it.
        nodes.get("info-tillagg").clearText();
        nodes.get("info-tillagg").addText(infoAddition.toString());
        
        // replaceAll takes a regular expression, so the brackets are escaped; every [ar2] in the
        // text becomes the year of row "2".
        String newText = nodes.get("info-inkomst").getText()
        	.replaceAll("\\[ar2\\]", priceBaseAmountNodes.get("2").getChild("year").getText());
        nodes.get("info-inkomst").clearText();
        nodes.get("info-inkomst").addText(newText);
        
        // The element's text is replaced the same way as info-tillagg, with the same two amounts
        // and years plus a sentence on the supplementary rule.
        StringBuffer servicePensionInsurance = new StringBuffer();
        servicePensionInsurance.append("För anställda får arbetsgivaren dra av tjänstepensionsförsäkring ");
        servicePensionInsurance.append("med högst 35% av inkomsten, dock maximalt 10 prisbasbelopp (");
        servicePensionInsurance.append(priceBaseAmountNodes.get("2").getChild("amount").getText());
        servicePensionInsurance.append(" kr inkomståret ");
        servicePensionInsurance.append(priceBaseAmountNodes.get("2").getChild("year").getText());
        servicePensionInsurance.append(" och ");
        servicePensionInsurance.append(priceBaseAmountNodes.get("1").getChild("amount").getText());
        servicePensionInsurance.append(" kr inkomståret ");
        servicePensionInsurance.append(priceBaseAmountNodes.get("1").getChild("year").getText());
        servicePensionInsurance.append("). Dessutom finns en kompletteringsregel ");
        servicePensionInsurance.append("som innebär att det går att köpa ikapp pensionsrättigheter.");
        nodes.get("tjanstepensionsforsakring").clearText();
        nodes.get("tjanstepensionsforsakring").addText(servicePensionInsurance.toString());
        
        return articleBody;
    }
    
    /**
     * Plockar ut uppdateringsdatumet.
     * 
     * @param updated uppdateringsdatum
     * @return datum nyaste av in-datum och i-data utifrån databasen.
     */
    @Override
    protected Date getUpdated(String updated) {
        // On equal dates before is false, so the given date is kept; otherwise the later of the
        // two is returned.
        Date updatedDate = DateHelper.toDate(updated);
        XmlNode result = getAccessHelper().getXmlResult(GET_UPDATED);
        Date newUpdatedDate = DateHelper.toDate(result.getText());
        return (updatedDate.before(newUpdatedDate) ? newUpdatedDate : updatedDate);
    }
}
