/*
 * Looks up a stored link to a car price document, either by year or as the entry with the highest
 * year, then downloads that document and parses it into XML. getCarPrice() chains both steps:
 * get() supplies the link text and getCarPrice(String) opens and parses it. I/O failures and
 * malformed links are logged and returned as null rather than thrown.
 */
package se.calrelix.skalman.blio.dao;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.digitman.lightxml.DocumentToXmlNodeParser;
import se.digitman.lightxml.XmlNode;

public class NewCarPriceDao extends BaseDao<XmlNode> {

    private static final String
            GET_BY_YEAR = "SELECT url FROM nybilspriser_lankar WHERE ar = ?",
            GET_LATEST = "SELECT url FROM nybilspriser_lankar ORDER BY ar DESC LIMIT 1";

    @Override
    public XmlNode get(int year) {
        return getAccessHelper().getXmlResult(GET_BY_YEAR, year);
    }

    public XmlNode get() {
        return getAccessHelper().getXmlResult(GET_LATEST);
    }

    public XmlNode getCarPrice(String urlString) throws MalformedURLException {

        URL url = new URL(urlString);
        // try-with-resources closes the stream whether parsing succeeds or fails.
        try (InputStream inputStream = url.openStream()) {
            return new DocumentToXmlNodeParser(inputStream).parse();
        } catch (IOException ex) {
            Logger.getLogger(NewCarPriceDao.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    public XmlNode getCarPrice() {
        // The link is the text of the latest-year result, read through a new instance rather than
        // this one.
        String url = new NewCarPriceDao().get().getText();
        try {
            return this.getCarPrice(url);
        } catch (MalformedURLException ex) {
            Logger.getLogger(NewCarPriceDao.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    public static void main(String[] args) {
        System.out.println(new NewCarPriceDao().get().getText());
    }

}
