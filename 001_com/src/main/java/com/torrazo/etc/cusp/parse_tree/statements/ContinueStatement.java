/*
 * Continue node with no fields; visit hands it to visitor.visitContinue and returns that result.
 */
package com.torrazo.etc.cusp.parse_tree.statements;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;

public class ContinueStatement extends Statement {

    @Override
    public Object visit(IParseTreeVisitor visitor) {
        return visitor.visitContinue(this);
    }

}
