/*
 * Makes a socket act as a numeric instruction word field. Its idle encoding is all X, and a
 * BigInteger, other Number or decimal String is encoded at the socket width through LongLongBits.
 */
package com.torrazo.etc.tta.core;

import com.torrazo.etc.tta.model.IBits;

import java.math.BigInteger;

public class NumericControlSocket 
extends DefaultSocketInstance { 
	
	public NumericControlSocket() {
		super();
	}
	
	public IBits getIdleFieldBits() {
		return new LongLongBits(getWidth(), 'X');
	}
	
	/**
	 * Other types give null; a String that is not a decimal integer becomes an Error naming the
	 * value.
	 */
	public IBits getCodedFieldBits(final Object o) {
		
		IBits bits = null;
		try {
			if (o instanceof BigInteger) {
				bits = new LongLongBits(getWidth(), (BigInteger)o);
			} else if (o instanceof Number) {
				bits = new LongLongBits(getWidth(), ((Number)o).longValue());
			} else if (o instanceof String) {
				bits = new LongLongBits(getWidth(), new BigInteger((String) o));
			}
		} catch (final Exception e) {
			throw new Error("Could not encode immediate: " + o);
		}
		
		return bits;
	}
	
	public boolean isFieldValue() {
		return true;
	}
}
