/*
 * Holds one compile-time constant as an integer, a double, a fixed-point number, a function
 * pointer, a string or an array of such values. Integer and fixed-point values are stored as a
 * BigInteger mantissa `_fxRep` that is scaled by 2^-`_fracExp`, and doubles are stored in
 * `_fpRep`. Arithmetic picks a result kind with `_getResultKind`, turns doubles into fixed point
 * through `fixedValue` where it needs to, and aligns fractional exponents before it combines
 * mantissas. `cast` and `mask` truncate and wrap a value through `_castToFormat`. The shown
 * methods return `this` or a new instance and never assign fields of an existing value after
 * construction.
 */
package com.torrazo.etc.cusp.analysis.consteval;

import com.torrazo.etc.cusp.cdfg.core.ICdfgValue;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgArrayType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;

import java.math.BigInteger;
import java.util.Arrays;

public class VariantNumber implements ICdfgValue {

	/**
	 * Number of fraction bits that `fixedValue` keeps when it turns a double into fixed point, and
	 * the width that `getBitWidth` reports for doubles.
	 */
	static private final int DOUBLE_PRECISION = 32;
	/**
	 * Fixed-point division pre-shifts its operands so the quotient comes out with roughly this
	 * many significant bits.
	 */
	static private final int DIV_PRECISION = 64;

	/**
	 * Array values never set a kind, so `_kind` stays null for them, and `equals` and `hashCode`
	 * use that null to switch to element-wise comparison.
	 */
	static private enum Kind {

		C_INTEGER,
		C_FLOATING,
		SC_FXNUM,
		FUNCTION_POINTER,
		C_STRING
	}

	static private enum BinaryBitOp {

		AND, OR, XOR
	}

	private Kind _kind = null;
	private boolean _isArray = false;
	/**
	 * The mantissa: the value is `_fxRep` * 2^-`_fracExp`. It stays zero for doubles, strings and
	 * function pointers.
	 */
	private BigInteger _fxRep = BigInteger.ZERO;
	/**
	 * Integer bits of the value: normally `_bitLength` - `_fracExp`, but casts and `range`
	 * overwrite it with a declared width, and `equals`, `getType` and `concat` read it.
	 */
	private int _castIntWidth = 0;
	/**
	 * Includes one extra bit for the sign.
	 */
	private int _bitLength = 0;
	/**
	 * A value of zero or less means the value is a whole number. `isInteger` relies on this, and
	 * `getBigInteger` shifts left by -`_fracExp`.
	 */
	private int _fracExp = 0;
	private double _fpRep = 0;
	/**
	 * On a scalar this defaults to a one-element array holding the value itself, so `getArray`
	 * works on non-arrays too.
	 */
	private VariantNumber[] _array = new VariantNumber[] { this };
	private SymbolTableFunctionEntry _function = null;
	public String _string = null;

	// Attempts to reduce the number of binary digits used to represent the number
	private void _setFxRep(final BigInteger n, int fracExp) {
		// Factor out powers of two from the number and the scaling factor
		final int shift = Math.max(Math.min(fracExp, n.getLowestSetBit()), 0);
		// Strips shared powers of two, and never lets `_fracExp` drop below zero through this
		// step. Example: n=12 with fracExp=3 (1.5) gives shift 2, then `_fxRep`=3, `_fracExp`=1,
		// `_bitLength`=3 and `_castIntWidth`=2. For zero, `getLowestSetBit` returns -1, so the
		// shift is 0.
		_fxRep = n.shiftRight(shift);
		_fracExp = fracExp - shift;
		_bitLength = _fxRep.bitLength();
		++_bitLength; // +1 to account for the sign bit
		_castIntWidth = _bitLength - _fracExp;
	}

	private VariantNumber(final Kind kind, BigInteger n) {
		_kind = kind;
		_setFxRep(n, 0);
	}

	private VariantNumber(final Kind kind, BigInteger n, final int fracExp) {
		_kind = kind;
		_setFxRep(n, fracExp);
	}

	/**
	 * `_setFxRep` derives its own integer width, so the declared width has to be assigned after
	 * that call.
	 */
	private VariantNumber(final Kind kind, BigInteger n, final int intWidth, final int fracExp) {
		_kind = kind;
		_setFxRep(n, fracExp);
		_castIntWidth = intWidth;
	}

	/**
	 * Example: n=8 with fracExp=2 leaves the loop as n=2 with fracExp=0.
	 */
	private VariantNumber(final Kind kind, long n, int fracExp) {
		// Factor out powers of two from the number and the scaling factor
		while (fracExp > 0 && (n & 1) == 0) {
			n >>= 1;
			--fracExp;
		}

		_kind = kind;
		_setFxRep(BigInteger.valueOf(n), fracExp);
	}

	/**
	 * The fixed-point fields stay at zero here, so every method checks for `C_FLOATING` before it
	 * reads the mantissa.
	 */
	private VariantNumber(final Kind kind, final double d) {
		_kind = kind;
		_fpRep = d;
	}

	private VariantNumber(final VariantNumber[] array) {
		_array = array;
		_isArray = true;
	}

	private VariantNumber(final Kind kind, final String s) {
		_kind = kind;
		_string = s;
	}

	private VariantNumber(final Kind kind, final SymbolTableFunctionEntry f) {
		_kind = kind;
		_function = f;
	}

	static public VariantNumber fromLong(final long n) {
		return new VariantNumber(Kind.C_INTEGER, BigInteger.valueOf(n));
	}

	static public VariantNumber fromBigInteger(final BigInteger n) {
		return new VariantNumber(Kind.C_INTEGER, n);
	}

	static public VariantNumber fromBoolean(final boolean b) {
		return new VariantNumber(Kind.C_INTEGER, b ? BigInteger.ONE : BigInteger.ZERO);
	}

	static public VariantNumber fromDouble(double d) {
		return new VariantNumber(Kind.C_FLOATING, d);
	}

	static public VariantNumber fromFixed(final long n, final int fracExp) {
		return new VariantNumber(Kind.SC_FXNUM, n, fracExp);
	}

	static public VariantNumber fromFixed(final BigInteger n, final int fracExp) {
		return new VariantNumber(Kind.SC_FXNUM, n, fracExp);
	}

	/**
	 * Any '.' selects double parsing. Otherwise `Long.parseLong` is used, which throws
	 * `NumberFormatException` for text such as "1e5".
	 */
	static public VariantNumber fromString(final String s) {
		boolean floating = (s.indexOf('.') >= 0);

		if (floating) {
			return fromDouble(Double.parseDouble(s));
		} else {
			return fromLong(Long.parseLong(s));
		}
	}

	static public VariantNumber fromFunctionPointer(final SymbolTableFunctionEntry f) {
		return new VariantNumber(Kind.FUNCTION_POINTER, f);
	}

	static public VariantNumber fromStringConstant(final String s) {
		return new VariantNumber(Kind.C_STRING, s);
	}

	static public VariantNumber fromArray(final VariantNumber[] array) {
		return new VariantNumber(array);
	}

	/**
	 * A fixed-point value with no fraction bits also counts as an integer. Strings and function
	 * pointers pass too, since their `_fracExp` is 0.
	 */
	public boolean isInteger() {
		return _kind != Kind.C_FLOATING && _fracExp <= 0;
	}

	public boolean isFloating() {
		return _kind == Kind.C_FLOATING;
	}

	public boolean isFunction() {
		return _kind == Kind.FUNCTION_POINTER;
	}

	public boolean isString() {
		return _kind == Kind.C_STRING;
	}

	public BigInteger getBigInteger() {
		// For doubles this returns the raw IEEE bit pattern, not the numeric value. Otherwise a
		// positive `_fracExp` becomes a right shift that rounds down: 1.5 (3, fracExp 1) gives 1,
		// and -1.5 gives -2.
		return (_kind == Kind.C_FLOATING ? BigInteger.valueOf(Double.doubleToLongBits(_fpRep)) : _fxRep.shiftLeft(-_fracExp));
	}

	public VariantNumber fixedValue() {
		// Scales by 2^32 and truncates through the long cast. Example: 0.75 becomes 3221225472
		// with fracExp 32, which the long constructor reduces to 3 with fracExp 2.
		return _kind == Kind.C_FLOATING ? fromFixed((long) (_fpRep * Math.pow(2, DOUBLE_PRECISION)), DOUBLE_PRECISION) : this;
	}

	public double doubleValue() {
		return _kind == Kind.C_FLOATING ? _fpRep : _fxRep.doubleValue() / Math.pow(2, _fracExp);
	}

	public String stringValue() {
		return _string;
	}

	public SymbolTableFunctionEntry functionValue() {
		return _function;
	}

	/**
	 * `BigInteger.longValue` keeps only the low 64 bits of larger values.
	 */
	public long longValue() {
		if (! isInteger()) {
			throw new CuspInternalError("Operation only implemented for integers.");
		}
		
		return _fxRep.shiftLeft(-_fracExp).longValue();
	}

	/**
	 * Converts to a target format given as total bit width, fraction bits and signedness, wrapping
	 * the value like two's-complement hardware. A double is first converted through `fixedValue`.
	 */
	private VariantNumber _castToFormat(Kind kind, int bitWidth, int fracExp, boolean signed) {
		switch (kind) {
		case C_INTEGER:
			if (fracExp > 0) {
				throw new CuspInternalError("Trying to create integer type with positive fractional exponent.");
			}
			break;
		case SC_FXNUM:
			break;
		default:
			throw new CuspInternalError("Can only width-cast to integer or fixed-point types.");
		}
		
		final VariantNumber fx = fixedValue();

		// Align the fxRep to the correct binary point
		BigInteger n = fx._fxRep;

		// If the value has more fraction bits than the target, the extra bits are dropped by an
		// arithmetic right shift.
		if (fx._fracExp > fracExp) {
			n = n.shiftRight(fx._fracExp - fracExp);
		} else {
			// If the value has no more fraction bits than the target, it keeps its own scale and
			// the width shrinks by the unused fraction bits. Example: 3 cast to 8 bits with 4
			// fraction bits masks to 4 bits at fracExp 0.
			bitWidth -= fracExp - fx._fracExp;
			fracExp = fx._fracExp;
		}

		// Test if the number of bits in the fxRep exceeds the number of bits required
		if (n.bitLength() > bitWidth) {
			// Keeps the low `bitWidth` bits. For a negative n this yields its two's-complement
			// pattern as a non-negative number.
			n = n.and(BigInteger.ONE.shiftLeft(bitWidth).subtract(BigInteger.ONE));
		}

		// Now adjust the sign if needed for this integer type
		if (signed && bitWidth > 0 && n.testBit(bitWidth - 1)) {
			// Result must be negative, so subtract 2^width if the number is positive
			if (n.signum() > 0) {
				// Example: 200 cast to signed 8 bits has bit 7 set, so it becomes 200-256 = -56.
				// The `bitWidth > 0` guard keeps `testBit` from getting a negative index.
				n = n.subtract(BigInteger.ONE.shiftLeft(bitWidth));
			}
		} else {
			// Result must be positive, so add 2^width if the number is negative
			if (n.signum() < 0) {
				// Example: -1 cast to unsigned 8 bits has `bitLength` 0, so it is not masked, and
				// it becomes -1+256 = 255.
				n = n.add(BigInteger.ONE.shiftLeft(bitWidth));
			}
		}

		// `n == fx._fxRep` is reference identity. It holds only if no shift, mask or sign step
		// replaced n, and in that case the existing value is returned.
		return (kind == fx._kind && n == fx._fxRep && fracExp == fx._fracExp && (bitWidth - fracExp) == fx._castIntWidth) ? fx : new VariantNumber(kind, n, bitWidth - fracExp, fracExp);
	}

	/**
	 * Fixed point beats floating, which beats integer. Strings, function pointers and arrays all
	 * fall through to `C_INTEGER`.
	 */
	static private Kind _getResultKind(final Kind left, final Kind right) {
		return (left == Kind.SC_FXNUM || right == Kind.SC_FXNUM) ? Kind.SC_FXNUM : (left == Kind.C_FLOATING || right == Kind.C_FLOATING) ? Kind.C_FLOATING : Kind.C_INTEGER;
	}

	private VariantNumber _addSub(final VariantNumber x, final boolean sub) {
		// Determine the appropriate result kind
		final Kind kind = _getResultKind(_kind, x._kind);

		if (kind == Kind.C_FLOATING) {
			double result = (sub ? doubleValue() - x.doubleValue() : doubleValue() + x.doubleValue());

			return new VariantNumber(kind, result);
		} else {
			final VariantNumber left = fixedValue();
			final VariantNumber right = x.fixedValue();

			// Align the numbers to create integer representations with the same number of fractional bits
			final int fracExp = Math.max(left._fracExp, right._fracExp);
			// Example: 1.5 (3, fracExp 1) + 0.25 (1, fracExp 2) aligns to fracExp 2, giving 6+1 =
			// 7, which is 1.75.
			BigInteger nLeft = left._fxRep.shiftLeft(fracExp - left._fracExp);
			BigInteger nRight = right._fxRep.shiftLeft(fracExp - right._fracExp);

			if (sub) {
				nRight = nRight.negate();
			}

			return new VariantNumber(kind, nLeft.add(nRight), fracExp);
		}
	}

	public VariantNumber add(final VariantNumber x) {
		return _addSub(x, false);
	}

	public VariantNumber sub(final VariantNumber x) {
		return _addSub(x, true);
	}

	/**
	 * The kind and scale are kept, and only the mantissa sign flips.
	 */
	public VariantNumber negate() {
		if (_kind == Kind.C_FLOATING) {
			return new VariantNumber(_kind, -_fpRep);
		}
		return new VariantNumber(_kind, _fxRep.negate(), _fracExp);
	}

	/**
	 * The shift count is read from the mantissa of x with `intValue`.
	 */
	public VariantNumber shl(final VariantNumber x) {
		if (! x.isInteger()) {
			throw new CuspInternalError("Trying to shift by a non-integer");
		}

		final int shift = x._fxRep.intValue();

		if (_kind == Kind.C_FLOATING) {
			return new VariantNumber(_kind, _fpRep * Math.pow(2, shift));
		} else {
			// Lowering the exponent multiplies by 2^shift without touching bits. Example: 1.5 (3,
			// fracExp 1) shifted left by 3 gives fracExp -2, so the mantissa is shifted to 12 with
			// fracExp 0.
			final int fracExp = _fracExp - shift;

			if (fracExp < 0) {
				return new VariantNumber(_kind, _fxRep.shiftLeft(-fracExp));
			} else {
				return new VariantNumber(_kind, _fxRep, fracExp);
			}
		}
	}
	
	/**
	 * Returns this when the value is zero or positive.
	 */
	public VariantNumber abs() {
		if (isNegative()) {
			return negate();
		}
		
		return this;
	}
	
	/**
	 * Compares the mantissas directly, and a tie returns this. `max` below follows the same rule.
	 */
	public VariantNumber min(final VariantNumber x) {
		if (!isInteger() || !x.isInteger()) {
			throw new CuspInternalError("Trying to get minimum of non-integer");
		}
		
		if (_fxRep.compareTo(x._fxRep) <= 0) {
			return this;
		} else {
			return x;
		}
	}

	public VariantNumber max(final VariantNumber x) {
		if (!isInteger() || !x.isInteger()) {
			throw new CuspInternalError("Trying to get maximum of non-integer");
		}
		
		if (_fxRep.compareTo(x._fxRep) >= 0) {
			return this;
		} else {
			return x;
		}
	}

	public VariantNumber shr(final VariantNumber x) {
		if (! x.isInteger()) {
			throw new CuspInternalError("Trying to shift by a non-integer");
		}

		final int shift = x._fxRep.intValue();

		switch (_kind) {
		case C_INTEGER:
			// An integer shift drops low bits and rounds toward negative infinity: -5 shifted
			// right by 1 gives -3.
			return new VariantNumber(_kind, _fxRep.shiftRight(shift));
		case SC_FXNUM:
			// Fixed point keeps every bit by raising the exponent: 3 shifted right by 2 becomes
			// 0.75.
			return new VariantNumber(_kind, _fxRep, _fracExp + shift);
		case C_FLOATING:
			return new VariantNumber(_kind, _fpRep / Math.pow(2, shift));
		default:
			throw new CuspInternalError("Unimplemented.");
		}
	}
	
	public VariantNumber mul(final VariantNumber x) {
		final Kind kind = _getResultKind(_kind, x._kind);
		
		if (kind == Kind.C_FLOATING) {
			return new VariantNumber(kind, doubleValue() * x.doubleValue());
		}

		final VariantNumber left = fixedValue();
		final VariantNumber right = x.fixedValue();

		// Mantissas multiply and exponents add: 1.5*1.5 is 3*3 = 9 at fracExp 2, which is 2.25.
		return new VariantNumber(kind, left._fxRep.multiply(right._fxRep), left._fracExp + right._fracExp);
	}

	public VariantNumber div(final VariantNumber x) {
		final Kind kind = _getResultKind(_kind, x._kind);

		switch (kind) {
		case C_FLOATING:
			return new VariantNumber(kind, doubleValue() / x.doubleValue());
		case C_INTEGER:
			// `BigInteger.divide` truncates toward zero, and a zero divisor throws
			// `ArithmeticException`.
			return new VariantNumber(kind, _fxRep.divide(x._fxRep));
		case SC_FXNUM:
			// Get the numbers in fixed form
			final VariantNumber dividend = fixedValue();
			final VariantNumber divisor = x.fixedValue();
			BigInteger nDividend = dividend._fxRep;
			BigInteger nDivisor = divisor._fxRep;

			// Align the divisor with the dividend
			final int shift = dividend._bitLength - divisor._bitLength + 1 - DIV_PRECISION;
			// The shift is usually negative, which widens the dividend. Example: 1/3 gives shift
			// 2-3+1-64 = -64, so 2^64/3 at fracExp 64, about 0.333.
			if (shift > 0) {
				nDivisor = nDivisor.shiftLeft(shift);
			} else {
				nDividend = nDividend.shiftLeft(-shift);
			}

			// Subtracting the shift from the exponent undoes the scaling applied to the operands.
			return new VariantNumber(kind, nDividend.divide(nDivisor), dividend._fracExp - divisor._fracExp - shift);
		default:
			throw new CuspInternalError("Unimplemented.");
		}
	}

	public VariantNumber mod(final VariantNumber x) {
		if (!isInteger() || !x.isInteger()) {
			throw new CuspInternalError("Trying to calculate modulus of non-integers.");
		}
		
		final Kind kind = _getResultKind(_kind, x._kind);

		// As C %, the remainder takes the sign of the dividend; a zero divisor throws.
		return new VariantNumber(kind, _fxRep.remainder(x._fxRep));
	}

	public String toString() {
		return getString();
	}
	
	/**
	 * Arrays print as "[ a, b ]", with null elements shown as "0". Integers print exactly, and
	 * fixed values print through their double approximation.
	 */
	public String getString() { 
		if (_isArray) {
			StringBuffer sb = new StringBuffer("[ ");
			boolean first = true;
			
			for (VariantNumber vn : _array) {
				if (first) {
					first = false;
				} else {
					sb.append(", ");
				}
				
				sb.append(vn == null ? "0" : vn.getString());
			}
			
			return sb.append(" ]").toString();
		}

		switch (_kind) {
		case FUNCTION_POINTER:
			return "&" + _function.getFunctionName();
		case C_STRING:
			return "\"" + _string + "\"";
		default:
			return isInteger() ? _fxRep.shiftLeft(-_fracExp).toString() : String.valueOf(doubleValue());
		}
	}

	/**
	 * A string target turns a number into its decimal text, so 5 becomes "5".
	 */
	public VariantNumber cast(BasicType typ) {
		if (typ.getKind().isFloating()) {
			return _kind == Kind.C_FLOATING ? this : fromDouble(doubleValue());
		}
		
		if (typ.getKind().isString()) {
			return _kind == Kind.C_STRING ? this : fromStringConstant(toString());
		}
		
		final Kind kind = typ.getKind().isFixed() ? Kind.SC_FXNUM : Kind.C_INTEGER;
		// A double cast to an integer drops its fraction toward zero, as in C: -2.7 gives -2.
		final VariantNumber from = (kind == Kind.C_INTEGER && _kind == Kind.C_FLOATING) ? fromDouble(_fpRep < 0 ? Math.ceil(_fpRep) : Math.floor(_fpRep)) : this;

		// The target width, fraction width and signedness all come from the basic type.
		return from._castToFormat(kind, typ.getBitWidth(), typ.getFracWidth(), typ.getKind().isSigned());
	}

	/**
	 * Wraps the integer to the width held in b. Example: 300 masked unsigned to 8 bits gives 44.
	 */
	public VariantNumber mask(final VariantNumber b, final boolean signed) {
		if (! b.isInteger()) {
			throw new CuspInternalError("Trying to mask to non-integer width.");
		}

		if (! isInteger()) {
			throw new CuspInternalError("Masking non-integers is unsupported for now.");
		}

		return _castToFormat(_kind, b._fxRep.intValue(), 0, signed);
	}

	/**
	 * Rescales to the type's fraction width and returns the low `width` bits, so negatives come
	 * out in two's complement. Example: -1.5 with 2 fraction bits and width 8 gives -6, which is
	 * 250.
	 */
	public BigInteger getBits(BasicType typ, int width) {
		final VariantNumber fx = fixedValue();
		
		final int shift = typ.getFracWidth() - fx._fracExp;
		final BigInteger n = (shift >= 0 ? fx._fxRep.shiftLeft(shift) : fx._fxRep.shiftRight(-shift));
		
		return n.and(BigInteger.ONE.shiftLeft(width).subtract(BigInteger.ONE));
	}
	
	/**
	 * The value is taken as the mantissa at the type's fraction width exactly as given, with no
	 * sign extension done here. For example, 250 with 2 fraction bits gives 62.5.
	 */
	static public VariantNumber fromBits(BasicType typ, BigInteger value) {
		final int fracExp = typ.getFracWidth();
		final Kind kind = typ.getKind().isFixed() ? Kind.SC_FXNUM : Kind.C_INTEGER;

		return new VariantNumber(kind, value, fracExp);
	}

	/**
	 * Strings and function pointers throw here.
	 */
	public int signum() {
		switch (_kind) {
		case C_INTEGER:
		case SC_FXNUM:
			return _fxRep.signum();
		case C_FLOATING:
			return (int)Math.signum(_fpRep);
		default:
			throw new CuspInternalError("Unimplemented.");
		}
	}
	
	/**
	 * Unless both operands are doubles, each double is converted to 32-bit fixed point and the
	 * mantissas are aligned as in `_addSub`.
	 */
	public int compareTo(final VariantNumber v) {
		if (_kind == Kind.C_FLOATING && v._kind == Kind.C_FLOATING) {
			return Double.compare(_fpRep, v._fpRep);
		} else {
			final VariantNumber left = fixedValue();
			final VariantNumber right = v.fixedValue();

			// Align the numbers to create integer representations with the same number of fractional bits
			final int fracExp = Math.max(left._fracExp, right._fracExp);
			final BigInteger nLeft = left._fxRep.shiftLeft(fracExp - left._fracExp);
			final BigInteger nRight = right._fxRep.shiftLeft(fracExp - right._fracExp);

			return nLeft.compareTo(nRight);
		}
	}

	/**
	 * The kinds must match, so an integer 1 and a fixed-point 1 are unequal.
	 */
	public boolean equals(final Object o) {
		if (!(o instanceof VariantNumber)) {
			return false;
		}

		final VariantNumber v = (VariantNumber)o;
		
		if (_kind != v._kind) {
			return false;
		}
		
		if (_kind == null) {
			return Arrays.equals(_array, v._array);
		}
		
		switch (_kind) {
		case C_FLOATING:
			return _fpRep == v._fpRep;
		case FUNCTION_POINTER:
			return _function == null ? v._function == null : _function.equals(v._function);
		case C_STRING:
			return _string == null ? v._string == null : _string.equals(v._string);
		default:
			// Values equal in number but with different declared integer widths, such as after
			// casts, compare unequal.
			return _fracExp == v._fracExp && _fxRep.equals(v._fxRep) && _castIntWidth == v._castIntWidth;
		}
	}
	
	public int hashCode() {
		if (_kind == null) {
			return Arrays.hashCode(_array);
		}
		
		switch (_kind) {
		case C_FLOATING:
			return (new Double(_fpRep)).hashCode(); 
		case C_STRING:
			return _string == null ? 0 : _string.hashCode(); 
		default:
			// Function pointers also land here, and their zero mantissa gives them all the same
			// hash, which matches `equals`.
			return _kind.ordinal() ^ (_fracExp * 13) ^ _fxRep.hashCode() ^ _castIntWidth;
		}
	}
	
	/**
	 * For non-doubles only the mantissa sign matters, since scaling never changes it. Strings and
	 * function pointers read as zero.
	 */
	public boolean isZero() {
		if (_kind == Kind.C_FLOATING) {
			return (_fpRep == 0.0);
		}
		
		return (_fxRep.signum() == 0);
	}

	public boolean isNegative() {
		if (_kind == Kind.C_FLOATING) {
			return (_fpRep < 0.0);
		}
		
		return (_fxRep.signum() < 0);
	}
	
	public boolean isPositive() {
		if (_kind == Kind.C_FLOATING) {
			return (_fpRep > 0.0);
		}
		
		return (_fxRep.signum() > 0);
	}

	/**
	 * `bitNum` indexes the mantissa as stored, without adjusting for `_fracExp`. Negative
	 * mantissas read as infinitely sign-extended two's complement.
	 */
	public boolean bitAsBool(int bitNum) {
		// Make sure we're dealing with a fixed point value
		if (_kind == Kind.C_FLOATING) {
			throw new CuspInternalError("'bit' op cannot be called on a floating point number.");			
		}

		return _fxRep.testBit(bitNum);
	}
	
	public VariantNumber bit(VariantNumber bitNum) {
		if (! bitNum.isInteger()) {
			throw new CuspInternalError("Trying to get value of non-integer bit number.");
		}
		
		return new VariantNumber(_kind, bitAsBool(bitNum._fxRep.intValue()) ? BigInteger.ONE : BigInteger.ZERO);
	}
		
	/**
	 * `BigInteger.not` gives -x-1, so 5 becomes -6, with no width applied.
	 */
	public VariantNumber not() {
		// Make sure we're dealing with a fixed point value
		if (_kind == Kind.C_FLOATING) {
			throw new CuspInternalError("Logical 'Not' cannot be used on a floating point number");
		}
		
		return new VariantNumber(_kind, _fxRep.not());
	}
	
	/**
	 * `hi` and `lo` are inclusive bit positions of the mantissa. Example: 44 (101100) with
	 * `range(5, 2)` gives 11 (1011), and the declared integer width is 4.
	 */
	public VariantNumber range(int hi, int lo) {
		// Make sure we're dealing with fixed point values
		if (_kind == Kind.C_FLOATING) {
			throw new CuspInternalError("'Range' operation cannot be used on a floating point number");
		}

		int width = hi - lo + 1;

		// Construct a bitmask and apply it to the shifted fxRep
		final BigInteger n = _fxRep.shiftRight(lo).and(BigInteger.ONE.shiftLeft(width).subtract(BigInteger.ONE));
		
		return new VariantNumber(_kind, n, width, 0);
	}
	
	private VariantNumber _doBinaryBitOp(final BinaryBitOp op, final VariantNumber v) {
		// Make sure we're dealing with fixed point values
		if (_kind == Kind.C_FLOATING || v._kind == Kind.C_FLOATING) {
			throw new CuspInternalError("binary bitwise operation cannot be used on a floating point number");			
		}
		
		// Align the numbers to create integer representations with the same number of fractional bits
		final int fracExp = Math.max(_fracExp, v._fracExp);
		// Example: 1.5 AND 0.75 aligns to fracExp 2, and 6 & 3 = 2 gives 0.5.
		BigInteger nLeft = _fxRep.shiftLeft(fracExp - _fracExp);
		BigInteger nRight = v._fxRep.shiftLeft(fracExp - v._fracExp);

		BigInteger nResult;

		switch (op) {
		case AND:
			nResult = nLeft.and(nRight);
			break;
		case OR:
			nResult = nLeft.or(nRight);
			break;
		case XOR:
			nResult = nLeft.xor(nRight);
			break;
		default:
			throw new CuspInternalError("Unimplemented");
		}

		// The bits are combined at the shared fraction scale, and the result keeps that fracExp.
		return new VariantNumber(_getResultKind(_kind, v._kind), nResult, fracExp);
	}
	
	public VariantNumber band(final VariantNumber v) {
		return _doBinaryBitOp(BinaryBitOp.AND, v);
	}
	
	public VariantNumber bor(final VariantNumber v) {
		return _doBinaryBitOp(BinaryBitOp.OR, v);
	}
	
	public VariantNumber bxor(final VariantNumber v) {
		return _doBinaryBitOp(BinaryBitOp.XOR, v);
	}
	
	/**
	 * The left operand is shifted by the right operand's `_castIntWidth`, so a declared width from
	 * a cast controls the layout. Example: 3 concat 1 (width 2) gives 3<<2 | 1 = 13.
	 */
	public VariantNumber concat(final VariantNumber v) {
		// Make sure we're dealing with fixed point values
		if (_kind == Kind.C_FLOATING || v._kind == Kind.C_FLOATING) {
			throw new CuspInternalError("bit concatenation cannot be used on a floating point number");
		}
		if (_kind == Kind.SC_FXNUM || v._kind == Kind.SC_FXNUM) {
			throw new CuspInternalError("bit concatenation cannot be used on a fixed point number");
		}
		
		// We specifically do not convert values to use fixed point representations
		final BigInteger n = _fxRep.shiftLeft(v._castIntWidth - _fracExp).or(v._fxRep.shiftLeft(-v._fracExp));

		// Both kinds are non-fixed, non-floating here
		return new VariantNumber(_getResultKind(_kind, v._kind), n);
	}
	
	public VariantNumber[] getArray() {
		return _array;
	}

	public boolean isArray() {
		return _isArray;
	}

	public BasicType getType() {
		if (_isArray) {
			return null;
		}
		
		switch (_kind) {
		case C_INTEGER: {
			BasicType.Kind kind = (signum() < 0 ? BasicType.Kind.SINT : BasicType.Kind.UINT);
			return BasicType.create(kind, _castIntWidth);
		}
		case SC_FXNUM: {
			BasicType.Kind kind = (signum() < 0 ? BasicType.Kind.SC_FIXED : BasicType.Kind.SC_UFIXED);
			// The total width passed to `create` is the clamped integer width plus the fraction
			// bits. Example: 0.75 (3, fracExp 2) gives `SC_UFIXED` with 3 total bits and 1 integer
			// bit.
			int ciw = Math.max(_castIntWidth, 0);
			return BasicType.create(kind, ciw + _fracExp, ciw);
		}
		case C_FLOATING:
			return BasicType.create(BasicType.Kind.DOUBLE);

		case FUNCTION_POINTER:
			return BasicType.create(BasicType.Kind.FUNC_PTR);
		case C_STRING:
			return BasicType.create(BasicType.Kind.STRING);
		default:
			throw new CuspInternalError("Unimplemented.");
		}
	}

	/**
	 * The element type comes from the first element only, so an empty array throws
	 * `ArrayIndexOutOfBoundsException`.
	 */
	public CdfgType getSymbolTableType() {
		if (isArray()) {
		   return CdfgArrayType.create(getArray()[0].getSymbolTableType(), getArray().length);
		}
		
		return getType();
	}

	// Returns the value's bit width (number of bits needed to represent the value; floating point values report DOUBLE_PRECISION)
	public int getBitWidth() {
		if (_kind == Kind.C_FLOATING) {
			return DOUBLE_PRECISION;
		}
		
		// Unlike `_bitLength`, this excludes the sign bit.
		return _fxRep.bitLength();
	}

	// Returns the ceiling of the log2 value of a non-negative integer
	public VariantNumber log2ceil() {
		if (_kind != Kind.C_INTEGER) {
			throw new CuspInternalError("Unimplemented.");
		}
		if (signum() < 0) {
			throw new CuspInternalError("Undefined log value for a negative number");
		}
		
		int result = 0;
		BigInteger value = _fxRep;
		
		BigInteger resultV = BigInteger.ONE;
		
		if (value.equals(BigInteger.ZERO)) {
			return fromLong(0);
		}
		
		// Doubles the power until it reaches the value: 5 walks through 2, 4, 8 and returns 3, and
		// 8 also returns 3.
		do {
			resultV = resultV.shiftLeft(1);
			result++;
		} while(resultV.compareTo(value) < 0);
		
		return fromLong(result);
	}
	
	@Override
	public Location getLocation() {
		return null;
	}

}
