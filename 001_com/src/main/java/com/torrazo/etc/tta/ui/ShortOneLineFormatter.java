/*
 * Formats records as one location-first line for the console in tool mode. With parameters, the
 * first is a file name and the optional second and third are line and column. The richest location
 * available (file:line:column, file:line or the file alone) is put before the level and message. A
 * record without parameters prints as "builder: LEVEL: message".
 */
package com.torrazo.etc.tta.ui;

import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class ShortOneLineFormatter extends Formatter
{
  private MessageFormat _format;
  private MessageFormat _located3Format;
  private MessageFormat _located2Format;
  private MessageFormat _located1Format;

  public ShortOneLineFormatter()
  {
    super();
    String CR = System.getProperty("line.separator");
    _format =  new MessageFormat("builder: {0}: {2}"+CR);
    _located3Format = new MessageFormat("{3}:{4}:{5}: {0}: {2}"+CR);
    _located2Format = new MessageFormat("{3}:{4}: {0}: {2}"+CR);
    _located1Format = new MessageFormat("{3}: {0}: {2}"+CR);
  }

  /**
   * Sentinel for a missing line or column, which the branch choice below also checks for.
   */
  public static final Number MINUS1=new Long(-1);

  public String  format(
    LogRecord  r
  )
  {
    Object[] messageParams = r.getParameters();

    if (messageParams != null) {
      String fileName = (String)messageParams[0];
      Number line  = messageParams.length >= 2 ? (Number)messageParams[1] : MINUS1;
      Number column = messageParams.length >= 3 ? (Number)messageParams[2] : MINUS1;
      String message;
      // A column is shown only when it is not -1, so parameters {"p.s", 7} pick the two-part
      // format and print "p.s:7: WARNING: msg". An explicit -1 hides its part in the same way.
      if (column.intValue() != -1) {
        message = _located3Format.format(
          new Object[] {
            r.getLevel(),
            new Date(r.getMillis()),
            formatMessage(r),
            fileName,
            line.toString(),
            column.toString()
          }
        );
      } else if (line.intValue() != -1) {
        message = _located2Format.format(
          new Object[] {
            r.getLevel(),
            new Date(r.getMillis()),
            formatMessage(r),
            fileName,
            line.toString()
          }
        );
      } else {
        message = _located1Format.format(
          new Object[] {
            r.getLevel(),
            new Date(r.getMillis()),
            formatMessage(r),
            fileName,
          }
        );
      }
      return message;      
    } else {
      String message =
        _format.format(
          new Object[] {
            r.getLevel(),
            new Date(r.getMillis()),
            formatMessage(r),
          }
        );
      return message;
    }
  }
}
