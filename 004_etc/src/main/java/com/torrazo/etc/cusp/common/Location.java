package com.torrazo.etc.cusp.common;

import com.torrazo.etc.cusp.edg.SourceTree;

/**
 * Each node or variable of the source tree needs to know where in the source
 * file it came from: the file name, line and column.
 */
public class Location {
  static private SourceTree sourceTree;

  public static void setSourceTree(SourceTree st) {
    sourceTree = st;
  }

  public String fileName;
  public int line;
  public int column;

  /** Default constructor: no file, line and column set to -1. */
  public Location() {
    // -1 matches COMMON.NOT_INITIALIZED_INT, marking position unknown.
    line = -1;
    column = -1;
  }

  /** Constructor used when the file name, line and column are known. */
  public Location(String fileName, int line, int column) {
    this.fileName = fileName;
    this.line = line;
    this.column = column;
  }

  /** Constructor remaps the sequence number into a file/line */
  public Location(int seq, int column) {
    // Requires setSourceTree() to have been called first, otherwise this throws
    // NullPointerException.
    Location newLoc = sourceTree.findLocation(seq, column);
    fileName = newLoc.fileName;
    line = newLoc.line;
    this.column = column;
  }

  public String toString() {
    return "(" + fileName + ":" + line + ")";
  }

  public int hashCode() {
    int hc = 0;
    if (fileName != null) {
      hc ^= fileName.hashCode();
    }
    // Shift binds tighter than XOR, so this is hc ^ line ^ (column << 16).
    return hc ^ line ^ column << 16;
  }

  public boolean equals(Object o) {
    if (!(o instanceof Location)) {
      return false;
    }
    Location loc = (Location) o;
    if (line != loc.line) {
      return false;
    }
    if (column != loc.column) {
      return false;
    }
    if (fileName == null) {
      if (loc.fileName != null) {
        return false;
      }
      return true;
    }
    return fileName.equals(loc.fileName);
  }

  /**
   * Orders by file, then line, then column; a null file name sorts after any named one, and
   * subtraction can overflow for extreme line or column values.
   */
  public int compare(Location other) {
    int rc = 0;
    if (fileName != null || other.fileName != null) {
      if (fileName == null) {
        return 1;
      }
      if (other.fileName == null) {
        return -1;
      }
      if ((rc = fileName.compareTo(other.fileName)) != 0) {
        return rc;
      }
    }
    if ((rc = line - other.line) != 0) {
      return rc;
    }
    rc = column - other.column;
    return rc;
  }

  /** Return a string showing the line number and column number. */
  public String getLineAndColumn() {
    return new String("(" + "line " + line + ", col " + column + ")");
  }
}
