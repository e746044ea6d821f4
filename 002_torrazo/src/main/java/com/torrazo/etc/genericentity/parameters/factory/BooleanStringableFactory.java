/*
 * Parses a boolean from text: "true" or "false" in any letter case first, otherwise an integer
 * where any nonzero value means true, so "2" gives true and "0" false. Anything else, such as
 * "yes", raises ParseException; null prints as "null".
 */
package com.torrazo.etc.genericentity.parameters.factory;

import java.text.ParseException;

public class BooleanStringableFactory implements IStringableFactory<Boolean> {
  private static enum VALUE {
    TRUE(true), FALSE(false);
    boolean value;
    VALUE(boolean value) {
      this.value = value;
    }
  }
  public Boolean createFromString(String str) throws ParseException {
    try {
      VALUE val = VALUE.valueOf(str.toUpperCase());
      return val.value;
    } catch (IllegalArgumentException e) {
      try {
        Integer val = Integer.parseInt(str);
        return val != 0;
      } catch (NumberFormatException nfe) {
        throw new ParseException("Invalid boolean " + str, 0);
      }
    }
  }

  public Class<Boolean> getType() {
    return Boolean.class;
  }

  public String toString(Boolean obj) {
    if (obj == null)
      return "null";
    return obj.toString();
  }

}
