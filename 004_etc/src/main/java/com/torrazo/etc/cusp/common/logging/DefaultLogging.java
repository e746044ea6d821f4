/*
 * Sets up java.util.logging for one domain logger by attaching handlers that send records to an
 * entity message logger, to stdout, to stderr in tool mode, and to a given output stream. Both
 * initialise overloads lead into startLogging, which first tears down the previous setup through
 * stopLogging and then lets each setter add its handler with the level, filter and formatter the
 * mode needs. The domain logger and the handler fields are static, so one configuration is shared
 * by the whole process. EntryLogger feeds entity messages back into that same domain logger.
 */
package com.torrazo.etc.cusp.common.logging;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.tta.ui.SystemOutHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

/**
 * This class is a set of static initializer methods for logging. It is assumed
 * that whichever code is using it has its logging set up on the standard JDK
 * way.
 */
public class DefaultLogging
{
   /**
    * TOOL_MODE splits console output between stdout and stderr, and ERRORS_ONLY_MODE limits the
    * entity handler to SEVERE; with system logging on, DEBUG_MODE and ERRORS_ONLY_MODE both send
    * every level to stdout.
    */
   public static enum Mode { TOOL_MODE, DEBUG_MODE, ERRORS_ONLY_MODE }
   public static final String LOG_EXTENSION = ".log";

   /**
    * Created once and returned by getLogger, so callers can hold it before logging starts; the
    * messages it receives are dropped until logger is set.
    */
   private static final IMessageLogger entryLogger = new EntryLogger();
   /**
    * Null until the first startLogging; setEntityLogger and setSystemLogger read it when attaching
    * or removing a handler, so they must run after it is assigned.
    */
   private static Logger               logger;
   private static Handler              entityLinkHandler;
   private static Handler              stdoutHandler;
   private static Handler              stderrHandler;
   private static Handler              streamHandler;

   /**
    * This method should be called at an exit point of CusP to ensure that
    * logging is stopped properly.
    */
   public static void stopLogging()
   {
      Logger schedLogger = Logger.getLogger( "com.torrazo.etc.cusp" );
      // These calls detach the handlers from the current domain logger, so none stay attached to
      // it once startLogging replaces it.
      setEntityLogger( null, Mode.TOOL_MODE );
      setSystemLogger( false, Mode.TOOL_MODE );
      setStreamLogger( null );
      schedLogger.setUseParentHandlers( false );
      schedLogger.fine( "logging stopped" );

      // Only handlers on the "com.torrazo.etc.cusp" logger are cleared here. Handlers on the domain
      // logger are removed by the three setters above. FileHandlers are closed first so that their
      // files are released.
      Handler[] existingHandlers = schedLogger.getHandlers();
      for( int i = 0; i < existingHandlers.length; i++ )
      {
         if( existingHandlers[i] instanceof FileHandler )
         {
            ((FileHandler)existingHandlers[i]).close();
         }
         schedLogger.removeHandler( existingHandlers[i] );
      }
   }

   /**
    * Initializes default logging
    *
    * @param dirName
    *           the directory the logfile should be created in
    * @param scriptName
    *           the script name
    * @param mode
    *           the log mode to use
    * @param logDomain
    *           the prefix for the log domain
    */
   public static void initialise(
      File   dirName,
      String scriptName,
      Mode   mode,
      String logDomain )
   {
      OutputStream stream;
      try
      {
         // A missing directory or an unwritable file makes this constructor throw, and logging
         // then goes on without a file stream.
         stream = new FileOutputStream( new File( dirName, scriptName ) );
      }
      catch( IOException e )
      {
         stream = null; // CUSP_TODO: Can't log!
      }
      // Standalone use, with the console handlers on and no entity logger.
      startLogging( stream, null, true, mode, logDomain );
   }

   public static void initialise(
      OutputStream   stream,
      IMessageLogger entityLogger,
      Mode           mode,
      String         logDomain )
   {
      // Embedded use, with the caller's entity logger and stream and no console handlers.
      startLogging( stream, entityLogger, false, mode, logDomain );
   }

   private static void startLogging(
      OutputStream   stream,
      IMessageLogger entityLogger,
      boolean        systemLogger,
      Mode           mode,
      String         logDomain )
   {
      // Must run before logger is reassigned, so the removals act on the previous domain's logger.
      stopLogging();
      logger = Logger.getLogger( logDomain );
      // The logger lets every level through; each handler's own level and filter decide what it
      // shows.
      logger.setLevel( Level.ALL );
      // Keeps the root logger's handlers from printing each record a second time.
      logger.setUseParentHandlers( false );

      setEntityLogger( entityLogger, mode );
      setSystemLogger( systemLogger, mode );
      setStreamLogger( stream );

      logger.fine( "logging started (" +
          (mode == Mode.TOOL_MODE ? " tool mode )" : " debug mode )") );
   }

   private static void setEntityLogger( IMessageLogger entityLogger, Mode mode )
   {
      if( entityLogger != null )
      {
         if( entityLinkHandler == null )
         {
            entityLinkHandler = new EntityLinkHandler( entityLogger );
            logger.addHandler( entityLinkHandler );
         }
         // Records below INFO, such as FINE, never reach the entity logger; in errors-only mode
         // WARNING is cut as well.
         entityLinkHandler.setLevel( mode == Mode.ERRORS_ONLY_MODE ? Level.SEVERE : Level.INFO );
         entityLinkHandler.setFormatter(  new EntityLinkFormatter() );
      }
      else if( entityLinkHandler != null )
      {
         logger.removeHandler( entityLinkHandler );
         entityLinkHandler = null;
      }
   }
   private static void setSystemLogger( boolean systemLogger, Mode mode )
   {
      if( systemLogger )
      {
         stdoutHandler = new SystemOutHandler();
         // In tool mode an INFO or WARNING record passes this level and the NoSevereFilter, while
         // a SEVERE record passes the level but is rejected by the filter and goes to stderr
         // instead.
         stdoutHandler.setLevel( mode == Mode.TOOL_MODE ? Level.INFO : Level.ALL );

         if( mode == Mode.TOOL_MODE )
         {
            stdoutHandler.setFilter( new NoSevereFilter() );
            stdoutHandler.setFormatter( new ShortOneLineFormatter() );
         }
         else
         {
            stdoutHandler.setFormatter( new DebugOneLineFormatter() );
         }

         logger.addHandler( stdoutHandler );

         if( mode == Mode.TOOL_MODE )
         {
            // ConsoleHandler writes to System.err; set to SEVERE, it takes exactly the records the
            // stdout filter drops.
            stderrHandler = new ConsoleHandler();
            stderrHandler.setLevel( Level.SEVERE );
            stderrHandler.setFormatter( new ShortOneLineFormatter() );
            logger.addHandler( stderrHandler );
         }
      }
      else
      {
         if( stdoutHandler != null )
         {
            logger.removeHandler( stdoutHandler );
            stdoutHandler = null;
         }
         if( stderrHandler != null )
         {
            logger.removeHandler( stderrHandler );
            stderrHandler = null;
         }
      }
   }

   public static void setStreamLogger( OutputStream writer )
   {
      // Before any startLogging there is no logger to attach to, so the call does nothing.
      if ( logger == null )
      {
         return;
      }
      if( writer != null )
      {
         streamHandler = new StreamHandler( writer, new OneLineFormatter() );
         streamHandler.setLevel( Level.ALL );
         logger.addHandler( streamHandler );
      }
      else if( streamHandler != null )
      {
         // Closing flushes the handler and closes the underlying stream, including a file opened
         // by initialise.
         streamHandler.close();
         logger.removeHandler( streamHandler );
         streamHandler = null;
      }
   }

   public static IMessageLogger getLogger()
   {
      return entryLogger;
   }

   public static class EntryLogger implements IMessageLogger
   {
      public void receiveMessage( IMessage message )
      {
         Level level;
         // Each entity severity is checked against the Error, Warning and Info thresholds in turn,
         // so a severity between Warning and Error maps to WARNING and anything below Info's
         // severity becomes FINE.
         int   eiSeverity = message.getLevel().getSeverity();
         if( eiSeverity >= EMessageLevel.Error.getSeverity() )
         {
            level = Level.SEVERE;
         }
         else if( eiSeverity >= EMessageLevel.Warning.getSeverity() )
         {
            level = Level.WARNING;
         }
         else if( eiSeverity >= EMessageLevel.Info.getSeverity() )
         {
            level = Level.INFO;
         }
         else
         {
            level = Level.FINE;
         }

         // Messages that arrive before startLogging has set logger are dropped without notice.
         if( logger != null )
         {
            logger.log( level, message.getProblemDescription() );
         }
      }
   }
}
