package com.torrazo.etc.cusp.common.logging;

import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Simple filter which rejects Level.SEVERE - use it to stop serious messages.
 */
public class NoSevereFilter implements Filter
{
   /**
    * @param record
    *           the record to be logged
    * @return true if the record should be logged, false if it should be
    *         ignored
    * @see java.util.logging.Filter#isLoggable(java.util.logging.LogRecord)
    */
   public boolean isLoggable( LogRecord record )
   {
      // Captures SEVERE
      if ( record.getLevel().equals( Level.SEVERE ) )
      {
         // Only the exact SEVERE level is rejected. Custom levels above SEVERE still pass through.
         return false;
      }
      // And everything else
      return true;
   }
}
