package com.torrazo.etc.cusp.common.logging;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;

/**
 * Really dumb implementation of EI's IMesssage. All that is held here is the
 * level, the timestamp and the logging message.
 */
class EntityLinkMessage implements IMessage
{
   private EMessageLevel level;
   private String        msg;
   private long          timestamp;

   /**
    * Construct an IMessage instance for the Entity Framework.
    *
    * @param level
    *           the severity of the message
    * @param timestamp
    *           the time the message was logged
    * @param msg
    *           the text of the message
    */
   EntityLinkMessage( EMessageLevel level, long timestamp, String msg )
   {
      // Fields are set only here and never change afterwards.
      this.level = level;
      this.timestamp = timestamp;
      this.msg = msg;
   }

   /**
    * @return the severity of the message
    */
   public EMessageLevel getLevel()
   {
      return level;
   }

   /**
    * @return the freeform message text
    */
   public String getProblemDescription()
   {
      return msg;
   }

   /**
    * @return the time the message was logged
    */
   public long getTimestamp()
   {
      return timestamp;
   }

   /**
    * Always returns null - no useful data in the present impl.
    *
    * @return always null
    */
   public EMessageID getMessageID()
   {
      return null;
   }

   /**
    * Always returns null - the message does not have an Enity bound to it.
    *
    * @return always null
    */
   public Object getObject()
   {
      return null;
   }

   /**
    * Always returns null - the message does not have an Enity bound to it.
    *
    * @return always null
    */
   public String getObjectName()
   {
      return null;
   }

   /**
    * Always returns null - the message does not have any suggestions to offer.
    *
    * @return always null
    */
   public String getSuggestion()
   {
      return null;
   }

   /**
    * Simple String representation of the message. This pulls out the
    * level, and the message only at the moment.
    *
    * @return a simple String representation of the message
    */
   @Override
   public String toString()
   {
      StringBuffer sb = new StringBuffer();

      // level must be non-null, or toString throws a NullPointerException.
      sb.append( level.toString() ).append( ": " );
      sb.append( msg );

      return sb.toString();
   }
}
