/*
 * Holds a scalar C or SystemC type as an integer code from BasicTypeConst plus a total bit width
 * and an integer-part width, and converts it to and from text. fromString splits the text with
 * MiniLex, matches the words against known type names and stores the result through setType.
 * getBitWidth gives fixed widths for the C codes and the stored width otherwise, and getIntWidth
 * and getFracWidth are derived from it, so equals, copy and maxType work on those derived values
 * rather than on the raw fields. maxType combines two types by looking up a symmetric table, and
 * for SystemC results it widens the result to cover both operands' integer and fraction parts.
 */
package com.torrazo.etc.cusp.language.symboltable;

import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;

/** class to describe basic types. */
public class BasicType implements BasicTypeConst {

	public BasicType() {
	}

	/**
	 * Reads through the getters, not the fields, so the stored widths come out normalised: copying
	 * a plain int stores bitWidth 32, and copying a float stores intWidth 0.
	 */
	public BasicType(BasicType T) {
		basictype = T.getType();
		bitWidth = T.getBitWidth();
		intWidth = T.getIntWidth();
	}

	public BasicType(int bt) {
		basictype = bt;
	}

	public BasicType(int bt, int width) {
		basictype = bt;
		bitWidth = width;
	}

	public BasicType(int bt, int width, int iwidth) {
		basictype = bt;
		bitWidth = width;
		intWidth = iwidth;
	}

	/**
	 * Throws CuspError when the text is not a recognised type or has trailing words; see
	 * fromString.
	 */
	public BasicType(String typeDesc) {
		fromString(typeDesc);
	}

	// e.g. : int
	// e.g. : unsigned char
	// e.g. : float
	// e.g. : sc_int<8>
	// e.g. : sc_uint<4>
	// e.g. : sc_fixed<8,4>.

	@Override
	public String toString() {
		// Widths are printed from the raw fields, so BT_SC_FIXED with bitWidth 8 and intWidth 4
		// prints "sc_fixed<8,4>"; BT_UNDEFINED and any unlisted code fall through to "UNKNOWN".
		switch (basictype) {
		case BT_VOID:
			return "void";
		case BT_BOOL:
			return "bool";
		case BT_SCHAR:
			return "signed char";
		case BT_SSHORT:
			return "signed short";
		case BT_SINT:
			return "signed int";
		case BT_SLONG:
			return "signed long";
		case BT_SINT64:
			return "signed long long";
		case BT_UCHAR:
			return "unsigned char";
		case BT_USHORT:
			return "unsigned short";
		case BT_UINT:
			return "unsigned int";
		case BT_ULONG:
			return "unsigned long";
		case BT_UINT64:
			return "unsigned long long";
		case BT_FLOAT:
			return "float";
		case BT_DOUBLE:
			return "double";
		case BT_SC_INT:
			return "sc_int<" + bitWidth + ">";
		case BT_SC_UINT:
			return "sc_uint<" + bitWidth + ">";
		case BT_SC_FIXED:
			return "sc_fixed<" + bitWidth + "," + intWidth + ">";
		case BT_SC_UFIXED:
			return "sc_ufixed<" + bitWidth + "," + intWidth + ">";
		case BT_SC_BV:
			return "sc_bv<" + bitWidth + ">";
		case BT_SC_LV:
			return "sc_lv<" + bitWidth + ">";
		}
		return "UNKNOWN";
	}

	public void fromString(String type) {
		// Resetting the code lets the check after the branches detect input that no branch
		// matched; without it a type from an earlier call on this object would survive
		// unrecognised text.
		setType(BT_UNDEFINED);

		// split to words :
		MiniLex lex = new MiniLex(type);

		// okay, parse.
		String t = lex.next();
		// Only the first word can carry signedness; plain "char", "short", "int" and "long" take
		// the signed codes because unsigned stays false.
		boolean signed = t.equals("signed");
		boolean unsigned = t.equals("unsigned");
		if (signed || unsigned) {
			t = lex.next();
		}

		// a lone signed/unsigned means int.
		if ((signed || unsigned) && (t.length() == 0)) {
			// An empty word after the modifier means the input ended there, so "signed" gives
			// BT_SINT and "unsigned" gives BT_UINT.
			setType(signed ? BT_SINT : BT_UINT);
		} else if (t.equals("char"))
			setType(unsigned ? BT_UCHAR : BT_SCHAR);
		else if (t.equals("int"))
			setType(unsigned ? BT_UINT : BT_SINT);
		else if (t.equals("short"))
			setType(unsigned ? BT_USHORT : BT_SSHORT);
		else if (t.equals("__int64"))
			setType(unsigned ? BT_UINT64 : BT_SINT64);
		else if (t.equals("long")) {
			// just long or long long.
			t = lex.next();
			// A null or empty word ends the input, giving plain long; "long long" maps to the same
			// 64-bit codes as "__int64", so "unsigned long long" gives BT_UINT64.
			if ((t == null) || (t.length() == 0)) {
				// just long.
				setType(unsigned ? BT_ULONG : BT_SLONG);
			} else if (t.equals("long")) {
				// long long.
				setType(unsigned ? BT_UINT64 : BT_SINT64);
			} else {
				// For example "long double" ends up here, because only a second "long" may follow
				// "long".
				throw new CuspError("Text after type definition \"" + type + "\" - (" + t
						+ ")");
			}
		} else if (signed || unsigned) {
			// signed/unsigned may only be applied to integer types :
			throw new CuspError("Cannot apply signed/unsigned "
					+ "to anything but char/short/int/long");
		} else if (t.equals("void")) {
			setType(BT_VOID);
		} else if (t.equals("bool")) {
			setType(BT_BOOL);
		} else if (t.equals("float")) {
			setType(BT_FLOAT);
		} else if (t.equals("double")) {
			setType(BT_DOUBLE);
		} else if (t.equals("sc_uint") || t.equals("sc_int") || t.equals("sc_bv")
				|| t.equals("sc_lv")) {
			// SC integer types
			if (!lex.next().equals("<")) {
				// The SystemC integer and bit-vector forms need exactly the words "<", a decimal
				// number and ">" in that order, so "sc_int<8>" gives BT_SC_INT with width 8.
				throw new CuspError("Syntax Error in \"" + type
						+ "\" - expecting '<'");
			}
			int width = -1;
			try {
				width = Integer.parseInt(lex.next());
			} catch (NumberFormatException e) {
				// The parse failure is rethrown as CuspError with the original stack trace, so
				// callers only have to handle one exception type.
				CuspError error = new CuspError("Syntax Error in \""
						+ type + "\" - expecting integer number "
						+ e.getMessage());
				error.setStackTrace(e.getStackTrace());
				throw error;
			}

			if (!lex.next().equals(">")) {
				throw new CuspError("Syntax Error in \"" + type
						+ "\" - expecting '>'");
			}
			// Only the code and bit width are set here; intWidth keeps its earlier value, which
			// getIntWidth ignores for these codes.
			if (t.equals("sc_uint")) {
				setType(BT_SC_UINT, width);
			} else if (t.equals("sc_int")) {
				setType(BT_SC_INT, width);
			} else if (t.equals("sc_bv")) {
				setType(BT_SC_BV, width);
			} else if (t.equals("sc_lv")) {
				setType(BT_SC_LV, width);
			}
		} else if (t.equals("sc_fixed") || t.equals("sc_ufixed")) {
			// Fixed-point forms need "<", total width, ",", integer bits, ">"; "sc_fixed<8,4>"
			// gives width 8 with 4 integer bits. The two numbers are not checked against each
			// other.
			if (!lex.next().equals("<")) {
				throw new CuspError("Syntax Error in \"" + type
						+ "\" - expecting '<'");
			}
			int width = -1;
			try {
				width = Integer.parseInt(lex.next());
			} catch (NumberFormatException e) {
				CuspError error = new CuspError("Syntax Error in \""
						+ type + "\" - expecting integer number "
						+ e.getMessage());
				error.setStackTrace(e.getStackTrace());
				throw error;
			}
			if (!lex.next().equals(",")) {
				throw new CuspError("Syntax Error in \"" + type
						+ "\" - expecting ','");
			}
			int intbits = -1;
			try {
				intbits = Integer.parseInt(lex.next());
			} catch (NumberFormatException e) {
				CuspError error = new CuspError("Syntax Error in \""
						+ type + "\" - expecting integer number "
						+ e.getMessage());
				error.setStackTrace(e.getStackTrace());
				throw error;
			}
			if (!lex.next().equals(">")) {
				throw new CuspError("Syntax Error in \"" + type
						+ "\" - expecting '>'");
			}
			if (t.equals("sc_fixed"))
				setType(BT_SC_FIXED, width, intbits);
			else if (t.equals("sc_ufixed"))
				setType(BT_SC_UFIXED, width, intbits);
		}

		// Reached when no branch set a code, for example for "struct" or an empty string.
		if (getType() == BT_UNDEFINED)
			throw new CuspError("Type not recognized \"" + type + "\"");

		// A complete type must be followed by an empty word, so "int x" throws here with "x" in
		// the message.
		t = lex.next();
		if (t.length() > 0) {
			throw new CuspError("Text after type definition \"" + type + "\" - ("
					+ t + ")");
		}
	}

	/**
	 * Changes only the code; both widths keep their values.
	 */
	public void setType(int typ) {
		basictype = typ;
	}

	public void setType(int typ, int width) {
		basictype = typ;
		bitWidth = width;
	}

	public void setType(int typ, int width, int intwidth) {
		basictype = typ;
		bitWidth = width;
		intWidth = intwidth;
	}

	public int getType() {
		return basictype;
	}

	public void setBitWidth(int bw) {
		bitWidth = bw;
	}

	/**
	 * C types get fixed widths regardless of the stored field: long is 32 like int, float 32,
	 * double 64, bool 1 and void 0. Only the SystemC codes and BT_UNDEFINED return the stored
	 * bitWidth.
	 */
	public int getBitWidth() {

		// Handle C/C++ types :
		if (basictype == BT_VOID)
			return 0;
		if (basictype == BT_BOOL)
			return 1;
		if (basictype == BT_UCHAR)
			return 8;
		if (basictype == BT_USHORT)
			return 16;
		if (basictype == BT_UINT)
			return 32;
		if (basictype == BT_ULONG)
			return 32;
		if (basictype == BT_UINT64)
			return 64;
		if (basictype == BT_SCHAR)
			return 8;
		if (basictype == BT_SSHORT)
			return 16;
		if (basictype == BT_SINT)
			return 32;
		if (basictype == BT_SLONG)
			return 32;
		if (basictype == BT_SINT64)
			return 64;
		if (basictype == BT_FLOAT)
			return 32;
		if (basictype == BT_DOUBLE)
			return 64;

		// no?
		return bitWidth;
	}

	public void setIntWidth(int fw) {
		intWidth = fw;
	}

	/**
	 * Fixed-point types return the stored integer width, floating types 0, and every other type
	 * its whole bit width, so integer types have no fraction bits.
	 */
	public int getIntWidth() {
		if (basictype == BT_SC_FIXED)
			return intWidth;
		if (basictype == BT_SC_UFIXED)
			return intWidth;
		if ((basictype == BT_FLOAT) || (basictype == BT_DOUBLE))
			return 0;
		return getBitWidth();
	}

	/**
	 * Example: sc_fixed<8,3> gives 8 - 3 = 5; sc_int<8> gives 8 - 8 = 0; float and double give 0.
	 */
	public int getFracWidth() {
		if ((basictype == BT_FLOAT) || (basictype == BT_DOUBLE))
			return 0;
		return getBitWidth() - getIntWidth();
	}

	/**
	 * Compares the derived widths, so two BT_SINT objects with different stored bitWidth fields
	 * are still equal, both reporting 32.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BasicType))
			return false;
		BasicType T = (BasicType) o;
		if (basictype != T.basictype)
			return false;
		if (getBitWidth() != T.getBitWidth())
			return false;
		if (getIntWidth() != T.getIntWidth())
			return false;
		return true;
	}

	public boolean isFloating() {
		return (basictype == BT_FLOAT) || (basictype == BT_DOUBLE);
	}

	public boolean isFixed() {
		return (basictype == BT_SC_FIXED) || (basictype == BT_SC_UFIXED);
	}

	/**
	 * True for every code other than the fixed-point and floating ones, including void, bool,
	 * sc_bv and sc_lv.
	 */
	public boolean isInteger() {
		return !(isFixed() || isFloating()) || isBitType();
	}

	public boolean isBitType() {
		return (basictype == BT_SC_BV) || (basictype == BT_SC_LV);
	}

	/**
	 * Float and double count as signed; bool, sc_bv, sc_lv and all unsigned codes return false.
	 */
	public boolean isSigned() {
		// fixed and signed ints.
		return (basictype == BT_SC_INT) || (basictype == BT_SC_FIXED)
				|| (basictype == BT_SCHAR) || (basictype == BT_SINT)
				|| (basictype == BT_SSHORT) || (basictype == BT_SLONG)
				|| (basictype == BT_SINT64) || (basictype == BT_FLOAT)
				|| (basictype == BT_DOUBLE);
	}

	/**
	 * Whether the type is one of the SystemC types (sc_int, sc_uint, sc_fixed,
	 * sc_ufixed, sc_bv, sc_lv).
	 */
	public boolean isSystemC() {
		return (basictype == BT_SC_INT) || (basictype == BT_SC_UINT)
				|| (basictype == BT_SC_FIXED) || (basictype == BT_SC_UFIXED)
				|| (basictype == BT_SC_BV) || (basictype == BT_SC_LV);
	}

	/**
	 * copy the type bt to the current object
	 */
	public void copy(BasicType bt) {
		// Goes through the getters, so the stored widths are normalised the same way as in the
		// copy constructor.
		setType(bt.getType());
		setBitWidth(bt.getBitWidth());
		setIntWidth(bt.getIntWidth());
	}

	/**converting basic type is a simple inspection table thing :
	 * each row is { type A, type B, resulting type }, looked up in both orders.
	 * */
	private static int typeConvertionTable[][] = { 
			{ BT_UCHAR, BT_SCHAR, BT_UCHAR },
			{ BT_SCHAR, BT_SSHORT, BT_SSHORT },
			{ BT_SCHAR, BT_USHORT, BT_USHORT },
			{ BT_SCHAR, BT_SINT, BT_SINT },
			{ BT_SCHAR, BT_UINT, BT_UINT },
			{ BT_SCHAR, BT_SLONG, BT_SLONG },
			{ BT_SCHAR, BT_ULONG, BT_ULONG },
			{ BT_SCHAR, BT_SINT64, BT_SINT64 },
			{ BT_SCHAR, BT_UINT64, BT_UINT64 },
			{ BT_SCHAR, BT_FLOAT, BT_FLOAT },
			{ BT_SCHAR, BT_DOUBLE, BT_DOUBLE },
			{ BT_UCHAR, BT_SSHORT, BT_SSHORT },
			{ BT_UCHAR, BT_USHORT, BT_USHORT },
			{ BT_UCHAR, BT_SINT, BT_SINT },
			{ BT_UCHAR, BT_UINT, BT_UINT },
			{ BT_UCHAR, BT_SLONG, BT_SLONG },
			{ BT_UCHAR, BT_ULONG, BT_ULONG },
			{ BT_UCHAR, BT_SINT64, BT_SINT64 },
			{ BT_UCHAR, BT_UINT64, BT_UINT64 },
			{ BT_UCHAR, BT_FLOAT, BT_FLOAT },
			{ BT_UCHAR, BT_DOUBLE, BT_DOUBLE },
			{ BT_SSHORT, BT_USHORT, BT_USHORT },
			{ BT_SSHORT, BT_SINT, BT_SINT },
			{ BT_SSHORT, BT_UINT, BT_UINT },
			{ BT_SSHORT, BT_SLONG, BT_SLONG },
			{ BT_SSHORT, BT_ULONG, BT_ULONG },
			{ BT_SSHORT, BT_SINT64, BT_SINT64 },
			{ BT_SSHORT, BT_UINT64, BT_UINT64 },
			{ BT_SSHORT, BT_FLOAT, BT_FLOAT },
			{ BT_SSHORT, BT_DOUBLE, BT_DOUBLE },
			{ BT_USHORT, BT_SINT, BT_SINT },
			{ BT_USHORT, BT_UINT, BT_UINT },
			{ BT_USHORT, BT_SLONG, BT_SLONG },
			{ BT_USHORT, BT_ULONG, BT_ULONG },
			{ BT_USHORT, BT_SINT64, BT_SINT64 },
			{ BT_USHORT, BT_UINT64, BT_UINT64 },
			{ BT_USHORT, BT_FLOAT, BT_FLOAT },
			{ BT_USHORT, BT_DOUBLE, BT_DOUBLE },
			{ BT_SINT, BT_UINT, BT_UINT },
			{ BT_SINT, BT_SLONG, BT_SLONG },
			{ BT_SINT, BT_ULONG, BT_ULONG },
			{ BT_SINT, BT_SINT64, BT_SINT64 },
			{ BT_SINT, BT_UINT64, BT_UINT64 },
			{ BT_SINT, BT_FLOAT, BT_FLOAT },
			{ BT_SINT, BT_DOUBLE, BT_DOUBLE },
			{ BT_UINT, BT_SLONG, BT_ULONG },
			{ BT_UINT, BT_ULONG, BT_ULONG },
			{ BT_UINT, BT_SINT64, BT_SINT64 },
			{ BT_UINT, BT_UINT64, BT_UINT64 },
			{ BT_UINT, BT_FLOAT, BT_FLOAT },
			{ BT_UINT, BT_DOUBLE, BT_DOUBLE },
			{ BT_SLONG, BT_ULONG, BT_ULONG },
			{ BT_SLONG, BT_FLOAT, BT_FLOAT },
			{ BT_SLONG, BT_DOUBLE, BT_DOUBLE },
			{ BT_SLONG, BT_SINT64, BT_SINT64 },
			{ BT_SLONG, BT_UINT64, BT_UINT64 },
			{ BT_ULONG, BT_FLOAT, BT_FLOAT },
			{ BT_ULONG, BT_DOUBLE, BT_DOUBLE },
			{ BT_ULONG, BT_SINT64, BT_SINT64 },
			{ BT_ULONG, BT_UINT64, BT_UINT64 },
			{ BT_SINT64, BT_UINT64, BT_UINT64 },
			{ BT_SINT64, BT_FLOAT, BT_FLOAT },
			{ BT_SINT64, BT_DOUBLE, BT_DOUBLE },
			{ BT_UINT64, BT_FLOAT, BT_FLOAT },
			{ BT_UINT64, BT_DOUBLE, BT_DOUBLE },
			{ BT_FLOAT, BT_DOUBLE, BT_DOUBLE },
			// SystemC types
			{ BT_SC_INT, BT_SCHAR, BT_SC_INT },
			{ BT_SC_UINT, BT_UCHAR, BT_SC_INT },
			{ BT_SC_FIXED, BT_SCHAR, BT_SC_FIXED },
			{ BT_SC_UFIXED, BT_UCHAR, BT_SC_FIXED },
			{ BT_SC_INT, BT_SSHORT, BT_SC_INT },
			{ BT_SC_UINT, BT_USHORT, BT_SC_INT },
			{ BT_SC_FIXED, BT_SSHORT, BT_SC_FIXED },
			{ BT_SC_UFIXED, BT_USHORT, BT_SC_FIXED },
			{ BT_SC_INT, BT_SINT, BT_SC_INT },
			{ BT_SC_UINT, BT_UINT, BT_SC_INT },
			{ BT_SC_FIXED, BT_SINT, BT_SC_FIXED },
			{ BT_SC_UFIXED, BT_UINT, BT_SC_FIXED },
			{ BT_SC_INT, BT_SLONG, BT_SC_INT },
			{ BT_SC_UINT, BT_ULONG, BT_SC_INT },
			{ BT_SC_FIXED, BT_SLONG, BT_SC_FIXED },
			{ BT_SC_UFIXED, BT_ULONG, BT_SC_FIXED },
			{ BT_SC_INT, BT_SINT64, BT_SC_INT },
			{ BT_SC_UINT, BT_UINT64, BT_SC_INT },
			{ BT_SC_FIXED, BT_SINT64, BT_SC_FIXED },
			{ BT_SC_UFIXED, BT_UINT64, BT_SC_FIXED },
			{ BT_SC_UFIXED, BT_SC_FIXED, BT_SC_FIXED },
			{ BT_SC_UINT, BT_SC_INT, BT_SC_INT },
			{ BT_SC_FIXED, BT_SC_INT, BT_SC_FIXED },
			{ BT_SC_FIXED, BT_SC_UINT, BT_SC_FIXED },
			{ BT_SC_UFIXED, BT_SC_INT, BT_SC_FIXED },
			{ BT_SC_UFIXED, BT_SC_UINT, BT_SC_UFIXED },
			// float
			{ BT_SC_INT, BT_FLOAT, BT_FLOAT },
			{ BT_SC_UINT, BT_FLOAT, BT_FLOAT },
			{ BT_SC_FIXED, BT_FLOAT, BT_FLOAT },
			{ BT_SC_UFIXED, BT_FLOAT, BT_FLOAT },
			{ BT_SC_INT, BT_DOUBLE, BT_DOUBLE },
			{ BT_SC_UINT, BT_DOUBLE, BT_DOUBLE },
			{ BT_SC_FIXED, BT_DOUBLE, BT_DOUBLE },
			{ BT_SC_UFIXED, BT_DOUBLE, BT_DOUBLE }
		};

	/**
	 * Linear search that tries each row in both column orders and returns the first match.
	 * Example: BT_SLONG with BT_UINT matches {BT_UINT, BT_SLONG, BT_ULONG} in reverse and gives
	 * BT_ULONG. Pairs not in the table, such as bool with int or sc_bv with anything else, give
	 * BT_UNDEFINED.
	 */
	private static int _convertType(int A, int B) {
		// equal types : no conversion needed.
		if (A == B)
			return A;

		// unequal types : may need conversion.
		for (int i = 0; i < typeConvertionTable.length; i++) {
			if ((typeConvertionTable[i][0] == A)
					&& (typeConvertionTable[i][1] == B))
				return typeConvertionTable[i][2];
			if ((typeConvertionTable[i][1] == A)
					&& (typeConvertionTable[i][0] == B))
				return typeConvertionTable[i][2];
		}

		// No/error
		return BT_UNDEFINED;
	}

	/**
	 * combine two types together; null if they cannot be combined.
	 */
	public static BasicType maxType(BasicType A, BasicType B) {
		// The new type starts with both stored widths at 0; for a C result code getBitWidth
		// supplies the width, so only SystemC results need the widths set below.
		BasicType T = new BasicType();
		T.setType(_convertType(A.getType(), B.getType()));

		// Callers must handle the null returned here; the operand types are only reported as a
		// logged warning.
		if (T.getType() == BT_UNDEFINED) {
			// No can do
			CuspLogger log = CuspLogger.getLogger("com.torrazo.etc.cusp.cdfg");
			log.warning("Failed to find a type that combines "
					+ A.toString() + " and " + B.toString());
			return null;
		} else if (T.isSystemC()) {
			// Must carry over the bitwidth, intwidth for SystemC types.
			int intWidth = A.getIntWidth();
			if (B.getIntWidth() > intWidth)
				intWidth = B.getIntWidth();

			int fracWidth = A.getFracWidth();
			if (B.getFracWidth() > fracWidth)
				fracWidth = B.getFracWidth();

			// Integer and fraction widths are widened independently. Example: sc_fixed<8,3> (3
			// integer, 5 fraction bits) with sc_int<6> (6 integer, 0 fraction bits) gives
			// BT_SC_FIXED with intWidth 6 and bitWidth 6 + 5 = 11.
			T.setBitWidth(intWidth + fracWidth);
			T.setIntWidth(intWidth);
		}
		return T;
	}

	// convenience
	public BasicType padType(int width) {
		// okay. easy case : don't get complicated if we are correct the first
		// time
		if (getBitWidth() == width)
			return this;

		// Only the code is carried over; both widths start at 0 and are set below. When the width
		// already matches, the method returns this object itself, so callers may receive a shared
		// instance rather than a new one.
		BasicType newType = new BasicType(getType());
		// C integer codes, including bool and void, are promoted to sc_int or sc_uint according to
		// isSigned, so unsigned char padded to 12 becomes sc_uint<12>. Float and double give null.
		if (!newType.isSystemC()) {
			if (!newType.isInteger()) {
				return null; // nono. sorry.
			} else {
				// ugh. need to go sc.
				if (newType.isSigned())
					newType.setType(BT_SC_INT);
				else
					newType.setType(BT_SC_UINT);
			}
		}

		// okay. pad/reduce the bitwidth.
		newType.setBitWidth(width);
		// Keeps the original integer width, so sc_fixed<8,4> padded to 12 becomes sc_fixed<12,4>;
		// for sc_int and sc_uint the stored value is ignored by getIntWidth.
		newType.setIntWidth(getIntWidth());
		if (newType.getBitWidth() != width)
			return null; // no way
		return newType;
	}

	// helpers for the sc_int.
	private int basictype = BT_UNDEFINED;
	/**
	 * Read only where getBitWidth does not return a fixed C width, that is, for the SystemC codes
	 * and BT_UNDEFINED.
	 */
	private int bitWidth = 0; // For SystemC
	private int intWidth = 0; // For SystemC
}
