/*
 * Converts BigInteger values to and from decimal text; a malformed string is rethrown as
 * ParseException with offset 0, and a null value is written as the text "null".
 */
package com.torrazo.etc.genericentity.parameters.factory;

import java.math.BigInteger;
import java.text.ParseException;

public class BigIntegerStringableFactory implements IStringableFactory<BigInteger> {

  public BigInteger createFromString(String str) throws ParseException {
    try {
      return new BigInteger(str);
    } catch (NumberFormatException e) {
      throw new ParseException(e.getMessage(), 0);
    }
  }

  public Class<BigInteger> getType() {
    return BigInteger.class;
  }

  public String toString(BigInteger obj) {
    if (obj == null)
      return "null";
    return obj.toString();
  }

}
