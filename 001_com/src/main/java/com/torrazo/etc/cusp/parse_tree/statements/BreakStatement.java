/*
 * Break node with no fields; visit hands it to visitor.visitBreak and returns that result.
 */
package com.torrazo.etc.cusp.parse_tree.statements;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;

public class BreakStatement extends Statement {

    @Override
    public Object visit(IParseTreeVisitor visitor) {
        return visitor.visitBreak(this);
    }

}
