/*
 * Holds an if statement: a test, a then body and an optional else body. dump prints it as C-like
 * text and recurses into each body with deeper indentation.
 */
package com.torrazo.etc.cusp.edg;

import java.io.PrintWriter;

/**
 * An if statement.
 * 
 */
public class IfThenStmt extends Stmt {
  private Expr test;
  private Stmt thenBody;
  private Stmt elseBody;

  IfThenStmt(int seq, int column, Expr expr, Stmt thenBody, Stmt elseBody) {
    super(seq, column);

    this.test = expr;
    this.thenBody = thenBody;
    this.elseBody = elseBody;
  }

  public void dump(ParsedFile file, PrintWriter writer, String indent) {
    // A null test prints as empty parentheses instead of failing.
    String testStr = test != null ? test.toString() : "";
    writer.println(indent + "if (" + testStr + ")");
    // Each body is indented four spaces more than the if. The else line appears only when an else
    // body exists.
    if (thenBody != null)
      thenBody.dump(file, writer, indent + "    ");

    if (elseBody != null) {
      writer.println(indent + "else");
      elseBody.dump(file, writer, indent + "    ");
    }
  }

  public Expr getTest() {
    return test;
  }

  public Stmt getTrueBody() {
    return thenBody;
  }

  public Stmt getFalseBody() {
    return elseBody;
  }
}
