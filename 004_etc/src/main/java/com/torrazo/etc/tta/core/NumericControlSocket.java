package com.torrazo.etc.tta.core;

import com.torrazo.etc.tta.model.IBits;

import java.math.BigInteger;

/** Implement a special socket for controlling immediate fields.
 * No encoding or decoding logic is implemented on its interface.
 */
public class NumericControlSocket extends DefaultSocketInstance {
	public NumericControlSocket() {
		// Constructed as a triggered socket that is not a role socket, unlike
		// TriggerSocketInstance which passes true for both.
		super(true, false);
	}

	/**
	 * When the field is idle its bits are don't-care across the whole socket width.
	 */
	public IBits getIdleFieldBits() {
		return new DontCareBits(getWidth());
	}

	public IBits getCodedFieldBits(Object value) {
		IBits bits = null;
		// Any failure in parsing or encoding, including an out-of-range value, is turned into one
		// Error naming the value.
		try {
			// The value is either a number of some kind
			// or a string of decimal digits.
			//
			// Encode it as signed bits.
			if (value instanceof java.math.BigInteger) {
				java.math.BigInteger B = (java.math.BigInteger)value;
				bits = new LongLongBits(getWidth(), B);
			} else if (value instanceof Number) {
				long L = ((Number) value).longValue();
				bits = new LongLongBits(getWidth(), L);
			} else if (value instanceof String)	{
				String bitvector = (String)value;
				// A String is parsed as a decimal number, so "-3" works but a binary digit string
				// such as "101" is read as one hundred and one.
				java.math.BigInteger tmpValue = new java.math.BigInteger(bitvector);
				bits = new LongLongBits(getWidth(), tmpValue);
			}
		} catch (Exception e) {
			throw new Error("Could not encode immediate: " + value);
		}

		// A value of any other type gives null rather than an error.
		return bits;
	}
}
