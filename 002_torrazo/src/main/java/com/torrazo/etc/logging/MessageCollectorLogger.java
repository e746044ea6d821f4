/*
 * Keeps every received message in an in-memory list, null ones included, until clear is called.
 */
package com.torrazo.etc.logging;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.util.ArrayList;
import java.util.List;

public class MessageCollectorLogger implements IMessageLogger {

  private List<IMessage> messages = new ArrayList<>();

  public void clear() {
    messages.clear();
  }

  public List<IMessage> getMessages() {
    // Returns the live list, not a copy, so a later clear also empties a reference obtained
    // earlier.
    return messages;
  }

  @Override
  public void receiveMessage(IMessage message) {
    messages.add(message);
  }

}
