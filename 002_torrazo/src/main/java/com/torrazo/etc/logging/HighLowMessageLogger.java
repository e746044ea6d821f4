/*
 * Sends each non-null message to at most one of two loggers by comparing its level with two
 * thresholds in EMessageLevel's declaration order. Levels before lowerLevel are discarded.
 */
package com.torrazo.etc.logging;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

class HighLowMessageLogger implements IMessageLogger {

  private EMessageLevel lowerLevel;
  private IMessageLogger lowerLogger;

  private EMessageLevel higherLevel;
  private IMessageLogger higerLogger;

  public HighLowMessageLogger(EMessageLevel lowerLevel, IMessageLogger lowerLogger,
    EMessageLevel higherLevel, IMessageLogger higherLogger) {
    this.lowerLevel = lowerLevel;
    this.lowerLogger = lowerLogger;
    this.higherLevel = higherLevel;
    this.higerLogger = higherLogger;
  }

  @Override
  public void receiveMessage(IMessage message) {
    if (message != null) {
      EMessageLevel level = message.getLevel();

      // The higher threshold is tested first, so a level that meets both thresholds goes only to
      // the higher logger and never to both.
      if (level.compareTo(higherLevel) >= 0) {
        // Send to the higher logger
        higerLogger.receiveMessage(message);
      } else if (level.compareTo(lowerLevel) >= 0) {
        // Send to the lower logger
        lowerLogger.receiveMessage(message);
      }
    }
  }
}
