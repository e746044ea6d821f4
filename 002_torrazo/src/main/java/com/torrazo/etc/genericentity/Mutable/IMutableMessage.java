/*
 * Fills in a message after creation, with one setter per field: level, ID, the object concerned
 * and its name, problem description, suggestion and timestamp.
 */
package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;

/**
 * A message filled in field by field.
 */
public interface IMutableMessage extends IMessage {

    public void setLevel(EMessageLevel level);

    public void setMessageID(EMessageID id);

    public void setObject(Object obj);

    public void setObjectName(String name);

    public void setProblemDescription(String desc);

    public void setSuggestion(String suggestion);

    public void setTimestamp(long timestamp);
}
