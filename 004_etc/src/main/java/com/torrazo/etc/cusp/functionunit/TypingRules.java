/*
 * Works out the function type (result type plus ordered parameter types) for built-in operators
 * and for methods of hardware function units. Argument types come from the caller, and for unit
 * methods the widths come from the owning unit's named integer parameters such as WIDTH, DEPTH,
 * PAGE_SIZE or DATA_WIDTH. Arithmetic rules merge operand types through
 * BasicType.getTypeCombination and then widen the result. Memory, bus and page rules turn depths
 * into address widths with shared bit-counting helpers. Errors go to CuspLogger, and many
 * rejecting paths return null. The one piece of shared state is a fixed-point division type, built
 * from properties on first use and then reused.
 */
package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.helper.IOpHelperFactory;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgArrayType;
import com.torrazo.etc.cusp.language.symboltable.CdfgFunctionType;
import com.torrazo.etc.cusp.language.symboltable.CdfgMultiType;
import com.torrazo.etc.cusp.language.symboltable.CdfgSpecialType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Every public rule is static and has one of a few shapes: (FUMethod, CdfgType[]), that shape plus
 * an op string, or an ICdfgOp with constant operand values for rules whose width depends on a
 * known constant.
 */
public class TypingRules extends ReflectingHelperFactory implements IOpHelperFactory
{
   /**
    * Name of the unit parameter giving the number of words in a page; page address widths are
    * derived from it.
    */
   private static final String PAGE_SIZE = "PAGE_SIZE";
   /**
    * Name of the unit parameter giving the data width, or carrying a full type through
    * getTypeValue.
    */
   private static final String WIDTH = "WIDTH";

   /**
    * Shared across all calls and units. It is filled by type_builtin_divide the first time a mixed
    * or fixed-point division is typed, so property values read at that moment stay in effect
    * afterwards.
    */
   private static BasicType _fixedDivType = null;

   private static CuspLogger _getLogger()
   {
      return CuspLogger.getLogger();
   }

   /**
    * Enforces an exact operand count and names the method and its unit in the message, so an arity
    * mismatch can be traced to its function unit.
    */
   private static void _checkArgLength(FUMethod fum, int length, CdfgType[] args)
   {
      if (args.length != length)
      {
         _getLogger().die("Operation requires " + length + " operands " + _getMethodString(fum));
      }
   }

   /**
    * Builds a signature whose result and every parameter share one type, with as many parameters
    * as there are arguments. For example, two arguments and BOOL give (BOOL, BOOL) -> BOOL.
    */
   private static CdfgFunctionType _getOneTypeFunction(CdfgType result, CdfgType[] args)
   {
      return CdfgFunctionType.create(result, Collections.nCopies(args.length, result));
   }

   /**
    * Like _getOneTypeFunction, except the parameters use argType while the result may differ, as
    * with a widened sum or a BOOL comparison.
    */
   private static CdfgFunctionType _getTwoTypeFunction(CdfgType result, CdfgType argType, CdfgType[] args)
   {
      return CdfgFunctionType.create(result, Collections.nCopies(args.length, argType));
   }

   /**
    * Casts each argument to BasicType and throws CuspError on the first one that is not basic. An
    * empty array gives an empty result.
    */
   private static BasicType[] _getBasicTypes(CdfgType[] types)
   {
      BasicType[] result = new BasicType[types.length];
      for (int i = 0; i < types.length; i++)
      {
         CdfgType type = types[i];

         if (!(type instanceof BasicType))
         {
            throw new CuspError("All arguments were expected to be basic types.");
         }
         result[i] = (BasicType)type;
      }

      return result;
   }

   private static BasicType _getTypeCombination(CdfgType[] types, BasicType.SignednessPolicy signednessPolicy)
   {
      return BasicType.getTypeCombination(_getBasicTypes(types), signednessPolicy);
   }

   /**
    * Subtraction combines operands with ALWAYS_SIGNED so a difference can be negative, while
    * addition uses ANY_SIGNED. Parameters take the combined type, and integer or fixed results
    * gain one carry bit.
    */
   private static CdfgFunctionType _getAddSubType(CdfgType[] args, boolean isSub)
   {
      BasicType.SignednessPolicy sp = isSub ? BasicType.SignednessPolicy.ALWAYS_SIGNED :
                                      BasicType.SignednessPolicy.ANY_SIGNED;
      BasicType argType = _getTypeCombination(args, sp);
      BasicType result;

      // Floating-point sums keep the combined type unchanged, because a carry bit has no meaning
      // for them.
      if (argType.getKind().isFloating())
      {
         result = argType;
      }
      else
      {
         // Integer.MAX_VALUE marks an unbounded width and is kept as is, because adding one would
         // wrap it to a negative number. For example, combined widths of 8 total and 8 integer
         // bits give 9 and 9.
         int bitWidthWithCarry =
            argType.getBitWidth() == Integer.MAX_VALUE ? Integer.MAX_VALUE : argType.getBitWidth() + 1;
         // The integer width is also tested against the total bit width, so an unbounded total
         // leaves both widths unbounded together.
         int intWidthWithCarry =
            argType.getBitWidth() == Integer.MAX_VALUE ? Integer.MAX_VALUE : argType.getIntWidth() + 1;
         result = BasicType.create(argType.getKind(), bitWidthWithCarry, intWidthWithCarry);
      }

      return _getTwoTypeFunction(result, argType, args);
   }

   /**
    * Suffix of the form " (method on unit-type)" added to log messages.
    */
   private static String _getMethodString(FUMethod fum) {
      return " (" + fum.getMethodName() + " on " + fum.getParent().getTypeName() + ")";

   }

   // special shared type functions
   /////////////////////////////////////////////////

   public static CdfgFunctionType type_double_math(FUMethod fum, CdfgType[] args)
   {
      // Every parameter and the result are DOUBLE, whatever the incoming argument types are.
      return _getOneTypeFunction(BasicType.create(BasicType.Kind.DOUBLE), args);
   }

   /**
    * The first SC_LV or SC_BV argument in order sets the type for all operands and the result.
    * Only when neither kind is present are the types merged with ALL_SIGNED. Each argument is cast
    * to BasicType, so a non-basic argument fails with a ClassCastException.
    */
   public static CdfgFunctionType type_builtin_bitwise(FUMethod fum, CdfgType[] args)
   {
      BasicType typ = null;


      for (CdfgType arg : args)
      {
         BasicType bitBasicType = (BasicType) arg;
         if((bitBasicType.getKind() == BasicType.Kind.SC_LV ||
            bitBasicType.getKind() == BasicType.Kind.SC_BV) && typ == null)
         {
            typ = bitBasicType;
         }
      }

      if(typ == null)
      {
         typ = _getTypeCombination(args, BasicType.SignednessPolicy.ALL_SIGNED);
      }

      return _getOneTypeFunction(typ, args);
   }

   /**
    * Argument 0 is the condition and arguments 1 and 2 are the branch values. The branches are
    * merged with ANY_SIGNED into one type that serves as both branch parameters and the result,
    * while the condition parameter is always BOOL.
    */
   public static CdfgFunctionType type_builtin_ternary(FUMethod fum, CdfgType[] args)
   {
      _checkArgLength(fum, 3, args);
      BasicType typ = null;

      // A non-basic branch yields null instead of a signature.
      if( !(args[1] instanceof  BasicType)) return null;
      if( !(args[2] instanceof  BasicType)) return null;

      BasicType btA = (BasicType)args[1];
      BasicType btB = (BasicType)args[2];

      typ = BasicType.getTypeCombination(btA, btB, BasicType.SignednessPolicy.ANY_SIGNED);

      if(typ == null)
      {
         return null;
      }

      CdfgType te = typ;
      CdfgType bool = BasicType.create(BasicType.Kind.BOOL);
      List<CdfgType> ftargs = new ArrayList<CdfgType>();
      ftargs.add(bool);
      ftargs.add(te);
      ftargs.add(te);

      return CdfgFunctionType.create(te, ftargs);
   }

   /**
    * Assignment maps a type to itself. It takes exactly one argument and accepts only the kinds
    * listed in assignSupported.
    */
   public static CdfgFunctionType type_builtin_assign(FUMethod fum, CdfgType[] args)
   {
      _checkArgLength(fum, 1, args);
      CdfgType type = args[0];

      if(!assignSupported(type))
      {
         _getLogger().severe("Assignment undefined on type " + type.toString());
         return null;
      }

      return CdfgFunctionType.create(type, type);
   }

   /**
    * Basic types and special types are accepted. An array is accepted only when getCount() returns
    * -1, and every other array or type is rejected.
    */
   private static boolean assignSupported(CdfgType type)
   {
      boolean supported = false;

      if(type instanceof BasicType)
      {
         supported = true;
      }

      if(type instanceof CdfgArrayType)
      {
         CdfgArrayType aType = (CdfgArrayType)type;
         if (aType.getCount() == -1)
         {
            supported = true;
         }
      }
      else if (type instanceof CdfgSpecialType)
      {
         supported = true;
      }

      return supported;
   }

   /**
    * Plain cast: the parameters are (fromType) and the result is toType, taken from the second
    * argument.
    */
   public static CdfgFunctionType type_builtin_cast(FUMethod fum, CdfgType[] args)
   {
      return _type_builtin_cast(fum, args, false);
   }

   /**
    * Cast that carries a third argument, such as a width, which is passed through as a second
    * parameter.
    */
   public static CdfgFunctionType type_builtin_cast2(FUMethod fum, CdfgType[] args)
   {
      return _type_builtin_cast(fum, args, true);
   }

   /**
    * The target type in args[1] decides the result but is not a parameter. The signature's
    * parameters are only the source type and, for the three-argument form, args[2].
    */
   private static CdfgFunctionType _type_builtin_cast(FUMethod fum, CdfgType[] args, boolean hasArg)
   {
      // Anything other than two or three arguments (depending on hasArg) is logged as severe and
      // gives null.
      int expectArgs = hasArg ? 3 : 2;
      if (args.length != expectArgs)
      {
         _getLogger().severe("cast should take two/three arguments (fromtype, toType, [width]) " +
                             _getMethodString(fum));
         return null;
      }

      CdfgType fromType = args[0];
      CdfgType toType = args[1];

      if(!(fromType instanceof BasicType)) {
         _getLogger().severe("Cast undefined on type " + fromType.toString());
         return null;
      }

      if(!(toType instanceof BasicType)) {
         _getLogger().severe("Cast undefined on type " + toType.toString());
         return null;
      }

      BasicType basicFromType = (BasicType)fromType;
      if(basicFromType == null)
      {
         _getLogger().severe(fromType.toString() + " has a basic type of Null");
      }

      BasicType basicToType = (BasicType)toType;
      if(basicToType == null)
      {
         _getLogger().severe(toType.toString() + " has a basic type of Null");
      }

      if(basicToType != null && basicFromType == null)
      {
         BasicType topType = BasicType.getTypeCombination(basicFromType, basicToType,
            basicToType.getKind().isSigned() ?
            BasicType.SignednessPolicy.ALWAYS_SIGNED :
            BasicType.SignednessPolicy.NEVER_SIGNED);
         if(topType == null)
         {
            _getLogger().severe("Not sure I can cast from " + basicFromType + " to " + basicToType +
                                " you may want to implement this check more thoroughly");
         }

      }

      // Builds the parameter list as (fromType) or (fromType, args[2]), in that order.
      List<CdfgType> ftargs = new ArrayList<CdfgType>();
      ftargs.add(fromType);
      if (hasArg)
      {
         ftargs.add(args[2]);
      }
      return CdfgFunctionType.create(toType, ftargs);
   }

   public static CdfgFunctionType type_builtin_plus(FUMethod fum, CdfgType[] args)
   {
      _checkArgLength(fum, 2, args);
      // The arguments are converted to BasicType first, so a non-basic operand throws CuspError
      // before any width is computed.
      return _getAddSubType(_getBasicTypes(args), false);
   }

   public static CdfgFunctionType type_builtin_minus(FUMethod fum, CdfgType[] args)
   {
      _checkArgLength(fum, 2, args);
      // Same as plus except for the signedness policy used in _getAddSubType.
      return _getAddSubType(_getBasicTypes(args), true);
   }

   public static CdfgFunctionType type_builtin_concat(FUMethod fum, CdfgType[] args)
   {
      // Exactly two operands. The output width is the sum of their bit widths.
      _checkArgLength(fum, 2, args);


      // a concat either packs bit vectors (sc_lv/sc_bv together with bools and single-bit ints)
      // or joins integers (sc_int/sc_uint together with bools); the two kinds may not be mixed
      int usesScUInt = 0;
      // The counters sort each operand by kind. SINT/UINT are split into single-bit and wider, and
      // kinds not named in the switch raise no counter at all. As a result, such an operand makes
      // the counters fall short of the argument count, and the concat is then rejected.
      int usesScUIntLen1 = 0;
      int usesScLbv = 0;
      int usesBool = 0;

      // Running total of operand bit widths. It becomes the width of the output type.
      int bits = 0;

      List<CdfgType> ftargs = new ArrayList<CdfgType>(args.length);
      for (CdfgType type : args)
      {
         if(!(type instanceof BasicType)) {
            _getLogger().severe("concat undefined on type " + type.toString() + _getMethodString(fum));
            return null;
         }

         BasicType basicType = (BasicType)type;
         switch (basicType.getKind())
         {
            case SINT:
            case UINT:
               if (basicType.getBitWidth() == 1)
               {
                  usesScUIntLen1++;
               }
               else
               {
                  usesScUInt++;
               }
               break;
            case SC_LV:
            case SC_BV:
               usesScLbv++;
               break;
            case BOOL:
               usesBool++;
               break;
         }

         ftargs.add(type);
         bits += basicType.getBitWidth();
      }

      BasicType outputType = null;

      // bit-vector concats produce an sc_lv, integer concats an unsigned int

      if (usesScLbv != 0)
      {
         // Any SC_LV/SC_BV operand makes the result an SC_LV of the total width. Wider SC ints are
         // refused here, for example an sc_lv with a UINT of width 8 gives counters 1+0+0 which is
         // not 2.
         outputType = BasicType.create(BasicType.Kind.SC_LV, bits);

         if (usesScLbv + usesBool + usesScUIntLen1 != args.length)
         {
            _getLogger().severe("Rejecting bit-concatenation because you mix bit/logic and multi-bit numeric types" +
                                _getMethodString(fum));
            return null;
         }
      }
      else if (usesScUInt != 0 || usesScUIntLen1 != 0)
      {
         // Without bit vectors the result is UINT of the summed width. For example, two UINT of
         // width 8 give UINT 16. Bools and single-bit ints may be mixed in.
         outputType = BasicType.create(BasicType.Kind.UINT, bits);

         if (usesScUInt + usesBool + usesScUIntLen1 != args.length)
         {
            _getLogger().severe("Rejecting bit-concatenation because you mix SystemC unsigned integers and unsigned types" +
                                _getMethodString(fum));
            return null;
         }
      }
      else
      {
         // Reached when no operand is SINT, UINT, SC_LV or SC_BV, for instance two bools.
         _getLogger().severe("Rejecting invocation of concat because argument types do not include sc_uint/sc_int/sc_lv/sc_bv " + _getMethodString(fum));
         return null;
      }

      return CdfgFunctionType.create(outputType, ftargs);
   }

   /**
    * Comma evaluates both operands and yields the type of the second.
    */
   public static CdfgFunctionType type_builtin_comma(FUMethod fum, CdfgType[] args)
   {
      _checkArgLength(fum, 2, args);

      List<CdfgType> ftargs = new ArrayList<CdfgType>();
      ftargs.add(args[0]);
      ftargs.add(args[1]);
      return CdfgFunctionType.create(args[1], ftargs);
   }

   /**
    * The operand count beyond the array itself tells how many array levels are indexed. The method
    * name is matched by prefix, so names that extend the read, assign or init op names also select
    * a branch.
    */
   public static CdfgFunctionType type_builtin_array(FUMethod fum, CdfgType[] args)
   {
      // read passes the array and its indices, write also passes the value
      boolean isWrite = false;
      int indirection = -1;

      // first argument is the BASE array object, try to recompute the final object type
      // by applying array indirection to the base type

      if ( fum.getMethodName().startsWith(ClangOpKind.ARRAY_READ.getName()) )
      {
         // A read passes the array followed by one index per level, so the level count is the
         // argument count minus one.
         indirection = args.length-1;
      }
      else if ( fum.getMethodName().startsWith(ClangOpKind.ARRAY_ASSIGN.getName()) ||
                fum.getMethodName().startsWith(ClangOpKind.ARRAY_INIT.getName()) )
      {
         isWrite = true;
         // A write also passes the value last, which is why two are subtracted here.
         indirection = args.length-2;
      }
      else
      {
         _getLogger().die("Unknown Array Operation! " + _getMethodString(fum));
      }

      CdfgType finalType = args[0];

      // This first pass only checks that every indexed level is really an array. The second pass
      // below casts without checking, so it depends on this validation having succeeded first.
      for(int i=0; i < indirection; i++)
      {

         if(!(finalType instanceof CdfgArrayType))
         {
            _getLogger().severe("Tried to apply array access '" + fum.getMethodName() +
                                "' to something that was not an array (maybe you were trying to use bit) " +
                                finalType.toString() + _getMethodString(fum));
            return null;
         }

         finalType = ((CdfgArrayType)finalType).getComponent();
      }

      // define the accessor types by just unwinding the array
      CdfgArrayType arrayType = (CdfgArrayType)args[0];
      CdfgType accessor[] = new CdfgType[indirection];


      CdfgType arrayElementType = arrayType;
      for(int i=0; i < indirection; i++)
      {
         CdfgArrayType levelArray = (CdfgArrayType)arrayElementType;
         arrayElementType = levelArray.getComponent();

         // entries for this level are given by count, not total count of this array
         int dimension = levelArray.getCount();

         //find the smallest unsigned native type needed to address this entry
         int bits = 1;
         // Gives enough bits to hold the value of the level's count itself. For example, count 8
         // goes 2,4,8 and gives 4 bits, count 5 gives 3 bits, and count 1 or less keeps 1 bit.
         for (int words = 2; words <= dimension; words *= 2)
            bits++;

         BasicType accessorType = BasicType.create(BasicType.Kind.UINT, bits);
         accessor[i] = accessorType;
      }

      // The parameters are the array, then one UINT index per level, then for writes the element
      // value. The result is the element type after all levels are stripped.
      List<CdfgType> ftargs = new ArrayList<CdfgType>();

      ftargs.add(arrayType);
      for(int i=0; i < indirection; i++)
      {
         ftargs.add(accessor[i]);
      }

      if(isWrite)
      {
         ftargs.add(arrayElementType);
      }

      return CdfgFunctionType.create(arrayElementType, ftargs);
   }

   /**
    * Same typing as type_builtin_array, but writes also end with a BOOL condition. The method name
    * must equal the op name exactly instead of only starting with it.
    */
   public static CdfgFunctionType type_builtin_conditional_array(FUMethod fum, CdfgType[] args)
   {
      // read passes the array and its indices, write also passes the value and a condition
      boolean isWrite = false;
      int indirection = -1;

      // first argument is the BASE array object, try to recompute the final object type
      // by applying array indirection to the base type

      if ( fum.getMethodName().equals(ClangOpKind.ARRAY_READ.getName()) )
      {
         indirection = args.length-1;
      }
      else if ( fum.getMethodName().equals(ClangOpKind.ARRAY_ASSIGN.getName()) ||
                fum.getMethodName().equals(ClangOpKind.ARRAY_INIT.getName()) )
      {
         isWrite = true;
         // A conditional write passes array, indices, value and condition, so three arguments are
         // not indices.
         indirection = args.length-3;
      }
      else
      {
         _getLogger().die("Unknown Array Operation! " + _getMethodString(fum));
      }

      CdfgType finalType = args[0];

      for(int i=0; i < indirection; i++)
      {

         if(!(finalType instanceof CdfgArrayType))
         {
            _getLogger().severe("Tried to apply an array access ([) to something that was not an array (maybe you were trying to use bit) " +
                                finalType.toString() + _getMethodString(fum));
            return null;
         }

         finalType = ((CdfgArrayType)finalType).getComponent();
      }

      // define the accessor types by just unwinding the array
      CdfgArrayType arrayType = (CdfgArrayType)args[0];
      // Index types are sized per level exactly as in type_builtin_array, from each level's own
      // count.
      CdfgType accessor[] = new CdfgType[indirection];


      CdfgType arrayElementType = arrayType;
      BasicType typeBool = BasicType.create(BasicType.Kind.BOOL);

      for(int i=0; i < indirection; i++)
      {
         CdfgArrayType levelArray = (CdfgArrayType)arrayElementType;
         arrayElementType = levelArray.getComponent();

         // entries for this level are given by count, not total count of this array
         int dimension = levelArray.getCount();

         //find the smallest unsigned native type needed to address this entry
         int bits = 1;
         for (int words = 2; words <= dimension; words *= 2)
            bits++;

         BasicType accessorType = BasicType.create(BasicType.Kind.UINT, bits);
         accessor[i] = accessorType;
      }

      List<CdfgType> ftargs = new ArrayList<CdfgType>();

      ftargs.add(arrayType);
      for(int i=0; i < indirection; i++)
      {
         ftargs.add(accessor[i]);
      }

      // The value parameter comes before the condition, matching the argument order assumed when
      // computing indirection.
      if(isWrite)
      {
         ftargs.add(arrayElementType);
         ftargs.add(typeBool);
      }

      return CdfgFunctionType.create(arrayElementType, ftargs);
   }

   /**
    * The result kind depends on the operands. Two floating operands give a floating type, two
    * integers keep the dividend's type, and any other mix gives the shared fixed-point type. The
    * parameters are the dividend and divisor types unchanged.
    */
   public static CdfgFunctionType type_builtin_divide(FUMethod fum, CdfgType[] args)
   {
      _checkArgLength(fum, 2, args);

      BasicType[] bArgs = _getBasicTypes(args);
      BasicType dividend = bArgs[0];
      BasicType divisor = bArgs[1];
      BasicType result;

      if (dividend.getKind().isFloating() && divisor.getKind().isFloating())
      {
         result = BasicType.getFloatingType(dividend, divisor);
      }
      else if (dividend.getKind().isInteger() && divisor.getKind().isInteger())
      {
         // An integer quotient needs no more bits than the dividend, so its type is reused as the
         // result.
         result = dividend;
      }
      else
      {
         // Built only once. The properties divWordLength and divIntegerWordLength default to 64
         // total and 32 integer bits when unset.
         if (_fixedDivType == null)
         {
            int bitWidth = CuspProperties.getInt(BasicType.class, "divWordLength", 64);
            int intWidth = CuspProperties.getInt(BasicType.class, "divIntegerWordLength", 32);
            _fixedDivType = BasicType.create(BasicType.Kind.SC_FIXED, bitWidth, intWidth);
         }

         result = _fixedDivType;
      }

      List<CdfgType> ftargs = new ArrayList<CdfgType>();
      ftargs.add(dividend);
      ftargs.add(divisor);

      return CdfgFunctionType.create(result, ftargs);
   }

   /**
    * Both operands must be integers. Their ANY_SIGNED combination becomes the type of both
    * parameters and of the result.
    */
   public static CdfgFunctionType type_builtin_modulo(FUMethod fum, CdfgType[] args)
   {
      _checkArgLength(fum, 2, args);

      BasicType[] bArgs = _getBasicTypes(args);
      BasicType left = bArgs[0];
      BasicType right = bArgs[1];

      if (left.getKind().isInteger() && right.getKind().isInteger())
      {
         BasicType result = BasicType.getTypeCombination(left, right, BasicType.SignednessPolicy.ANY_SIGNED);

         return _getOneTypeFunction(result, args);
      }

      // Non-integer operands are reported through die, and null is returned after it.
      _getLogger().die("Modulo operation takes integers as arguments " + _getMethodString(fum));

      return null;
   }

   public static CdfgFunctionType type_builtin_mult(FUMethod fum, CdfgType[] args)
   {
      _checkArgLength(fum, 2, args);

      BasicType[] bArgs = _getBasicTypes(args);
      BasicType left = bArgs[0];
      BasicType right = bArgs[1];
      // The combined type sets the kind of the result and the type of both parameters.
      BasicType argType = BasicType.getTypeCombination(left, right, BasicType.SignednessPolicy.ANY_SIGNED);
      BasicType result;

      if (argType.getKind().isFloating())
      {
         result = argType;
      }
      else
      {
         // the product is as wide as both operands together, so it can never overflow
         int bitWidth = left.getBitWidth() + right.getBitWidth();
         int intWidth = left.getIntWidth() + right.getIntWidth();

         result = BasicType.create(argType.getKind(), bitWidth, intWidth);
      }

      return _getTwoTypeFunction(result, argType, args);
   }

   /**
    * A comparison always yields BOOL. Both operands are compared as their ANY_SIGNED combination.
    */
   public static CdfgFunctionType type_builtin_cmp(FUMethod fum, CdfgType[] args)
   {
      _checkArgLength(fum, 2, args);

      BasicType result = BasicType.create(BasicType.Kind.BOOL);
      BasicType argType = _getTypeCombination(args, BasicType.SignednessPolicy.ANY_SIGNED);

      return _getTwoTypeFunction(result, argType, args);
   }

   /**
    * Logical and/or takes two operands and treats both operands and the result as BOOL, whatever
    * their declared types are.
    */
   public static CdfgFunctionType type_builtin_landor(FUMethod fum, CdfgType[] args)
   {
      _checkArgLength(fum, 2, args);

      return _getOneTypeFunction(BasicType.create(BasicType.Kind.BOOL), args);
   }

   /**
    * Logical not takes one operand and also treats it and the result as BOOL.
    */
   public static CdfgFunctionType type_builtin_lnot(FUMethod fum, CdfgType[] args)
   {
      _checkArgLength(fum, 1, args);

      return _getOneTypeFunction(BasicType.create(BasicType.Kind.BOOL), args);
   }

   /**
    * Increment and decrement keep the operand's type as the result.
    */
   public static CdfgFunctionType type_builtin_incdec(FUMethod fum, CdfgType[] args)
   {
      _checkArgLength(fum, 1, args);
      return _getOneTypeFunction(args[0], args);
   }

   /**
    * The variable-step form returns the left operand's type and takes (left, right) as given, so
    * the step's type does not change the result. Both must be basic types.
    */
   public static CdfgFunctionType type_builtin_incdec_var(FUMethod fum, CdfgType[] args)
   {
      _checkArgLength(fum, 2, args);

      BasicType[] bArgs = _getBasicTypes(args);
      BasicType left = bArgs[0];
      BasicType right = bArgs[1];
      List<CdfgType> ftargs = new ArrayList<CdfgType>();
      ftargs.add(left);
      ftargs.add(right);


      return CdfgFunctionType.create(left, ftargs);
   }

   /**
    * Zero-argument getter. The type object stored on WIDTH is used when there is one, otherwise
    * UINT of the WIDTH value.
    */
   public static CdfgFunctionType type_fu_p0_ret(FUMethod fum, CdfgType[] args)
   {
      _checkArgLength(fum, 0, args);

      FunctionUnit fu = fum.getParent();
      FUParameter width = fu.findParameter(WIDTH);
      FUParameter userWidth = fu.findParameter("USER_WIDTH");

      CdfgType retType = width.getTypeValue();
      if (retType == null) {
         retType = BasicType.create(BasicType.Kind.UINT, width.getValue());
      }

      // A USER_WIDTH smaller than the return type's integer width narrows the result to UINT of
      // that width. For example, WIDTH 32 with USER_WIDTH 12 gives UINT 12. The cast assumes the
      // return type is basic.
      if ( userWidth != null ) {
    	  BasicType basicRetType = (BasicType)retType;
    	  int uw = userWidth.getValue();
    	  if ( uw < basicRetType.getIntWidth() )
    		  retType = BasicType.create(BasicType.Kind.UINT,uw);
      }
      return CdfgFunctionType.create(retType);
   }

   /**
    * Getter guarded by one BOOL argument. It defaults to SINT of WIDTH, while type_fu_p0_ret
    * defaults to UINT.
    */
   public static CdfgFunctionType type_fu_p0_ret_cond(FUMethod fum, CdfgType[] args)
   {
      _checkArgLength(fum, 1, args);

      FunctionUnit fu = fum.getParent();
      FUParameter widthParam = fu.findParameter(WIDTH);

      CdfgType retType = widthParam.getTypeValue();
      if (retType == null) {
         retType = BasicType.create(BasicType.Kind.SINT, widthParam.getValue());
      }
      CdfgType boolType = BasicType.create(BasicType.Kind.BOOL);

      return CdfgFunctionType.create(retType, boolType);
   }

   /**
    * Returns an unsigned value just wide enough to index DEPTH entries, as counted by
    * _bitsForDepth.
    */
   public static CdfgFunctionType type_log2depth(FUMethod fum, CdfgType[] args)
   {
      _checkArgLength(fum, 0, args);

      int width = _bitsForDepth(fum, "DEPTH");

      CdfgType retType = BasicType.create(BasicType.Kind.UINT, width);
      return CdfgFunctionType.create(retType);
   }

   /**
    * Any argument count is reported through upset instead of _checkArgLength. The result is SINT
    * with width equal to the BANKS value.
    */
   public static CdfgFunctionType type_banks(FUMethod fum, CdfgType[] args)
   {
      if (args.length != 0) {
         _getLogger().upset("type rules does not take arguments" + _getMethodString(fum));
      }

      FUParameter banks = fum.getParent().findParameter("BANKS");
      CdfgType retType = BasicType.create(BasicType.Kind.SINT, banks.getValue());
      return CdfgFunctionType.create(retType);
   }

   /**
    * A read of all taps at once. The result width is WIDTH times TAP_COUNT, so 16-bit taps with
    * TAP_COUNT 4 give SINT 64.
    */
   public static CdfgFunctionType type_tapdelay_read(FUMethod fum, CdfgType[] args)
   {
      _checkArgLength(fum, 0, args);

      FunctionUnit fu = fum.getParent();
      FUParameter width = fu.findParameter(WIDTH);
      FUParameter tapCount = fu.findParameter("TAP_COUNT");

      CdfgType retType = BasicType.create(BasicType.Kind.SINT, width.getValue() * tapCount.getValue());
      return CdfgFunctionType.create(retType);
   }

   public static CdfgFunctionType type_fu_p0_take(FUMethod fum, CdfgType[] args)
   {
      return _type_fu_p0_take(fum, args, false, false);
   }

   public static CdfgFunctionType type_fu_p0_take_multi(FUMethod fum, CdfgType[] args)
   {
      return _type_fu_p0_take(fum, args, true, false);
   }

   public static CdfgFunctionType type_fu_p0_take_cond(FUMethod fum, CdfgType[] args)
   {
      return _type_fu_p0_take(fum, args, false, true);
   }

   public static CdfgFunctionType type_fu_p0_take_cond_multi(FUMethod fum, CdfgType[] args)
   {
      return _type_fu_p0_take(fum, args, true, true);
   }

   /**
    * Shared by the four take variants. multi picks a MULTI result instead of VOID, and cond adds a
    * trailing BOOL parameter and a second required argument.
    */
   private static CdfgFunctionType _type_fu_p0_take(FUMethod fum, CdfgType[] args, boolean multi, boolean cond)
   {
      _checkArgLength(fum, cond ? 2 : 1, args);

      FunctionUnit fu = fum.getParent();
      FUParameter width = fu.findParameter(WIDTH);
      FUParameter userWidth = fu.findParameter("USER_WIDTH");

      // The taken value's type comes from WIDTH's type object, or else defaults to SINT of the
      // WIDTH value.
      CdfgType takeType = width.getTypeValue();
      if (takeType == null) {
         takeType = BasicType.create(BasicType.Kind.SINT, width.getValue());
      }

      // As in type_fu_p0_ret, a smaller USER_WIDTH replaces the type with a narrower UINT.
      if ( userWidth != null ) {
    	  BasicType basicTakeType = (BasicType)takeType;
    	  int uw = userWidth.getValue();
    	  if ( uw < basicTakeType.getIntWidth() )
    		  takeType = BasicType.create(BasicType.Kind.UINT,uw);
      }

      CdfgType retType = multi ? CdfgMultiType.MULTI : BasicType.VOID;

      List<CdfgType> ftargs = new ArrayList<CdfgType>();

      ftargs.add(takeType);

      if (cond)
      {
         ftargs.add(BasicType.BOOL);
      }

      return CdfgFunctionType.create(retType, ftargs);
   }

   /**
    * Reads one page word. The address parameter is an unsigned value sized from PAGE_SIZE, and the
    * result is the WIDTH type, with SINT as the default.
    */
   public static CdfgFunctionType type_readPage(FUMethod fum, CdfgType[] args)
   {
      _checkArgLength(fum, 1, args);

      FunctionUnit fu = fum.getParent();
      FUParameter widthParam = fu.findParameter(WIDTH);

      CdfgType retType = widthParam.getTypeValue();
      if (retType == null) {
         retType = BasicType.create(BasicType.Kind.SINT, widthParam.getValue());
      }

      int pageBits = _bitsForDepth(fum, PAGE_SIZE);
      BasicType addressBasicType = BasicType.create(BasicType.Kind.UINT, pageBits);
      CdfgType addressType = addressBasicType;

      return CdfgFunctionType.create(retType, addressType);
   }

   public static CdfgFunctionType type_readPageNo(FUMethod fum, CdfgType[] args)
   {
      _checkArgLength(fum, 2, args);

      FunctionUnit fu = fum.getParent();
      FUParameter widthParam = fu.findParameter(WIDTH);

      CdfgType retType = widthParam.getTypeValue();
      if (retType == null) {
         retType = BasicType.create(BasicType.Kind.SINT, widthParam.getValue());
      }

      int pageBits = _bitsForDepth(fum, PAGE_SIZE);
      BasicType addressBasicType = BasicType.create(BasicType.Kind.UINT, pageBits);
      CdfgType addressType = addressBasicType;

      // The page selector is a fixed 2-bit unsigned value and comes before the address in the
      // parameter list.
      CdfgType pageType = BasicType.create(BasicType.Kind.UINT, 2);
      List<CdfgType> ftargs = new ArrayList<CdfgType>();

      ftargs.add(pageType);
      ftargs.add(addressType);

      return CdfgFunctionType.create(retType, ftargs);
   }

   /**
    * Counts the bits needed to address depthParamName words, with a minimum of 1. For example,
    * depth 8 goes 2,4 and gives 3 bits, depth 9 gives 4, and depth 1 or 2 gives 1. The named
    * parameter must exist on the unit.
    */
   private static int _bitsForDepth(FUMethod fum, String depthParamName) {
      int pageSize = fum.getParent().findParameter(depthParamName).getValue();

      int pageBits = 1;

      for (int pageWords = 2; pageWords < pageSize; pageWords *= 2) {
         pageBits++;
      }
      return pageBits;
   }

   /**
    * An explicit ADDR_WIDTH takes priority. Otherwise the width is derived from DEPTH, which need
    * not be a power of two because _bitsForDepth rounds up.
    */
   private static int _bitsForAddress(FUMethod fum)
   {
      // Get address bit width, silently allowing non-power-of-2 memory depth.
      FUParameter explicit = fum.getParent().findParameter("ADDR_WIDTH");
      if (explicit != null)
         return explicit.getValue();

      return _bitsForDepth(fum, "DEPTH");
   }

   /**
    * Returns 0 unless both MAX_BURST and DATA_WIDTH exist. For example, MAX_BURST 16 and
    * DATA_WIDTH 32 give ceil(log2 17) = 5 against 4 byte lanes, so 5. MAX_BURST 0 gives log 0,
    * which is raised to 1.
    */
   private static int _bitsForLength(FUMethod fum)
   {
      FUParameter explicit = fum.getParent().findParameter("MAX_BURST");
      FUParameter width = fum.getParent().findParameter("DATA_WIDTH");

      if ((explicit != null) && (width != null))
      {
         // enough bits to hold MAX_BURST, but at least one bit and at least one bit per data byte
         int byteEnableWidth = width.getValue() / 8;
         double logValue = Math.ceil(Math.log(explicit.getValue()+1) / Math.log(2));
         int roundedLogValue = (int)logValue;
         if ( roundedLogValue < 1 ) roundedLogValue = 1;
         return Math.max( roundedLogValue , byteEnableWidth );
      }

      return 0;
   }

   /**
    * The data kind is taken from the second argument, and its width is forced to WIDTH. The
    * address width comes from _bitsForAddress.
    */
   public static CdfgFunctionType type_mem_write(FUMethod fum, CdfgType[] args)
   {
      int dataWidth = fum.getParent().findParameter(WIDTH).getValue();
      int addrWidth = _bitsForAddress(fum);

      return _type_mem_write(fum, args, null, dataWidth, addrWidth);
   }

   /**
    * Bus command write with address and data. The data width is DATA_WIDTH.
    */
   public static CdfgFunctionType type_bus_write(FUMethod fum, CdfgType[] args)
   {
      // command path
	  int dataWidth = fum.getParent().findParameter("DATA_WIDTH").getValue();
      int addrWidth = _bitsForAddress(fum);

      return _type_bus_write(fum, args, null, dataWidth, addrWidth, false, true);
   }

   /**
    * Data-only bus write. useAddr is false, so it takes one argument and has no address parameter.
    */
   public static CdfgFunctionType type_bus_writedata(FUMethod fum, CdfgType[] args)
   {
       // data path
       int dataWidth = fum.getParent().findParameter("DATA_WIDTH").getValue();

       return _type_bus_write(fum, args, null, dataWidth, 0, false, false);
   }

   /**
    * Command write with byte enables. It takes address, byte-enable mask and data, three arguments
    * in all.
    */
   public static CdfgFunctionType type_bus_be_write(FUMethod fum, CdfgType[] args)
   {
      // command path (no separate data path allowed)
	  int dataWidth = fum.getParent().findParameter("DATA_WIDTH").getValue();
      int addrWidth = _bitsForAddress(fum);

      return _type_bus_write(fum, args, null, dataWidth, addrWidth, true, true);
   }

   public static CdfgFunctionType type_mem_read(FUMethod fum, CdfgType[] args)
   {
      int dataWidth = fum.getParent().findParameter(WIDTH).getValue();
      int addrWidth = _bitsForAddress(fum);

      // Memory reads always return an SC_BV of WIDTH bits, whatever the caller expects.
      return _type_mem_read(fum, args, BasicType.Kind.SC_BV, dataWidth, addrWidth);
   }

   /**
    * Data-only write whose width comes from PARTIAL_DATA_WIDTH instead of DATA_WIDTH.
    */
   public static CdfgFunctionType type_bus_write_partial_data(FUMethod fum, CdfgType[] args)
   {
       // data path
       int dataWidth = fum.getParent().findParameter("PARTIAL_DATA_WIDTH").getValue();

       return _type_bus_write(fum, args, null, dataWidth, 0, false, false);
   }

   public static CdfgFunctionType type_bus_read(FUMethod fum, CdfgType[] args)
   {
      // command path (no separate data path allowed)
	   int dataWidth = fum.getParent().findParameter("DATA_WIDTH").getValue();
      int addrWidth = _bitsForAddress(fum);

      // Bus reads return an SC_BV of DATA_WIDTH bits addressed by an unsigned value of
      // _bitsForAddress width.
      return _type_bus_read(fum, args, BasicType.Kind.SC_BV, dataWidth, addrWidth);
   }

   public static CdfgFunctionType type_bus_post_read(FUMethod fum, CdfgType[] args)
   {
      // command path (no separate data path allowed)
      int addrWidth = _bitsForAddress(fum);

      // A post read has one address argument and no length parameter, so no length width is
      // computed.
      return _type_bus_post_cmd(fum, args, null, addrWidth, 0, false);
   }

   public static CdfgFunctionType type_bus_post_cmd(FUMethod fum, CdfgType[] args)
   {
      // command path (no separate data path allowed)
      int addrWidth = _bitsForAddress(fum);
      // The length parameter width is 0 when MAX_BURST or DATA_WIDTH is absent.
      int lenWidth = _bitsForLength(fum);

      return _type_bus_post_cmd(fum, args, BasicType.Kind.VOID, addrWidth, lenWidth, true);
   }

   /**
    * Callers pass null for dataType, so the kind is read from args[1]. Either way the width is
    * forced to dataWidth. The parameters are (address, data) and the result is VOID.
    */
   private static CdfgFunctionType _type_mem_write(FUMethod fum, CdfgType[] args,
                                                   BasicType.Kind dataType, int dataWidth, int addrWidth)
   {
      _checkArgLength(fum, 2, args);

      // determine data type
      if(dataType == null)
      {
         if(!(args[1] instanceof BasicType)) {
            _getLogger().die("Operation requires second argument to be a BasicType: " + _getMethodString(fum));
         }
         dataType = ((BasicType)args[1]).getKind();
      }

      // spec for writes is:
      // address[W=ADDRESS], data[type(args[1]).W=WIDTH]
      // result=void

      CdfgType retType = BasicType.create(BasicType.Kind.VOID);
      BasicType addressBasicType = BasicType.create(BasicType.Kind.UINT, addrWidth);
      CdfgType addressType = addressBasicType;

      BasicType wDataBasicType = BasicType.create(dataType, dataWidth);
      CdfgType wDataType = wDataBasicType;

      List<CdfgType> ftargs = new ArrayList<CdfgType>();
      ftargs.add(addressType);
      ftargs.add(wDataType);
      return CdfgFunctionType.create(retType, ftargs);
   }

   private static CdfgFunctionType _type_bus_write(FUMethod fum, CdfgType[] args,
           									         BasicType.Kind dataType, int dataWidth, int addrWidth,
           									         boolean byteEnable, boolean useAddr)
   {
      // The argument count grows with the options: 1 for the data, plus 1 for the byte enable,
      // plus 1 for the address. The data is always the last argument.
      int noOfArgs = 1;
      if(byteEnable) noOfArgs++;
      if(useAddr) noOfArgs++;

      _checkArgLength(fum, noOfArgs, args);

      // determine data type
      if(dataType == null)
      {
         if(!(args[noOfArgs-1] instanceof BasicType)) {
            _getLogger().die("Operation requires last argument to be a BasicType: " + _getMethodString(fum));
         }
         dataType = ((BasicType)args[noOfArgs-1]).getKind();
      }

      // spec for writes is:
      // address[W=WIDTH (bus cmd) ], data[type(args[1]).W=WIDTH (bus cmd || data)]
      //       OR
      // data[type(args[0]).W=WIDTH (bus data)]
      // result=void


      CdfgType retType = BasicType.create(BasicType.Kind.VOID);
      BasicType wDataBasicType = BasicType.create(dataType, dataWidth);
      CdfgType wDataType = wDataBasicType;

      List<CdfgType> ftargs = new ArrayList<CdfgType>();
      // The parameters are added in a fixed order (address, byte enables, data), which must match
      // how callers pass them.
      if(useAddr)
      {
          BasicType addressBasicType = BasicType.create(BasicType.Kind.UINT, addrWidth);
    	  CdfgType addressType = addressBasicType;
    	  ftargs.add(addressType);
      }
      if(byteEnable)
      {
    	  // One enable bit per data byte, rounded up. For example, a width of 32 gives 4 and a
    	  // width of 12 gives 2.
    	  int beCnt = (dataWidth+7)/8;
    	  CdfgType beType = BasicType.create(BasicType.Kind.UINT, beCnt);
    	  ftargs.add(beType);
      }

      ftargs.add(wDataType);

      return CdfgFunctionType.create(retType, ftargs);
   }

   /**
    * Takes only an address. The result uses the given kind and data width.
    */
   private static CdfgFunctionType _type_mem_read(FUMethod fum, CdfgType[] args,
                                                  BasicType.Kind dataType, int dataWidth, int addrWidth)
   {
      _checkArgLength(fum, 1, args);

      // spec for reads is:
      // address[W=ADDRESS]
      // result=data[W=WIDTH]

      BasicType rDataBasicType = BasicType.create(dataType, dataWidth);
      CdfgType rDataType = rDataBasicType;
      BasicType addressBasicType = BasicType.create(BasicType.Kind.UINT, addrWidth);
      CdfgType addressType = addressBasicType;
      return CdfgFunctionType.create(rDataType, addressType);
   }

   /**
    * Same shape as _type_mem_read. It is used for bus reads, whose data width comes from
    * DATA_WIDTH.
    */
   private static CdfgFunctionType _type_bus_read(FUMethod fum, CdfgType[] args,
                                                  BasicType.Kind dataType, int dataWidth, int addrWidth)
   {
      _checkArgLength(fum, 1, args);

      // spec for reads is:
      // address[W=ADDRESS]
      // result=data[W=WIDTH]  (bus data)

      BasicType rDataBasicType = BasicType.create(dataType, dataWidth);
      CdfgType rDataType = rDataBasicType;
      BasicType addressBasicType = BasicType.create(BasicType.Kind.UINT, addrWidth);
      CdfgType addressType = addressBasicType;
      return CdfgFunctionType.create(rDataType, addressType);
   }

   /**
    * Post commands return VOID and take an address followed, when useLen is set, by an unsigned
    * length of lenWidth bits.
    */
   private static CdfgFunctionType _type_bus_post_cmd(FUMethod fum, CdfgType[] args,
                                                      BasicType.Kind dataType, int addrWidth, int lenWidth, boolean useLen)
   {
      int noOfArgs = 1;
      if(useLen) noOfArgs++;

      _checkArgLength(fum, noOfArgs, args);

      // determine data type
      if(dataType == null)
      {
         if(!(args[noOfArgs-1] instanceof BasicType)) {
            _getLogger().die("Operation requires last argument to be a BasicType: " + _getMethodString(fum));
         }
         dataType = ((BasicType)args[noOfArgs-1]).getKind();
      }

      // spec for post-ops is:
      // address[W=ADDRESS]
      // result=void

      BasicType addressBasicType = BasicType.create(BasicType.Kind.UINT, addrWidth);
      CdfgType addressType = addressBasicType;

      CdfgType wVoid = BasicType.create(BasicType.Kind.VOID);

      List<CdfgType> ftargs = new ArrayList<CdfgType>();
      ftargs.add(addressType);
      if(useLen)
      {
    	  BasicType lenBasicType = BasicType.create(BasicType.Kind.UINT, lenWidth);
          CdfgType lenType = lenBasicType;
          ftargs.add(lenType);
      }


      return CdfgFunctionType.create(wVoid, ftargs);
   }

   /**
    * Returns every interrupt line at once as a UINT of INTERRUPT_WIDTH bits.
    */
   public static CdfgFunctionType type_getInterrupts(FUMethod fum, CdfgType[] args)
   {
      _checkArgLength(fum, 0, args);

      FunctionUnit fu = fum.getParent();

      int intWidth = fu.findParameter("INTERRUPT_WIDTH").getValue();

      return CdfgFunctionType.create(BasicType.create(BasicType.Kind.UINT, intWidth));
   }

   public static CdfgFunctionType type_writePage(FUMethod fum, CdfgType[] args)
   {
      _checkArgLength(fum, 2, args);

      // spec for writes is:
      // address[W=log2(PAGE_SIZE)], data[type(args[1]).W=WIDTH]
      // result=void

      FunctionUnit fu = fum.getParent();
      FUParameter widthParam = fu.findParameter(WIDTH);

      // The data parameter takes WIDTH's type object when present, else SINT of the WIDTH value.
      CdfgType wDataType = widthParam.getTypeValue();
      if (wDataType == null) {
         wDataType = BasicType.create(BasicType.Kind.SINT, widthParam.getValue());
      }

      int pageSize = fu.findParameter(PAGE_SIZE).getValue();
      int pageBits = 1;

      // The same rounding as _bitsForDepth, written inline. PAGE_SIZE 256 gives 8 address bits.
      for (int pageWords = 2; pageWords < pageSize; pageWords *= 2)
      {
         pageBits++;
      }

      CdfgType retType = BasicType.create(BasicType.Kind.VOID);
      BasicType addressBasicType = BasicType.create(BasicType.Kind.UINT, pageBits);
      CdfgType addressType = addressBasicType;

      List<CdfgType> ftargs = new ArrayList<CdfgType>();
      ftargs.add(addressType);
      ftargs.add(wDataType);


      return CdfgFunctionType.create(retType, ftargs);
   }

   /**
    * Like type_writePage with a leading 2-bit page selector, taking three arguments in (page,
    * address, data) order.
    */
   public static CdfgFunctionType type_writePageNo(FUMethod fum, CdfgType[] args)
   {
      _checkArgLength(fum, 3, args);

      // spec for writes is:
      // page[W=2], address[W=log2(PAGE_SIZE)], data[type(args[2]).W=WIDTH]
      // result=void

      FunctionUnit fu = fum.getParent();
      FUParameter widthParam = fu.findParameter(WIDTH);

      CdfgType wDataType = widthParam.getTypeValue();
      if (wDataType == null) {
         wDataType = BasicType.create(BasicType.Kind.SINT, widthParam.getValue());
      }

      int pageSize = fu.findParameter(PAGE_SIZE).getValue();
      int pageBits = 1;

      for (int pageWords = 2; pageWords < pageSize; pageWords *= 2)
      {
         pageBits++;
      }
      CdfgType pageType = BasicType.create(BasicType.Kind.UINT, 2);

      CdfgType retType = BasicType.create(BasicType.Kind.VOID);
      BasicType addressBasicType = BasicType.create(BasicType.Kind.UINT, pageBits);
      CdfgType addressType = addressBasicType;

      List<CdfgType> ftargs = new ArrayList<CdfgType>();
      ftargs.add(pageType);
      ftargs.add(addressType);
      ftargs.add(wDataType);

      return CdfgFunctionType.create(retType, ftargs);
   }

   /**
    * Page write with a trailing BOOL condition. The parameters are (address, data, condition).
    */
   public static CdfgFunctionType type_writePage_cond(FUMethod fum, CdfgType[] args)
   {
      _checkArgLength(fum, 3, args);

      // spec for writes is:
      // address[W=log2(PAGE_SIZE)], data[type(args[1]).W=WIDTH], condition[bool]
      // result=void

      FunctionUnit fu = fum.getParent();
      FUParameter widthParam = fu.findParameter(WIDTH);

      CdfgType wDataType = widthParam.getTypeValue();
      if (wDataType == null) {
         wDataType = BasicType.create(BasicType.Kind.SINT, widthParam.getValue());
      }

      int pageSize = fu.findParameter(PAGE_SIZE).getValue();
      int pageBits = 1;

      for (int pageWords = 2; pageWords < pageSize; pageWords *= 2)
      {
         pageBits++;
      }

      CdfgType retType = BasicType.create(BasicType.Kind.VOID);
      BasicType addressBasicType = BasicType.create(BasicType.Kind.UINT, pageBits);
      CdfgType addressType = addressBasicType;
      CdfgType boolType = BasicType.create(BasicType.Kind.BOOL);

      List<CdfgType> ftargs = new ArrayList<CdfgType>();
      ftargs.add(addressType);
      ftargs.add(wDataType);
      ftargs.add(boolType);

      return CdfgFunctionType.create(retType, ftargs);
   }

   public static CdfgFunctionType type_fu_widthx2_scint(FUMethod fum, CdfgType[] args)
   {
      return _type_fu_widthx2(fum, args, new BasicType.Kind[] {
         BasicType.Kind.SINT, BasicType.Kind.SINT, BasicType.Kind.SINT
      });
   }

   public static CdfgFunctionType type_fu_widthx2_scSUint(FUMethod fum, CdfgType[] args)
   {
      return _type_fu_widthx2(fum, args, new BasicType.Kind[] {
              BasicType.Kind.SINT, BasicType.Kind.UINT, BasicType.Kind.SINT
      });
   }

   public static CdfgFunctionType type_fu_widthx2_scUSint(FUMethod fum, CdfgType[] args)
   {
      return _type_fu_widthx2(fum, args, new BasicType.Kind[] {
              BasicType.Kind.UINT, BasicType.Kind.SINT, BasicType.Kind.SINT
      });
   }
   public static CdfgFunctionType type_fu_widthx2_scuint(FUMethod fum, CdfgType[] args)
   {
      return _type_fu_widthx2(fum, args, new BasicType.Kind[] {
              BasicType.Kind.UINT, BasicType.Kind.UINT, BasicType.Kind.UINT
      });
   }

   /**
    * abresult gives the kinds of operand A, operand B and the result, in that order. Both operands
    * are WIDTH bits and the result is twice that, so WIDTH 16 gives a 32-bit result, as a full
    * product needs.
    */
   private static CdfgFunctionType _type_fu_widthx2(FUMethod fum, CdfgType[] args, BasicType.Kind[] abresult)
   {
      _checkArgLength(fum, 2, args);

      FunctionUnit fu = fum.getParent();
      FUParameter widthParam = fu.findParameter(WIDTH);

      CdfgType takeAType = BasicType.create(abresult[0], widthParam.getValue());
      CdfgType takeBType = BasicType.create(abresult[1], widthParam.getValue());
      CdfgType retType = BasicType.create(abresult[2], 2 * widthParam.getValue());

      List<CdfgType> ftargs = new ArrayList<CdfgType>();
      ftargs.add(takeAType);
      ftargs.add(takeBType);

      return CdfgFunctionType.create(retType, ftargs);
   }

   // adapters that take values of the FU's WIDTH and return nothing
   public static CdfgFunctionType type_sc_uint_void(FUMethod fum, CdfgType[] args)
   {
      return _type_void(fum, args, BasicType.Kind.UINT);
   }

   public static CdfgFunctionType type_sc_int_void(FUMethod fum, CdfgType[] args)
   {
      return _type_void(fum, args, BasicType.Kind.SINT);
   }
   public static CdfgFunctionType type_float_void(FUMethod fum, CdfgType[] args)
   {
      return _type_void(fum, args, BasicType.Kind.FLOAT);
   }
   public static CdfgFunctionType type_double_void(FUMethod fum, CdfgType[] args)
   {
      return _type_void(fum, args, BasicType.Kind.DOUBLE);
   }


   /**
    * When the op string contains ';' after index 0, the text after it is parsed as an integer. The
    * single parameter then becomes UINT of that width instead of the argument's own type. A
    * non-numeric suffix makes Integer.parseInt throw NumberFormatException.
    */
   public static CdfgFunctionType type_switch_test(FUMethod fum, CdfgType[] args, String opString)
   {
      _checkArgLength(fum, 1, args);

      CdfgType argType = args[0];

      // chop up the switch count member
      int semiIndex = opString.indexOf(';');
      if (semiIndex > 0)
      {
         argType = BasicType.create(BasicType.Kind.UINT, Integer.parseInt(opString.substring(semiIndex + 1)));
      }

      return CdfgFunctionType.create(BasicType.VOID, argType);
   }

   /**
    * Without ';' the result is VOID. Otherwise the result is UINT with one bit per comma-separated
    * item after ';'. For example, three items give 3 bits, and an empty suffix still splits into
    * one item, giving 1 bit.
    */
   public static CdfgFunctionType type_compact(FUMethod fum, CdfgType[] args, String opString)
   {
      _checkArgLength(fum, 1, args);

      BasicType returnType = BasicType.VOID;

      // one result bit per comma-separated source after the ';'
      int semiIndex = opString.indexOf(';');
      if (semiIndex >= 0)
      {
         String[] source = opString.substring(semiIndex + 1).split(",");
         returnType = BasicType.create(BasicType.Kind.UINT, source.length);
      }

      return CdfgFunctionType.create(returnType, args[0]);
   }



   /**
    * Accepts any number of arguments of any type as they are and returns VOID.
    */
   public static CdfgFunctionType type_sink(FUMethod fum, CdfgType[] args)
   {
      BasicType returnType = BasicType.create(BasicType.Kind.VOID);
      return CdfgFunctionType.create(returnType, Arrays.asList(args));
   }

   /**
    * No parameters and a VOID result. Any arguments passed are ignored.
    */
   public static CdfgFunctionType type_void(FUMethod fum, CdfgType[] args)
   {
      BasicType returnType = BasicType.create(BasicType.Kind.VOID);
      return CdfgFunctionType.create(returnType);
   }


   /**
    * A consumer of one BOOL that returns nothing.
    */
   public static CdfgFunctionType type_bool(FUMethod fum, CdfgType[] args)
   {
      BasicType voidType = BasicType.VOID;
      BasicType boolType = BasicType.BOOL;
      return CdfgFunctionType.create(voidType, boolType);
   }
   public static CdfgFunctionType type_bool_get_multi(FUMethod fum, CdfgType[] args)
   {
      return CdfgFunctionType.create(CdfgMultiType.MULTI, BasicType.BOOL);
   }
   public static CdfgFunctionType type_get_bool(FUMethod fum, CdfgType[] args)
   {
      BasicType returnType = BasicType.BOOL;
      return CdfgFunctionType.create(returnType);
   }
   public static CdfgFunctionType type_bool_get_bool(FUMethod fum, CdfgType[] args)
   {
      BasicType boolType = BasicType.BOOL;
      return CdfgFunctionType.create(boolType, boolType);
   }
   /**
    * Takes a 32-bit UINT and returns VOID, regardless of the arguments.
    */
   public static CdfgFunctionType type_uint(FUMethod fum, CdfgType[] args)
   {
      BasicType returnType = BasicType.create(BasicType.Kind.VOID);
      BasicType uintType = BasicType.create(BasicType.Kind.UINT,32);
      return CdfgFunctionType.create(returnType,uintType);
   }

   /**
    * The op string is split on ';' with surrounding whitespace trimmed, and the second piece is
    * handed to BasicType.create(String) as the result type. An op string without ';' is logged as
    * severe and gives null.
    */
   public static CdfgFunctionType type_read_volatile(FUMethod fum, CdfgType[] args, String opString)
   {
      _checkArgLength(fum, 0, args);
      CdfgType retType;

      String[] parts = opString.split("\\s*\\;\\s*");

      if (parts.length < 2)
      {
         _getLogger().severe("Unknown variable width for Volatile Read " + _getMethodString(fum));
         return null;
      }

      retType = BasicType.create(parts[1]);

      return CdfgFunctionType.create(retType);
   }

   public static CdfgFunctionType type_builtin_lshift(ICdfgOp op, CdfgType[] args, VariantNumber values[])
   {
      return type_builtin_shift(op, args, values, false);
   }

   public static CdfgFunctionType type_builtin_rshift(ICdfgOp op, CdfgType[] args, VariantNumber values[])
   {
      return type_builtin_shift(op, args, values, true);
   }

   /**
    * Only a constant shift amount, values[1], lets the result width be computed. A right shift is
    * turned into a negative left shift so both share one formula. The amount parameter is always a
    * 32-bit SINT.
    */
   private static CdfgFunctionType type_builtin_shift(ICdfgOp op, CdfgType[] args, VariantNumber values[], boolean right)
   {
      CdfgType argType = args[0];
      if(!(argType instanceof BasicType)) {
         _getLogger().severe("shift undefined on type " + argType.toString());
         return null;
      }
      BasicType argBasicType = (BasicType)argType;
      BasicType intType = BasicType.create(BasicType.Kind.SINT,32);

      CdfgType returnType = argType;
      if (values[1] != null)
      {
         // The constant is converted to a 32-bit signed value before use, so very large counts are
         // truncated by the cast to int.
         int shiftLeftBy = (int)values[1].cast(intType).longValue();
         if (right)
         {
            shiftLeftBy = -shiftLeftBy;
         }

         int intWidth = argBasicType.getIntWidth();
         int bitWidth = argBasicType.getBitWidth();

         // Fixed-point kinds move the binary point: the integer width changes and the total width
         // stays the same.
         if (argBasicType.getKind().isFixed())
         {
            intWidth += shiftLeftBy;
         }
         else
         {
            // Other kinds set the total width to intWidth plus the shift, never below 0. For an
            // 8-bit integer, a left shift by 3 gives 11, a right shift by 3 gives 5, and a right
            // shift by 10 gives 0.
            bitWidth = Math.max(intWidth + shiftLeftBy, 0);
         }

         returnType = BasicType.create(argBasicType.getKind(), bitWidth, intWidth);
      }
      else
      {
         // With an unknown count the result keeps the operand's type. Only a left shift warns,
         // since only it can lose bits that way.
         if (!right)
         {
            _getLogger().warning("Left shift with non-constant shift count; the type of the left operand must be cast to the maximum result width.",
                    op.getLocation());
         }
      }
      return CdfgFunctionType.create(returnType, argType, intType);
   }

   /**
    * An identity signature built from the first argument. The argument count is not checked.
    */
   public static CdfgFunctionType type_builtin_same(FUMethod fum, CdfgType[] args)
   {
      return CdfgFunctionType.create(args[0], args[0]);
   }

   /**
    * Defined only for SC_BV and SC_LV receivers, and it returns the receiver's own type.
    */
   public static CdfgFunctionType type_builtin_reverse(FUMethod fum, CdfgType[] args)
   {
      _checkArgLength(fum, 1, args);

      CdfgType receiverType = args[0];

      if(!(receiverType instanceof BasicType)) {
         _getLogger().severe("method `" + _getMethodString(fum) +  "` undefined on type " + receiverType.toString());
         return null;
      }

      BasicType basicType = (BasicType)receiverType;
      if(basicType.getKind() != BasicType.Kind.SC_BV && basicType.getKind() != BasicType.Kind.SC_LV) {
         // maybe this is not true s/c fixed point methods it could choose to shuffle the integer part to the calling clients
         _getLogger().severe("method `" + _getMethodString(fum) +  "` undefined on type " + receiverType.toString());
         return null;
      }

      return CdfgFunctionType.create(args[0], args[0]);
   }

   /**
    * Bit-vector rotation keeps the receiver's type and takes a 32-bit SINT amount.
    */
   public static CdfgFunctionType type_builtin_rotate(FUMethod fum, CdfgType[] args)
   {
      _checkArgLength(fum, 2, args);

      CdfgType receiverType = args[0];

      if(!(receiverType instanceof BasicType)) {
         _getLogger().severe("method `" + _getMethodString(fum) + "` undefined on type " + receiverType.toString());
         return null;
      }

      BasicType basicType = (BasicType)receiverType;
      if(basicType.getKind() != BasicType.Kind.SC_BV && basicType.getKind() != BasicType.Kind.SC_LV)
      {
         // maybe this is not true s/c fixed point methods it could choose to shuffle the integer part to the calling clients
         _getLogger().severe("method " + _getMethodString(fum) + "` undefined on type " + receiverType.toString());
         return null;
      }

      BasicType intType = BasicType.create(BasicType.Kind.SINT,32);
      return CdfgFunctionType.create(args[0], args[0], intType);
   }

   /**
    * Single-bit extraction. The result is always width 1, with a kind that depends on the
    * receiver, and the index parameter is a 32-bit SINT.
    */
   public static CdfgFunctionType type_builtin_bit(FUMethod fum, CdfgType[] args)
   {
      _checkArgLength(fum, 2, args);

      CdfgType receiverType = args[0];

      if(!(receiverType instanceof BasicType)) {
         _getLogger().severe("method `" + _getMethodString(fum) + "` undefined on type " + receiverType.toString());
         return null;
      }

      BasicType basicType = (BasicType)receiverType;
      BasicType.Kind outputKind;
      switch(basicType.getKind())
      {
         case SINT:
            outputKind = BasicType.Kind.SINT;
            break;
         case UINT: // bit extraction on a uint is a uint....
         case SC_FIXED:
         case SC_UFIXED: // picks out a single bit, no fixed-point semantics are useful....
            outputKind = BasicType.Kind.UINT;
            break;
         case SC_LV:
         case SC_BV: // both yield a single sc_bv bit
            outputKind = BasicType.Kind.SC_BV;
            break;
         // Other kinds are reported through upset and leave outputKind null, which is then passed
         // on to BasicType.create.
         default:
            _getLogger().upset("Unknown systemc type " + basicType.toString() + " (applying metod `" +  _getMethodString(fum) + "`)");
            outputKind = null;
      }

      BasicType outputType = BasicType.create(outputKind, 1);
      BasicType intType = BasicType.create(BasicType.Kind.SINT,32);
      return CdfgFunctionType.create(outputType, args[0], intType);
   }

   /**
    * Integer receivers yield UINT and others yield SC_BV. When both bounds are constants the width
    * is hi + 1 - lo, so range(7, 4) gives 4 bits. Otherwise the receiver's full width is used and
    * a warning is logged.
    */
   public static CdfgFunctionType type_builtin_range(ICdfgOp op, FUMethod fum, CdfgType[] args, VariantNumber[] values)
   {
      _checkArgLength(fum, 3, args);

      CdfgType inputType = args[0];

      if(!(inputType instanceof BasicType)) {
         _getLogger().severe("method `" + _getMethodString(fum) + "` undefined on type " + inputType.toString());
         return null;
      }

      BasicType basicType = (BasicType)inputType;
      BasicType intType = BasicType.create(BasicType.Kind.SINT,32);

      BasicType.Kind kind = basicType.getKind().isInteger() ? BasicType.Kind.UINT : BasicType.Kind.SC_BV;

      int width = basicType.getBitWidth();

      if (values[1] != null && values[2] != null)
      {
         int hi = (int)values[1].cast(intType).longValue();
         int lo = (int)values[2].cast(intType).longValue();
         width = hi + 1 - lo;
      }
      else
      {
         _getLogger().warning("Can't properly determine the output width of range().  Avoid using its result in a concatenation.",
                              op.getLocation());
      }

      CdfgType outputType = BasicType.create(kind, width);
      return CdfgFunctionType.create(outputType, args[0], intType, intType);
   }



   /**
    * Only SINT and UINT are accepted, and the result type equals the input type.
    */
   public static CdfgFunctionType type_log2ceil(FUMethod fum, CdfgType[] args)
   {
      _checkArgLength(fum, 1, args);

      CdfgType type = args[0];

      if(!(type instanceof BasicType)) {
         _getLogger().severe("Assignment undefined on type " + type.toString());
         return null;
      }

      BasicType basicType = (BasicType)type;
      if(basicType.getKind() != BasicType.Kind.SINT && basicType.getKind() != BasicType.Kind.UINT)
      {
         _getLogger().severe("method " + _getMethodString(fum) +  "` undefined on type " + type.toString());
         return null;
      }

      return CdfgFunctionType.create(type, type);
   }

   /**
    * Fixed signature that ignores the arguments. It takes a STRING and a FUNC_PTR and returns
    * VOID.
    */
   public static CdfgFunctionType type_register_thread(FUMethod fum, CdfgType[] args)
   {
	  BasicType voidType = BasicType.create(BasicType.Kind.VOID);
      BasicType stringType = BasicType.create(BasicType.Kind.STRING);
      BasicType funcType = BasicType.create(BasicType.Kind.FUNC_PTR);
      return CdfgFunctionType.create(voidType, stringType, funcType);
   }

   /**
    * Takes a CHILD_PORT special type and returns VOID.
    */
   public static CdfgFunctionType type_bind_export(FUMethod fum, CdfgType[] args)
   {
	  BasicType voidType = BasicType.VOID;
	  CdfgType portType = CdfgSpecialType.create(CdfgSpecialType.Kind.CHILD_PORT);
	  return CdfgFunctionType.create(voidType, portType);
   }

   /**
    * Maps a STRING to a CHILD_PORT special type.
    */
   public static CdfgFunctionType type_child_port(FUMethod fum, CdfgType[] args)
   {
	  CdfgType portType = CdfgSpecialType.create(CdfgSpecialType.Kind.CHILD_PORT);
      CdfgType stringType = BasicType.create(BasicType.Kind.STRING);
      return CdfgFunctionType.create(portType, stringType);
   }

   // --------------------------------------------------------------------------------------------

   private static CdfgFunctionType _type_void(FUMethod fum, CdfgType[] args, BasicType.Kind type)
   {
      // Every incoming argument becomes one parameter of the given kind at the unit's WIDTH, and
      // the result is VOID. For example, three arguments with WIDTH 16 give three 16-bit
      // parameters.
      int fuWidth = fum.getParent().findParameter(WIDTH).getValue();
      BasicType basicType = BasicType.create(type, fuWidth);
      BasicType returnType = BasicType.create(BasicType.Kind.VOID);
      return CdfgFunctionType.create(returnType, Collections.nCopies(args.length, basicType));
   }

}
