package com.torrazo.dspbuilder.common;

import com.torrazo.librarianinterfaces.IVersion;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class QVersion implements IVersion {

    private static final String RELEASE_DATE = "03/01/2009";

    private Date date;
    private String longString;
    private int[] numbers;
    /**
     * Set at declaration, so it already holds its value when the constructor body reads it.
     */
    private String shortString = "9.0";
    private String servicePackString;

    public QVersion() {
        String buildString = "Build 234";
        String readDateString = RELEASE_DATE;
        String miniVersion = shortString;
        String mod = "2";
        String spDate = "06/14/2009";
        // a service pack extends the long version string and its date
        if (mod.length() > 0 && spDate.length() > 0) {
            servicePackString = " SP" + mod;
            miniVersion = shortString + servicePackString;
            readDateString = spDate;
        }
        longString = String.format("%s %s %s", miniVersion, buildString, readDateString);
        // The stored date always comes from the release date, even when the long string shows the
        // service-pack date.
        date = parseUSDate(RELEASE_DATE);
        // Only the short string is parsed, without the service-pack suffix, so just dotted
        // integers reach getVersionNumbers.
        numbers = getVersionNumbers(shortString);
    }

    /**
     * Parses month/day/year text. On a ParseException it prints to standard error and returns
     * null, so getDate can return null.
     */
    Date parseUSDate(String datestring) {
        Date d;
        DateFormat formatter;
        formatter = new SimpleDateFormat("MM/dd/yy");
        try {
            d = formatter.parse(datestring);
        } catch (ParseException e) {
            System.err.println("Error parsing version date");
            d = null;
        }
        return d;
    }

    /**
     * Splits on a literal dot (the backslashes escape the regex meaning of "."), so "9.0" gives
     * {9, 0}. Any part that is not a plain integer, an empty string included, makes
     * Integer.parseInt throw NumberFormatException.
     */
    int[] getVersionNumbers(String miniVersion) {
        List<Integer> versionNumbers = new ArrayList<Integer>();
        String[] parts = miniVersion.split("\\.");
        for (String sPart : parts) {
            versionNumbers.add(Integer.parseInt(sPart));
        }
        int[] result = new int[versionNumbers.size()];
        for (int i = 0; i < versionNumbers.size(); i++) {
            result[i] = versionNumbers.get(i);
        }
        return result;
    }

    public Date getDate() {
        return date;
    }

    public String getLongString() {
        return longString;
    }

    /**
     * Returns the array held by this object rather than a copy, so a caller that writes to it
     * changes later results.
     */
    public int[] getNumbers() {
        return numbers;
    }

    public String getShortString() {
        return shortString;
    }

    abstract public String getToolName();

    abstract public String getToolReleaseYear();

    public abstract String getToolDescription();

    /**
     * Takes the last slash-separated field of the release date, its year, and places it after the
     * subclass's first release year to form a year range.
     */
    public String getAlteraCopyRightString() {
        String[] dates = RELEASE_DATE.split("\\/");
        Object[] args = {getToolReleaseYear(), dates[dates.length - 1]};
        return String.format("Copyright (C) %s-%s Altera Corporation", args);
    }

    public String getCopyrightHeader(char commentCharacter, boolean boxed) {
        StringBuilder message = new StringBuilder();
        // Width starts from the longest notice line, adds four so that line keeps at least one
        // space before the closing character, and is rounded up to even. A longest line of 85
        // characters gives 89, then 90.
        int width = 0;
        for (String sLine : LEGAL_NOTICE) {
            if (width < sLine.length()) {
                width = sLine.length();
            }
        }
        width += 4;
        if ((width % 2) != 0) {
            width++;
        }
        String boxLine = "";
        // Boxed output opens and closes with a full row of the comment character and a blank
        // framed line. Unboxed output has neither.
        if (boxed) {
            boxLine = repeatCharacterLine(commentCharacter, width);
        }
        if (boxed) {
            message.append(boxLine);
            appendLine(commentCharacter, boxed, message, width, "");
        }

        // The first line names the tool and its short version, followed by the description and a
        // blank line. An empty description yields a line holding only the prefix.
        StringBuilder toolLine = new StringBuilder();
        toolLine.append(getToolName());
        toolLine.append(" (Version ");
        toolLine.append(getShortString());
        toolLine.append(")");
        appendLine(commentCharacter, boxed, message, width, toolLine.toString());
        appendLine(commentCharacter, boxed, message, width, getToolDescription());
        appendLine(commentCharacter, boxed, message, width, "");
        for (String sLine : LEGAL_NOTICE) {
            appendLine(commentCharacter, boxed, message, width, sLine);
        }
        if (boxed) {
            appendLine(commentCharacter, boxed, message, width, "");
            message.append(boxLine);
        }
        return message.toString();
    }

    /**
     * Writes the comment character and a space before the text. When boxed, it pads with spaces up
     * to width minus one and closes with the comment character, so each framed line is exactly
     * width characters. Text longer than width minus three gets no padding, and its closing
     * character lands past the box edge.
     */
    private static void appendLine(char commentCharacter, boolean boxed, StringBuilder message, int width,
                                   String line) {
        message.append(commentCharacter);
        message.append(' ');
        message.append(line);
        if (boxed) {
            for (int i = line.length() + 2; i < width - 1; i++) {
                message.append(' ');
            }
            message.append(commentCharacter);
        }
        message.append("\n");
    }

    private static String repeatCharacterLine(char character, int width) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < width; i++) {
            builder.append(character);
        }
        builder.append("\n");
        return builder.toString();
    }

    /**
     * Static, so it is set before any instance exists. The header uses it both to size the width
     * and as body text.
     */
    private static final String[] LEGAL_NOTICE = {
            "Legal Notice: \u00a9 2007 Altera Corporation. All rights reserved.  Your use of Altera",
            "Corporation's design tools, logic functions and other software and tools, and its",
            "AMPP partner logic functions, and any output files any of the foregoing",
            "(including device programming or simulation files), and any associated",
            "documentation or information are expressly subject to the terms and conditions",
            "of the Altera Program License Subscription Agreement, Altera MegaCore Function",
            "License Agreement, or other applicable license agreement, including, without",
            "limitation, that your use is for the sole purpose of programming logic devices",
            "manufactured by Altera and sold by Altera or its authorized distributors.",
            "Please refer to the applicable agreement for further details."
    };


}
