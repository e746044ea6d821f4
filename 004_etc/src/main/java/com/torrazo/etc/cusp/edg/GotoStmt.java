/*
 * Holds a goto statement and its target label, and prints it as "goto" followed by the label's
 * text.
 */
package com.torrazo.etc.cusp.edg;

import java.io.PrintWriter;

/**
 * A goto statement.
 * 
 */
public class GotoStmt extends Stmt {
  private LabelStmt label;

  GotoStmt(int seq, int column, LabelStmt label) {
    super(seq, column);

    this.label = label;
  }

  public void dump(ParsedFile file, PrintWriter writer, String indent) {
    writer.println(indent + "goto " + label.toString());
  }

  public LabelStmt getLabel() {
    return label;
  }
}
