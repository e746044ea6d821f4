/*
 * Parses wire expressions into WireNode trees by recursive descent with one token of lookahead
 * from WireLex. parseOp chains operands with and, or and xor from left to right, with no
 * precedence among them. parseId handles not, quoted numbers, the wires a to d with an optional
 * index, and parenthesised groups. toWireNodes splits a comma-separated list and parses each piece
 * separately.
 */
package com.torrazo.etc.cusp.cdfg.io;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUEntry;

public class WireConverter {
	public static WireNode parseId(WireLex lex) {
		// not takes a whole expression rather than one operand, so "not a and b" parses as not(a
		// and b).
		if (lex.type == WireLex.NOT) {
			lex.match(WireLex.NOT);
			return new WireNode(1, parseRoot(lex));
		} else if (lex.type == WireLex.QUOTE) {
			lex.match(WireLex.QUOTE);
			String val = lex.strVal;
			lex.match(WireLex.NUMBER);
			lex.match(WireLex.QUOTE);
			return new WireNode(9, Integer.parseInt(val));
		} else if (lex.type == WireLex.ID) {
			String wire = lex.strVal;
			lex.match(WireLex.ID);
			String num = "0";
			// An index is written in parentheses, since LBRACK is "(": "b(2)" gives kind 6 with
			// index 2, and a bare wire gets index 0.
			if (lex.type == WireLex.LBRACK) {
				lex.match(WireLex.LBRACK);
				num = lex.strVal;
				lex.match(WireLex.NUMBER);
				lex.match(WireLex.RBRACK);
			}
			if (wire.equals("a"))
				return new WireNode(5, Integer.parseInt(num));
			else if (wire.equals("b"))
				return new WireNode(6, Integer.parseInt(num));
			else if (wire.equals("c"))
				return new WireNode(7, Integer.parseInt(num));
			else if (wire.equals("d"))
				return new WireNode(8, Integer.parseInt(num));

			throw new CuspInternalError("Expecting a wire (a,b,c or d), but got '" + wire + "' in '" + lex.getSource()
					+ "'");
		} else if (lex.type == WireLex.LBRACK) {
			lex.match(WireLex.LBRACK);
			WireNode res = parseRoot(lex);
			lex.match(WireLex.RBRACK);
			return res;
		} else {
			throw new CuspInternalError("Couldn't recognise wire '" + lex.getSource() + "'");
		}
	}

	// Hierarchy of parsing
	// ROOT -> OPS
	// OPS -> ID ((AND | OR | XOR) ID)*
	// ID -> NOT ROOT | QUOTE NUMBER QUOTE | WIRE (LBRACK NUMBER RBRACK)? | LBRACK ROOT RBRACK
	public static WireNode parseOp(WireLex lex) {
		WireNode left = parseId(lex);
		boolean isAnd = (lex.type == WireLex.AND);
		boolean isOr = (lex.type == WireLex.OR);
		boolean isXor = (lex.type == WireLex.XOR);
		// Each operator wraps the tree built so far as its left child, so "a or b xor c" builds
		// xor(or(a, b), c).
		while (isAnd || isOr || isXor) {
			lex.next();
			WireNode right = parseId(lex);

			int type = -1;
			if (isAnd)
				type = 2;
			if (isOr)
				type = 3;
			if (isXor)
				type = 4;

			left = new WireNode(type, left, right);
			isAnd = (lex.type == WireLex.AND);
			isOr = (lex.type == WireLex.OR);
			isXor = (lex.type == WireLex.XOR);
		}
		return left;
	}

	public static WireNode parseRoot(WireLex lex) {
		return parseOp(lex);
	}

	public static WireNode toWireNode(String source) {
		WireLex lex = new WireLex(source);
		WireNode nd = parseRoot(lex);
		if (lex.type != WireLex.EOF) {
			throw new CuspInternalError("Wires not properly parsed '" + lex.getSource() + "'");
		}
		return nd;
	}

	public static WireNodes toWireNodes(String source) {
		// The split ignores parentheses, so no single expression may contain a comma, and each
		// piece must parse through to EOF on its own.
		String wires[] = source.split(",");
		WireNodes result = new WireNodes();
		for (int i = 0; i < wires.length; i++) {
			result.addWireNode(toWireNode(wires[i]));
		}
		return result;
	}

	public static WireNodes toWireNodes(SymbolTableFUEntry fu) {
		// The parameter text must be at least two characters long for the substring below.
		String wiresText = fu.getFU().findParameter("WIRES").getString();
		// strip the enclosing first and last characters
		return toWireNodes(wiresText.substring(1, wiresText.length() - 1));
	}
}
