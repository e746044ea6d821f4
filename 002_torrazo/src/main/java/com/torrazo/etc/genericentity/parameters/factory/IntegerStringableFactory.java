/*
 * Converts Integer values to and from decimal text using Integer.parseInt; out-of-range or
 * malformed input becomes ParseException at offset 0, and null prints as "null".
 */
package com.torrazo.etc.genericentity.parameters.factory;

import java.text.ParseException;

public class IntegerStringableFactory implements IStringableFactory<Integer> {

  public Integer createFromString(String str) throws ParseException {
    try {
      return Integer.parseInt(str);
    } catch (NumberFormatException e) {
      throw new ParseException(e.getMessage(), 0);
    }
  }

  public Class<Integer> getType() {
    return Integer.class;
  }

  public String toString(Integer obj) {
    if (obj == null)
      return "null";
    return obj.toString();
  }

}
