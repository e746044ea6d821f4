package com.torrazo.etc.cusp.common.logging;

import com.torrazo.etc.cusp.common.Location;

import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * A logrecord formatter for reporting messages into EI. The message is
 * converted to a string, optionally prefixed with its file, line and column.
 * <p>
 * This formatter allows the use of location object - see the
 * {@link #format(LogRecord)} method.
 */
public class EntityLinkFormatter extends Formatter
{

   /**
    * Argument slots used by format() are: 0 level, 1 date, 2 message, 3 source class, 4 source
    * method, and 5 to 7 file, line, column.
    */
   private static MessageFormat _located3Format =
                                    new MessageFormat( "{5}:{6}:{7}: {2}" );

   private static MessageFormat _located2Format =
                                    new MessageFormat( "{5}:{6}: {2}" );

   private static MessageFormat _located1Format =
                                    new MessageFormat( "{5}: {2}" );

   private static MessageFormat _format = new MessageFormat( "{2}" );


   /**
    * locals is the number of location parts to print; any value of 3 or more uses the
    * file:line:column form.
    */
   protected String applicationFormat( int locals, Object[] args )
   {
      switch ( locals ) {

         case 0 :
            return _format.format( args );

         case 1 :
            return _located1Format.format( args );

         case 2 :
            return _located2Format.format( args );

         default :
            return _located3Format.format( args );
      }
   }

   @Override
   public final String format( LogRecord record )
   {
      /*
       * Because the metadata has to live somewhere inside the parameters,
       * we reserve the first three parameters for it. If the final param
       * is a column, it must not be -1, or we don't include it.
       *
       * If the first param is a Location object, split it up into its
       * components, file|line|column - this > manual splitting up of
       * locations.
       */
      Object[] messageParams               = record.getParameters();
      int      length                      = ( messageParams == null ) ? 0
                                                 : messageParams.length;
      Object   firstParam,
               secondParam,
               thirdParam;

      // A single Location always yields all three parts, even when its column is -1.
      if ( ( length == 1 ) && ( messageParams[ 0 ] instanceof Location ) )
      {
         Location loc = (Location) messageParams[ 0 ];

         firstParam  = loc.fileName;
         secondParam = new Long( loc.line );
         thirdParam  = new Long( loc.column );
         length      = 3;
      }
      else
      {
         // Parameters beyond the third are ignored for location purposes.
         if ( length > 3 )
         {
            length = 3;
         }

         firstParam  = ( length > 0 ) ? messageParams[ 0 ] : null;
         secondParam = ( length > 1 ) ? messageParams[ 1 ] : null;
         thirdParam  = ( length > 2 ) ? messageParams[ 2 ] : null;

         // Don't include column if it's -1
         if ( ( thirdParam != null )
            && ( ( ( thirdParam instanceof Number )
                     && ( ( (Number) thirdParam ).intValue() == -1 ) )
               || ( ( thirdParam instanceof String ) && "-1".equals( thirdParam ) ) ) )
         {
            thirdParam = null;
            length     = 2;

            // Don't include line if it's -1
            if ( ( secondParam != null )
               && ( ( ( secondParam instanceof Number )
                        && ( ( (Number) secondParam ).intValue() == -1 ) )
                  || ( ( secondParam instanceof String ) && "-1".equals( secondParam ) ) ) )
            {
               secondParam = null;
               length      = 1;
            }
         }
      }
      // Example: parameters {"a.c", 12, -1} print as "a.c:12: msg", and {"a.c", -1, -1} print as
      // "a.c: msg". A line of -1 is only dropped when the column is also -1.
      return applicationFormat( length,
         new Object[] { record.getLevel(), new Date( record.getMillis() ),
            formatMessage( record ),
            ClassNameStrimmer.strim( record.getSourceClassName() ),
            record.getSourceMethodName(), firstParam,
            ( secondParam instanceof Number ) ? secondParam.toString() : secondParam,
            ( thirdParam instanceof Number ) ? thirdParam.toString() : thirdParam
         } );
   }
}
