package com.torrazo.etc.cusp.parse.parsers;

/**
 * Keys for TNode attributes. The emitter reads ATTR_TOKEN_NUMBER as an Integer and ATTR_SOURCE as
 * a String under these exact names.
 */
public class TNodeAttributes {
  /** Attribute for capturing column number in text */
  public static final String ATTR_COLUMN_NUM= "column";
  /** Attribute for capturing line number in text */
  public static final String ATTR_LINE_NUM= "line";
  /** Attribute for capturing token number in text */
  public static final String ATTR_TOKEN_NUMBER = "tokenNumber";
  /** Attribute for carrying source file info */
  public static final String ATTR_SOURCE = "source";
}
