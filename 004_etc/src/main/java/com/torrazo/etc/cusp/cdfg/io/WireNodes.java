package com.torrazo.etc.cusp.cdfg.io;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Holds one WireNode per output bit, MSB first, in the order addWireNode is called.
 */
public class WireNodes {

  private List<WireNode> bits = new ArrayList<WireNode>();

  public WireNodes(int n) {
    bits = new ArrayList<WireNode>(n);
  }

  /**
   * @return C boolean expression equivalent to this wirenode array.
   */
  public String getSCString() {
    StringBuffer sb = new StringBuffer("");
    for (WireNode node : bits) {
      // The generated code expects a variable res in scope, and each statement shifts in the next
      // lower bit.
      sb.append("res = (res<<1) | ");
      node.appendSCString(sb, false);
      sb.append(";\n");
    }
    return sb.toString();
  }
  public String getCString() {
    // Bits with identical expressions share one entry whose mask ORs their positions, so each
    // expression is emitted only once.
    LinkedHashMap<String, BigInteger> parts = new LinkedHashMap<String, BigInteger>(bits.size());
    // The list is MSB first, so the first node belongs to the highest bit.
    int idx = bits.size()-1;
    for (WireNode node : bits) {
      StringBuffer bitBuf = new StringBuffer();
      node.appendCString(bitBuf, true, idx);
      String bitExpr = bitBuf.toString();
      BigInteger mask = BigInteger.ONE.shiftLeft(idx);
      if (!parts.containsKey(bitExpr)) {
        parts.put(bitExpr, mask);
      } else {
        parts.put(bitExpr, mask.or(parts.get(bitExpr)));
      }
      idx--;
    }
    // Optimize: Remove all 0-bits.
    parts.remove("(0)");
    if (parts.isEmpty()) {
      return "0";
    }
    
    StringBuffer sb = new StringBuffer();
    for (String bitExpr : parts.keySet()) {
      sb.append(bitExpr);
      sb.append("&");
      BigInteger mask = parts.get(bitExpr);
      int bl = mask.bitLength();
      // Masks over 64 bits need the wide type built from a hex string, and masks over 32 bits use
      // LL.
      if (bl > 64) {
        sb.append("ALT_CDFG_UINT<").append(bl).append(">(\"");
      } else if (bl > 32) {
        sb.append("LL(");
      }
      sb.append("0x" + mask.toString(16));
      if (bl > 64) {
        sb.append("\")");
      } else if (bl > 32) {
        sb.append(")");
      }
      sb.append(" | ");
    }
    // Chomps the trailing " | ".
    sb.setLength(sb.length() - 3);
return sb.toString();
  }

  /**
   * Add another wire node to this array.
   */
  public void addWireNode(WireNode n) {
    bits.add(n);
  }

  /**
   * @return  A vector of 1-bit VHDL expressions to this wirenode array
   */
  public String getVHDLString() {
      StringBuffer sb = new StringBuffer("");
      for (WireNode node : bits) {
        node.appendVHDLString(sb, false);
        sb.append(",");
      }
      // With no bits the buffer is empty, with no trailing comma to drop.
      if (sb.length() > 0) sb.setLength(sb.length()-1);
      return sb.toString();
  }


  /**
   * Bits actually have their MSB first in the list (the way addWireNode gets called).
   * But mergeAdjacent assumes the LSB is first. So we convert here into the LSB first
   * form.
   */
  public WireNode[] getReversedArray() {
    WireNode[] result = new WireNode[bits.size()];
    int last = result.length-1;
    for (int i = last; i >= 0; i--) {
      result[last - i] = bits.get(i);
    }
    return result;
  }

}
