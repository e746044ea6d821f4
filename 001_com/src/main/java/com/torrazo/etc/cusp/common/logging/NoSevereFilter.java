package com.torrazo.etc.cusp.common.logging;

import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/*
 * Filter out any record that is at SEVERE level.
 */
public class NoSevereFilter implements Filter {

    public boolean isLoggable(LogRecord record) {
        // Only exact SEVERE is dropped; any custom level above SEVERE still gets through.
        if (record.getLevel().equals(Level.SEVERE)) {
            return false;
        }
        else {
            return true;
        }
    }

}
