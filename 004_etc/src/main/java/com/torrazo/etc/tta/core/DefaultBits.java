/*
 * Holds a bit pattern as a string of '0', '1' and 'X' don't-care characters, plus a binary form in
 * which each X becomes 0.
 */
package com.torrazo.etc.tta.core;

import com.torrazo.etc.tta.model.IBits;

public class DefaultBits implements IBits{
    private String _binaryString;

    private String _threeValueString;
    
    public final static IBits ONE = new DefaultBits("1");
    public final static IBits ZERO = new DefaultBits("0");
    public final static IBits DC = new DefaultBits("X");

    public DefaultBits(String threeValueString) {
        _threeValueString = threeValueString;
        // For example, "1X0" gives the binary string "100"; the width is the string length, 3.
        _binaryString = _threeValueString.replace('X','0');
    }

    @Override
    public int getWidth() {
        return _binaryString.length();
    }

    @Override
    public String getBinaryString() {
        return _binaryString;
    }

    @Override
    public String getThreeValueString() {
        return _threeValueString;
    }
}
