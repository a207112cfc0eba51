package se.calrelix.skalman.blio.dbaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;

import se.calrelix.logging.BlLogger;
import se.digitman.lightxml.DocumentToXmlNodeParser;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

/**********************************************************************************************************************
 * Kör en fråga och returnerar svaret som en "result"-nod med en "row"-nod per rad och en nod per kolumn, namngiven
 * efter kolumnens etikett. Artikelns brödtext och kategoriernas text lagras som xml och läggs in tolkade.
 *********************************************************************************************************************/
public class AccessHelper
{
   private static BlioConnectionFactory factory = new BlioConnectionFactory();

   /**
    * Kolumner (namn utan alias) vars värde är xml: artikel.brodtext, kategorilista.text och brödtexten omskriven som
    * "body".
    */
   private static final List<String> XML_COLUMNS = Arrays.asList("brodtext", "text", "body");

   /**
    * Binds params in order to the ? placeholders. Dates come back as yyyy-MM-dd and SQL NULL as an empty node. When
    * the answer is a single value (one row, one column) it is also the text of the result node, so getText() gives
    * it; otherwise getText() gives "". A logged SQLException gives the rows read so far.
    */
   public XmlNode getXmlResult(String sql, Object... params)
   {
      XmlNode result = NodeFactory.createNode("result");

      Connection conn = null;
      PreparedStatement stmt = null;

      try
      {
         conn = factory.getConnection();
         stmt = conn.prepareStatement(sql);

         int count = 1; // JDBC indexerar med 1 som bas
         for (Object param : params)
         {
            stmt.setObject(count++, param);
         }
         ResultSet rs = stmt.executeQuery();
         ResultSetMetaData meta = rs.getMetaData();

         int nbr = 0;
         String value = null;
         while (rs.next())
         {
            XmlNode row = NodeFactory.createNode("row");
            row.addAttribute("nbr", ++nbr);
            for (int i = 1; i <= meta.getColumnCount(); i++)
            {
               value = rs.getString(i);
               int type = meta.getColumnType(i);
               if (value != null && value.length() > 10 && (type == Types.DATE || type == Types.TIMESTAMP))
               {
                  value = value.substring(0, 10);
               }
               row.addChild(getColumnNode(meta.getColumnLabel(i), meta.getColumnName(i), value));
            }
            result.addChild(row);
         }
         if (nbr == 1 && meta.getColumnCount() == 1)
         {
            result.addText(value);
         }
      }
      catch (SQLException ex)
      {
         BlLogger.logError(ex);
      }
      finally
      {
         try { stmt.close(); } catch (Exception ex) { /* Blank */ }
         try { conn.close(); } catch (Exception ex) { /* Blank */ }
      }
      return result;
   }

   /**
    * An xml value that does not parse is kept as text.
    */
   private XmlNode getColumnNode(String label, String name, String value)
   {
      if (value != null && XML_COLUMNS.contains(name))
      {
         try
         {
            return new DocumentToXmlNodeParser("<" + label + ">" + value + "</" + label + ">").parse();
         }
         catch (IllegalArgumentException ex)
         {
            // Blank
         }
      }
      return NodeFactory.createNode(label, value);
   }
}
