package com.torrazo.dspbuilder.mdlxml;

import java.text.ParseException;

import org.exolab.castor.mapping.GeneralizedFieldHandler;
import org.exolab.castor.types.Date;

/**
 * Castor field handler reading an XML date (yyyy-mm-dd) into a Castor Date (named by the mapping
 * for the date of a library block's version).
 */
public class DateFieldHandler extends GeneralizedFieldHandler {

    @Override
    public Object convertUponGet(Object value) {
        // The date is written back in its string form. Null stays null.
        return value == null ? null : value.toString();
    }

    @Override
    public Object convertUponSet(Object value) {
        try {
            // value must be a String; any other type fails the cast.
            return Date.parseDate((String) value);
        } catch (ParseException e) {
            // Wraps the checked ParseException so that a bad date stops the read, with the value
            // named in the message.
            throw new IllegalArgumentException("Invalid date '" + value + "': " + e.getMessage());
        }
    }

    @Override
    public Class getFieldType() {
        return Date.class;
    }
}
