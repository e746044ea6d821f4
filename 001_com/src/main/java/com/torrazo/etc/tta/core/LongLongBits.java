/*
 * Turns a value into a fixed-width string of binary digits and passes it to the DefaultBits
 * constructor. The char form repeats one character numBits times. The long form zero-pads
 * non-negative values and trims the leading ones of negative ones. The BigInteger form
 * range-checks the value, encodes negatives in two's complement, and pads through the char form. A
 * value that does not fit raises an Error instead of being truncated.
 */
package com.torrazo.etc.tta.core;

import java.math.BigInteger;

/**
 * Representation of numbers in bit format. Most commonly used for representing
 * immediates in the instruction word. 
 */
public class LongLongBits
	extends DefaultBits
{
	
	public LongLongBits(final int numBits, final char value) {
		super(makeBinaryString(numBits, value));
	}

	public LongLongBits(final int numBits, final long value) {
		super(makeBinaryString(numBits, value));
	}

	public LongLongBits(final int numBits, final BigInteger value) {
		super(makeBinaryString(numBits, value));
	}
	
	/**
	 * Accepts values from -2^(numBits-1) up to 2^numBits - 1, so a positive value may use the full
	 * unsigned range: in 4 bits that is -8 through 15, and 16 or -9 throws.
	 */
	public static String makeBinaryString(final int numBits, final BigInteger value) {
		final BigInteger maxPosPlusOne = new BigInteger("1").shiftLeft(numBits);
		final BigInteger maxNeg = new BigInteger("1").shiftLeft(numBits - 1).negate();
		if (!(value.compareTo(maxPosPlusOne) == -1)) {
			throw new Error("Unrepresentable value in N bits (value=" + 
					value.toString() + " number of bits=" + numBits + ")");
		}
		if (value.compareTo(maxNeg) == -1) {
			throw new Error("Unrepresentable value in N bits (value=" + 
					value.toString() + " number of bits=" + numBits + ")");
		}
		
		String binString = value.toString(2);
		int bitsReturned = binString.length();
		final boolean isNegative = '-' == binString.charAt(0);
		// -3 in 4 bits becomes 16 - 3 = 13, written 1101.
		if (isNegative) {
			final BigInteger maxPos = new BigInteger("1").shiftLeft(numBits);
			final BigInteger positive = maxPos.add(value);
			binString = positive.toString(2);
			bitsReturned = binString.length();
		}
		String bits = null;

		if (bitsReturned > numBits) {
			// Too much bits, precision lost.
			bits = binString.substring(bitsReturned - numBits);
			throw new Error("Unrepresentable value in N bits (value=" + 
					value.toString() + " number of bits=" + numBits + ")");
		} else if (bitsReturned == numBits) {
			// Ok. Exactly "numBits".
			bits = binString;
		} else if (bitsReturned < numBits) {
			// Additional bits must be prepended.
			char signBit = isNegative ? '1' : '0';
			// Left-pads with the sign digit: 5 in 4 bits is 101, which becomes 0101.
			bits = makeBinaryString(numBits - bitsReturned, signBit) 
			+ binString;
		}

		return bits;
	}

	public static String makeBinaryString(int numBits, char value) {
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < numBits; i++) {
			sb.append(value);
		}
		final String bits = sb.toString();
		return bits;
	}
	
	/**
	 * Long.toBinaryString gives a negative value all 64 two's-complement digits, so negatives are
	 * trimmed from the left; zero bits gives the empty string.
	 */
	public static String makeBinaryString(int numBits, long value) {
		
		if (numBits == 0) {
			return "";
		}

		String s = Long.toBinaryString(value);
		int length = s.length();

		// Non-negative output has no leading zeros, so any extra length means the value is too
		// large: 16 in 4 bits is 10000 and throws.
		if(length > numBits && value >= 0) {
			throw new Error("Unrepresentable value in control bits (value=" + 
					value + " number of bits=" + numBits + ")");
		}

		if(length > numBits && value < 0) {
			// The cut-off bits and the kept sign bit must all be ones: -8 fits in 4 bits, -9 not.
			if (!s.substring(0, length-numBits+1).matches("1*")) {
				throw new Error("Unrepresentable value in control bits");
			}
			else {
				// Keeps the low numBits digits: -8 in 4 bits keeps 1000.
				return s.substring(length-numBits, length);	
			}
		}

		if(length == numBits) {
			return s;
		}

		// length < numBits 
		final StringBuffer sb = new StringBuffer();
		// 5 in 8 bits gives 00000101.
		for(; length < numBits; length++) {
			sb.append("0");
		}
		sb.append(s);

		return sb.toString();
	}
}
