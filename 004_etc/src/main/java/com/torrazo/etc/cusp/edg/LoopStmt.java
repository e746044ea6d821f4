/*
 * Represents for, while and do loops as one class: a kind, an optional init statement, test and
 * increment expressions, and a body. dump rebuilds C-like loop text from these parts.
 */
package com.torrazo.etc.cusp.edg;

import java.io.PrintWriter;

/**
 * A loop statement.
 * 
 */
public class LoopStmt extends Stmt {
  public enum Kind {
    FOR_LOOP,
    WHILE_LOOP,
    DO_LOOP
  }

  private Kind kind;
  private Stmt init;
  private Expr test;
  private Expr incr;
  private Stmt body;

  LoopStmt(int seq, int column, Kind kind, Stmt initial, Expr test, Expr incr, Stmt body) {
    super(seq, column);

    this.kind = kind;
    this.init = initial;
    this.test = test;
    this.incr = incr;
    this.body = body;
  }

  public void dump(ParsedFile file, PrintWriter writer, String indent) {
    String initStr = "";
    if (init != null) {
      try {
        // Only an ExprStmt init can be printed inline. Any other statement kind prints as "?".
        ExprStmt initEs = ExprStmt.class.cast(init);
        initStr = initEs.toString();
      }
      catch (ClassCastException e) {
        initStr = "?";
      }
    }

    // A missing test or increment prints as empty text, so a for loop with neither prints as "for
    // (init ;  ; )".
    String testStr = test != null ? test.toString() : "";
    String incrStr = incr != null ? incr.toString() : "";

    switch (kind) {
      case FOR_LOOP:
        writer.println(indent + "for (" + initStr + " ; " + testStr + " ; " + incrStr + ")");
        break;
      case WHILE_LOOP:
        writer.println(indent + "while (" + testStr + ")");
        break;
      case DO_LOOP:
        writer.println(indent + "do");
        break;
    }

    // The body is printed at the same indent as the loop header, not indented further.
    if (body != null)
      body.dump(file, writer, indent);

    // A do loop prints its test after the body, as "while (test);".
    if (kind == Kind.DO_LOOP)
      writer.println(indent + "while (" + testStr + ");");
  }

  public Kind getKind() {
    return kind;
  }

  public Stmt getInit() {
    return init;
  }

  public Expr getTest() {
    return test;
  }

  public Expr getIncr() {
    return incr;
  }

  public Stmt getBody() {
    return body;
  }
}
