package com.torrazo.etc.cusp.common.logging;

import java.text.MessageFormat;

/*
 * Formatter for cusp logging. Chooses the format by how many location
 * items are filled in.
 */
public class OneLineFormatter extends ShortOneLineFormatter {
    /**
     * Chosen by how many location fields the base formatter reports; {1} is the record time, shown
     * as both date and time.
     */
    private MessageFormat _located3Format;

    private MessageFormat _located2Format;

    private MessageFormat _located1Format;

    private MessageFormat _format;

    /*
     * Create the formatting strings that we use.
     */
    public OneLineFormatter() {
        // now create the format items
        String CR = System.getProperty("line.separator");
        _located3Format = new MessageFormat("{1,date} {1,time} {0} {2} {3}: {4} : {5}:{6}:{7}:" + CR);
        _located2Format = new MessageFormat("{1,date} {1,time} {0} {2} {3}: {4} : {5}:{6}:" + CR);
        _located1Format = new MessageFormat("{1,date} {1,time} {0} {2} {3}: {4} : {5}:" + CR);
        _format = new MessageFormat("{1,date} {1,time} {0} {2} {3}: {4}" + CR);
    }

    /*
     * Supply the actual format specified by the caller.
     */
    protected String applicationFormat(int locals, Object[] args) {
        switch (locals) {
        case 0:
            return _format.format(args);
        case 1:
            return _located1Format.format(args);
        case 2:
            return _located2Format.format(args);
        // Three or more location items use the three-item layout; any further items are not
        // printed.
        default:
            return _located3Format.format(args);
        }
    }

}
