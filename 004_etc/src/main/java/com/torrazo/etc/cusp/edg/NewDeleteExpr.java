package com.torrazo.etc.cusp.edg;

/**
 * A new or delete expression.
 * 
 */
public class NewDeleteExpr extends Expr {
  /**
   * Bit in flags that selects new. When it is clear, the expression is a delete.
   */
  public static final int IS_NEW = 1;

  private int flags;
  private Expr expr;
  private Expr init;

  protected NewDeleteExpr(int seq, int column, Type type, int flags, Expr expr, Expr init) {
    super(seq, column, type);

    this.flags = flags;
    this.expr = expr;
    this.init = init;
  }

  /**
   * Prints, for example, "new <int>x=5": the keyword, the type in angle brackets, the operand, and
   * "=init" only when an initialiser is present.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();

    if ((flags & IS_NEW) != 0) {
      sb.append("new ");
    }
    else {
      sb.append("delete ");
    }
    sb.append("<");
    sb.append(type.toString());
    sb.append(">");
    sb.append(expr.toString());
    if (init != null) {
      sb.append("=");
      sb.append(init.toString());
    }

    return sb.toString();
  }

  public boolean isNew() {
    return (flags & IS_NEW) != 0;
  }

  public Expr getExpr() {
    return expr;
  }

  public Expr getInit() {
    return init;
  }
}
