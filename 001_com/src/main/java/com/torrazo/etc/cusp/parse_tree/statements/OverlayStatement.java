/*
 * Statement pairing a thread name with a raw overlayList, which the constructor starts as an empty
 * LinkedList rather than null; visit dispatches to visitOverlayStatement.
 */
package com.torrazo.etc.cusp.parse_tree.statements;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;

import java.util.LinkedList;
import java.util.List;

public class OverlayStatement extends Statement {

    public String thread;
    public List overlayList;

    public OverlayStatement()
    {
        overlayList = new LinkedList();
    }

    @Override
    public Object visit(IParseTreeVisitor visitor) {
        return visitor.visitOverlayStatement(this);
    }

}
