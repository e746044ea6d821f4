package com.torrazo.etc.cusp.edg;

/**
 * An expression in the intermediate form.
 * 
 */
public class Expr extends ParseObject {
  protected Type type;

  protected Expr(int seq, int column, Type type) {
    super(seq, column);
    this.type = type;
  }

  /**
   * Returns the signed long integer value represented by the expression. If the expression isn't an integral
   * expression then an {@link EPNotAnIntegerError} is thrown.
   *
   * @return the integer value.
   */
  public long getLongValue() {
    // Only integral subclasses override this, and the default always throws.
    throw new EPNotAnIntegerError(this);
  }

  public Type getType() {
    return type;
  }
}
