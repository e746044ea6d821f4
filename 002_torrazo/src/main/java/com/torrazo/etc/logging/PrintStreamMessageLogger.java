/*
 * Prints each message as one line of the form "Level: problem description", leaving out the
 * suggestion and other fields, and flushes after every line.
 */
package com.torrazo.etc.logging;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.io.PrintStream;

class PrintStreamMessageLogger implements IMessageLogger {

  private PrintStream out;

  public PrintStreamMessageLogger(PrintStream out) {
    this.out = out;
  }
  
  @Override
  public void receiveMessage(IMessage message) {
    out.println(message.getLevel().toString() + ": " + message.getProblemDescription());
    out.flush();
  }

}
