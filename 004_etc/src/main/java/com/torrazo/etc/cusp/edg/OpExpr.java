/*
 * Abstract base for operator expressions that expose their operands.
 */
package com.torrazo.etc.cusp.edg;

/**
 * An operator expression.
 * 
 */
public abstract class OpExpr extends Expr {
  protected OpExpr(int seq, int column, Type type) {
    super(seq, column, type);
  }

  public abstract Expr[] getOperands();
}
