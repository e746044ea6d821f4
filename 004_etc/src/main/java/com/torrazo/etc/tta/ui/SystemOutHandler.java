package com.torrazo.etc.tta.ui;

import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

/**
 * Log handler writing to standard output, flushed after every record so that its lines keep their
 * place among those the standard error handler writes.
 */
public class SystemOutHandler extends StreamHandler
{
    public SystemOutHandler()
    {
        // SimpleFormatter output goes to standard output.
        super(System.out, new SimpleFormatter());
    }

    public synchronized void publish(LogRecord record)
    {
        super.publish(record);
        // Without this flush, StreamHandler buffers records and they reach the console out of
        // order with standard error.
        flush();
    }

    /**
     * Flushes, but leaves standard output open.
     */
    public synchronized void close()
    {
        // Does not call super.close, which would close System.out.
        flush();
    }
}
