/*
 * A method argument with no binding, sequencing space or initialised flag. It holds an optional
 * default value and a parameter Variable that is attached later.
 */
package com.torrazo.etc.cusp.edg;

/**
 * An argument to a method.
 * 
 */
public class MethodArg extends StoragePlace {
  private Expr defValue;
  private Variable paramVar;

  MethodArg(int seq, int column, String name, Type type, Expr defValue) {
    super(seq, column, name, type, null, null, null, false);

    this.defValue = defValue;
  }

  public Expr getDefault() {
    return defValue;
  }

  public void setVariable(Variable variable) {
    paramVar = variable;
  }

  public Variable getParamVar() {
    return paramVar;
  }
}
