/*
 * Turns MiniLex tokens into the wire grammar's token codes and keeps one token of lookahead in
 * type and strVal. The keyword table and the first token are set up at construction, so the parser
 * can read type at once. match checks the current code and then advances.
 */
package com.torrazo.etc.cusp.cdfg.io;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.minieval.MiniLex;

import java.util.Hashtable;
import java.util.Map;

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
  private Map<String, Integer> _idNames;

  public WireLex(String _s) {
    _source = _s;
    // Keywords and punctuation share one table, keyed by the token text, with codes from 1000 up
    // so they can't clash with MiniLex's own codes.
    _idNames = new Hashtable<String, Integer>();
    _idNames.put("not", new Integer(NOT));
    _idNames.put("and", new Integer(AND));
    _idNames.put("or", new Integer(OR));
    _idNames.put("xor", new Integer(XOR));
    _idNames.put("(", new Integer(LBRACK));
    _idNames.put(")", new Integer(RBRACK));
    _idNames.put("'", new Integer(QUOTE));

    lex = new MiniLex(_s);
    // Loads the first token so that type is valid before any parse method reads it.
    next();
  }

  public void next() {
    strVal = lex.next();
    type = lex.type;

    // STRING tokens keep their MiniLex type even when their text matches a table key.
    if (type != STRING) {
      Integer val = _idNames.get(strVal);
      if (val != null) {
        type = val;
      }
    }
  }

  public String getSource() {
    return _source;
  }

  public void match(int _type) {
    // On a mismatch nothing is consumed, and the message gives both codes, the current text and
    // the whole source.
    if (type != _type) {
      throw new CuspInternalError("Expecting '" + typeToStr(_type) + "' got '"
          + typeToStr(type) + "' (" + strVal + ") while parsing '" + getSource() + "'");
    }
    next();
  }

  private String typeToStr(int _type) {
    if (_type == UNKNOWN) return "[unknown]";
    if (_type == ID) return "[id]";
    if (_type == NUMBER) return "[number]";
    if (_type == STRING) return "[string]";
    for (String key : _idNames.keySet()) {
      Integer val = _idNames.get(key);
      if (val.intValue() == _type) {
        return key;
      }
    }
    // Any other code, EOF included, is shown as the char with that value.
    return Character.toString((char) _type); // single char
  }

}
