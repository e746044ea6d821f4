/*
 * Converts strings of '0' and '1' characters into bytes, and bytes into hex text after a
 * caller-given prefix.
 */
package com.torrazo.etc.tta;

public class HexUtils
{
  public static byte[] binStringToByteArray(String binString)
  {
    int fullBytes = binString.length() / 8;
    int extraBits = binString.length() - 8 * fullBytes;  
    // A length that is not a multiple of 8 is left-padded with zeros to whole bytes; for example
    // "10110" gives padBits 3 and the single byte 00010110, which is 0x16.
    int padBits = (extraBits == 0) ? 0 : 8 - extraBits;
    int bytesOfData = fullBytes + (extraBits > 0 ? 1 : 0);

    binString = "00000000" + binString;
    binString = binString.substring(8 - padBits);

    // convert to actual bytes of data
    byte[] line = new byte[bytesOfData];

    for (int dataByte = 0; dataByte < bytesOfData; dataByte++)
    {
      int val = Integer.parseInt(
        binString.substring(8 * dataByte, 8 * (dataByte + 1)), 2);
      line[dataByte] = (byte) val;
    }

    return line;
  }

  public static String byteArrayToHexString(String prefix, byte[] line)
  {
    StringBuffer hexOut = new StringBuffer();
    hexOut.append(prefix);

    // compute string to output
    for (int outByte = 0; outByte < line.length; outByte++)
    {
      int val = line[outByte];
      // Java bytes are signed, so -1 becomes 255 and prints as "ff"; Character.forDigit gives
      // lower-case digits.
      if (val < 0) val += 256;
      int v_hi = val / 16;
      int v_lo = val - 16 * v_hi;

      hexOut.append(Character.forDigit(v_hi, 16));
      hexOut.append(Character.forDigit(v_lo, 16));
    }

    return hexOut.toString();
  }
}
