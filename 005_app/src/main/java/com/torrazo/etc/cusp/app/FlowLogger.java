package com.torrazo.etc.cusp.app;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.io.PrintStream;

/**
 * The class that reports messages from CusP out to the user. Currently
 * each message is directed straight at the specified PrintStream. The
 * level is reported before the message.
 */
public class FlowLogger implements IMessageLogger {
    private PrintStream stream;

    /**
     * Create a new FlowLogger.
     * @param stream The stream to direct messages to.
     */
    public FlowLogger(PrintStream stream) {
        this.stream = stream;
    }

    /**
     * Prints the message with its level.
     * @param message The message to report to the user.
     *        Nothing is done if this is null.
     */
    public void receiveMessage(IMessage message) {
        if (message == null) {
            return;
        }
        // getLevel must not return null, or this line throws.
        stream.println(message.getLevel().toString() + ": " + message.getProblemDescription());
    }
}
