package com.torrazo.etc.tta.core;

import java.math.BigInteger;

/**
 * An implementation of bits backed by a string
 * of binary (1, 0) digits that hold the bit settings.
 */
public class LongLongBits extends DefaultBits
{

    /**
     * Make from an N bit value.
     * @param n the width of the bits.
     * @param value the value to set the bits to
     */
    public LongLongBits(
	int n,
	long value)
    {
	super(makeBinaryString(n, value));
    }

    /**
     * Construct bits from a (possibly negative) BigInteger;
     * the number of bits is explicitly specified.
     */
    public LongLongBits(int n, BigInteger B)
    {
	super(makeBinaryString(n, B));
    }

    /**
     * Encode a BigInteger as a string of n binary digits.
     */
    private static String makeBinaryString(int n, BigInteger B)
    {
	/*
	 * The representation of the bits is a binary string:
	 *
	 * - values from -2^(n-1) up to 2^n - 1 can be represented
	 * - negative values are stored in two's complement
	 * - if the value has too many bits, it is rejected
	 * - if it has too few bits, it is padded on the left
	 *   (with ones if it is negative, zeros otherwise)
	 *
	 * examples (n = 3): -1 = "111"
	 *                    2 = "010"
	 */

	// We can represent only values less than 2^n
	BigInteger max_pos_plus_one = new BigInteger("1").shiftLeft(n);
	// We cannot represent values less than -2^(n-1)
	BigInteger max_neg = new BigInteger("1").shiftLeft(n-1);
	max_neg = max_neg.negate();

	// compareTo returns only -1, 0 or 1, so "!= -1" rejects every B of at least 2^n; for n = 3
	// that is 8 and above.
	if (B.compareTo(max_pos_plus_one) != -1) {
	    throw new Error("Unrepresentable value in N bits" +
			     " (value=" +
			     B.toString() +
			     " number of bits=" +
			     n +
			     ")");
	}

	// For n = 3 the lowest accepted value is -4; -5 and below are rejected here.
	if (B.compareTo(max_neg) == -1) {
	    throw new Error("Unrepresentable value in N bits" +
			     " (value=" +
			     B.toString() +
			     " number of bits=" +
			     n +
			     ")");
	}

	// The string representation of a BigInteger uses
	// the minus sign to signify negativity
	String bs = B.toString(2);

	int len = bs.length();
	boolean neg;
	// true if the number is negative
	neg = ('-' == bs.charAt(0));

	// For a negative number, use the two's complement
	// bit pattern instead.
	if (neg)
	  {
	    // The two's complement of a negative value
	    // is the value added to 2^n.
	    BigInteger bhigh =
	      new BigInteger("1").shiftLeft(n);
	    // Adding 2^n maps a negative value into the range of its unsigned pattern: for n = 3, -1
	    // becomes 8 - 1 = 7, which is "111".
	    BigInteger bnew = bhigh.add(B);
	    bs = bnew.toString(2);
	    // The pattern of a negative value in range can be shorter than n, so the padding below
	    // uses the sign to choose the fill digit.
	    len = bs.length();
	  }

	// At this point, the binary string represented
	// by bs will either be exactly n digits long,
	// or too long or too short.

	String bits = null;

	// After the range checks above, a string longer than n can only come from values between
	// 2^(n-1) and 2^n - 1; they are accepted because their length is at most n.
	if (len > n)
     	  {
	    bits = bs.substring(len-n);
	    throw new Error("Unrepresentable value in N bits" +
			     " (value=" +
			     B.toString() +
			     " number of bits=" +
			     n +
			     ")");
	  }

	else if (len == n)
	  {
	    bits = bs;
	  }

	// If we have too few bits of value, prepend zeroes
	// (for non-negative numbers) or ones (for negative
	// numbers) until n chars exist.
	else if (len < n)
	  {
	    char dc;
	    if (neg) {
		dc = '1';
	    }
	    else {
		dc = '0';
	    }
	    // For n = 5 and -1, bs is "11111" already, but for -4 with n = 3 bs is "100" and no fill
	    // is needed; the fill only matters when the pattern is shorter.
	    String prolog = makeBinaryString(n - len, dc);
	    bits = prolog + bs;
	  }

	return bits;
    }

    /**
     * Synthesize a string of count copies of the character c
     */
    private static String makeBinaryString(int count, char c) {
	StringBuffer s = new StringBuffer();
	for (int i = 0; i < count; ++i) {
	    s.append(c);
	}
	return s.toString();
    }
		
    /**
     * Unlike the BigInteger version, this one accepts any non-negative value of at most n bits and
     * only trims negative values.
     */
    private static String makeBinaryString(int n, long value) {
	// A zero width yields an empty pattern whatever the value.
	if (n == 0) {
	    return ""; 
	}
	long v = value;
	// Long.toBinaryString gives the unsigned 64-bit pattern, so every negative value produces a
	// 64-character string.
	String s = Long.toBinaryString(v);
	int length = s.length(); 
	// A negative value will have a large
	// length because of the extension of the sign.

	if ((length > n) && (value >= 0)) {
	    // Not enough bits: can only allow
	    // this for negative values.
	    throw new Error("Unrepresentable value in control bits" +
			     " (value=" +
			     value + 
			     " number of bits=" +
			     n +
			     ")");
	}
	else if ((length > n) && (value < 0)) {

	    // The bits that are cut off, and the kept sign bit.
	    String hi = s.substring(0, length-n+1);

	    // All must be ones: -8 fits in 4 bits, -9 does not.
	    if (!hi.matches("1*")) {
		throw new Error("Unrepresentable value in control bits"); 
	    }
	    // otherwise we can trim it
	    return s.substring(length-n, length);
	}
	else if (length == n) {
	    // no problem
	    return s;
	}
	else {
	    // length < n: pad with zeros
	    StringBuffer sb = new StringBuffer();
	    // Only non-negative values reach this branch, so zero fill keeps the value: 2 with n = 5
	    // becomes "00010".
	    while (length < n) {
		sb.append("0");
		++length;
	    }
	    sb.append(s);
	    return sb.toString();
	}
    }

}
