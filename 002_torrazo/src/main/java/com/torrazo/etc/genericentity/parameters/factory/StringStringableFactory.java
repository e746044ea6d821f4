/*
 * Passes strings through unchanged in both directions, except that a null value is written as the
 * text "null".
 */
package com.torrazo.etc.genericentity.parameters.factory;

public class StringStringableFactory implements IStringableFactory<String> {

  public String createFromString(String str) {
    return str;
  }

  public String toString(String str) {
    if (str == null)
      return "null";
    return str;
  }

  public Class<String> getType() {
    return String.class;
  }

}
