/*
 * Formats each log record as one line for debugging, showing level, shortened class name, method
 * and message. When the record carries parameters, the first is read as a file name and the next
 * two as line and column, which are appended in parentheses; a missing line or column prints as
 * -1.
 */
package com.torrazo.etc.tta.ui;

import java.text.MessageFormat;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class DebugOneLineFormatter extends Formatter
{
  private MessageFormat _format;
  private MessageFormat _located3Format;

  public DebugOneLineFormatter()
  {
    super();
    String CR = System.getProperty("line.separator");
    _located3Format = new MessageFormat("{0}:{2}.{3}: {1} ({4}:{5}:{6}) "+CR);
    _format = new MessageFormat("{0}:{2}.{3}: {1}"+CR);
  }

  /**
   * Placeholder for a line or column that is absent from the parameters.
   */
  public static final Number MINUS1=new Long(-1);

  public String  format(
    LogRecord  r
  )
  {
    Object[] messageParams = r.getParameters();
    String className = r.getSourceClassName();
    // The prefix is 18 characters; cutting 19 also drops the following dot, so
    // "com.torrazo.etc.tta.ui.Foo" logs as "ui.Foo".
    if (className.startsWith("com.torrazo.etc.tta")) {
      className = className.substring(19); // remove common prefix
    }
    if (messageParams != null) {
      String fileName = (String)messageParams[0];
      // Parameters {"a.s", 12} give "(a.s:12:-1)". A first parameter that is not a String, or a
      // later one that is not a Number, throws ClassCastException.
      Number line  = messageParams.length >= 2 ? (Number)messageParams[1] : MINUS1;
      Number column = messageParams.length >= 3 ? (Number)messageParams[2] : MINUS1;
      // Line and column are passed as strings so MessageFormat does not group their digits, and
      // 1234 stays 1234.
      String message =
        _located3Format.format(
          new Object[] {
            r.getLevel(),
            formatMessage(r),
            className,
            r.getSourceMethodName(),
            fileName,
            line.toString(),
            column.toString(),
          }
        );
      return message;      
    } else {
      String message =
        _format.format(
          new Object[] {
            r.getLevel(),
            formatMessage(r),
            className,
            r.getSourceMethodName()
          }
        );
      return message;
    }
  }
}
