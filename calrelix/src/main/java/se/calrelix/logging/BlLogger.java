/*
 * Writes a throwable to the java.util.logging logger named after this class at SEVERE level. The
 * throwable's message is the log text and its stack trace is attached.
 */
package se.calrelix.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**********************************************************************************************************************
 * Loggar fel från blio-tjänsterna.
 *********************************************************************************************************************/
public class BlLogger
{
   private static final Logger logger = Logger.getLogger(BlLogger.class.getName());

   public static void logError(Throwable ex)
   {
      logger.log(Level.SEVERE, ex.getMessage(), ex);
   }
}
