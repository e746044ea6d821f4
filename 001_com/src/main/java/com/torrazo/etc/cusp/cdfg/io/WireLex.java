/*
 * Tokenises wire expressions on top of MiniLex and keeps exactly one current token in type and
 * strVal; the constructor reads the first token, and next or match advance to the following one.
 * Words and punctuation listed in _idNames are retyped to the codes from 1000 up, so the parser
 * can test for operators and brackets by type alone.
 */
package com.torrazo.etc.cusp.cdfg.io;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.language.symboltable.MiniLex;

import java.util.Hashtable;
import java.util.Iterator;

public class WireLex {
	public int type;
	public String strVal;

	public static final int UNKNOWN = 0;
	public static final int ID = 1;
	public static final int NUMBER = 2;
	public static final int STRING = 3;
	public static final int EOF = -1;
	public static final int NOT = 1000;
	public static final int AND = 1001;
	public static final int OR = 1002;
	public static final int XOR = 1003;
	public static final int LBRACK = 1004;
	public static final int RBRACK = 1005;
	public static final int QUOTE = 1006;

	private MiniLex lex;
	private String _source;
	private Hashtable _idNames;

	public WireLex(String s) {
		_source = s;
		_idNames = new Hashtable();
		_idNames.put("not", new Integer(NOT));
		_idNames.put("and", new Integer(AND));
		_idNames.put("or", new Integer(OR));
		_idNames.put("xor", new Integer(XOR));
		_idNames.put("(", new Integer(LBRACK));
		_idNames.put(")", new Integer(RBRACK));
		_idNames.put("'", new Integer(QUOTE));

		lex = new MiniLex(s);
		next();
	}

	public void next() {
		strVal = lex.next();
		type = lex.type;
		// Tokens that MiniLex reports as STRING keep that type even when their text matches a
		// keyword. The base codes are compared directly with lex.type, so they must agree with
		// MiniLex's own type codes.
		if (type != STRING) {
			Integer val = (Integer) _idNames.get(strVal);
			if (val != null)
				this.type = val.intValue();
		}
	}

	public String getSource() {
		return _source;
	}

	public void match(int _type) {
		if (type != _type)
			throw new CuspInternalError("Expecting '" + typeToStr(_type) + "' got '" + typeToStr(type) + "' ("
					+ strVal + ") while parsing '" + getSource() + "'");
		next();
	}

	/**
	 * Base types get fixed labels, keyword codes map back to their text by scanning _idNames, and
	 * any other code is cast to a char.
	 */
	private String typeToStr(int _type) {
		if (_type == UNKNOWN)
			return "[unknown]";
		if (_type == ID)
			return "[id]";
		if (_type == NUMBER)
			return "[number]";
		if (_type == STRING)
			return "[string]";

		Iterator itr = _idNames.keySet().iterator();
		while (itr.hasNext()) {
			String key = (String) itr.next();
			Integer val = (Integer) _idNames.get(key);
			if (val.intValue() == _type)
				return key;
		}

		return Character.toString((char) _type);
	}
}
