package com.torrazo.etc.cusp.edg;

/**
 * <p>Represents a case clause or a default clause in a SwitchStmt.</p>
 * 
 * <p>A clause consists of a set of constants for the <tt>case</tt> label and a single statement. If
 * the clause is a <tt>default</tt> clause,  then the set of constants is set to null.</p>
 * 
 * <p>To determine whether this is a case or a default clause, use the 'getConstants'
 * method.</p>
 *
 */
public class SwitchClause {
    /**
     * Null marks a default clause; a non-null array lists every constant that shares the same
     * statement.
     */
    private long[] constants;
    private Stmt stmt;

    SwitchClause(long[] constants, Stmt stmt) {
        this.constants = constants;
        this.stmt = stmt;
    }

    /**
     * Returns the constants for which the <tt>case</tt> label will be entered. If this is a
     * default clause, then it returns null.
     */
    public long[] getConstants() {
        return constants;
    }

    /**
     * A statement which is part of this clause.
     */
    public Stmt getStmt() {
        return stmt;
    }
}
