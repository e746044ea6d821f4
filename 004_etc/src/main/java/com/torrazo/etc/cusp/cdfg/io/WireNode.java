package com.torrazo.etc.cusp.cdfg.io;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;

import java.util.Collection;
import java.util.Vector;

public class WireNode {

  /**
   * Enum order has no effect; operator nesting is driven only by the two precedence methods.
   */
  public enum Kind {
    XOR, OR, AND, NOT, WIRE, IMM;

    /**
     * All binary operators share one level here, so mixed binary operators always get parentheses
     * in VHDL.
     */
    int vhdlPrecedence() {
        switch (this) {
          case AND :
          case OR :
          case XOR :
            return 0;
          case NOT :
            return 1;
          default :
            return 2;
        }
    }

    /**
     * Matches C's ranking of | below ^ below &, with unary ! and ~ above them.
     */
    int cPrecedence() {
      switch (this) {
        case OR :
          return 0;
        case XOR :
          return 1;
        case AND :
          return 2;
        case NOT :
          return 3;
        default :
          return 4;
      }
    }
  }

  private Kind type = null;
  private char ident = (char) 0;
  /**
   * For IMM nodes pos holds the constant value, not a bit index.
   */
  private int pos = 0;
  private int width = 1; // Number of consecutive bits I encompass.


  private WireNode[] args;

  /**
   * Constants are shared singletons; the simplifications below compare them by reference, so new
   * IMM nodes of width 1 are never created elsewhere.
   */
  public static final WireNode ZERO = new WireNode(Kind.IMM, (char) 0, 0, 1);
  public static final WireNode ONE = new WireNode(Kind.IMM, (char) 0, 1, 1);

  public static WireNode createImmed(boolean val) {
    return val ? ONE : ZERO;
  }

  public static WireNode create(char id, int bit) {
    return new WireNode(Kind.WIRE, id, bit, 1);
  }

  private WireNode(Kind type, char ident, int pos, int width) {
    this.type = type;
    this.ident = ident;
    this.pos = pos;
    this.width = width;
  }

  /**
   * Build a UNARY wire node out of the given one single arg (e.g. NOT a)
   */
  public static WireNode create(Kind type, WireNode a) {
    Vector<WireNode> args = new Vector<WireNode>(2);
    args.add(a);
    return create(type, args);
  }

  /**
   * Build a binary wire node out of the given two args (e.g. xor(a,b))
   */
  public static WireNode create(Kind type, WireNode a, WireNode b) {
    Vector<WireNode> args = new Vector<WireNode>(2);
    args.add(a);
    args.add(b);
    return create(type, args);
  }

  /**
   * Smart build an MN wire node out of the given args list (such as xor(a,b,c)).
   * Will simplify the logic itself. (If can one of the args as trivial, can return a simpler
   * expression).
   */
  public static WireNode create(Kind type, Collection<WireNode> args) {
    Vector<WireNode> newArgs = new Vector<WireNode>();
    int xorOnes = 0;
    for (WireNode arg : args) {
      // Flattens nested nodes of the same kind, e.g. AND(AND(a,b),c) becomes AND(a,b,c).
      if (arg.type == type && type != Kind.NOT) {
        for (WireNode subArg : arg.args) {
          newArgs.add(subArg);
        }
      } else {
        // Remove constants
        switch (type) {
          case XOR :
            // ONE arguments are counted rather than kept; only their parity survives, since x^1^1
            // == x.
            if (arg == ONE) {
              xorOnes++;
            } else if (arg != ZERO) {
              newArgs.add(arg);
            }
            break;
          case AND :
            if (arg == ZERO) {
              return ZERO;
            } else if (arg == ONE) {
              // no-op
            } else {
              newArgs.add(arg);
            }
            break;
          case OR :
            if (arg == ONE) {
              return ONE;
            } else if (arg == ZERO) {
              // no-op
            } else {
              newArgs.add(arg);
            }
            break;
          case NOT :
            if (arg == ZERO) {
              return ONE;
            } else if (arg == ONE) {
              return ZERO;
            } else if (arg.type == Kind.NOT) {
              // Double negation cancels: NOT(NOT x) returns x.
              return arg.args[0];
            } else {
              newArgs.add(arg);
            }
            break;
          default :
            newArgs.add(arg);
            break;
        }
      }
    }
    if (xorOnes % 2 == 1) {
      newArgs.add(ONE);
    }
    // Once every argument has been removed as neutral, the identity of the operator is returned: 1
    // for AND, 0 for OR and XOR.
    if (newArgs.size() == 0) {
      return type == Kind.AND ? ONE : ZERO;
    }
    // A single surviving argument replaces the operator, but NOT must keep its node.
    if (newArgs.size() == 1 && type != Kind.NOT) {
      return newArgs.firstElement();
    }
    return new WireNode(type, newArgs.toArray(new WireNode[newArgs.size()]), 1);
  }

  private WireNode(Kind type, WireNode[] args, int width) {
    this.type = type;
    this.args = args;
    this.width = width;
  }

  public Kind getKind() {
    return type;
  }

  public boolean isWire() {
    return type == Kind.WIRE;
  }

  public char getIdent() {
    return ident;
  }

  public int getPos() {
    return pos;
  }

  public WireNode[] getArgs() {
    return args;
  }

  public int getWidth() {
    return width;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof WireNode)) {
      return false;
    }
    WireNode other = (WireNode) o;
    if (this.type != other.type) {
      return false;
    }
    // Comparison is by structure and keeps argument order, so AND(a,b) does not equal AND(b,a).
    switch (type) {
      case IMM :
        return this.pos == other.pos;
      case WIRE :
        return this.ident == other.ident && this.pos == other.pos;
      case XOR :
      case OR :
      case AND :
      case NOT :
        if (this.args.length != other.args.length) {
          return false;
        }
        for (int i = 0; i < args.length; i++) {
          if (!args[i].equals(other.args[i])) return false;
        }
        return true;
    }

    return false; // Never reach
  }

  @Override
  public String toString() {
    switch (type) {
      case WIRE :
        // Prints the wire in upper case with a bit range, e.g. a at pos 2, width 3 gives A[4:2].
        return Character.toUpperCase(ident) + "[" + (pos + width - 1) + ":" + pos + "]";
      case IMM :
        return Integer.toHexString(pos);
      default :
        StringBuffer sb = new StringBuffer();
        sb.append(type.toString());
        sb.append("(");
        for (WireNode arg : args) {
          sb.append(arg.toString());
          sb.append(",");
        }
        sb.setLength(sb.length() - 1);
        sb.append(")");
        return sb.toString();
    }
  }

  /**
   * Generate the C expression for this node treating it like a bool.
   */
  public void appendSCString(StringBuffer sb, boolean withParen) {
    if (withParen) sb.append("(");
    switch (type) {
      case XOR :
        for (WireNode arg : args) {
          // An argument is parenthesised only when it binds looser than the enclosing operator.
          arg.appendSCString(sb, arg.type.cPrecedence() < Kind.XOR.cPrecedence());
          sb.append("^");
        }
        sb.setLength(sb.length() - 1);
        break;
      case OR :
        for (WireNode arg : args) {
          arg.appendSCString(sb, arg.type.cPrecedence() < Kind.OR.cPrecedence());
          sb.append("|");
        }
        sb.setLength(sb.length() - 1);
        break;
      case AND :
        for (WireNode arg : args) {
          arg.appendSCString(sb, arg.type.cPrecedence() < Kind.AND.cPrecedence());
          sb.append("&");
        }
        sb.setLength(sb.length() - 1);
        break;
      case NOT :
        sb.append("!");
        args[0].appendSCString(sb, args[0].type.cPrecedence() < Kind.NOT.cPrecedence());
        break;

      case WIRE : {
        sb.append(ident);
        sb.append(".bit(");
        sb.append(pos);
        sb.append(").to_bool()");
        break;
      }

      case IMM :
        sb.append("(bool)").append(pos);
        break;

      default :
        throw new CuspInternalError("Don't understand what WireNode type " + type + " is");
    }
    if (withParen) sb.append(")");
  }

  /**
   * Generate C code out of this expression, but rather than assuming that all the (base, wire) pairs 
   * are already extracted as bools, instead extract one specific bit from each wire and irgnore the rest.
   * @param bitPos Rather than assuming all parameters are bools, assume all parameters are of type (ALT_CDFG_UINTt<W>) where
   * W>=bitPos and bit 'bitPos' is the one we extract.
   */
  public void appendCString(StringBuffer sb, boolean withParen, int bitPos) {
    if (withParen) sb.append("(");
    switch (type) {
      case XOR :
        for (WireNode arg : args) {
          arg.appendCString(sb,
              arg.type.cPrecedence() < Kind.XOR.cPrecedence(), bitPos);
          sb.append("^");
        }
        sb.setLength(sb.length() - 1); // chomp trailing operator
        break;
      case OR :
        for (WireNode arg : args) {
          arg.appendCString(sb, arg.type.cPrecedence() < Kind.OR.cPrecedence(),
              bitPos);
          sb.append("|");
        }
        sb.setLength(sb.length() - 1);
        break;
      case AND :
        for (WireNode arg : args) {
          arg.appendCString(sb,
              arg.type.cPrecedence() < Kind.AND.cPrecedence(), bitPos);
          sb.append("&");
        }
        sb.setLength(sb.length() - 1);
        break;
      case NOT :
        sb.append("~");
        args[0].appendCString(sb, args[0].type.cPrecedence() < Kind.NOT
            .cPrecedence(), bitPos);
        break;

      case WIRE : {
        // Example: a wire at bit 5 with bitPos 2 gives "(a>>3)"; at bit 1 it gives "(a<<1)".
        int rshift = pos - bitPos;
        if (rshift > 0) {
          sb.append("(" + Character.toString(ident) + ">>" + rshift + ")");
        } else if (rshift < 0) {
          sb.append("(" + Character.toString(ident) + "<<" + (-rshift) + ")");
        } else {
          sb.append(Character.toString(ident));
        }
        break;
      }

      case IMM :
        // The long literal keeps the shift from overflowing when bitPos is 31 or higher.
        sb.append(pos != 0 ? (1l << bitPos) : 0);
        break;

      default :
        throw new CuspInternalError("Don't understand what WireNode type " + type + " is");
    }
    if (withParen) sb.append(")");
  }


  public void appendVHDLString(StringBuffer sb, boolean withParen) {
    appendVHDLString(sb, withParen, null);
  }

  public static class VhdlInput {
    public final String name;
    public final boolean vector;

    public VhdlInput(String name, boolean vector) {
      this.name = name;
      this.vector = vector;
    }
  }

  public void appendVHDLString(StringBuffer sb, VhdlInput[] inputInfo) {
    // Composite expressions are wrapped in parentheses, while plain wires and constants are not.
    boolean withParen = type != Kind.WIRE && type != Kind.IMM;
    appendVHDLString(sb, withParen, inputInfo);
  }

  public void appendVHDLString(StringBuffer sb, boolean withParen, VhdlInput[] inputInfo) {
    if (withParen) sb.append('(');
    switch (type) {
      case XOR :
        for (WireNode arg : args) {
          arg.appendVHDLString(sb, vhdlPrecedenceLower(arg, Kind.XOR), inputInfo);
          sb.append(" xor ");
        }
        sb.setLength(sb.length() - 5);
        break;
      case OR :
        for (WireNode arg : args) {
          arg.appendVHDLString(sb, vhdlPrecedenceLower(arg, Kind.OR), inputInfo);
          sb.append(" or ");
        }
        sb.setLength(sb.length() - 4); // chomp trailing operator
        break;
      case AND :
        for (WireNode arg : args) {
          arg.appendVHDLString(sb, vhdlPrecedenceLower(arg, Kind.AND), inputInfo);
          sb.append(" and ");
        }
        sb.setLength(sb.length() - 5);
        break;
      case NOT :
        sb.append("not ");
        args[0].appendVHDLString(sb, vhdlPrecedenceLower(args[0], Kind.NOT), inputInfo);
        break;

      case WIRE : {
        if (inputInfo == null) {
          sb.append(Character.toString(ident));
        } else {
          // inputInfo is indexed by the letter's offset from 'a', so it needs an entry for every
          // letter used.
          sb.append(inputInfo[ident - 'a'].name);
        }
        // Scalar inputs get no index suffix; vector inputs get (n) or (msb downto lsb).
        if (inputInfo == null || inputInfo[ident - 'a'].vector) {
          sb.append('(');
          if (width > 1) {
            sb.append(pos + width - 1).append(" downto ");
          }
          sb.append(pos);
          sb.append(')');
        }
        break;
      }

      case IMM :
        if (width > 1) {
          // Produce a " style vector constant
          sb.append('\"');
          // Writes the bits MSB first, e.g. pos 5 with width 3 gives "101".
          for (int i = width - 1; i >= 0; i--) {
            sb.append((pos >> i) & 1);
          }
          sb.append('\"');
        } else {
          // Produce a ' style vector constant
          sb.append('\'').append(pos).append('\'');
        }
        break;

      default :
        throw new CuspInternalError("Don't understand what WireNode type " + type + " is");
    }
    if (withParen) sb.append(")");
  }

  private boolean vhdlPrecedenceLower(WireNode first, WireNode.Kind second) {
    int precDiff = first.type.vhdlPrecedence() - second.vhdlPrecedence();
    if (precDiff < 0) {
      return true;
    }
    // Equal precedence with a different operator still gets parentheses, as in a and (b or c).
    if (precDiff == 0 && first.type != this.type) {
      // Same precedence but a different operator: keep them apart with parentheses
      return true;
    }
    return false;
  }

  public static class MergeException extends Exception {
    private static final long serialVersionUID = 1L;
  }


  /**
   * Merges two bit-wide WireNode objects into a width bit wide WireNode object
   * e.g. XOR(a[0], b[0]) and XOR(a[1], b[1]) into XOR(a[1:0], b[1:0]) 
   */
  public WireNode merge(WireNode higher) throws MergeException {
    if (this.type != higher.type) throw new MergeException();

    switch (this.type) {
      case XOR :
      case OR :
      case AND :
      case NOT :
        if (this.args.length != higher.args.length) {
          throw new MergeException();
        }
        WireNode[] newArgs = new WireNode[this.args.length];
        for (int i = 0; i < this.args.length; i++) {
          newArgs[i] = this.args[i].merge(higher.args[i]);
        }
        return new WireNode(this.type, newArgs, this.width + higher.width);
      case WIRE :
        if (this.ident == higher.ident && this.pos + this.width == higher.pos) {
          return new WireNode(type, this.ident, this.pos, this.width
              + higher.width);
        }
        throw new MergeException();
      case IMM :
        if (this.width + higher.width > 32) throw new MergeException();
        // higher's value sits above this one's bits, e.g. ONE merged with ZERO gives value 1,
        // width 2.
        return new WireNode(type, (char) 0, this.pos | (higher.pos << width),
            this.width + higher.width);
    }
    throw new CuspInternalError("Don't understand what WireNode type " + type + " is");

  }



  /**
   * @param wires A list of 1-bit WireNode objects that are assumed to have wires for different, ascending bits in the array.
   * reduces the number of WireNode objects in wires by combining the 1-bit WireNode objects
   * that are adjacent in the array to the same object. (The space of bits is dense from 0 up N-1).
   * e.g. [ XOR(a[0], b[0]),  XOR(a[1], b[1]),  XOR(a[2], b[2])] get set to
   * [ XOR(a[2:0], b[2:0]), null, null].
   */
  public static void mergeAdjacent(WireNode[] wires) {
    int lsb = 0;
    for (int msb = 0; msb < wires.length; msb++) {
      if (msb == lsb) continue;
      try {
        wires[lsb] = wires[lsb].merge(wires[msb]);
        wires[msb] = null;
      } catch (MergeException e) {
        lsb = msb;
      }
    }
  }

}
