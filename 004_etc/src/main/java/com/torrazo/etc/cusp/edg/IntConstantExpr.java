/*
 * An integer constant expression whose value is available through getLongValue, overriding the
 * base Expr version, which throws.
 */
package com.torrazo.etc.cusp.edg;

public class IntConstantExpr extends Expr {
  private long value;

  public IntConstantExpr(int seq, int column, long value, Type type) {
    super(seq, column, type);

    this.value = value;
  }

  public String toString() {
    // When the type is an enum and a constant matches, the constant's name is printed, e.g.
    // "ns::RED". Otherwise the decimal value is printed.
    if (type instanceof EnumType) {
      EnumType et = (EnumType)type;
      String str = et.findConstantName(value);
      if (str != null)
        return str;
    }

    return Long.toString(value);
  }

  public long getLongValue() {
    return value;
  }
}
