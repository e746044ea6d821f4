/*
 * Converts the front end's parsed types into CDFG types, returning null when a type has no
 * mapping. getType strips typedef wrappers and handles pointers and references by recursing on the
 * pointee. It then tries, in order: basic types, arrays, pointer-to-member functions, special
 * types named after classes, and plain structs. getBasicType maps simple C types and named sc_dt
 * classes through three static name tables filled once in static initializers. It checks template
 * arguments and widths, and throws CuspError for recognised classes that are instantiated badly.
 * isUnderlyingType and isVolatile read the same type chains for narrower questions.
 */
package com.torrazo.etc.cusp.language.fromedg;

import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.edg.ArrayType;
import com.torrazo.etc.cusp.edg.ClassStructType;
import com.torrazo.etc.cusp.edg.ConstantTemplateArg;
import com.torrazo.etc.cusp.edg.EPNotAnIntegerError;
import com.torrazo.etc.cusp.edg.Field;
import com.torrazo.etc.cusp.edg.ParsedMethod;
import com.torrazo.etc.cusp.edg.PointerToMemberType;
import com.torrazo.etc.cusp.edg.PointerType;
import com.torrazo.etc.cusp.edg.RoutineType;
import com.torrazo.etc.cusp.edg.SimpleType;
import com.torrazo.etc.cusp.edg.TemplateArg;
import com.torrazo.etc.cusp.edg.Type;
import com.torrazo.etc.cusp.edg.TypeTemplateArg;
import com.torrazo.etc.cusp.edg.TyperefType;
import com.torrazo.etc.cusp.language.CdfgStructType;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgArrayType;
import com.torrazo.etc.cusp.language.symboltable.CdfgSpecialType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class TypeUtils {

  /**
   * Entry point that starts with no pointer levels counted.
   */
  public static CdfgType getType(final Type type,
                                 final ParseTreeToCdfg pttc) {
    return getType(type, pttc, 0);
  }

  /**
   * pointers counts the non-reference pointer levels already passed on the way down. The
   * class-to-special-type lookup uses it to append one "_PTR" per level, and the C-string check
   * uses it to recognise the first pointer level.
   */
  public static CdfgType getType(Type type,
                                 final ParseTreeToCdfg pttc,
                                 int pointers) {
    // Typedef wrappers at this level are skipped, so their const/volatile flags are ignored here.
    while (type instanceof TyperefType) {
      final TyperefType trType = (TyperefType)type;
      type = trType.getPointed();
    }
    if (type instanceof PointerType) {
      final PointerType pType = (PointerType)type;
      type = pType.getPointed();
      // References add no pointer level, so T& maps exactly like T.
      if (!pType.isReference()) {
        ++pointers;
      }
      // For example, with class X behind one pointer, this call runs with pointers equal to 1, so
      // the special-type lookup tries "X_PTR".
      final CdfgType inner = getType(type, pttc, pointers);
      if (inner == null) {
        return null;
      }
      // Special kinds already encode the pointer depth in their name, so they are not wrapped in
      // an array.
      if (inner instanceof CdfgSpecialType) {
        return inner;
      }
      if (pType.isReference()) {
        return inner;
      }
      // Work through latest level of modifiers, then go through
      // to find the type pointed to for the next check
      boolean innerConst = false;
      // The recursive call dropped the pointee's const flag, so the wrapper chain is walked again
      // to collect it. After the loop, type is the bare pointee.
      while (type instanceof TyperefType) {
        final TyperefType trType = (TyperefType)type;
        innerConst |= trType.isConst();
        type = trType.getPointed();
      }
      // A pointer to a class or struct yields the pointee's own type rather than an array.
      if (type instanceof ClassStructType) {
        return inner;
      }
      // Const char* underpins C strings.
      if (innerConst && pointers == 1 && inner instanceof BasicType) {
        final BasicType btInner = (BasicType) inner;
        if (btInner.getKind() == BasicType.Kind.SINT && btInner.getBitWidth() == 8) {
          return BasicType.create(BasicType.Kind.STRING);
        }
      }
      // -1 is the length marker for a pointer.
      return CdfgArrayType.create(inner, -1);  // Pointers are treated as a sort of array with unknown length
    }
    // Basic types are checked before arrays and classes. A CuspError from getBasicType propagates
    // out of getType.
    final BasicType basicType = getBasicType(type);
    if (basicType != null) {
      return basicType;
    }
    if (type instanceof ArrayType) {
      final ArrayType aType = (ArrayType)type;
      // The component is converted with the pointer count reset to zero. A component with no
      // mapping makes the whole array unmappable.
      final CdfgType componentType = getType(aType.getComponent(), pttc);
      if (componentType == null) {
        return null;
      }
      return CdfgArrayType.create(componentType, aType.getSize());
    }
    // Only pointers to member functions are mapped. Pointers to data members reach the final null.
    if (type instanceof PointerToMemberType && pttc != null) {
      final PointerToMemberType pmType = (PointerToMemberType)type;
      final Type innerType = pmType.getPointed();
      if (innerType instanceof RoutineType) {
        return pttc.getFunctionPtrType();
      }
    }
    // Without pttc this lookup is skipped, and classes go straight to the struct check.
    if (type instanceof ClassStructType && pttc != null) {
      // Try to map the class to a special type; unknown names fall through.
      final ClassStructType csType = (ClassStructType)type;
      final String csTypeName = csType.getName();
      try {
        String name = csTypeName;
        // The module's own class maps to THIS_MODULE; sc_core classes lose
        // their namespace prefix. Each pointer level appends "_PTR".
        if (pttc != null && pttc.cdfgModule != null && name.equals(pttc.cdfgModule.getName())) {
          name = "THIS_MODULE";
        }
        else if (name.startsWith("sc_core::")) {
          name = name.substring(9);
        }
        for (int i=0; i<pointers; ++i) {
          name += "_PTR";
        }
        // valueOf throws IllegalArgumentException when no kind has this upper-cased name. The
        // catch swallows it, so the class falls through to struct handling.
        final CdfgSpecialType.Kind kind = CdfgSpecialType.Kind.valueOf(name.toUpperCase());
        return CdfgSpecialType.create(kind);
      }
      catch (IllegalArgumentException e) {
      }
    }

    if (type instanceof ClassStructType) {
      final ClassStructType csType = (ClassStructType)type;
      // The struct is built only if every method is compiler-generated and every field converts.
      boolean ok = true;
      // Only classes without user-defined methods are treated as plain structs.
      for (ParsedMethod method : csType.getMethods()) {
        if (!method.isCompilerGenerated()) {
          ok = false;
        }
      }
      // A LinkedHashMap keeps fields in the order getFields returns them.
      final Map<String, CdfgType> fieldMap = new LinkedHashMap<String, CdfgType>();
      for (Field field : csType.getFields()) {
        // After a user-defined method is found, no field types are converted at all.
        if (!ok) {
          break;
        }
        // Field types are converted from pointer depth zero. One unmappable field rejects the
        // whole struct.
        final CdfgType fieldType = getType(field.getType(), pttc);
        if (fieldType != null) {
          fieldMap.put(field.getName(), fieldType);
          continue;
        }
        ok = false;
      }
      if (ok) {
        return CdfgStructType.create(csType.getName(), fieldMap);
      }
      System.out.print("");
    }
    
    // Null means unsupported, and callers must handle it.
    return null;
  }

  /**
   * Returns null for null input and for unmapped types. Throws CuspError only for names found in
   * typeMap whose template arguments or widths are invalid.
   */
  public static BasicType getBasicType(final Type type) {
    if (type == null) {
      return null;
    }
    if (type instanceof SimpleType) {
      final SimpleType sType = (SimpleType)type;
      try {
        // The width is read before the kind is examined. A CuspError from getWidth, or from
        // BasicType.create, turns the result into null.
        final int width = sType.getWidth();
        BasicType.Kind btConst;
        switch(sType.getKind()) {
        case BOOL:
          btConst = BasicType.Kind.BOOL;
          break;
        case DOUBLE:
          btConst = BasicType.Kind.DOUBLE;
          break;
        case FLOAT:
          btConst = BasicType.Kind.FLOAT;
          break;
        case VOID:
          btConst = BasicType.Kind.VOID;
          break;
        // Every unsigned integer kind collapses to UINT, and every signed or plain char kind to
        // SINT. Only the width tells them apart.
        case UCHAR:
        case USHORT:
        case UINT:
        case ULONG:
        case ULONGLONG:
          btConst = BasicType.Kind.UINT;
          break;
        case CHAR:
        case SCHAR:
        case SHORT:
        case INT:
        case LONG:
        case LONGLONG:
          btConst = BasicType.Kind.SINT;
          break;
        // Any simple kind not listed has no basic mapping.
        default:
          return null;
        }
        return BasicType.create(btConst, width);
      }
      catch (final CuspError ce) {
        return null;
      }
    }
    else if (type instanceof ClassStructType) {
      final ClassStructType csType = (ClassStructType)type;
      final TemplateArg[] templArgs = csType.getTemplateArgs();
      final String csTypeName = csType.getName();
      BasicTypeInfo btInfo = getBasicTypeInfo(csTypeName);
      if (btInfo != null) {
        // Fixed-point kinds need five constant arguments, read by position as width, integer
        // width, quantisation, saturation and bit count. All other kinds need exactly one.
        final boolean scFixed = btInfo.kind.isFixed();
        final int expect = scFixed ? 5 : 1;
        // Null arguments, a wrong count or a non-constant argument is an error rather than a null
        // result.
        boolean ok = templArgs != null && templArgs.length == expect;
        for (int i=0; i<expect && ok; ++i) {
          if (!(templArgs[i] instanceof ConstantTemplateArg)) {
            ok = false;
          }
        }
        if (!ok) {
          throw new CuspError("Bad instantiation of " + csTypeName);
        }
        final ConstantTemplateArg widthArg = (ConstantTemplateArg)templArgs[0];
        final ConstantTemplateArg iwidthArg = scFixed ? (ConstantTemplateArg)templArgs[1] : null;
        final int width;
        final int iwidth;
        try {
          // getLongValue throws EPNotAnIntegerError for a non-integer argument, which is rethrown
          // as CuspError. The cast to int keeps only the low 32 bits of the long.
          width = (int)widthArg.getLongValue();
          // For non-fixed kinds the integer width equals the width.
          iwidth = scFixed ? (int)iwidthArg.getLongValue() : width;
          if (scFixed) {
            final int quantMode = (int)((ConstantTemplateArg)templArgs[2]).getLongValue();
            final int satMode = (int)((ConstantTemplateArg)templArgs[3]).getLongValue();
            final int nBits = (int)((ConstantTemplateArg)templArgs[4]).getLongValue();
            // Any quantisation value other than 5, saturation value other than 3, or bit count
            // other than 0 is rejected.
            if (quantMode != 5)  {
              throw new CuspError("Can only synthesise fixed point types with quantisation mode SC_TRN");
            }
            if (satMode != 3 || nBits != 0)  {
              throw new CuspError("Can only synthesise fixed point types with saturation mode SC_WRAP with 0 bits");
            }
          }
        }
        catch (final EPNotAnIntegerError e) {
          throw new CuspError("Bad template argument in instantiation of " + type.toString());
        }
        // The table limit is capped by BasicType.MAXIMUM_BITWIDTH. For example, sc_int<70> always
        // throws, because its limit is at most 64. A width of 0 is accepted.
        final int maxWidth = Math.min(btInfo.maxWidth, BasicType.MAXIMUM_BITWIDTH);
        if (width < 0 || width > maxWidth) {
          throw new CuspError("Trying to instantiate type " + csTypeName + " with bit width " + width
              + ", but the bit width must be between 0 and " + maxWidth + ".");
        }
        // Because iwidth equals width for non-fixed kinds, this upper bound also applies to their
        // width.
        if (iwidth < -4096 || iwidth > BasicType.MAXIMUM_INTWIDTH) {
          throw new CuspError("Trying to instantiate type " + csTypeName + " with int width " + iwidth + ", but the int width"
              + " must be between " + -4096 + " and " + BasicType.MAXIMUM_INTWIDTH + ".");
        }
        return BasicType.create(btInfo.kind, width, iwidth);
      }
      // Base classes take no width arguments, so the widths are fixed here and skip the range
      // checks above.
      btInfo = getBaseTypeInfo(csTypeName);
      if (btInfo != null) {
        // Base types carry no template widths, so use fixed maximal sizes.
        if (btInfo.kind.isFixed()) {
          // Fixed-point base types get width Integer.MAX_VALUE and half that as integer width.
          return BasicType.create(btInfo.kind, Integer.MAX_VALUE, Integer.MAX_VALUE / 2);
        }
        // Example: sc_int_subref gives width 64, while sc_signed, which has no limit, is capped to
        // 2047. The integer width copies the width.
        final int width = Math.min(btInfo.maxWidth, 2047);
        return BasicType.create(btInfo.kind, width, width);
      }
      // A proxy class takes the basic type of its first template argument, but only when that
      // argument is a type. Otherwise the result is null.
      if (proxyTypeSet.contains(csType.getName())) {
        if (csType.getTemplateArgs().length >= 1 &&
            csType.getTemplateArgs()[0] instanceof TypeTemplateArg) {
          final TypeTemplateArg baseType = (TypeTemplateArg)csType.getTemplateArgs()[0];
          return getBasicType(baseType.getType());
        }
      }
    }
    return null;
  }

    /**
     * Bool has width 1.
     */
    public static BasicType getBoolType() {
    return BasicType.create(BasicType.Kind.BOOL, 1);
  }

  /**
   * Void has width 0.
   */
  public static BasicType getVoidType() {
    return BasicType.create(BasicType.Kind.VOID, 0);
  }

  public static BasicType getIntType(final int width) {
    return BasicType.create(BasicType.Kind.SINT, width);
  }

  /**
   * Pairs a basic kind with a width bound. The one-argument constructor sets the bound to
   * Integer.MAX_VALUE, meaning unbounded, and the private constructors mean only TypeUtils fills
   * the tables.
   */
  public static class BasicTypeInfo {

    private BasicTypeInfo(final BasicType.Kind theKind) {
      kind = theKind;
      maxWidth = Integer.MAX_VALUE;
    }

    private BasicTypeInfo(final BasicType.Kind theKind, final int theMaxWidth) {
      kind = theKind;
      maxWidth = theMaxWidth;
    }

    public final BasicType.Kind kind;
    public final int maxWidth;
  }

  /**
   * Classes whose width comes from template arguments. maxWidth is the largest width allowed, for
   * example 64 for sc_int and 52 for the fast fixed-point types.
   */
  private static final Map<String, BasicTypeInfo> typeMap = new HashMap<String, BasicTypeInfo>();

  static {
    typeMap.put("sc_dt::sc_bigint", new BasicTypeInfo(BasicType.Kind.SINT));
    typeMap.put("sc_dt::sc_biguint", new BasicTypeInfo(BasicType.Kind.UINT));
    typeMap.put("sc_dt::sc_int", new BasicTypeInfo(BasicType.Kind.SINT, 64));
    typeMap.put("sc_dt::sc_uint", new BasicTypeInfo(BasicType.Kind.UINT, 64));
    typeMap.put("sc_dt::sc_bv", new BasicTypeInfo(BasicType.Kind.SC_BV));
    typeMap.put("sc_dt::sc_lv", new BasicTypeInfo(BasicType.Kind.SC_LV));
    typeMap.put("sc_dt::sc_fixed", new BasicTypeInfo(BasicType.Kind.SC_FIXED));
    typeMap.put("sc_dt::sc_ufixed", new BasicTypeInfo(BasicType.Kind.SC_UFIXED));
    typeMap.put("sc_dt::sc_fixed_fast", new BasicTypeInfo(BasicType.Kind.SC_FIXED, 52));
    typeMap.put("sc_dt::sc_ufixed_fast", new BasicTypeInfo(BasicType.Kind.SC_UFIXED, 52));
    typeMap.put("ALT_FAST_INT_TYPES::sint", new BasicTypeInfo(BasicType.Kind.SINT));
    typeMap.put("ALT_FAST_INT_TYPES::uint", new BasicTypeInfo(BasicType.Kind.UINT));
  }

  /**
   * Lookup needs the exact qualified name and returns null for unknown names.
   */
  public static BasicTypeInfo getBasicTypeInfo(final String name) {
    return typeMap.get(name);
  }

  /**
   * Untemplated classes. For non-fixed kinds maxWidth becomes the resulting width, capped at 2047.
   * Fixed kinds ignore it.
   */
  private static final Map<String, BasicTypeInfo> baseTypeMap = new HashMap<String, BasicTypeInfo>();
  static {
    baseTypeMap.put("sc_dt::sc_int_bitref", new BasicTypeInfo(BasicType.Kind.BOOL, 1));
    baseTypeMap.put("sc_dt::sc_int_bitref_r", new BasicTypeInfo(BasicType.Kind.BOOL, 1));
    baseTypeMap.put("sc_dt::sc_int_subref", new BasicTypeInfo(BasicType.Kind.SINT, 64));
    baseTypeMap.put("sc_dt::sc_int_subref_r", new BasicTypeInfo(BasicType.Kind.SINT, 64));
    baseTypeMap.put("sc_dt::sc_int_concref", new BasicTypeInfo(BasicType.Kind.SINT, 64));
    baseTypeMap.put("sc_dt::sc_int_concref_r", new BasicTypeInfo(BasicType.Kind.SINT, 64));
    baseTypeMap.put("sc_dt::sc_int_base", new BasicTypeInfo(BasicType.Kind.SINT, 64));
    baseTypeMap.put("sc_dt::sc_uint_bitref", new BasicTypeInfo(BasicType.Kind.BOOL, 1));
    baseTypeMap.put("sc_dt::sc_uint_bitref_r", new BasicTypeInfo(BasicType.Kind.BOOL, 1));
    baseTypeMap.put("sc_dt::sc_uint_subref", new BasicTypeInfo(BasicType.Kind.UINT, 64));
    baseTypeMap.put("sc_dt::sc_uint_subref_r", new BasicTypeInfo(BasicType.Kind.UINT, 64));
    baseTypeMap.put("sc_dt::sc_uint_concref", new BasicTypeInfo(BasicType.Kind.UINT, 64));
    baseTypeMap.put("sc_dt::sc_uint_concref_r", new BasicTypeInfo(BasicType.Kind.UINT, 64));
    baseTypeMap.put("sc_dt::sc_uint_base", new BasicTypeInfo(BasicType.Kind.UINT, 64));
    baseTypeMap.put("sc_dt::sc_signed", new BasicTypeInfo(BasicType.Kind.SINT));
    baseTypeMap.put("sc_dt::sc_unsigned", new BasicTypeInfo(BasicType.Kind.UINT));
    baseTypeMap.put("sc_dt::sc_concatref", new BasicTypeInfo(BasicType.Kind.UINT));
    baseTypeMap.put("sc_dt::sc_unsigned_bitref", new BasicTypeInfo(BasicType.Kind.UINT));
    baseTypeMap.put("sc_dt::sc_unsigned_bitref_r", new BasicTypeInfo(BasicType.Kind.UINT));
    baseTypeMap.put("sc_dt::sc_unsigned_subref", new BasicTypeInfo(BasicType.Kind.UINT));
    baseTypeMap.put("sc_dt::sc_unsigned_subref_r", new BasicTypeInfo(BasicType.Kind.UINT));
    baseTypeMap.put("sc_dt::sc_signed_bitref", new BasicTypeInfo(BasicType.Kind.SINT));
    baseTypeMap.put("sc_dt::sc_signed_bitref_r", new BasicTypeInfo(BasicType.Kind.SINT));
    baseTypeMap.put("sc_dt::sc_signed_subref", new BasicTypeInfo(BasicType.Kind.SINT));
    baseTypeMap.put("sc_dt::sc_signed_subref_r", new BasicTypeInfo(BasicType.Kind.SINT));
    baseTypeMap.put("sc_dt::sc_bv_base", new BasicTypeInfo(BasicType.Kind.SC_BV));
    baseTypeMap.put("sc_dt::sc_lv_base", new BasicTypeInfo(BasicType.Kind.SC_LV));
    baseTypeMap.put("sc_dt::sc_fix", new BasicTypeInfo(BasicType.Kind.SC_FIXED));
    baseTypeMap.put("sc_dt::sc_fxnum", new BasicTypeInfo(BasicType.Kind.SC_FIXED));
    baseTypeMap.put("sc_dt::sc_fxnum_bitref", new BasicTypeInfo(BasicType.Kind.BOOL));
    baseTypeMap.put("sc_dt::sc_fxnum_bitref_r", new BasicTypeInfo(BasicType.Kind.BOOL));
    baseTypeMap.put("sc_dt::sc_fxval", new BasicTypeInfo(BasicType.Kind.SC_FIXED));
    baseTypeMap.put("sc_dt::sc_ufix", new BasicTypeInfo(BasicType.Kind.SC_UFIXED));
  }

  public static BasicTypeInfo getBaseTypeInfo(final String name) {
    return baseTypeMap.get(name);
  }

  /**
   * Classes that stand for the basic type of their first type template argument.
   */
  private static final Set<String> proxyTypeSet = new HashSet<String>();
  static {
    proxyTypeSet.add("sc_dt::sc_proxy");
    proxyTypeSet.add("sc_dt::sc_bitref");
    proxyTypeSet.add("sc_dt::sc_bitref_r");
    proxyTypeSet.add("sc_dt::sc_subref");
    proxyTypeSet.add("sc_dt::sc_subref_r");
    proxyTypeSet.add("sc_dt::sc_concref");
    proxyTypeSet.add("sc_dt::sc_concref_r");
    proxyTypeSet.add("sc_dt::sc_generic_base");
  }

  /**
   * Returns the kind for baseTypeMap classes, following proxies recursively; typeMap names such as
   * sc_int give null. One pointer or reference level to a class is looked through, while a pointer
   * to anything else gives null.
   */
  public static BasicType.Kind isUnderlyingType(Type type) {
    while (type instanceof TyperefType) {
      type = ((TyperefType)type).getPointed();
    }
    if (type instanceof PointerType) {
      final PointerType pType = (PointerType)type;
      Type pointed = pType.getPointed();
      while (pointed instanceof TyperefType) {
        pointed = ((TyperefType)pointed).getPointed();
      }
      // Tolerate one level of indirection
      if (pointed instanceof ClassStructType) {
        type = pointed;
      }
    }
    if (type instanceof ClassStructType) {
      final ClassStructType csType = (ClassStructType)type;
      final BasicTypeInfo info = getBaseTypeInfo(csType.getName());
      BasicType.Kind kind = info != null ? info.kind : null;
      if (kind == null) {
        if (proxyTypeSet.contains(csType.getName())) {
          if (csType.getTemplateArgs().length >= 1 &&
              csType.getTemplateArgs()[0] instanceof TypeTemplateArg) {
            final TypeTemplateArg baseType = (TypeTemplateArg)csType.getTemplateArgs()[0];
            kind = isUnderlyingType(baseType.getType());
          }
        }
      }
      return kind;
    }
    return null;
  }

  /**
   * The location is ignored, and every kind gets width 64 and integer width 64.
   */
  public static BasicType getType(final BasicType.Kind btConst, final Location location) {
    return BasicType.create(btConst, 64, 64);
  }

  /**
   * Only the typedef wrappers before the first non-typedef type are examined, so volatile behind a
   * pointer is not seen. The result is true if any wrapper in that chain is volatile.
   */
  public static boolean isVolatile(Type type) {
    boolean isVol = false;
    while (type instanceof TyperefType) {
      final TyperefType tType = (TyperefType)type;
      isVol |= tType.isVolatile();
      type = tType.getPointed();
    }
    return isVol;
  }
}
