package com.torrazo.etc.cusp.analysis.consteval;

import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.BasicTypeConst;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableArrayTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableBasicTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableTypeEntry;

import java.math.BigInteger;

/**
 * Constant value for compile-time evaluation: holds either a double (floating types) or a
 * BigInteger scaled by 2^fracWidth (integer and fixed-point types); _type decides which field is
 * live.
 */
public class VariantNumber implements BasicTypeConst {

    private double _fp_value = 0.0;
    private BigInteger _int_value = new BigInteger("0");

    private BasicType _type = new BasicType();
    private VariantNumber[] _array;
    private boolean _isArray = false;

    /**
     * A scalar is its own one-element array, so getArray()[0] is always usable; setArray replaces
     * this and sets the array flag.
     */
    public VariantNumber() {
        _array = new VariantNumber[1];
        _array[0] = this;
    }

    public VariantNumber(String s) {
        this();
        fromString(s);
    }

    public VariantNumber(BasicType typ) {
        this();
        _type.copy(typ);
    }

    public VariantNumber(boolean value) {
        this();
        _type.setType(0);
        _int_value = new BigInteger((value?"1":"0"));
    }

    public VariantNumber(double value) {
        this();
        _type.setType(11);
        _fp_value = value;
    }

    /* returns a binary String of 1s and 0s */
    public String as10String() {
        StringBuffer sb = new StringBuffer();
        String valString;
        int width = this.getWidth();
        if (this.isFloating()) {
            String floatValBinString;
            // Width 32 packs the value as a single-precision float; any other width is treated as
            // a 64-bit double.
            if (width == 32) {
                int bits = Float.floatToIntBits((float)doubleValue());
                floatValBinString = Integer.toBinaryString(bits);
            } else { // 64 bits
              long bits = Double.doubleToLongBits(doubleValue());
              floatValBinString = Long.toBinaryString(bits);
            }
            char extendBit = '0'; // padding on left, all zeros
            // Pads with zeros up to the type width, because toBinaryString drops leading zeros;
            // the loop assumes the string is never longer than width.
            for (int padBits = (width-floatValBinString.length()); padBits != 0; padBits--) {
                sb.append(extendBit);
            }
            sb.append(floatValBinString);
        } else if (this.isFractional()) {
            // Fixed-point branch: only reached for non-floating fractional types, where _fp_value
            // is not the stored value, so the live scaled value is _int_value.
            long val = _int_value.longValue();
            String fixedValIntString = Long.toBinaryString(val);
            if (val < 0) { // negative
                if (fixedValIntString.length() == 64) {
                  CuspLogger.getLogger("com.torrazo.etc.cusp.analysis").upset("but longs are 64 bits and the MSB of negative is 1");
                }
                // trim off upper bits that are unnecessary
                sb.append(fixedValIntString.substring(64-width));
            } else {
                char extendBit = '0'; // padding on left, all zeros
                for (int padBits = (width-fixedValIntString.length()); padBits != 0; padBits--) {
                    sb.append(extendBit);
                }
                sb.append(fixedValIntString);
            }
        } else {
            String intValBinString = (_int_value.signum() < 0 ? _int_value.add(BigInteger.ONE.shiftLeft(width)) : _int_value).toString(2);
            // A negative value is written as its two's complement of the type width, so
            // BigInteger.toString(2) sees no minus sign.
            char extendBit = _int_value.equals(_int_value.abs()) ? '0' : '1';
            int bitsToPad = (width-intValBinString.length());
            if (bitsToPad < 0) {
                CuspLogger.getLogger("com.torrazo.etc.cusp.analysis").upset("Encountered a binary number that was bigger than the number of bits allowed to represent it (no=bin["+intValBinString+"], type="+this.getType().toString()+")");
            }
            // The loop uses > 0 so that an over-wide value (already logged above) adds no padding
            // instead of looping forever.
            for (int padBits = bitsToPad; padBits > 0; padBits--) {
                sb.append(extendBit);
            }
            sb.append(intValBinString);
        }
        valString = sb.toString();
        return valString;
    }

    /* returns the number itself, as a human-recognizable string */
    public String asNativeString() {
        String stringForm;
        if (this.isFractional()) {
            stringForm = String.valueOf(doubleValue());
        } else {
            stringForm = _int_value.toString();
        }
        return stringForm;
    }

    public boolean isSigned() {
        return _type.isSigned();
    }

    public boolean isSystemC() {
        return _type.isSystemC();
    }

    public boolean isFloating() {
        return _type.isFloating();
    }

    /**
     * Shorthand for some type tests. Returns true if the number
     * is floating point OR fixed-point.
     * 
     * @return TRUE - value is either floating or fixed point.
     */
    public boolean isFractional() {
        // Type codes 23 and 24 are the fixed-point kinds; every other non-floating type is a plain
        // integer.
        return (isFloating() || _type.getType() == 23
                || _type.getType() == 24);
    }

    public int getWidth() {
        return _type.getBitWidth();
    }
    public int getFracWidth() {
        if (isFloating())
            throw new CuspInternalError("Requesting integer part width from a floating point number");
        return _type.getFracWidth();
    }
    public int getIntWidth() {
        if (isFloating())
            throw new CuspInternalError("Requesting integer part width from a floating point number");
        return _type.getIntWidth();
    }

    public void setTypeString(String typeName) {
        _type.fromString(typeName);
    }
    public String getTypeString() {
        return _type.toString();
    }

    public void setType(BasicType typ) {
        _type.copy(typ);
    }
    public BasicType getType() {
        return _type;
    }

    /**
     * Scale factor between the stored integer and the real value, e.g. fracWidth 4 gives 16, so
     * stored 40 means 2.5.
     */
    public double getDivisor() {
        return Math.pow(2.0, getFracWidth());
    }

    public BigInteger getBigInteger() {
        if (isFloating()) {
            if (getType().getType() == 10) {
                // Returns the raw IEEE bit pattern, not the numeric value, for floating types;
                // type 10 uses the 32-bit float layout.
                return BigInteger.valueOf((long)Float.floatToIntBits((float)_fp_value));
            } else {
                return BigInteger.valueOf(Double.doubleToLongBits(_fp_value));
            }
        } else {
            return _int_value;
        }
    }

    public void setBigInteger(BigInteger x) {
        if (isFloating())
            throw new CuspInternalError("Setting a bigInt on a floating point number");
        _int_value = x;
    }

    public double doubleValue() {
        if (isFloating()) {
            return _fp_value;
        } else {
            // Undo the fixed-point scaling, e.g. stored 40 with fracWidth 4 gives 2.5.
            return _int_value.doubleValue()/getDivisor();
        }
    }

    public long longValue() {
        if (isFloating())
            throw new CuspInternalError("Requesting an integer value from a floating point number");
        if (getFracWidth()!=0)
            throw new CuspInternalError("Requesting an integer value from a fixed point number");
        return _int_value.longValue();
    }

    public void setDouble(double x) {
        if (isFloating()) {
            _fp_value = x;
        } else {
            double z = x*getDivisor();
            // An integer type truncates toward zero as a C cast does, e.g. -2.3 stores -2; a
            // fixed-point type floors the scaled value. The result is not clipped here.
            _int_value = BigInteger.valueOf((long)(isFractional() ? Math.floor(z) : z));
            CuspLogger.getLogger("com.torrazo.etc.cusp.analysis");
        }
    }

    public void setLong(long x) {
        if (isFloating()) {
            _fp_value = x;
        } else {
            // With fracWidth 0 this is just x; the double product loses precision for magnitudes
            // above 2^53.
            double z = x*getDivisor();
            _int_value = BigInteger.valueOf((long)Math.floor(z));
            CuspLogger.getLogger("com.torrazo.etc.cusp.analysis");
        }
    }

    /**
     * Wraps a non-floating value into the type's width: unsigned to 0..2^w-1, signed to
     * -2^(w-1)..2^(w-1)-1; e.g. signed width 8 turns 200 into -56. Logs a warning when the value
     * changes.
     */
    public void clipValue() {
        if (!isFloating()) {
            BigInteger old_iv = _int_value;
            if (isSigned() && _int_value.compareTo(BigInteger.ZERO) < 0) {
                // if in 2's complement format, convert from 2's complement before masking
                _int_value = BigInteger.ONE.shiftLeft(getWidth()).subtract(_int_value.negate());
            }
            _int_value = _int_value.and(BigInteger.ONE.shiftLeft(getWidth())
                                                      .subtract(BigInteger.ONE));
            if (isSigned() && _int_value.compareTo(BigInteger.ONE.shiftLeft(getWidth()-1)) >= 0) {
                // for a signed value with the top bit set, convert back to a negative number
                // in the range -1*2^(getWidth()-1) thru -1
                _int_value = _int_value.subtract(BigInteger.ONE.shiftLeft(getWidth()));
            }
            if (old_iv.compareTo(_int_value)!=0) {
                CuspLogger.getLogger("com.torrazo.etc.cusp.analysis").warning("Value "+old_iv+" was truncated to "+_int_value);
            }
       }
    }

    /* common routine: add OR sub */
    private VariantNumber _addSub(VariantNumber x, boolean sub) {
        /* type is unimportant: I want the maximum type the two can hold */
        BasicType newType = BasicType.maxType(x.getType(), _type);
        if (newType == null) // there can be cases when we don't add numbers 
            return null;

        VariantNumber v = new VariantNumber(newType);

        if (v.isFloating()) {
            if (!sub) {
                v.setDouble(doubleValue() + x.doubleValue());
            } else {
                v.setDouble(doubleValue() - x.doubleValue());
            }
        } else {
            /* make sure the fractional part is shifted just right */
            /* only shift "me" if my fractional width is less than the answer's */
            BigInteger a = getBigInteger();
            // Align both operands to the result's fracWidth before adding, e.g. 1.5 at frac 1 (3)
            // plus 0.25 at frac 2 (1) gives 6 + 1 = 7 at frac 2 (1.75).
            if (getFracWidth() < v.getFracWidth()) {
                a = a.shiftLeft(v.getFracWidth() - getFracWidth());
            }
            /* only shift "your" if your fractional width is less than the max fractional width */
            BigInteger b = x.getBigInteger();
            if (x.getFracWidth() < v.getFracWidth()) {
                b = b.shiftLeft(v.getFracWidth() - x.getFracWidth());
            }

            if (!sub) {
                v.setBigInteger(a.add(b));
            } else {
                v.setBigInteger(a.subtract(b));
            }
        }
        // The result is wrapped to the result type, so overflow wraps rather than widening.
        v.clipValue();
        return v;
    }

    public VariantNumber negate() { 
        VariantNumber v = new VariantNumber(_type);

        if (v.isFloating()) {
            v.setDouble(-doubleValue());
        } else {
            // Not clipped: negating the most negative signed value leaves a result one step out of
            // range.
            v.setBigInteger(getBigInteger().negate());
        }

        return v;
    }

    public VariantNumber add(VariantNumber x) { return _addSub(x, false); }
    public VariantNumber sub(VariantNumber x) { return _addSub(x, true); }

    public VariantNumber shl(VariantNumber x) {
        if (x.isFractional()) {
            return null;
        }
            
        // longValue throws for floating or fixed-point amounts; fractional amounts were already
        // rejected above.
        long amt = x.longValue(); // hope it fits...
        VariantNumber v = new VariantNumber(_type);

        if (v.isFloating()) {
            v.setDouble(doubleValue()*Math.pow(2.0, amt));
        } else if (v.isFractional()) {
            // increase the integer width, but NOT the bitwidth, twiddle the fractional bits to match
            v.getType().setIntWidth(v.getType().getIntWidth() + (int)amt);
            v.setBigInteger(getBigInteger());
        } else {
            // Integer shl widens the type by amt, so the shifted-out bits are kept rather than
            // wrapped away by clipValue.
            v.getType().setBitWidth(v.getType().getBitWidth() + (int)amt);
            v.setBigInteger(getBigInteger().shiftLeft((int)amt));
        }

        v.clipValue();
        return v;
    }

    public VariantNumber shr(VariantNumber x) {
        if (x.isFractional()) {
            return null;
        }
            
        long amt = x.longValue(); // hope it fits...
        VariantNumber v = new VariantNumber(_type);

        if (v.isFloating()) {
            v.setDouble(doubleValue()*Math.pow(0.5, amt));
        } else if (v.isFractional()) {
            // decrease the integer width
            v.getType().setIntWidth(v.getType().getIntWidth() - (int)amt);
            v.setBigInteger(getBigInteger());
        } else {
            // preserve width
            v.setBigInteger(getBigInteger().shiftRight((int)amt));
        }

        v.clipValue();
        return v;
    }

    public VariantNumber div(VariantNumber x) {
        VariantNumber v = new VariantNumber(_type);

        if (v.isFloating() || x.isFloating()) {
            // if either is floating, then the answer needs to be floating, and must be of larger size
            BasicType newType = BasicType.maxType(x.getType(), _type);
            // Floating division takes the larger of the two types; a null from maxType would make
            // setType fail here.
            v.setType(newType);
            v.setDouble(doubleValue() / x.doubleValue());
        } else if (v.isFractional() || x.isFractional()) {
            // if either is fractional, then both must be converted to floats, and the answer will also be float
            v.setType(new BasicType(11));
            v.setDouble(doubleValue() / x.doubleValue());
        } else {
            // BigInteger.divide truncates toward zero and throws ArithmeticException when the
            // divisor is zero.
            v.setBigInteger(getBigInteger().divide(x.getBigInteger()));
        }

        v.clipValue();
        return v;
    }

    public VariantNumber mod(VariantNumber x) {
        VariantNumber v = new VariantNumber(_type);

        if (v.isFloating() || x.isFloating()) {

            // if either is floating, then the answer needs to be floating, and must be of larger size
            BasicType newType = BasicType.maxType(x.getType(), _type);
            v.setType(newType);
            v.setDouble(doubleValue() % x.doubleValue());
        } else if (v.isFractional() || x.isFractional()) {
            // if either is fractional, then both must be converted to floats, and the answer will also be float
            v.setType(new BasicType(11));
            v.setDouble(doubleValue() % x.doubleValue());
        } else {
            // BigInteger.remainder truncates toward zero, taking the dividend's sign, and throws
            // when the modulus is zero.
            v.setBigInteger(getBigInteger().remainder(x.getBigInteger()));
        }

        v.clipValue();
        return v;
    }

    public VariantNumber mul(VariantNumber x) {
        /* type is unimportant: I want the maximum type the two can hold */
        BasicType newType = BasicType.maxType(x.getType(), _type);
        if (newType == null) // there can be cases when we don't add numbers 
            return null;

        VariantNumber v = new VariantNumber(newType);

        if (v.isFloating()) {
            v.setDouble(doubleValue() * x.doubleValue());
        } else {
            // work out correct widths: the width of the result is the sum of the widths of each operand.
            //   the answer should be clipped if too large.
            v.getType().setBitWidth(getWidth()+x.getWidth());
            v.getType().setIntWidth(getIntWidth()+x.getIntWidth());
            v.setBigInteger(getBigInteger().multiply(x.getBigInteger()));
        }
        v.clipValue();
        return v;
    }

    public String getString() {
        if (isFractional()) {
            return ""+doubleValue();
        } else {
            return _int_value.toString();
        }
    }

    public void fromString(String s) {
        // Any '.', or an exponent in a non-hex literal, makes the literal floating; otherwise
        // trailing U/L suffixes choose the integer type.
        boolean floating = (s.indexOf('.') >= 0)
                || (!s.startsWith("0x") && !s.startsWith("0X") && !s.startsWith("#")
                    && (s.indexOf('e') >= 0 || s.indexOf('E') >= 0));

        char lastch = ' ';
        char lastchButOne = ' ';
        if (s.length() > 0) {
            lastch = s.charAt(s.length()-1);
        }
        if (s.length() > 1) {
            lastchButOne = s.charAt(s.length()-2);
        }
        try {
            if (!floating) {
                String v;

                if (lastch == 'U' || lastch == 'L') {
                    // check last chars for valid combination
                    if (lastchButOne == 'U' || lastchButOne == 'L') {
                        // ignore two - for instance, 333UL, but if you
                        // do something like 333LU shame on you
                        v = s.substring(0, s.length()-2);
                    } else { 
                        // ignore one
                        v = s.substring(0, s.length()-1);
                    }
                } else {
                    v = s;
                }
                // Uses the last two raw characters, so "5UL" is unsigned long and "5LL" is long
                // long.
                boolean isUnsigned = lastch == 'U' || lastchButOne == 'U';
                boolean isLong = lastch == 'L' || lastchButOne == 'L';
                boolean isLongLong = lastch == 'L' && lastchButOne == 'L';
                boolean isUU = lastch == 'U' && lastchButOne == 'U';

                if (isUU || isLongLong) {
                    /* change default type to ULONGLONG or LONGLONG */
                    _type.setType(isUnsigned?35:5);
                } else if (isLong) {
                    /* change default type to ULONG or LONG */
                    _type.setType(isUnsigned?34:4);
                } else {
                    /* change default type to UINT or INT */
                    _type.setType(isUnsigned?33:3);
                }
                // Long.decode accepts decimal, 0x/# hex and leading-0 octal; values beyond 64 bits
                // throw and are reported as an invalid format.
                _int_value = isUnsigned ? decodeUnsigned(v) : BigInteger.valueOf(Long.decode(v).longValue());
                clipValue();
                
                return;
            }

            // floating-point #

            String v = s;

            // Only lowercase 'f' marks a float literal; everything else parses as double.
            if (lastch == 'f') {
                v = s.substring(0, s.length()-1);
                // change default type to FLOAT
                _type.setType(10);
            } else {
                // default to DOUBLE
                _type.setType(11);
            }

            double d = Double.parseDouble(v);
            // NaN is rejected so it goes through the same invalid-format error as unparseable
            // text.
            if (Double.isNaN(d))
                throw new NumberFormatException();
            _fp_value = d;
                
            clipValue();
            return;

        } catch (NumberFormatException e) {
            /* fall through to the error below */
        }
        // Reached only from the NumberFormatException path, since both successful branches return.
        throw new CuspError("Invalid number format - \"" + s + "\"");
    }

    private static BigInteger decodeUnsigned(String v) {
        try {
            return BigInteger.valueOf(Long.decode(v).longValue());
        } catch (NumberFormatException e) {
            int radix = 10;
            String digits = v;
            if (v.startsWith("0x") || v.startsWith("0X")) {
                radix = 16;
                digits = v.substring(2);
            } else if (v.startsWith("#")) {
                radix = 16;
                digits = v.substring(1);
            } else if (v.length() > 1 && v.startsWith("0")) {
                radix = 8;
                digits = v.substring(1);
            }
            return new BigInteger(Long.toUnsignedString(Long.parseUnsignedLong(digits, radix)));
        }
    }

    public VariantNumber cast(BasicType typ) {
        VariantNumber v = new VariantNumber(typ);

        if (v.isFloating() || this.isFloating()) {
            // at least one of the two is floating-point
            v.setDouble(doubleValue());
        } else {
            /* make sure the fractional part is shifted just right */
            int shift = v.getFracWidth() - getFracWidth();
            // A negative shift (narrowing the fraction) makes shiftLeft shift right, dropping low
            // fraction bits with floor rounding.
            v.setBigInteger(getBigInteger().shiftLeft(shift));
        }

        v.clipValue();
        return v;
    }

    public int compareTo(VariantNumber v) {
        // Only values of equal type may be compared; no conversion is done here.
        if (!v._type.equals(_type)) {
            throw new CuspInternalError("Two numbers to be compared don't have the same type: "+v._type.toString()+" / "+_type.toString());
        }
        if (isFloating()) {
            // comparing two floating point numbers
            if (this.doubleValue() < v.doubleValue()) {
                return -1;
            } else if (this.doubleValue() > v.doubleValue()) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return _int_value.compareTo(v._int_value);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (! (o instanceof VariantNumber)) return false;
        VariantNumber v = (VariantNumber)o;
        if (! v.getType().equals(getType())) return false;
        if (isFloating()) { // floating point numbers
            // Uses primitive ==, so NaN never equals itself and 0.0 equals -0.0.
            return doubleValue() == v.doubleValue(); 
        } else {
            return getBigInteger().equals(v.getBigInteger());
        }
    }

    @Override
    public Object clone() {
        // make a copy
        VariantNumber V = new VariantNumber();
        V.setType(new BasicType());
        V.getType().copy(this.getType());
        // The clone shares the immutable BigInteger but not the array; its _array points to
        // itself.
        V._int_value = this._int_value;
        V._fp_value = this._fp_value;
        return V;
    }

    public boolean isZero() {
        if (isFloating()) {
            return _fp_value == 0.0;
        } else {
            return 0 == _int_value.compareTo(BigInteger.ZERO);
        }
    }

    public VariantNumber bit(VariantNumber bitNum) {
        if (isFloating())
            throw new CuspInternalError("'bit' op cannot be called on a floating point number");
        VariantNumber ans = new VariantNumber();
        ans.setType(new BasicType(0));
        // Result type 0 is the boolean type; bit numbers are cast to int, and a negative index
        // throws from testBit.
        ans.setLong(_int_value.testBit((int)(bitNum.longValue())) ? 1L : 0L);
        return ans;
    }
    public void setBit(VariantNumber bitNum, VariantNumber val) {
        if (isFloating())
            throw new CuspInternalError("'setbit' op cannot be called on a floating point number");
        // The value must have type 0; its longValue decides set (1) or clear (anything else).
        if (val.getType().getType() != 0)
            throw new CuspInternalError("'setbit' op cannot be passed a non boolean value");

        if (val.longValue() == 1) {
            _int_value = _int_value.setBit((int)(bitNum.longValue()));
        } else {
            _int_value = _int_value.clearBit((int)(bitNum.longValue()));
        }
    }

    public VariantNumber not() {
        VariantNumber v = new VariantNumber(_type);

        if (isFloating()) {
            throw new CuspInternalError("Logical 'Not' cannot be used on a floating point number");
        } else {
            // BigInteger.not gives -x-1 for signed types; unsigned types flip only the bits
            // within the width.
            v.setBigInteger(isSigned() ? getBigInteger().not() : getBigInteger().xor(BigInteger.ONE.shiftLeft(getWidth()).subtract(BigInteger.ONE)));
        }
        return v;
    }

    public VariantNumber range(int hi, int lo) {
        if (isFloating())
            throw new CuspInternalError("'Range' operation cannot be used on a floating point number");
            
        VariantNumber v = new VariantNumber(_type);

        // Inclusive bounds, e.g. range(7,4) yields 4 bits taken from bits 4..7.
        int width = hi-lo+1;
        if (_type.isInteger()) {
            // Integer sources keep their signedness with types 21/22 of the new width; fixed-point
            // sources become type 25.
            v.setType(new BasicType(_type.isSigned() ? 21 : 22, width));
        } else {
            v.setType(new BasicType(25,width));
        }

        for (int i=0; i < width; i++) {
            if (_int_value.testBit(lo+i)) {
                v._int_value = v._int_value.setBit(i);
            } else {
                v._int_value = v._int_value.clearBit(i);
            }
        }
        v.clipValue();
        return v;
    }
    public VariantNumber band(VariantNumber v) {
        if (v.isFloating() || isFloating()) {
            throw new CuspInternalError("'&' operation cannot be used on a floating point number");
        } else {
            if (!v.getType().equals(getType()))
                throw new CuspInternalError("'&' operation must be performed between the same types");
            VariantNumber res = new VariantNumber(this.getType());
            res.setBigInteger(v.getBigInteger().and(getBigInteger()));
            return res;
        }
    }

    public VariantNumber bor(VariantNumber v) {
        if (v.isFloating() || isFloating()) {
            throw new CuspInternalError("'|' operation cannot be used on a floating point number");
        } else {
            // Only the total and int widths must match here, unlike & and ^, which need fully
            // equal types.
            if ((v.getType().getBitWidth() != this.getType().getBitWidth()) 
                || (v.getType().getIntWidth() != this.getType().getIntWidth()))
                throw new CuspInternalError("'|' operation must be performed between types with the same width + fractional bit count ("+v.getType().toString()+" <-> "+this.getType().toString()+")");
            VariantNumber res = new VariantNumber(this.getType());
            res.setBigInteger(v.getBigInteger().or(getBigInteger()));
            return res;
        }
    }

    public VariantNumber bxor(VariantNumber v) {
        if (v.isFloating() || isFloating()) {
            throw new CuspInternalError("'^' operation cannot be used on a floating point number");
        } else {
            if (!v.getType().equals(getType()))
                throw new CuspInternalError("'^' operation must be performed between the same types");
            VariantNumber res = new VariantNumber(this.getType());
            res.setBigInteger(v.getBigInteger().xor(getBigInteger()));
            return res;
        }
    }

    public VariantNumber concat(VariantNumber v) {
        if (v.isFloating() || isFloating()) {
            throw new CuspInternalError("concat operation cannot be used on a floating point number");
        } else {
            int vWidth = v.getType().getBitWidth();
            int width = this.getType().getBitWidth() + vWidth;
            VariantNumber res = new VariantNumber(new BasicType(25, width));
            // The right operand is masked to its own width so a negative value's sign bits cannot
            // spill into the left part; the left part is shifted above it.
            BigInteger val = v.getBigInteger().and(BigInteger.ONE.shiftLeft(vWidth).subtract(BigInteger.ONE));
            val = val.or(getBigInteger().shiftLeft(vWidth));
            res.setBigInteger(val);
            return res;
        }
    }

    public VariantNumber[] getArray() {
        return _array;
    }

    public boolean isArray() {
        return _isArray;
    }

    public void setArray(VariantNumber[] array) {
        _array = array;
        _isArray = true;
    }

    public SymbolTableTypeEntry getSymbolTableType() {
        if (isArray()) {
            // The element type is taken from element 0, so all elements are assumed to share that
            // type.
            return new SymbolTableArrayTypeEntry(getArray()[0].getSymbolTableType(),getArray().length);
        } else {
            return new SymbolTableBasicTypeEntry(getType());
        }
    }
}
