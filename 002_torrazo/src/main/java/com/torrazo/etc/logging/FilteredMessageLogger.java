/*
 * Wraps another IMessageLogger and forwards only messages whose level comes at or before the
 * configured level in EMessageLevel's declaration order; all others are dropped.
 */
package com.torrazo.etc.logging;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

class FilteredMessageLogger implements IMessageLogger {

  private IMessageLogger base;
  private EMessageLevel level;

  public FilteredMessageLogger(IMessageLogger base, EMessageLevel level) {
    this.base = base;
    this.level = level;
  }

  public void receiveMessage(IMessage message) {
    // A null message is dropped here and never reaches the base logger.
    if (message != null) {
      EMessageLevel msgLevel = message.getLevel();
      // Only pass on messages whose level does not exceed the filter level
      if (level.compareTo(msgLevel) >= 0) {
        this.base.receiveMessage(message);
      }
    }
  }
}
