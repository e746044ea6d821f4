package com.torrazo.etc.cusp.common.logging;

import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * A very simple Handler intended for Eclipse's Entity Integration framework.
 * It runs each loggable record through its Formatter and passes the result on
 * to the entity message logger.
 */
public class EntityLinkHandler extends Handler
{
   private IMessageLogger entityLogger;

   /**
    * Construct a handler which uses the supplied message logger.
    *
    * @param entityLogger
    *           the entity logger for messages to be written to
    */
   public EntityLinkHandler( IMessageLogger entityLogger )
   {
      this.entityLogger = entityLogger;
   }

   /**
    * Fulfils the close contract - no action is taken however
    *
    * @see java.util.logging.Handler#close()
    */
   @Override
   public synchronized void close()
   {
   }

   /**
    * Fulfils the flush contract - no action is taken as a result of this
    * handler message flushing,
    *
    * @see java.util.logging.Handler#flush()
    */
   @Override
   public synchronized void flush()
   {
   }

   /**
    * Method which formats the log record contents, reporting any formatting
    * failure to the error manager.
    *
    * @param record
    *           the log record to be formatted
    * @see java.util.logging.Handler#publish(java.util.logging.LogRecord)
    */
   @Override
   public synchronized void publish( LogRecord record )
   {
      // Level checks use the level set by DefaultLogging, which is SEVERE in errors-only mode and
      // INFO otherwise.
      if ( !isLoggable( record ) )
      {
         return;
      }
      try
      {
         entityLogger.receiveMessage( new EntityLinkMessage( CuspLogger.convertMessageLevel( record.getLevel() ),
            record.getMillis(), getFormatter().format( record ) ) );
      }
      catch ( Exception ex )
      {
         // Formatter exceptions go to the ErrorManager so they never reach the code that logged
         // the record.
         reportError( null, ex, ErrorManager.FORMAT_FAILURE );
      }
   }

}
