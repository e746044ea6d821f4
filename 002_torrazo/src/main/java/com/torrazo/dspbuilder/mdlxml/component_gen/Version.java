/*
 * Holds a library block's version as plain strings plus a Castor Date. DateFieldHandler produces
 * such a Date from a yyyy-mm-dd string.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

import org.exolab.castor.types.Date;

/**
 * The version of a library block: numbers as "7,2,0", release date and display strings.
 */
public class Version {

    private String numbers;
    /**
     * Null until set. The getter returns this same Date object, so changes made through it affect
     * this version.
     */
    private Date date;
    private String longstring;
    private String shortstring;

    public String getNumbers() {
        return numbers;
    }

    public void setNumbers(String numbers) {
        this.numbers = numbers;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getLongstring() {
        return longstring;
    }

    public void setLongstring(String longstring) {
        this.longstring = longstring;
    }

    public String getShortstring() {
        return shortstring;
    }

    public void setShortstring(String shortstring) {
        this.shortstring = shortstring;
    }
}
