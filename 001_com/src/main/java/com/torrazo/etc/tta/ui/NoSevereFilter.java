package com.torrazo.etc.tta.ui;

import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class NoSevereFilter implements Filter
{
  public boolean isLoggable(
    LogRecord record
  )
  {
    // Severe records are left to the separate console handler in tool mode.
    if (record.getLevel().equals(Level.SEVERE)) return false; // we write our own severes on stderr
    else return true;
  }
  
}
