/*
 * Formats each record as one line with date, time, level, shortened class name, method and
 * message; DefaultLogging uses it for the log file.
 */
package com.torrazo.etc.tta.ui;

import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class OneLineFormatter extends Formatter
{
  private MessageFormat _format;

  public OneLineFormatter()
  {
    super();
    String CR = System.getProperty("line.separator");
    _format = new MessageFormat("{1,date} {1,time} {0} {2} {3}: {4}"+CR);
  }

  public String  format(
    LogRecord  r
  )
  {
    String className = r.getSourceClassName();
    // Cutting 19 characters removes the prefix but keeps the dot after it, so
    // com.torrazo.etc.tta.ui.Foo prints as .ui.Foo.
    if (className.startsWith("com.torrazo.etc.tta")) {
      className = className.substring(19); // remove common prefix
    }
    String message =
      _format.format(
        new Object[] {
          r.getLevel(),
          new Date(r.getMillis()),
          className,
          r.getSourceMethodName(),
          formatMessage(r)}
      );
    return message;
  }
}
