/*
 * Builds and prints expression trees of single-bit logic over numbered bits of four inputs A to D
 * and constant bits. Leaf nodes (WIRE_A to WIRE_D, IMM) use only pos, NOT uses only a, and AND, OR
 * and XOR use both a and b, which must be set before printing. The three printers walk the tree
 * recursively: one gives readable text, one gives SystemC sc_uint expressions, one gives plain C
 * with shifts and masks.
 */
package com.torrazo.etc.cusp.cdfg.io;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;

public class WireNode {
	/**
	 * UNDEF is the default type. getString prints an UNDEF node as UNKNOWN[-1], while getSCString
	 * and getCString throw CuspInternalError for it.
	 */
	public static final int UNDEF = -1;
	public static final int NOT = 1;
	public static final int AND = 2;
	public static final int OR = 3;
	public static final int XOR = 4;
	public static final int WIRE_A = 5;
	public static final int WIRE_B = 6;
	public static final int WIRE_C = 7;
	public static final int WIRE_D = 8;
	public static final int IMM = 9;
	
	public int type = UNDEF;
	/**
	 * For wire leaves this is the bit index, for IMM it is the literal value printed, and operator
	 * nodes ignore it.
	 */
	public int pos = 0;
	public WireNode a = null;
	public WireNode b = null;
	
	public WireNode(int _type) {
		type = _type;
	}
	
	public WireNode(int _type, int _pos) {
		type = _type;
		pos = _pos;
	}
	
	public WireNode(int _type, WireNode _a) {
		type = _type;
		a = _a;
	}
	
	public WireNode(int _type, WireNode _a, WireNode _b) {
		type = _type;
		a = _a;
		b = _b;
	}

	/**
	 * Gives readable text, for example AND(A[3],NOT(B[0])), and never throws on an unknown type.
	 */
	public String getString()
	{
		if (type == WIRE_A)
			return "A["+pos+"]";
		else if (type == WIRE_B)
			return "B["+pos+"]";
		else if (type == WIRE_C)
			return "C["+pos+"]";
		else if (type == WIRE_D)
			return "D["+pos+"]";
		else if (type == IMM)
			return Integer.toString(pos);
		else if (type == NOT)
			return "NOT("+a.getString()+")";
		else if (type == AND)
			return "AND("+a.getString()+","+b.getString()+")";
		else if (type == OR)
			return "OR("+a.getString()+","+b.getString()+")";
		else if (type == XOR)
			return "XOR("+a.getString()+","+b.getString()+")";
		else
			return "UNKNOWN["+type+"]";
	}

	public String getSCString()
	{
		if (type == WIRE_A)
			return "a.bit(" + pos + ")";
		else if (type == WIRE_B)
			return "b.bit(" + pos + ")";
		else if (type == WIRE_C)
			return "c.bit(" + pos + ")";
		else if (type == WIRE_D)
			return "d.bit(" + pos + ")";
		else if (type == IMM)
			return "(sc_uint<1>)" + pos;
		else if (type == NOT)
			return "~(" + a.getSCString() + ")";
		else if (type == AND)
			return "(" + a.getSCString() + ")&(" + b.getSCString() + ")";
		else if (type == OR)
			return "(" + a.getSCString() + ")|(" + b.getSCString() + ")";
		else if (type == XOR)
			return "(" + a.getSCString() + ")^(" + b.getSCString() + ")";
		else
			throw new CuspInternalError("Don't understand what WireNode type " + type + " is");
	}

	/**
	 * Each wire bit is shifted down and masked, so AND(A[3],NOT(B[0])) becomes
	 * (((a>>3)&1))&(~(((b>>0)&1))). The ~ can give values wider than one bit, for example ~1 is -2
	 * in C, so callers mask the result.
	 */
	public String getCString()
	{
		if (type == WIRE_A)
			return "((a>>" + pos + ")&1)";
		else if (type == WIRE_B)
			return "((b>>" + pos + ")&1)";
		else if (type == WIRE_C)
			return "((c>>" + pos + ")&1)";
		else if (type == WIRE_D)
			return "((d>>" + pos + ")&1)";
		else if (type == IMM)
			return Integer.toString(pos);
		else if (type == NOT)
			return "~(" + a.getCString() + ")";
		else if (type == AND)
			return "(" + a.getCString() + ")&(" + b.getCString() + ")";
		else if (type == OR)
			return "(" + a.getCString() + ")|(" + b.getCString() + ")";
		else if (type == XOR)
			return "(" + a.getCString() + ")^(" + b.getCString() + ")";
		else
			throw new CuspInternalError("Don't understand what WireNode type " + type + " is");
	}

}
