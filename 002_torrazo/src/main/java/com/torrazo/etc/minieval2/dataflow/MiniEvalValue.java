package com.torrazo.etc.minieval2.dataflow;

import com.torrazo.etc.minieval.MiniEvalException;

import java.math.BigInteger;

/**
 * A value of an expression: text that may be read as an integer or a boolean ("1" true, "0"
 * false). Values made from integers keep the integer.
 */
public final class MiniEvalValue {

    private final String stringValue;
    /**
     * Set only for values made from a BigInteger. Text values are parsed again on each getIntValue
     * call.
     */
    private final BigInteger intValue;

    private MiniEvalValue(String stringValue, BigInteger intValue) {
        this.stringValue = stringValue;
        this.intValue = intValue;
    }

    /** A value from text (which may be null, for an unset parameter). */
    public static MiniEvalValue createValue(String value) {
        // A null text stays null. getIntValue and getBoolean then throw, and toString gives
        // "null".
        return new MiniEvalValue(value, null);
    }

    public static MiniEvalValue createValue(BigInteger value) {
        return new MiniEvalValue(value.toString(), value);
    }

    /** "1" for true, "0" for false. */
    public static MiniEvalValue createBoolean(boolean value) {
        return createValue(value ? BigInteger.ONE : BigInteger.ZERO);
    }

    public String getStringValue() {
        return stringValue;
    }

    /**
     * The value as a decimal integer.
     *
     * @throws MiniEvalException when the text is no integer
     */
    public BigInteger getIntValue() throws MiniEvalException {
        if (intValue != null) {
            return intValue;
        }
        try {
            return new BigInteger(stringValue);
        } catch (RuntimeException e) {
            throw new MiniEvalException("Expected an integer, got '" + stringValue + "'");
        }
    }

    /**
     * The value as a boolean.
     *
     * @throws MiniEvalException when the value is neither "1" nor "0"
     */
    public boolean getBoolean() throws MiniEvalException {
        // Only the exact texts "1" and "0" count. "01" or "true" throw, even though "01" is a
        // valid integer.
        if ("1".equals(stringValue)) {
            return true;
        }
        if ("0".equals(stringValue)) {
            return false;
        }
        throw new MiniEvalException("Expected a boolean (1 or 0), got '" + stringValue + "'");
    }

    @Override
    public String toString() {
        return String.valueOf(stringValue);
    }
}
