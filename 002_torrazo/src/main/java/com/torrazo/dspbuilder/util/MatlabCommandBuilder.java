/*
 * Assembles a MATLAB function call as text. Arguments are collected in the order they are added,
 * optionally wrapped in single quotes, and joined by commas inside parentheses, followed by a
 * trailing semicolon.
 */
package com.torrazo.dspbuilder.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MatlabCommandBuilder {

    private String function;
    private List<String> args = new ArrayList<>();

    public MatlabCommandBuilder(String function) {
        this.function = function;
    }

    public MatlabCommandBuilder(String function, String... args) {
        this(function);
        for (String arg : args) {
            this.args.add(arg);
        }
    }

    public void addArgument(String arg) {
        args.add(arg);
    }

    public void addArguments(String... arguments) {
        for (String arg : arguments) {
            addArgument(arg);
        }
    }

    public void addQuotedArgument(String arg) {
        // Single quotes make MATLAB read the argument as a char literal; the text itself is added
        // unchanged.
        args.add("'" + arg + "'");
    }

    public void addQuotedArguments(String... arguments) {
        for (String arg : arguments) {
            addQuotedArgument(arg);
        }
    }

    public String getFullCommand() {
        StringBuilder builder = new StringBuilder();
        builder.append(function);
        // With no arguments no parentheses are written, so "clc" gives "clc;". "load" with quoted
        // "a.mat" and raw "x" gives "load('a.mat',x);".
        if (!args.isEmpty()) {
            builder.append("(");
            Iterator<String> iter = args.iterator();
            while (iter.hasNext()) {
                builder.append(iter.next());
                if (iter.hasNext()) {
                    builder.append(",");
                }
            }
            builder.append(")");
        }
        builder.append(";");

        return builder.toString();
    }

    @Override
    public String toString() {
        return getFullCommand();
    }
}
