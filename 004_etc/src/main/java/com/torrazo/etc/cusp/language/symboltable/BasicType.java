/*
 * Interns primitive types (integer, floating, SystemC fixed-point and bit-vector, plus a few
 * markers) so that each kind-and-width combination exists as exactly one BasicType. Every instance
 * comes from create, which normalizes the widths for the kind, builds a packed integer key and, on
 * a miss, constructs, caches and registers the type by display name with CdfgType. Because of this
 * interning, equality is identity. The static helpers merge operand types by taking the widest
 * integer and fraction parts under a signedness policy, with all-floating operands handled apart.
 */
package com.torrazo.etc.cusp.language.symboltable;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Title: BasicType</p>
 * <p>Description: Represents a basic primitive type
 * </p>
 */

public class BasicType extends CdfgType 
{
    /**
     * Widths in bits; create forces FLOAT and DOUBLE to their BITWIDTH/INTWIDTH pairs, so when
     * mixed with non-floating types a float counts as 16 integer plus 16 fraction bits.
     */
    public static final int CHAR_WIDTH          = 8;
    public static final int SHORT_WIDTH         = 16;
    public static final int INT_WIDTH           = 32;
    public static final int LONG_WIDTH          = 32;
    public static final int LONGLONG_WIDTH      = 64;
    public static final int FLOAT_INTWIDTH      = 16;
    public static final int FLOAT_BITWIDTH      = 32;
    public static final int DOUBLE_INTWIDTH     = 32;
    public static final int DOUBLE_BITWIDTH     = 64;
    public static final int SC_INT_PRECISION    = 64;             // default
    public static final int SC_FIXED_FAST_PRECISION = 53;
    public static final int MAXIMUM_BITWIDTH    = 16383;
    public static final int MAXIMUM_INTWIDTH    = 4095;

    public enum Kind
    {
        UNDEFINED,
        VOID,
        BOOL,
        SINT,
        UINT,
        FLOAT,
        DOUBLE,
        LONG_DOUBLE,
        SC_FIXED,
        SC_UFIXED,
        SC_BV,
        SC_LV,
        FUNC_PTR,
        STRING;

        public boolean isVoid() { return this == VOID; }
        public boolean isString() { return this == STRING; }
        public boolean isFuncPtr() { return this == FUNC_PTR; }
        public boolean isFloating()
        {
            return this == FLOAT || this == DOUBLE || this == LONG_DOUBLE;
        }
        public boolean isFixed()
        {
            return this == SC_FIXED || this == SC_UFIXED;
        }
        public boolean isInteger()
        {
            return this == BOOL || this == SINT || this == UINT;
        }
        public boolean isBitType()
        {
            return this == SC_BV || this == SC_LV;
        }
        /**
         * Only SINT, SC_FIXED and the floating kinds are signed; BOOL, UINT, SC_UFIXED, the bit
         * vectors and the marker kinds count as unsigned in the combination policies.
         */
        public boolean isSigned()
        {
            return this == SINT || this == SC_FIXED || this == FLOAT || this == DOUBLE || this == LONG_DOUBLE;
        }
    }

    /**
     * Intern cache keyed by typeKey; it must be declared before VOID and BOOL below, since static
     * initializers run in textual order and create uses this map.
     */
    static Map<Integer,BasicType> types = new HashMap<Integer,BasicType>();

    public static final BasicType VOID = create(Kind.VOID);
    public static final BasicType BOOL = create(Kind.BOOL);

    /**
     * Generate a numeric key for any basic type from the kind, bit size, and
     * integer size.  The "bit size" is the total bit width.  The "integer size"
     * assumes that for fixed-point types, it is 2's complement and is the size
     * of the signed or unsigned integer part (as for float and double).
     * Uses the enum ordinal in the top bits plus 2x14 bits for the widths.
     */
    private static int typeKey(Kind kind, int bitWidth, int intWidth)
    {
        // Integer.MAX_VALUE marks an unspecified width; only the key uses MAXIMUM_BITWIDTH, while
        // create hands the original value to the constructor, which then prints names such as
        // sc_fix.
        if (bitWidth == Integer.MAX_VALUE) { // Unspecified bitwidth (ANY)
            bitWidth = MAXIMUM_BITWIDTH;
        } else if (bitWidth < 0 || bitWidth > MAXIMUM_BITWIDTH) {
            throw new RuntimeException("Type size out of range, see BasicType.java");
        }
        // Widths from 1073741823 up count as unspecified, which covers integer kinds where create
        // copies an unspecified bit width into the integer width; other values must lie in
        // -4096..4095.
        if (intWidth >= 1073741823) { // Unspecified intwidth (ANY or MULTI)
            intWidth = MAXIMUM_INTWIDTH;
        }
        if (intWidth < -4096 || intWidth > MAXIMUM_INTWIDTH) {
            throw new RuntimeException("Type size out of range, see BasicType.java");
        }

        /* Shift intWidth into the non-negative range */
        intWidth += 4096;
        // Kind ordinal from bit 28 up, integer width plus 4096 (0..8191) in bits 14..27, bit width
        // (0..16383) in bits 0..13; e.g. SC_FIXED with 20 bits and integer width 4 packs 8, 4100
        // and 20.
        return (kind.ordinal() << 28) + (intWidth << 14) + bitWidth;
    }

    public static BasicType create(Kind kind)
    {
      return create(kind, 0, 0);
    }

    public static BasicType create(Kind kind, int width)
    {
      return create(kind, width, 0);
    }

    /**
     * VOID and BOOL get their bit width forced, FLOAT and DOUBLE get fixed width pairs, and the
     * fixed kinds keep the given integer width; every other kind sets integer width to bit width,
     * so create(SINT, 12, 5) is 12/12.
     */
    public static BasicType create(Kind kind, int bitWidth, int intWidth)
    {
      // do corrections based on kind
      switch (kind) {
      case VOID: 
        bitWidth = 0; 
        break;
      case BOOL: 
        bitWidth = 1;
        break;
      default:
        break;
      }

      switch (kind) {
      case SC_FIXED: 
      case SC_UFIXED: 
        break;
      case FLOAT: 
        bitWidth = FLOAT_BITWIDTH;  
        intWidth = FLOAT_INTWIDTH;
        break;
      case DOUBLE:
        bitWidth = DOUBLE_BITWIDTH;
        intWidth = DOUBLE_INTWIDTH;
        break;
      default:
        intWidth = bitWidth;
        break;
      }

      /* See if key already exists */
      int key = typeKey(kind, bitWidth, intWidth);
      BasicType newType = types.get(key);
      // On a miss the new type is cached and its string registered with CdfgType, so each
      // combination is built and named once.
      if (newType == null) {
        newType = new BasicType(kind, bitWidth, intWidth);
        types.put(key, newType);
        registerTypeName(newType);
      }

      return newType;
    }

    private Kind kind;
    private int bitWidth;
    private int intWidth;
    private String _string;

    /**
     * The name is built once here; SINT and UINT print their integer width, e.g.
     * ALT_CDFG_SINT<12>, and the fixed kinds print sc_fixed<bits,int>.
     */
    private BasicType(Kind kind, int bitWidth, int intWidth) 
    {
      this.kind = kind;
      this.bitWidth = bitWidth;
      this.intWidth = intWidth;

      /* Fix the string for the type */
      switch (kind) { // The cusp type name
          case VOID:        _string = "void"; break;
          case BOOL:        _string = "bool"; break;
          case SC_FIXED:
                            if (bitWidth == Integer.MAX_VALUE) { // Unspecified
                                _string = "sc_fix";
                            } else {
                                _string ="sc_fixed<" + bitWidth + "," + intWidth + ">";
                            }
                            break;
          case SC_UFIXED:   
                            if (bitWidth == Integer.MAX_VALUE) { // Unspecified
                                _string = "sc_ufix";
                            } else {
                                _string ="sc_ufixed<" + bitWidth + "," + intWidth + ">";
                            }
                            break;
          case FLOAT:       _string = "float"; break;
          case DOUBLE:      _string = "double"; break;
          case SINT:        _string = "ALT_CDFG_SINT<" + intWidth + ">"; break;
          case UINT:        _string = "ALT_CDFG_UINT<" + intWidth + ">"; break;
          case SC_BV:
                            if (bitWidth == Integer.MAX_VALUE) { // Unspecified
                                _string = "sc_bv_base";
                            } else {
                                _string = "sc_bv<" + bitWidth + ">";
                            }
                            break;
          case SC_LV:
                            if (bitWidth == Integer.MAX_VALUE) { // Unspecified
                                _string = "sc_lv_base";
                            } else {
                                _string = "sc_lv<" + bitWidth + ">";
                            }
                            break;
          case FUNC_PTR:    _string = "FUNCPTR"; break;
          case STRING:      _string = "const char *"; break;

          default:          _string = "UNKNOWN"; break;
      }

    }

    public String toString() 
    {
        return _string;
    }

    public Kind getKind() 
    { 
        return kind;
    }

    public int getBitWidth()
    {
        return bitWidth;
    }

    public int getIntWidth()
    {
        return intWidth;
    }

    public int getFracWidth()
    {
        return bitWidth - intWidth;
    }

    public int hashCode()
    {
      return kind.hashCode() + (bitWidth << 8) + (intWidth << 20);
    }

    /**
     * Identity suffices because create interns every instance; this overloads rather than
     * overrides Object.equals, so collections use Object.equals.
     */
    public boolean equals(BasicType other)
    {
      return this == other;
    }

    /**
     * BOOL widens as UINT, so BOOL padded to 8 gives ALT_CDFG_UINT<8>; null is returned when
     * create overrides the width, e.g. FLOAT padded to 64 stays 32 bits. Fixed kinds keep their
     * integer width.
     */
    public BasicType padType(int width)
    {
        if (getBitWidth() == width)
            return this;

        // special case for sign extending booleans
        Kind newKind = kind==Kind.BOOL?Kind.UINT:kind;
        BasicType newType = create(newKind,width,getIntWidth());
        if (newType.getBitWidth() != width)
            return null;
        return newType;
    }

    /**
     * These function handles the types for arguments of a binary operator.
     */
    public static BasicType getFloatingType(
        BasicType left,
        BasicType right)
    {
        // Precedence is LONG_DOUBLE, then DOUBLE, then FLOAT; on a tie the left operand wins.
        if (left.kind == Kind.LONG_DOUBLE)
            return left;
        if (right.kind == Kind.LONG_DOUBLE)
            return right;

        if (left.kind == Kind.DOUBLE)
            return left;
        if (right.kind == Kind.DOUBLE)
            return right;

        return left; // Both are floats. What precedence should be used?
    }

    /**
     * Returns the unsigned version if signed is false; signed version otherwise.
     */
    public static BasicType getTypeCombination(
        int intWidth,
        int fracWidth,
        boolean signed)
    {
        Kind kind;
        // Any fraction bits select a fixed kind, otherwise an integer kind; intWidth 8, fracWidth
        // 4, signed gives sc_fixed<12,8>.
        if (fracWidth > 0)
            kind = signed ? Kind.SC_FIXED : Kind.SC_UFIXED;
        else
            kind = signed ? Kind.SINT : Kind.UINT;

        return create(kind, fracWidth+intWidth, intWidth);
    }

    public enum SignednessPolicy
    {
      ALWAYS_SIGNED,
      NEVER_SIGNED,
      ALL_SIGNED,
      ANY_SIGNED
    }
    public static BasicType getTypeCombination(
        BasicType left,
        BasicType right,
        SignednessPolicy signednessPolicy)
    {
        //
        // If boths args are floating,
        // return the floating type representing the union of args
        //
        if (left.kind.isFloating() && right.kind.isFloating())
            return getFloatingType(left, right);


        // Example: SINT 8 (8 integer, 0 fraction) and sc_ufixed<12,4> (4 integer, 8 fraction) give
        // 8 and 8; under ANY_SIGNED the result is sc_fixed<16,8>.
        int intWidth = Math.max(left.intWidth, right.intWidth);
        int fracWidth = Math.max(
            left.bitWidth - left.intWidth,
            right.bitWidth - right.intWidth);

        boolean signed;
        switch (signednessPolicy)
        {
        case ALWAYS_SIGNED: signed = true; break;
        case NEVER_SIGNED: signed = false; break;
        case ALL_SIGNED: signed = left.kind.isSigned() && right.kind.isSigned(); break;
        case ANY_SIGNED: signed = left.kind.isSigned() || right.kind.isSigned(); break;
        default: throw new CuspInternalError("Unimplemented");
        }

        return getTypeCombination(intWidth, fracWidth, signed);
    }

    public static BasicType getTypeCombination(
        BasicType[] types,
        SignednessPolicy signednessPolicy)
    {
        int intWidth = 0;
        int fracWidth = 0;
        boolean allFloating = true;
        boolean signed;
        // Start values suit the loop's accumulation: ALL_SIGNED starts true and ANDs each type,
        // ANY_SIGNED starts false and ORs; ALWAYS and NEVER keep their start value.
        switch (signednessPolicy)
        {
        case ALWAYS_SIGNED: 
        case ALL_SIGNED: 
            signed = true;
            break;
        case NEVER_SIGNED: 
        case ANY_SIGNED: 
            signed = false;
            break;
        default: throw new CuspInternalError("Unimplemented");
        }
        BasicType floatingType = null;

        for (BasicType type: types)
        {
            intWidth = Math.max(intWidth, type.intWidth);
            fracWidth = Math.max(
                fracWidth,
                type.bitWidth - type.intWidth);
            // Floating types are merged only while every type so far is floating; the first
            // non-floating type ends the tracking for good.
            if (allFloating)
            {
                if (type.kind.isFloating())
                {
                    floatingType =
                        (floatingType == null) ? 
                        type :
                        getFloatingType(floatingType, type);
                }
                else
                    allFloating = false;
            }
            switch (signednessPolicy)
            {
            case ALL_SIGNED:
                signed &= type.kind.isSigned();
                break;
            case ANY_SIGNED: 
                signed |= type.kind.isSigned();
                break;
            }
        }

        // Floating result only if all inputs are floating; an empty array leaves allFloating true
        // and floatingType null, so null is returned.
        return
            allFloating ?
            floatingType :
            getTypeCombination(intWidth, fracWidth, signed);
    }

    /**
     * Maps UINT and SC_UFIXED to SINT and SC_FIXED with the same widths; other kinds are recreated
     * through create with their own kind and widths.
     */
    public BasicType getSignedType()
    {
        Kind newKind =
            kind == Kind.UINT ?
            Kind.SINT :
            kind == Kind.SC_UFIXED ?
            Kind.SC_FIXED :
            kind;
        return BasicType.create(newKind, getBitWidth(), getIntWidth());
    }

};
