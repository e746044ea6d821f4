/*
 * A label statement with an optional name and a flags bitmask marking it as a break and/or
 * continue target.
 */
package com.torrazo.etc.cusp.edg;

import java.io.PrintWriter;

/**
 * A label.
 * 
 */
public class LabelStmt extends Stmt {
  public static final int BREAK = 1;
  public static final int CONTINUE = 2;

  private String name;
  private int flags;

  LabelStmt(int seq, int column, String name, int flags) {
    super(seq, column);

    this.name = name;
    this.flags = flags;
  }

  public void dump(ParsedFile file, PrintWriter writer, String indent) {
    // Unnamed labels print as "<label>:".
    if (name == null) {
      writer.println(indent + "<label>:");
    }
    else {
      writer.println(indent + name + ":");
    }
  }

  /**
   * Tests bit 1 (BREAK). isContinue tests bit 2 independently, so both can be set.
   */
  boolean isBreak(){
    return (flags & BREAK) != 0;
  }

  boolean isContinue(){
    return (flags & CONTINUE) != 0;
  }
}
