/*
 * Holds a table of case values: a list of cases, each a list of strings. createFromString splits
 * text on commas into cases and each case on pipes, keeping the trimmed tokens as text. parse does
 * the same split but converts each token to a double, then to the binary string the port type
 * produces. toString joins everything back with the same separators.
 */
package com.torrazo.dspbuilder.common.caseblockutil;

import com.torrazo.dspbuilder.common.DSPBuilderType;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class CaseBlock implements Comparable<CaseBlock> {

    private List<List<String>> values;
    private DSPBuilderType type;
    private int bwl;
    private int bwr;


    /**
     * Leaves type null, so parse needs a block built with the public constructor rather than one
     * from createFromString.
     */
    private CaseBlock() {
        values = new ArrayList<List<String>>();
    }

    public CaseBlock(DSPBuilderType.DSPBuilderPortType inputType, int inputBwl, int inputBwr) {
        bwl = inputBwl;
        bwr = inputBwr;
        type = new DSPBuilderType(bwl, bwr, inputType);
        values = new ArrayList<List<String>>();
    }

    public static CaseBlock createFromString(String source) {
        CaseBlock cb = new CaseBlock();
        // StringTokenizer drops empty tokens, so "1||2,,3" gives two cases, [1, 2] and [3].
        // toString writes that back as "1|2,3".
        StringTokenizer outerTokenizer = new StringTokenizer(source, ",");
        while (outerTokenizer.hasMoreTokens()) {
            List<String> vec = new ArrayList<String>();
            String outerToken = outerTokenizer.nextToken();
            StringTokenizer innerTokenizer = new StringTokenizer(outerToken, "|");
            while (innerTokenizer.hasMoreTokens()) {
                String innerToken = innerTokenizer.nextToken().trim();
                vec.add(innerToken);
            }
            cb.values.add(vec);
        }
        return cb;
    }

    public void parse(String input) {
        StringTokenizer outerTokenizer = new StringTokenizer(input, ",");
        while (outerTokenizer.hasMoreTokens()) {
            String outerToken = outerTokenizer.nextToken();
            ArrayList<String> nextVector = new ArrayList<String>();
            StringTokenizer innerTokenizer = new StringTokenizer(outerToken, "|");
            while (innerTokenizer.hasMoreTokens()) {
                String innerToken = innerTokenizer.nextToken().trim();
                // A token that is not a number makes Double.parseDouble throw
                // NumberFormatException, and cases parsed before it stay in values.
                Double value = Double.parseDouble(innerToken);
                nextVector.add(type.doubleToBinary(value));
            }
            values.add(nextVector);
        }
    }

    public List<List<String>> getValues() {
        return values;
    }

    public Integer getNumberOfCases() {
        return values.size();
    }

    /**
     * Reports every pair of blocks as equal.
     */
    public int compareTo(CaseBlock o) {
        return 0;
    }

    @Override
    public String toString() {
        String stringValues = new String();
        boolean firseOuter = true;
        for (List<String> value : values) {
            if (!firseOuter) {
                stringValues += ",";
            } else {
                firseOuter = false;
            }
            boolean firstInner = true;
            for (String part : value) {
                if (!firstInner) {
                    stringValues += "|";
                } else {
                    firstInner = false;
                }
                stringValues += part;
            }
        }
        return stringValues;
    }

}
