/*
 * A non-type template parameter with a default value expression.
 */
package com.torrazo.etc.cusp.edg;

/**
 * A non-type template parameter.
 * 
 */
public class NontypeTemplateParam extends TemplateParam {
  private Expr defValue;

  NontypeTemplateParam(String name, Expr defValue) {
    super(name);

    this.defValue = defValue;
  }

  /**
   * Dereferences defValue, so a default value must be set.
   */
  public String toString() {
    return defValue.toString();
  }

  public Expr getDefaultValue() {
    return defValue;
  }
}
