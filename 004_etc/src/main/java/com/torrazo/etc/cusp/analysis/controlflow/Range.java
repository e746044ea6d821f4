package com.torrazo.etc.cusp.analysis.controlflow;

import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;

import java.math.BigInteger;

/**
 * Defines an integer range together with a mask of bits known to be zero.
 */
public class Range {

  private BigInteger min;
  private BigInteger max;
  private long zerobits;

  private Range(BigInteger min, BigInteger max, long zerobits) {
    this.min = min;
    this.max = max;
    this.zerobits = zerobits;
  }

  public static Range fromLong(long min, long max, long zerobits) {
    return new Range(BigInteger.valueOf(min), BigInteger.valueOf(max), zerobits);
  }

  public static Range fromBigInteger(BigInteger min, BigInteger max, long zerobits) {
    return new Range(min, max, zerobits);
  }

  public BigInteger getMin() {
    return min;
  }

  public BigInteger getMax() {
    return max;
  }

  public long getZerobits() {
    return zerobits;
  }

  public Range bitwiseAnd(VariantNumber constant) {

    if (constant == null || !constant.isInteger())
      return null;

    BigInteger value = constant.getBigInteger();

    // start from the current bounds
    BigInteger newMax = max;
    BigInteger newMin = min;

    // both negative results in a negative result
    // both non-negative or one non-negative results in a non-negative result

    long longValue = value.longValue();
    // Every bit that is zero in the mask is known zero in the result, added to the bits already
    // known zero.
    long newZero = zerobits | ~longValue;

    // a non-negative mask gives a non-negative result bounded by the mask
    if (value.signum() >= 0) {
      // A negative input keeps any bit of the mask, so then only the mask bounds the result.
      if (newMax.compareTo(value) > 0 || min.signum() < 0)
        newMax = value;
      // A non-negative mask clears the sign bit, so the result can never be below zero.
      newMin = BigInteger.ZERO;
    } else {
      // Clearing bits lowers a value: a non-negative one down to zero, a negative one down to
      // -2^k, k the longer bit length of the two, as the sign bits from bit k up stay set.
      newMin = min.signum() >= 0 ? BigInteger.ZERO
          : BigInteger.ONE.shiftLeft(Math.max(min.bitLength(), value.bitLength())).negate();
    }

    return new Range(newMin, newMax, newZero);
  }

  /**
   * Return a new range for this range cast to the given bit width, interpreted as signed or unsigned.
   * 
   * @param constant The bit width
   * @param signed Whether the cast is signed
   * @return Return the new range, or null if the width is not an integer
   */
  public Range maskCast(VariantNumber constant, boolean signed) {
    
    if (constant == null || !constant.isInteger())
      return null;

    // bounds of the target width
    int bits = (int) constant.getBigInteger().longValue();
    BigInteger newMax;
    BigInteger newMin;
    if (signed) {
      // A signed width of 8 gives bounds 127 and -128 from seven value bits.
      newMax = createBigInteger(bits - 1, true);
      newMin = createBigInteger(bits - 1, false);
    } else {
      // note that newMin is always 0.
      newMax = createBigInteger(bits, true);
      newMin = BigInteger.ZERO;
    }

    // A value outside the target bounds wraps around, so only a range that fits keeps its own
    // bounds.
    if (min.compareTo(newMin) >= 0 && max.compareTo(newMax) <= 0) {
      newMax = max;
      newMin = min;
    }

    return new Range(newMin, newMax, zerobits);
  }

  /**
   * Create and return 2^bitWidth - 1 if positive, otherwise -2^bitWidth.
   * 
   * @param bitWidth Number of value bits
   * @param positive Whether to build the upper or the lower bound
   * @return The bound
   */
  public static BigInteger createBigInteger(int bitWidth, boolean positive) {

    // One extra byte holds the sign bit and any partial high bits; for bitWidth 10 the array has
    // two bytes.
    byte[] rawB = new byte[bitWidth / 8 + 1];

    int preamble = positive ? 0 : 1;

    // The top 8 - bitWidth % 8 bits of the first byte are sign bits; the remaining low bits are
    // value bits. For bitWidth 10, positive, the bytes are 0x03 0xFF, giving 1023.
    for (int i = 0; i < 8 - bitWidth % 8; i++)
      preamble = (preamble << 1) | (positive ? 0 : 1);

    for (int i = 8 - bitWidth % 8; i < 8; i++)
      preamble = (preamble << 1) | (positive ? 1 : 0);

    rawB[0] = (byte) preamble;

    for (int i = 1; i <= bitWidth / 8; i++) {
      rawB[i] = (byte) (positive ? 0xFF : 0);
    }

    // BigInteger reads the array as big-endian two's complement, so the first byte decides the
    // sign.
    return new BigInteger(rawB);
  }
}
