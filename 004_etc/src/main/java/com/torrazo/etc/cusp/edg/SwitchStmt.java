package com.torrazo.etc.cusp.edg;

import java.io.PrintWriter;

/**
 * <p>Represents a C switch statement. The control expression and statements in clauses can be
 * retrieved from this object.</p>
 * 
 * <p>The switch statement is represented in an explicit form: a list where each element
 * contains the constants of a case or default label and the statement.</p>
 */
public class SwitchStmt extends Stmt {
    private Expr expr;
    private SwitchClause[] clauses;
    /**
     * The body is kept apart from the clauses and is not printed by dump.
     */
    private Stmt body;

    SwitchStmt(int seq, int column, Expr expr, SwitchClause[] clauses, Stmt body) {
        super(seq, column);
        this.expr = expr;
        this.clauses = clauses;
        this.body = body;
    }

    @Override
    public void dump(ParsedFile file, PrintWriter writer, String indent) {
        // Clauses are printed in array order, each statement one level deeper than the case label.
        writer.println(indent + "switch (" + expr.toString() + ")");
        for (SwitchClause clause : clauses) {
            long[] constants = clause.getConstants();
            if (constants != null) {
                StringBuffer sb = new StringBuffer();
                sb.append(indent);
                sb.append("case ");
                for (long c : constants) {
                    sb.append(c);
                    sb.append(", ");
                }
                // Removes the trailing ", " after the last constant; an empty, non-null array
                // would instead cut "case " to "cas" before the colon.
                sb.setLength(sb.length() - 2);
                sb.append(":");
                writer.println(sb.toString());
            } else {
                writer.println(indent + "default:");
            }
            // Every clause must carry a non-null statement, or dumping throws.
            clause.getStmt().dump(file, writer, indent + "    ");
        }
    }

    public Stmt getBody() {
        return body;
    }

    /**
     * Returns the case and default clauses of this switch.
     */
    public SwitchClause[] getClauses() {
        return clauses;
    }

    /**
     * Returns the control expression of this switch.
     */
    public Expr getExpr() {
        return expr;
    }
}
