/*
 * Static factory for messages. The full createMessage wraps its arguments in an anonymous IMessage
 * whose getters return the captured values. The shorter overloads fill in defaults and then
 * delegate to it.
 */
package com.torrazo.etc.logging;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;

public class MessageFactory {

  /**
   * The private constructor stops the class from being instantiated anywhere outside itself.
   */
  private MessageFactory() {}

  public static IMessage createErrorMessage(String problem, String suggestion) {
    return createMessage(EMessageLevel.Error, problem, suggestion);
  }

  public static IMessage createWarningMessage(String problem, String suggestion) {
    return createMessage(EMessageLevel.Warning, problem, suggestion);
  }

  public static IMessage createMessage(final EMessageLevel level, String problem, String suggestion) {
    // The defaults are EMessageID.Other, no object, an empty object name and a timestamp read from
    // the system clock when the message is created, in milliseconds since the epoch.
    return createMessage(level, EMessageID.Other, null, "", problem, suggestion, System.currentTimeMillis());
  }
  
  public static IMessage createMessage(final EMessageLevel level, final EMessageID id, final Object object,
          final String objectName, final String problem, final String suggestion, final long stamp) {
    IMessage message = new IMessage() {

      @Override
      public EMessageLevel getLevel() {
        return level;
      }

      @Override
      public EMessageID getMessageID() {
        return id;
      }

      @Override
      public Object getObject() {
        return object;
      }

      @Override
      public String getObjectName() {
        return objectName;
      }

      @Override
      public String getProblemDescription() {
        return problem;
      }

      @Override
      public String getSuggestion() {
        return suggestion;
      }

      @Override
      public long getTimestamp() {
        return stamp;
      }
    };
    return message;
  }
}
