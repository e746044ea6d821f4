/*
 * Holds one logged message as data that never changes after construction: a level, a problem
 * description, the object it concerns with a separate name for it, a suggestion and a timestamp
 * supplied by the caller. Every instance reports the message ID Other, so callers must tell
 * messages apart by level and text.
 */
package com.torrazo.variationfactory;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;

public class Message implements IMessage {

	private Object object;
	private long timestamp;
	private String objectName;
	private String description;
	private String suggestion;
	private EMessageLevel level;
	
	public Message(EMessageLevel level, String description, Object object, String name, String suggestion, long timestamp) {
		super();
		this.level = level;
		this.description = description;
		this.object = object;
		this.objectName = name;
		this.suggestion = suggestion;
		// The timestamp is stored exactly as given; zero is accepted, and VariationElementClass
		// passes zero.
		this.timestamp = timestamp;
	}

	public EMessageID getMessageID() {
		return EMessageID.Other;
	}

	public Object getObject() {
		return object;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getObjectName() {
		return objectName;
	}

	@Override
	public String getProblemDescription() {
		return description;
	}

	public String getSuggestion() {
		return suggestion;
	}

	@Override

	public EMessageLevel getLevel() {
		return level;
	}

}
