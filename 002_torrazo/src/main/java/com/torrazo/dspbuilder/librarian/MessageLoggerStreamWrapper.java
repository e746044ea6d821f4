/*
 * Turns text written to the stream one byte at a time into logger messages. write buffers
 * characters in currentline until a newline arrives, then parseMessage takes the level and text
 * from that line and forwards any non-empty result to the wrapped logger. Text after the last
 * newline stays buffered until another newline comes.
 */
package com.torrazo.dspbuilder.librarian;

import com.torrazo.dspbuilder.messages.ErrorMessages;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wrap an IMessageLogger in an OutputStream. Each line written
 * to the stream is parsed for a message level and passed on
 * to the logger as a message.
 */
public class MessageLoggerStreamWrapper extends OutputStream {
	private IMessageLogger logger;
	/**
	 * Group 1 is an optional "# ** " prefix, group 2 the level word and group 3 the rest of the
	 * line; lookingAt anchors only the start, so "  Warning: fifo full" gives Warning with "fifo
	 * full".
	 */
	private final static Pattern LOG_MATCHER = Pattern.compile("\\s*(# \\*\\* )?(Info|Error|Warning|Critical Warning|Extra Info)\\b:?(.*)");
	private final static int LEVEL_REGEXP_GROUP = 2;
	private final static int MESSAGE_REGEXP_GROUP = 3;
	
	public MessageLoggerStreamWrapper(IMessageLogger logger) {
		this.logger = logger;
	}
	private StringBuilder currentline = new StringBuilder();
	
	@Override
	public void write(int value) throws IOException {
		currentline.append((char) value);
		if ((char) value == '\n') {
			IMessage message = parseMessage(currentline.toString());
			if (message != null) {
				logger.receiveMessage(message);
			}
			currentline.delete(0, currentline.length());
		}
	}

	private IMessage parseMessage(String line) {
		EMessageLevel level = EMessageLevel.Info;
		String description = line.trim();
		Matcher matcher = LOG_MATCHER.matcher(line);
		if (matcher.lookingAt()) {
			String levelStr = matcher.group(LEVEL_REGEXP_GROUP);
			try {
				// valueOf needs an exact constant name, so "Critical Warning" and "Extra Info",
				// which contain spaces, always fall back to Info.
				level = EMessageLevel.valueOf(levelStr);
			} catch(IllegalArgumentException ex) {
				// Levels without a matching EMessageLevel are reported as info.
				level = EMessageLevel.Info;
			}
			description = matcher.group(MESSAGE_REGEXP_GROUP).trim();
		}
		// Blank lines, or a level word with nothing after it, produce no message and are dropped.
		if (description.length() == 0) return null;
		return ErrorMessages.createMessage(
				level,
				description,
				"");
	}
}
