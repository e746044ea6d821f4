/*
 * Builds IMessage objects for message loggers. createMessage wraps a level, problem text and
 * suggestion in a local class stamped with the creation time. Each other factory formats its
 * problem text and fixes the level before delegating to createMessage. Every message built here
 * reports EMessageID.Other and carries no object or object name.
 */
package com.torrazo.dspbuilder.messages;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;

import java.io.IOException;

public final class ErrorMessages {

	private ErrorMessages() {
	}

	public static IMessage createMessage(EMessageLevel level, String problem,
			String suggestion) {
		// Declared inside the method, so no outside code can name or construct this type; callers
		// only ever see it as an IMessage.
		class MessageImpl implements IMessage {

			private EMessageLevel level;
			private String problemDescription;
			private String suggestion;
			private long timestamp;

			public MessageImpl(EMessageLevel level, String problem,
					String suggestion) {
				this.level = level;
				this.problemDescription = problem;
				this.suggestion = suggestion;
				// The timestamp is taken when the factory is called, not when a logger later
				// receives the message.
				this.timestamp = System.currentTimeMillis();
			}

			@Override
			public EMessageLevel getLevel() {
				return level;
			}

			@Override
			public EMessageID getMessageID() {
				return EMessageID.Other;
			}

			@Override
			public Object getObject() {
				return null;
			}

			@Override
			public String getObjectName() {
				return null;
			}

			@Override
			public String getProblemDescription() {
				return problemDescription;
			}

			@Override
			public String getSuggestion() {
				return suggestion;
			}

			@Override
			public long getTimestamp() {
				return timestamp;
			}

		}

		return new MessageImpl(level, problem, suggestion);
	}

	public static IMessage progressMessage(String message) {
		String suggestion = "";
		return createMessage(EMessageLevel.Progress, message, "");
	}

	public static IMessage errorIOException(IOException e, String task) {
		return errorIOException(e, task, "");
	}

	public static IMessage errorIOException(IOException e, String task,
			String suggestion) {
		String problemTemplate = "An IOException occurred while %s: %s";
		// For example, task "reading the catalog" and exception message "disk full" give "An
		// IOException occurred while reading the catalog: disk full", so the task should read as a
		// phrase following "while".
		String problem = String.format(problemTemplate, task, e.getMessage());
		return createMessage(EMessageLevel.Error, problem, suggestion);
	}

	public static IMessage errorAssertion(String problem) {
		return createMessage(EMessageLevel.Error, problem, "");
	}

	public static IMessage errorCantWriteFile(String filename) {
		String problemTemplate = "Cannot write to file %s";
		String suggestion = "Ensure the file is not write protected";
		String problem = String.format(problemTemplate, filename);
		return createMessage(EMessageLevel.Error, problem, suggestion);
	}

	public static IMessage errorInterrupted(String task) {
		String problemTemplate = "%s was interrupted.";
		String problem = String.format(problemTemplate, task);
		return createMessage(EMessageLevel.Error, problem, null);
	}

	public static IMessage warningRemovingInvalidPropertiesFile(String filename) {
		String problemTemplate = "Deleted invalid properties file %s";
		String type = filename;
		String problem = String.format(problemTemplate, type);
		return createMessage(EMessageLevel.Warning, problem, "");
	}
}
