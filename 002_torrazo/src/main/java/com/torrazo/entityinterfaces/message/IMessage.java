package com.torrazo.entityinterfaces.message;

/**
 * A diagnostic passed to IMessageLogger.receiveMessage.
 */
public interface IMessage {

    /** Severity. */
    EMessageLevel getLevel();

    /** Message kind. */
    EMessageID getMessageID();

    /** Object the message is about (module, parameter ...), or null. */
    Object getObject();

    /** Display name of that object. */
    String getObjectName();

    /** The message text. */
    String getProblemDescription();

    /** Suggested fix, or null. */
    String getSuggestion();

    /** System.currentTimeMillis() at creation. */
    long getTimestamp();
}
