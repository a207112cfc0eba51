/*
 * Binds the given parameters in order to one prepared statement on a new connection and runs it
 * with executeUpdate. It returns the number of affected rows as the text of a result-set node, and
 * closes statement and connection afterwards.
 */
package se.calrelix.skalman.blio.dbaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import se.calrelix.logging.BlLogger;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

/**********************************************************************************************************************
 * Kör en uppdatering och returnerar antalet påverkade rader som en "result-set"-nod.
 *********************************************************************************************************************/
public class UpdateHelper
{
   private static BlioConnectionFactory factory = new BlioConnectionFactory();

   public XmlNode update(String sql, Object... params)
   {
      XmlNode result = null;
      
      Connection conn = null;
      PreparedStatement stmt = null;

      int exeResult = -1;

      try
      {
         conn = factory.getConnection();
         stmt = conn.prepareStatement(sql);

         int count = 1; // JDBC indexerar med 1 som bas
         for (Object param : params)
         {
            stmt.setObject(count++, param);
         }

         // For example, an UPDATE that matches three rows yields a node with the text 3.
         exeResult = stmt.executeUpdate();

         result = NodeFactory.createNode("result-set", exeResult+"");
      }
      catch (SQLException ex)
      {
         // On SQLException the error is logged and null is returned instead of a node.
         BlLogger.logError(ex);
      }
      finally
      {
         try { stmt.close(); } catch (Exception ex) { /* Blank */ }
         try { conn.close(); } catch (Exception ex) { /* Blank */ }
      }
      return result;
   }
}
