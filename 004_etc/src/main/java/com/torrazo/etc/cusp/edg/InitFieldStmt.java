/*
 * Records a constructor's field initialisation, pairing the field with its initialiser expression.
 * It is printed as CTORINIT_FIELD(name, expr).
 */
package com.torrazo.etc.cusp.edg;

import java.io.PrintWriter;

/**
 * Initialise a field in a ctor.
 * 
 */
public class InitFieldStmt extends Stmt {
  private Field field;
  private Expr expr;

  InitFieldStmt(int seq, int column, Field field, Expr expr) {
    super(seq, column);

    this.field = field;
    this.expr = expr;
  }

  public void dump(ParsedFile file, PrintWriter writer, String indent) {
    StringBuffer sb = new StringBuffer();
    // The field is printed by name only, not by type, followed by the expression text.
    sb.append(indent).append("CTORINIT_FIELD(").append(field.getName());
    sb.append(", ").append(expr.toString());
    sb.append(")");

    writer.println(sb.toString());
  }

  public Field getField() {
    return field;
  }

  public Expr getExpr() {
    return expr;
  }
}
