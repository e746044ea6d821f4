/*
 * Turns a boolean wire expression into a WireNode tree by recursive descent over WireLex tokens.
 * toWireNode goes through parseRoot, parseOp and parseId, and the whole input must be used up.
 * toWireNodes does the same for each comma-separated piece.
 */
package com.torrazo.etc.cusp.cdfg.io;

import com.torrazo.etc.cusp.cdfg.io.WireNode.Kind;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;

import java.util.Vector;

public class WireConverter {


  /* id ::= wire | NOT wire | ( vec ) */
  private static WireNode parseId(WireLex lex) {
    if (lex.type == WireLex.NOT) {
      lex.match(WireLex.NOT);
      return WireNode.create(Kind.NOT, parseId(lex));
    }

    if (lex.type == WireLex.QUOTE) {
      lex.match(WireLex.QUOTE);
      // The opening quote has been consumed, so strVal holds the number; any text other than
      // exactly "0" gives ONE, so '1' and '5' both yield ONE.
      String val = lex.strVal;
      lex.match(WireLex.NUMBER);
      lex.match(WireLex.QUOTE);
      return WireNode.createImmed(!val.equals("0"));
    }

    if (lex.type == WireLex.ID) {
      String wire = lex.strVal;
      lex.match(WireLex.ID);
      // With no bracketed index the wire means bit 0, so "a" and "a(0)" build the same node.
      String bit = "0";
      if (lex.type == WireLex.LBRACK) {
        lex.match(WireLex.LBRACK);
        bit = lex.strVal;
        lex.match(WireLex.NUMBER);
        lex.match(WireLex.RBRACK);
      }
      // A wire must be a single lowercase letter; "ab" or "A" is rejected only after its index has
      // been consumed.
      if (wire.length() != 1 || !Character.isLowerCase(wire.charAt(0))) {
        throw new CuspInternalError("Expecting a wire (a,b, .. z), but got '" + wire + "' in '"
            + lex.getSource() + "'");
      }
      return WireNode.create(wire.charAt(0), Integer.parseInt(bit));
    }

    if (lex.type == WireLex.LBRACK) {
      lex.match(WireLex.LBRACK);
      WireNode res = parseRoot(lex);
      lex.match(WireLex.RBRACK);
      return res;
    }

    throw new CuspInternalError("Couldn't recognise wire '" + lex.getSource() + "'");
  }

  private static WireNode parseOp(WireLex lex) {
    WireNode first = parseId(lex);
    WireNode.Kind nextType = logicalType(lex.type);

    if (nextType == null) {
      return first;
    }

    Vector<WireNode> children = new Vector<WireNode>();
    children.add(first);

    // Operators fold left to right with no precedence: "a and b or c" first gathers [a,b] under
    // AND, then the switch to OR wraps them, giving OR(AND(a,b),c).
    Kind type = null;
    do {
      lex.next();
      if (type != null && type != nextType) {
        WireNode subNode = WireNode.create(type, children);
        // Clearing is safe because create copies the children into a new list.
        children.clear();
        children.add(subNode);
      }
      type = nextType;
      children.add(parseId(lex));
      nextType = logicalType(lex.type);
    } while (nextType != null);

    return WireNode.create(type, children);
  }

  private static Kind logicalType(int i) {
    if (i == WireLex.AND) {
      return Kind.AND;
    }
    if (i == WireLex.OR) {
      return Kind.OR;
    }
    if (i == WireLex.XOR) return Kind.XOR;

    return null;
  }

  private static WireNode parseRoot(WireLex lex) {
    return parseOp(lex);
  }

  public static WireNode toWireNode(String source) {
    WireLex lex = new WireLex(source);
    WireNode nd = parseRoot(lex);
    // Leftover tokens, such as a stray ')', make the whole string fail.
    if (lex.type != WireLex.EOF) {
      throw new CuspInternalError("Wires not properly parsed '" + lex.getSource() + "'");
    }
    return nd;
  }

  public static WireNodes toWireNodes(String source) {
    String[] wires = source.split(",");
    WireNodes result = new WireNodes(wires.length);

    for (int i = 0; i < wires.length; i++) {
      result.addWireNode(toWireNode(wires[i]));
    }
    return result;
  }

}
