/*
 * Holds a brace-delimited sequence of parsed statements. dump prints them between braces,
 * indenting each child four spaces deeper than the block itself.
 */
package com.torrazo.etc.cusp.edg;

import java.io.PrintWriter;
import java.util.Arrays;

public class BlockStmt extends Stmt {
    private Stmt[] stmts;
    
    BlockStmt(int seq, int column, Stmt[] stmts) {
        super(seq, column);
        this.stmts = stmts;
    }
 
    @Override
    public void dump(final ParsedFile parsedFile, PrintWriter out, String indent) {
        out.println(indent + "{");
        for (Stmt stmt : stmts) {
            stmt.dump(parsedFile, out, indent + "    ");
        }
        out.println(indent + "}");
    }
    
    public Stmt[] getChildren() {
        return stmts;
    }
    
    public String toString() {
        return Arrays.toString(stmts);
    }
}
