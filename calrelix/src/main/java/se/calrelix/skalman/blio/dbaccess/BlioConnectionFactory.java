/*
 * Opens JDBC connections to a MySQL database described by one BlioProperties instance, which is
 * read when the class loads. The static initializer loads the MySQL driver so DriverManager can
 * serve the URL built by getConnectionURI. Each getConnection call opens a new connection and
 * retries on failure, and the caller must close what it gets.
 */
package se.calrelix.skalman.blio.dbaccess;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDriver;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

import se.calrelix.skalman.SkalmanException;

/**********************************************************************************************************************
 * Hanterar uppkopplingar mot MySQL-databasen som anges i BlioProperties.
 *********************************************************************************************************************/
public class BlioConnectionFactory
{
   private static final String POOL_NAME = "blioconnect";
   private static final String POOL_DRIVER_CLASS_NAME = "org.apache.commons.dbcp.PoolingDriver";
   private static final String DRIVER_JNDI_NAME = "jdbc:apache:commons:dbcp:";
   private static final boolean POOLING = false;

   /**
    * Read once and shared by all instances; it supplies blio.host, blio.database, blio.user and
    * blio.password.
    */
   private static Properties properties = new BlioProperties();

   static
   {
      try
      {
         // A failure here, such as an absent driver class, is swallowed and shows up only later,
         // when getConnection fails every attempt.
         Class.forName("com.mysql.jdbc.Driver");
         if (POOLING)
         {
            initPooling();
         }
      }
      catch (Exception ex)
      {
         // Blank
      }
   }

   private static void initPooling() throws SQLException, ClassNotFoundException
   {
      ObjectPool connectionPool = new GenericObjectPool(null);
      ConnectionFactory connectionFactory = new DriverManagerConnectionFactory(getConnectionURI(), null);
      PoolableConnectionFactory poolableConnectionFactory = new PoolableConnectionFactory(connectionFactory,
            connectionPool, null, null, false, true);
      Class.forName(POOL_DRIVER_CLASS_NAME);
      PoolingDriver driver = (PoolingDriver) DriverManager.getDriver(DRIVER_JNDI_NAME);
      DriverManager.registerDriver(driver);
      driver.registerPool(POOL_NAME, connectionPool);
   }

   private static String getConnectionURI()
   {
      String host = properties.getProperty("blio.host");
      String database = properties.getProperty("blio.database");
      return "jdbc:mysql://" + host + ":3306/" + database;
   }

   public Connection getConnection()
   {
      String uri = getConnectionURI();
      String user = properties.getProperty("blio.user");
      String password = properties.getProperty("blio.password");

      // Försöker ansluta upp till fem gånger med en kort paus emellan. Misslyckas alla försök kastas ett undantag.
      int counter = 0;
      while (true)
      {
         try
         {
            return DriverManager.getConnection(uri, user, password);
         }
         catch (Exception ex)
         {
            // The check happens before the increment, so failures at counter values 0 to 3 retry
            // and the fifth failure throws, after four pauses of 200 ms.
            if (counter++ == 4)
            {
               throw new SkalmanException("Unable to connect to database", ex);
            }
            try
            {
               // An interrupt only cuts this pause short; the next attempt still follows.
               Thread.sleep(200);
            }
            catch (InterruptedException iex)
            {
               // Blank
            }
         }
      }
   }
}
