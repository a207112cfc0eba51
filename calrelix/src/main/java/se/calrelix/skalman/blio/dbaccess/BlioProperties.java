package se.calrelix.skalman.blio.dbaccess;

import java.io.FileInputStream;
import java.util.Properties;

/**********************************************************************************************************
 * Läser in databas-properties. Först läses standardfilen 'dbproperties.xml' från klassvägen, därefter en
 * eventuell extern fil vars sökväg anges av propertyn "bla.connect.external.source".
 *********************************************************************************************************/
class BlioProperties extends Properties
{
   /**
    * Later loads override earlier keys, so the external file wins over the classpath defaults. If
    * either file is missing or unreadable, the values read so far are kept.
    */
   BlioProperties()
   {
      // Läs in default-property
      try
      {
         loadFromXML(getClass().getClassLoader().getResourceAsStream("se/calrelix/skalman/blio/dbaccess/dbproperties.xml"));
      }
      catch (Exception ex)
      {
         // Blank
      }
      
      // Läs in external property
      try
      {
         // The path is looked up in this object, so it has to be set in the classpath file.
         loadFromXML(new FileInputStream(getProperty("bla.connect.external.source")));
      }
      catch (Exception ex)
      {
         // Blank
      }
   }
}
