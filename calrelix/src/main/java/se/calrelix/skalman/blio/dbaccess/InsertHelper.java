/*
 * Runs one parameterized SQL statement on a new connection from a shared factory. It returns the
 * boolean from execute as the text of a result-set node, and closes both statement and connection
 * before returning.
 */
package se.calrelix.skalman.blio.dbaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import se.calrelix.logging.BlLogger;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

/**********************************************************************************************************************
 * Commons-dbcp connection-poolat är nu avstängt, se BlioConnectionFactory.
 *********************************************************************************************************************/
public class InsertHelper
{
   private static BlioConnectionFactory factory = new BlioConnectionFactory();

   public XmlNode insert(String sql, Object... params)
   {
      XmlNode result = null;
      
      Connection conn = null;
      PreparedStatement stmt = null;

      boolean exeResult = false;

      try
      {
         conn = factory.getConnection();
         stmt = conn.prepareStatement(sql);

         int count = 1; // JDBC indexerar med 1 som bas
         for (Object param : params)
         {
            stmt.setObject(count++, param);
         }
         // execute returns true only when the first result is a ResultSet, so a plain INSERT
         // yields the text false.
         exeResult = stmt.execute();
         
         result = NodeFactory.createNode("result-set", exeResult+"");
      }
      catch (SQLException ex)
      {
         // An SQLException is logged and null is returned; a SkalmanException from getConnection
         // is not caught here and propagates after the finally block.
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
