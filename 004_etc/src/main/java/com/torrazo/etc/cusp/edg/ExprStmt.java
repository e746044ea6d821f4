package com.torrazo.etc.cusp.edg;

import java.io.PrintWriter;

/**
 * A statement that evaluates an expression for its effect, e.g. an assignment or a call.
 */
public class ExprStmt extends Stmt {
    private Expr expr;

    ExprStmt(int seq, int column, Expr expr) {
        super(seq, column);
        this.expr = expr;
    }

    @Override
    public void dump(ParsedFile file, PrintWriter writer, String indent) {
        writer.println(indent + toString());
    }

    public Expr getExpr() {
        return expr;
    }

    /**
     * The expression alone, as also used in the init part of a dumped for loop.
     */
    @Override
    public String toString() {
        // A null expression gives an empty string, so dump then prints a line holding only the
        // indent.
        return expr != null ? expr.toString() : "";
    }
}
