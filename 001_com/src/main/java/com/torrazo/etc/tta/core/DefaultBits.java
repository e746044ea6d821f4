/*
 * Holds a bit pattern written with '1', '0' and 'X' (don't-care), plus a binary copy in which each
 * X reads as 0.
 */
package com.torrazo.etc.tta.core;

import com.torrazo.etc.tta.model.IBits;

public class DefaultBits implements IBits {
	
	private String _binaryString;
	private String _threeValueString;
	
	public final static IBits ONE = new DefaultBits("1");
	public final static IBits ZERO = new DefaultBits("0");
	public final static IBits DC = new DefaultBits("X");
	
	public DefaultBits(String threeValueString) {
		_threeValueString = threeValueString;
		// X positions count toward the width: "1X0" gives binary "100" and width 3.
		_binaryString = _threeValueString.replace('X', '0');
	}

	public int getWidth() {
		return _binaryString.length();
	}

	public String getBinaryString() {
		return _binaryString;
	}

	public String getThreeValueString() {
		return _threeValueString;
	}

}
