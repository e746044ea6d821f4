package com.torrazo.etc.cusp.edg;

import java.io.PrintWriter;

/**
 * This class represents a statement whose kind is not known.
 */
public class UnknownStmt extends Stmt {
    String extra;

    UnknownStmt(int seq, int column, String extra) {
        super(seq, column);
        this.extra = extra;
    }

    @Override
    public void dump(ParsedFile file, PrintWriter writer, String indent) {
        // A null extra gives a fixed comment line, so output never contains "null".
        if (extra == null)
            writer.println(indent + "// unknown expr");
        else
            writer.println(indent + "// " + extra);
    }
}
