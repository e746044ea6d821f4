/*
 * Records a constructor's base-class initialisation: the base class type, the initialiser
 * expression and a flags bitmask. It is printed as a CTORINIT_BASE(...) line.
 */
package com.torrazo.etc.cusp.edg;

import java.io.PrintWriter;

/**
 * Initialise a base class in a ctor.
 * 
 */
public class InitBaseClassStmt extends Stmt {
  public static final int IS_VIRTUAL = 1;

  private ClassStructType type;
  private Expr expr;
  private int flags;

  InitBaseClassStmt(int seq, int column, ClassStructType type, Expr expr, int flags) {
    super(seq, column);

    this.type = type;
    this.expr = expr;
    this.flags = flags;
  }

  public void dump(ParsedFile file, PrintWriter writer, String indent) {
    writer.println(indent + toString());
  }

  public ClassStructType getType() {
    return type;
  }

  public Expr getExpr() {
    return expr;
  }

  public String toString() {
    return "CTORINIT_BASE(" + type + ", " + expr + ")" + ((flags & IS_VIRTUAL) != 0 ? " /* virtual */" : "");
  }
}
