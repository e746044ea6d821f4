package com.torrazo.hdlwriter.internal;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Helpers shared by the language back ends (IWriterTool implementations).
 */
public abstract class WriterUtils {

    /** Length of the longest non-null string in the given column of lines (0 when none). */
    protected static int maxStringLength(List<String[]> lines, int column) {
        // Cells past the end of a short row and null cells are skipped, so rows may differ in
        // length; an empty list gives 0.
        int max = 0;
        for (String[] line : lines) {
            if (column < line.length && line[column] != null) {
                max = Math.max(max, line[column].length());
            }
        }
        return max;
    }

    /** Strips the blanks at the end of buffer. */
    protected static void removeTrailingSpaces(StringBuffer buffer) {
        int length = buffer.length();
        // Stops at a newline, so only the blanks after the last line break go: "a \n  " becomes "a
        // \n", and "a  " becomes "a".
        while (length > 0 && Character.isWhitespace(buffer.charAt(length - 1))
               && buffer.charAt(length - 1) != '\n') {
            length--;
        }
        buffer.setLength(length);
    }

    /** The connection points of module that have at least one port, in order. */
    protected static Collection<IConnectionPoint> getConnectionPointsWithPorts(IModule module) {
        List<IConnectionPoint> result = new ArrayList<>();
        for (IConnectionPoint cp : nonNull(module.getConnectionPoints())) {
            if (!nonNull(cp.getPorts()).isEmpty()) {
                result.add(cp);
            }
        }
        return result;
    }

    /** c, or an empty collection for null. */
    protected static <T> Collection<T> nonNull(Collection<T> c) {
        return c != null ? c : Collections.<T>emptyList();
    }

    /**
     * Value of the generic param of module as clazz (Boolean or BigInteger; other classes are
     * asked of the module). With useDefault the parameter's default value is taken, or the
     * module's value where there is no default. Null when there is no value.
     *
     * @throws IllegalArgumentException (NumberFormatException) for a value that is no number
     */
    protected static <T> T getModuleValue(IModule module, ParamInfo param, Class<T> clazz,
                                          boolean useDefault) {
        // A null default counts as no default, so the module's own value string is used instead.
        String text = useDefault ? param.getDefaultValueString() : null;
        if (text == null) {
            text = module.getValueString(param.getName());
        }
        if (text == null) {
            return null;
        }
        if (clazz == Boolean.class) {
            // Boolean.valueOf never throws: any text other than "true" in any case gives false.
            return clazz.cast(Boolean.valueOf(text.trim()));
        }
        if (clazz == BigInteger.class) {
            // Trimmed so " 8 " parses; text that is no integer throws NumberFormatException.
            return clazz.cast(new BigInteger(text.trim()));
        }
        return module.getValue(param.getName(), clazz);
    }
}
