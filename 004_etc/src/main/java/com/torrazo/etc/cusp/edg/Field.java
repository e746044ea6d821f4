package com.torrazo.etc.cusp.edg;

import java.io.PrintWriter;

/**
 * A field is a variable that is attached to a Functional Unit as a storage place.
 * 
 */
public class Field extends StoragePlace {
  Field(int seq, int column, String name, Type type, StoragePlace boundFu, String seqSpace, String seqFlags,
                  boolean initialised) {
    super(seq, column,  name,  type,  boundFu,  seqSpace,  seqFlags, initialised);
  }

  public void dump(ParsedFile file, PrintWriter writer) {
    StringBuffer sb = new StringBuffer();

    sb.append("  " + type.toString() + " " + name);
    if (getBoundFu() != null)
      sb.append(" ALT_BIND(" + getBoundFu().name + ")");

    if (getSeqSpace() != null)
      sb.append(" ALT_SEQSPACE(\"" + getSeqSpace() + "\",\"" + getSeqFlags() + "\")");

    sb.append(";");

    writer.println(sb.toString());
  }
}
