package com.torrazo.etc.cusp.language.symboltable;

/** Constant values for basic types. */
public interface BasicTypeConst {
	// Undefined type
	static final int BT_UNDEFINED = -42;

	// void type
	static final int BT_VOID = -1;

	// Boolean types.
	static final int BT_BOOL = 0;

	// handle standard C types
	static final int BT_SCHAR = 1;

	/**
	 * Signed C integers run 1 to 5 and unsigned ones 31 to 35; code only compares these values for
	 * equality.
	 */
	static final int BT_SSHORT = 2;

	static final int BT_SINT = 3;

	static final int BT_SLONG = 4;

	static final int BT_SINT64 = 5;

	static final int BT_UCHAR = 31;

	static final int BT_USHORT = 32;

	static final int BT_UINT = 33;

	static final int BT_ULONG = 34;

	static final int BT_UINT64 = 35;

	/**
	 * The values must stay distinct from each other and from BT_UNDEFINED, since they are compared
	 * with ==.
	 */
	static final int BT_FLOAT = 10;

	static final int BT_DOUBLE = 11;

	// SystemC types
	static final int BT_SC_INT = 21; //!< sc_int type : signed

	static final int BT_SC_UINT = 22; //!< sc_uint type : unsigned

	static final int BT_SC_FIXED = 23; //!< signed fixed point

	static final int BT_SC_UFIXED = 24; //!< unsigned fixed point

	static final int BT_SC_BV = 25; //!< bit vector

	static final int BT_SC_LV = 26; //!< logic vector
}
