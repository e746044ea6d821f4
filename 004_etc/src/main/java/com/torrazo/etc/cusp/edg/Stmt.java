package com.torrazo.etc.cusp.edg;

import java.io.PrintWriter;

/**
 * <p>Base class for statements. To determine the type of statement, use "instanceof".</p>
 */
public abstract class Stmt extends ParseObject {
    /**
     * Creates a new statement instance.
     */
    protected Stmt(int seq, int column) {
        // Seq and column are kept by ParseObject for mapping back through SourceTree.
        super(seq, column);
    }

    /**
     * Writes this statement in textual form.
     */
    public abstract void dump(ParsedFile file, PrintWriter writer, String indent);
}
