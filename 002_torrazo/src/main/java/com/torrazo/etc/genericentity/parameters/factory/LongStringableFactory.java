/*
 * Converts Long values to and from text via Long.parseLong; malformed or out-of-range text becomes
 * ParseException at offset 0, and a null value is written as "null".
 */
package com.torrazo.etc.genericentity.parameters.factory;

import java.text.ParseException;

public class LongStringableFactory implements IStringableFactory<Long> {

  public Long createFromString(String str) throws ParseException {
    try {
      return Long.parseLong(str);
    } catch (NumberFormatException e) {
      throw new ParseException(e.getMessage(), 0);
    }
  }

  public Class<Long> getType() {
    return Long.class;
  }

  public String toString(Long obj) {
    if (obj == null)
      return "null";
    return obj.toString();
  }

}
