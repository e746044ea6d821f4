/*
 * Plain mutable holder for one diagnostic message: its level, id, the object it concerns and that
 * object's name, a problem description, a suggestion and a timestamp. Setters store values
 * unchecked, so unset fields read back as null and the timestamp as zero.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.etc.genericentity.Mutable.IMutableMessage;

public class MessageImpl implements IMutableMessage {

    private EMessageLevel level;
    private EMessageID id;
    /**
     * The object and its name are set separately; the name is never derived from the object.
     */
    private Object obj;
    private String name;
    private String desc;
    private String suggestion;
    /**
     * Stays 0 unless setTimestamp is called; the messages built in ElementImpl and
     * ModuleSystemImpl never set it.
     */
    private long timestamp;

    @Override
    public void setLevel(EMessageLevel level) {
        this.level = level;
    }

    @Override
    public void setMessageID(EMessageID id) {
        this.id = id;
    }

    @Override
    public void setObject(Object obj) {
        this.obj = obj;
    }

    public void setObjectName(String name) {
        this.name = name;
    }

    @Override
    public void setProblemDescription(String desc) {
        this.desc = desc;
    }

    @Override
    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public EMessageLevel getLevel() {
        return this.level;
    }

    @Override
    public EMessageID getMessageID() {
        return this.id;
    }

    @Override
    public Object getObject() {
        return this.obj;
    }

    public String getObjectName() {
        return this.name;
    }

    @Override
    public String getProblemDescription() {
        return this.desc;
    }

    @Override
    public String getSuggestion() {
        return this.suggestion;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }
}
