package com.torrazo.etc.cusp.common.logging;

import java.text.MessageFormat;

/*
 * Specialise the short one line formatter to be used on for debug output
 * at the moment this is used for the message to go to the console.
 * The problem with the ShortOneLineFormatter which is used elsewhere is
 * that it produces output that is too short for some warnings/errors.
 */
public class DebugOneLineFormatter extends ShortOneLineFormatter {
    /**
     * Four layouts chosen by how many location fields are filled in; {1}, the timestamp, is never
     * printed in any of them.
     */
    private MessageFormat _located3Format;

    private MessageFormat _located2Format;

    private MessageFormat _located1Format;

    private MessageFormat _format;

    /**
     * 200 spaces, more than the at most 100 ever needed for padding.
     */
    private char[] _padChars;

    /*
     * Create the formatting strings that we use.
     */
    public DebugOneLineFormatter() {
        // now create the format items
        String CR = System.getProperty("line.separator");
        _located3Format = new MessageFormat("{0}: {2}                    ({3}.{4}: {5}:{6}:{7}) " + CR);
        _located2Format = new MessageFormat("{0}: {2}                    ({3}.{4}: {5}:{6}) " + CR);
        _located1Format = new MessageFormat("{0}: {2}                    ({3}.{4}: {5}) " + CR);
        _format = new MessageFormat("{0}: {2}                    ({3}.{4})" + CR);

        /*
         * array of chars to allow us to pad out the shorter lines so that the
         * gap between them and the location info is about the same.
         */
        _padChars = new char[200];
        for (int i = 0; i < _padChars.length; i++) {
            _padChars[i] = ' ';
        }
    }

    /*
     * Supply the actual format specified by the caller.
     * 
     * May dadd padding after message to make the output prettier.
     */
    protected String applicationFormat(int locals, Object[] args) {
        // Padding changes the caller's args array in place.
        String message = (String) args[2];
        // The padding method. If supplied message is shorter than 100 chars
        // add on enough padding to bring it up to 100 chars.
        int length = message.length();
        // Pads messages to 100 characters; for example a 30-character message gets 70 spaces.
        // Messages of 100 characters or more are left unchanged.
        if (length < 100) {
            StringBuffer sb = new StringBuffer(message);
            sb.append(_padChars, length, 100 - length);
            args[2] = sb.toString();
        }
        switch (locals) {
        case 0:
            return _format.format(args);
        case 1:
            return _located1Format.format(args);
        case 2:
            return _located2Format.format(args);
        // Three or more location items all use the three-item layout; anything beyond the third is
        // dropped.
        default:
            return _located3Format.format(args);
        }
    }

}
