/*
 * Carries only a severity level and a problem text as an IMessage; every other field is reported
 * as absent, as null or a zero timestamp.
 */
package com.torrazo.etc.cusp.entity;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;

public class CuspMessage implements IMessage
   {
   private EMessageLevel level;
   private String message;
   
   /**
    * Both values are stored as given, with no null check, so a null level or text is passed on
    * unchanged.
    */
   CuspMessage( EMessageLevel level, String message)
      {
      this.level = level;
      this.message = message;
      }

   public EMessageLevel getLevel()
      { return level; }

   public EMessageID getMessageID()
      { return null; }

   public Object getObject()
      { return null; }

   public String getObjectName()
      { return null; }

   public String getProblemDescription()
      { return message; }

   public String getSuggestion()
      { return null; }

   public long getTimestamp()
      { return 0; }
   
   }
