/*
 * Log filter that rejects records whose level equals SEVERE; every other level passes, including
 * any above SEVERE.
 */
package com.torrazo.etc.tta.ui;

import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class NoSevereFilter implements Filter
{
    public boolean isLoggable(LogRecord record)
    {
        if (record.getLevel().equals(Level.SEVERE))
            return false;
        else return true;
    }
}
