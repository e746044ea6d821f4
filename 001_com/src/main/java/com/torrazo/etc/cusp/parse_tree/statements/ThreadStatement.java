/*
 * Statement carrying only a thread name; visit dispatches to visitThreadStatement and returns its
 * result.
 */
package com.torrazo.etc.cusp.parse_tree.statements;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;

public class ThreadStatement extends Statement {
    public String name;

    @Override
    public Object visit(IParseTreeVisitor visitor) {
        return visitor.visitThreadStatement(this);
    }
}
