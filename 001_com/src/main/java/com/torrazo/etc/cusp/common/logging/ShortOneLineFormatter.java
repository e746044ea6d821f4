package com.torrazo.etc.cusp.common.logging;

import com.torrazo.etc.cusp.common.Location;

import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * A specialised method of formatting logs for simple applications which
 * will be working over source code.
 * <p>
 * Field one, if not null, will be treated as a filename
 * Field two, if not null, will be regarded as a line number
 * Field three, if not null, will be regarded as a column number
 *
 * @see com.torrazo.etc.cusp
 */
public class ShortOneLineFormatter extends Formatter {
    /**
     * Format argument indices match the array built in format(): 0 level, 1 date, 2 message, 3
     * class, 4 method, 5-7 location fields.
     */
    private MessageFormat _located3Format;
    private MessageFormat _located2Format;
    private MessageFormat _located1Format;
    private MessageFormat _format;

    /**
     * Construct an instance of a message formatter for short, one line
     * text logging.
     */
    public ShortOneLineFormatter() {
        // Each pattern ends with the platform line separator so every record is exactly one line.
        String CR = System.getProperty("line.separator");
        _located3Format = new MessageFormat(
                                "{5}:{6}:{7}: {0}: {2}"
                                + CR);
        _located2Format = new MessageFormat(
                                "{5}:{6}: {0}: {2}"
                                + CR);
        _located1Format = new MessageFormat(
                                "{5}: {0}: {2}"
                                + CR);
        _format = new MessageFormat(
                        "cusp: {0}: {2}"
                        + CR);
    }

    /**
     * Perform the sub-classes formatting operation using the given
     * parameters.
     */
    protected String applicationFormat(int locals, Object[] args) {
        // locals counts how many location fields are set; anything above 2 uses all three, so a
        // higher count still prints file:line:column.
        switch (locals) {
            case 0: return _format.format(args);
            case 1: return _located1Format.format(args);
            case 2: return _located2Format.format(args);
            default: return _located3Format.format(args);
        }
    }

    /**
     * Override Formatter#format to allow control of how a log is written.
     * Note that rather than override this method, applications should override
     * applicationFormat.
     * @see java.util.logging.Formatter#format
     */
    @Override
    public final String format(LogRecord record) {
        Object[] messageParams = record.getParameters();
        int length = messageParams == null ? 0 : messageParams.length;
        Object arg1, arg2, arg3;

        // A single Location parameter is expanded into file, line and column, so it always takes
        // the three-field form.
        if (length == 1 && messageParams[0] instanceof Location) {
            Location loc = (Location)messageParams[0];
            arg1 = loc.fileName;
            arg2 = new Long(loc.line);
            arg3 = new Long(loc.column);
            length = 3;
        } else {
            // Only the first three parameters are used as location fields; any extras are ignored.
            length = length > 3 ? 3: length;

            arg1 = length > 0 ? messageParams[0] : null;
            arg2 = length > 1 ? messageParams[1] : null;
            arg3 = length > 2 ? messageParams[2] : null;

            // A column of -1 (as a Number or the string "-1") means no column, so the output drops
            // to file:line.
            if (
                arg3 != null
                && (
            arg3 instanceof Number && ((Number)arg3).intValue() == -1
            || arg3 instanceof String && "-1".equals(arg3))) {
                arg3 = null;
                length = 2;
                // The line is only checked once the column is gone, so a line of -1 with a real
                // column is still printed.
                if (
                    arg2 != null
                    && (
            arg2 instanceof Number && ((Number)arg2).intValue() == -1
            || arg2 instanceof String && "-1".equals(arg2))) {

                    arg2 = null;
                    length = 1;
                }
            }
        }

        // This array order must stay in step with the {n} indices in the constructor patterns.
        String message = applicationFormat(
            length,
            new Object[] {
                record.getLevel(),
                new Date(record.getMillis()),
                formatMessage(record),
                ClassNameStrimmer.strim(record.getSourceClassName()),
                record.getSourceMethodName(),
                arg1,
                arg2 instanceof Number ? arg2.toString() : arg2,
                arg3 instanceof Number ? arg3.toString() : arg3});
        return message;
    }
}
