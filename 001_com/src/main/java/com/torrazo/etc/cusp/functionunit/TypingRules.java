/*
 * Computes function signatures for built-in operators and function-unit methods during type
 * checking. Every public rule has the same shape: it receives the method being typed, the symbol
 * table and the actual argument types, and returns a function-type entry. That entry's argument
 * list gives the operand types the unit expects and its subtype gives the result type; the rule
 * returns null when it rejects the operands, and most rules log the reason first. Newly built
 * basic types go through st.addType, and the entry it returns is the one placed in the signature.
 * Widths for unit methods come from the parent function unit's parameters (WIDTH, DATA_WIDTH,
 * PAGE_SIZE, DEPTH or ADDR_WIDTH, TAP_COUNT), and private helpers build the shared memory, bus and
 * void shapes; the only shared state is the lazily created logger.
 */
package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.common.util.FieldEnumerator;
import com.torrazo.etc.cusp.language.CLANG;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableArrayTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableBasicTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableTypeEntry;

/**
 * Holds only static rules and helpers; no instance state is created or read anywhere in the class.
 */
public class TypingRules
{
    /**
     * Stays null until _getLogger first runs; methods reach the logger through that accessor
     * rather than reading this field.
     */
    private static CuspLogger logger = null;
    /**
     * Creates the logger named "com.torrazo.etc.cusp.app" on the first call and hands back the
     * cached instance on every later call.
     */
    private static CuspLogger _getLogger()
    {
        if (logger == null)
        {
            logger = CuspLogger.getLogger("com.torrazo.etc.cusp.app");
        }
        return logger;
    }
    
    
    
    /**
     * Ignores the incoming argument types and uses the code 11 entry for every parameter and for
     * the result, so a call with three arguments yields three code 11 parameters and a code 11
     * return. The parameter count is taken from args.length, so any arity is accepted.
     */
    public static SymbolTableFunctionTypeEntry type_double_math(
        FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        SymbolTableTypeEntry te = new SymbolTableBasicTypeEntry(new BasicType(11));
        te = st.addType(te);
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        for (int i = 0; i < args.length; i++)
            fe.addArg(te);
        fe.setSubType(te);

        return fe;
    }

    /**
     * Folds BasicType.maxType over the operands from left to right, seeding with the first, and
     * uses the resulting type for every parameter and the result. For operands A, B, C the type is
     * maxType(maxType(A, B), C). An operand that is not a basic-type entry makes the rule return
     * null before anything is added to the table.
     */
    public static SymbolTableFunctionTypeEntry type_max(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {

        BasicType typ = null;
        for (int i = 0; i < args.length; i++)
        {
            if (!(args[i] instanceof SymbolTableBasicTypeEntry))
                return null;
            SymbolTableBasicTypeEntry T = (SymbolTableBasicTypeEntry)args[i];
            if (i == 0)
                typ = T.getBasicType();
            else
                typ = BasicType.maxType(typ, T.getBasicType());
        }
        
        SymbolTableTypeEntry te = new SymbolTableBasicTypeEntry(typ);
        te = st.addType(te);
        
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        for (int i = 0; i < args.length; i++)
            fe.addArg(te);
        fe.setSubType(te);

        return fe;
    }

    /**
     * Builds the common operand type with the same maxType fold as type_max and imposes it on
     * every parameter. Unlike type_max, operands that are not basic-type entries are skipped
     * instead of rejected, and null comes back only when the fold ends with no type. The result is
     * not the operand type but the entry built from the string "sc_uint<1>".
     */
    public static SymbolTableFunctionTypeEntry type_compare(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {

        BasicType typ = null;
        for (int i = 0; i < args.length; i++)
        {
            if (!(args[i] instanceof SymbolTableBasicTypeEntry))
                continue;
            SymbolTableBasicTypeEntry T = (SymbolTableBasicTypeEntry)args[i];
            if (i == 0)
                typ = T.getBasicType();
            else
                typ = BasicType.maxType(typ, T.getBasicType());
        }
        if (typ == null)
            return null;
            
        
        SymbolTableTypeEntry te = new SymbolTableBasicTypeEntry(typ);
        te = st.addType(te);
        
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        for (int i = 0; i < args.length; i++)
            fe.addArg(te);
        // The result entry is registered separately from the operand entry, so comparing two wide
        // operands still reports the fixed "sc_uint<1>" type as the result.
        fe.setSubType(st.addType(
                new SymbolTableBasicTypeEntry(new BasicType("sc_uint<1>"))));

        return fe;
    }

    /**
     * Looks for the first operand whose basic type code is 25 or 26 and, when one exists, uses
     * that exact type for every parameter and for the result. With no such operand it defers
     * entirely to type_max, so two code 21 operands are typed by the maxType fold instead.
     */
    public static SymbolTableFunctionTypeEntry type_builtin_bitwise(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args) 
    {
        BasicType typ = null;
        
        for(int i = 0; i < args.length; i++) {
            if(args[i] instanceof SymbolTableBasicTypeEntry) {
                SymbolTableBasicTypeEntry T = (SymbolTableBasicTypeEntry)args[i];
                BasicType bitBasicType = T.getBasicType();
                if(bitBasicType.getType() == 26 ||
                   bitBasicType.getType() == 25) {
                    // Only the first match is kept: a code 26 operand that follows a code 25 one
                    // neither widens nor replaces the chosen type.
                    if(typ == null)
                        typ = bitBasicType;
                }
            }
        }
        
        
        if(typ == null) {
            // not bitwise... try arithmetic type
            return type_max(fum, st, args);
        }
        
        SymbolTableTypeEntry te = new SymbolTableBasicTypeEntry(typ);
        te = st.addType(te);
        
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        for (int i = 0; i < args.length; i++) {
            fe.addArg(te);
        }
        fe.setSubType(te);

        return fe;
    }
    
    /**
     * Accepts exactly three operands. The first is the condition; the second and third are joined
     * with maxType, and that type serves both branch parameters and the result. Null comes back
     * for a wrong count, for a branch operand that is not a basic-type entry, or when maxType
     * finds no common type.
     */
    public static SymbolTableFunctionTypeEntry type_builtin_ternary(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args) 
    {
        if(args.length != 3)
            return null; // no match
        
        BasicType typ = null;
        
        if(!(args[1] instanceof SymbolTableBasicTypeEntry))
            return null;
        if(!(args[2] instanceof SymbolTableBasicTypeEntry))
            return null;
        BasicType btA = ((SymbolTableBasicTypeEntry)args[1]).getBasicType();
        BasicType btB = ((SymbolTableBasicTypeEntry)args[2]).getBasicType();
        
        typ = BasicType.maxType(btA, btB);
        if(typ == null)
            return null;
        
        SymbolTableTypeEntry te = new SymbolTableBasicTypeEntry(typ);
        te = st.addType(te);

        // The condition's actual type is never inspected; the signature simply demands the code 0
        // entry in the first position.
        SymbolTableTypeEntry bool = new SymbolTableBasicTypeEntry(new BasicType(0));
        bool = st.addType(bool);
        
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(bool);
        fe.addArg(te);
        fe.addArg(te);
        fe.setSubType(te);

        return fe;
    }
    
    /**
     * Types an assignment as a one-parameter function whose parameter and result are the
     * argument's own entry. That entry is neither copied nor re-registered. Arguments that are not
     * basic-type entries are rejected with null.
     */
    public static SymbolTableFunctionTypeEntry type_builtin_assign(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        if (args.length != 1)
        {
            _getLogger().severe("assignment (=) does not take more than one argument " + _getMethodString(fum),
                    args[0].getLocation());
            return null;            
        }
        
        SymbolTableTypeEntry type = args[0];
        
        if (!(type instanceof SymbolTableBasicTypeEntry))
        {
            _getLogger().severe("Assignment undefined on type " + type.getEntryName(),
                    type.getLocation());
            return null;
        }
            
        BasicType basicType = ((SymbolTableBasicTypeEntry)type).getBasicType();
        if (basicType.isSystemC())
        {
            // Codes 21 through 26 fall through to break silently. Any other SystemC code reaches
            // default, which logs through a freshly fetched logger of the same name but does not
            // return, so the signature is still produced.
            switch(basicType.getType())
            {
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
               break;
            default:
               CuspLogger.getLogger("com.torrazo.etc.cusp.app").upset("Unknown Systemc type");
            }
        }
            
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(type);
        fe.setSubType(type);
        return fe;
    }

    /**
     * Expects (fromType, toType) and yields a one-parameter signature that takes fromType and
     * returns toType, so the second argument only chooses the result and is not a parameter of the
     * produced function. Both entries must be basic-type entries or null is returned.
     */
    public static SymbolTableFunctionTypeEntry type_builtin_cast(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        if (args.length != 2)
        {
            _getLogger().severe("cast should take two arguments (fromtype, toType) " + _getMethodString(fum),
                    args[0].getLocation());
            return null;
        }
        
        SymbolTableTypeEntry fromType = args[0];
        SymbolTableTypeEntry toType = args[1];

        if (!(fromType instanceof SymbolTableBasicTypeEntry))
        {
            _getLogger().severe("Cast undefined on type " + fromType.getEntryName(),
                    fromType.getLocation());
            return null;
        }

        if (!(toType instanceof SymbolTableBasicTypeEntry))
        {
            _getLogger().severe("Cast undefined on type " + toType.getEntryName(),
                    toType.getLocation());
            return null;
        }

        // An inner BasicType of null on either side is only logged; the entries still go into the
        // signature below.
        BasicType basicFromType = ((SymbolTableBasicTypeEntry)fromType).getBasicType();
        if (basicFromType==null)
        {
            _getLogger().severe(fromType.getString() + " has a basic type of Null");
        }
        
        BasicType basicToType = ((SymbolTableBasicTypeEntry)toType).getBasicType();
        if (basicToType == null)
        {
            _getLogger().severe(toType.getString() + " has a basic type of Null");
        }

        if (basicToType != null && basicFromType == null)
        {
            BasicType topType = BasicType.maxType(basicFromType, basicToType);
            if (topType == null)
            {
                _getLogger().severe("Not sure I can cast from " + basicFromType + 
                        " to " + basicToType + 
                        " you may want to implement this check more thoroughly");
            }  
        }
           
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(fromType); // assume explicit when calling cast implicit cast via "assign"
        fe.setSubType(toType);
        return fe;
    }
    
    /**
     * Requires two basic operands, rejects codes 25 and 26 with null, and folds maxType over them.
     * The result is a copy of the top type, widened according to the SystemC families seen among
     * the operands. That widened type is used for both parameters as well as the result.
     */
    public static SymbolTableFunctionTypeEntry type_builtin_plus(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        if (args.length != 2)
        {
            _getLogger().severe("Arithmetic operation requries 2 operands " + _getMethodString(fum),
                    args[0].getLocation());
            return null;
        }
        
        // These flags record which families appear among the operands. They are set during the
        // scan and consulted only after the fold, to decide how the result is widened.
        boolean usesScInt = false;
        boolean usesScFixed = false;
        
        BasicType topType = null;
        for (int i = 0; i < args.length; i++)
        {
            SymbolTableTypeEntry type = args[i];
            if (!(type instanceof SymbolTableBasicTypeEntry))
            {
                _getLogger().severe("Arithmetic undefined on type " + type.getEntryName()
                        + _getMethodString(fum),
                        type.getLocation());
                return null;
            }
            
            BasicType basicType = ((SymbolTableBasicTypeEntry)type).getBasicType();
            if (basicType.isSystemC())
            {
                switch(basicType.getType())
                {
                case 21:
                case 22:
                    usesScInt = true;
                    break;
                case 23:
                case 24:
                    usesScFixed = true;
                    break;
                case 25:
                case 26:
                    _getLogger().severe("Arithmetic undefined on logic and bit vectors"
                            + _getMethodString(fum));
                    return null;
                default:
                    _getLogger().upset("Unknown Systemc type"
                            + _getMethodString(fum));
                }
            }
            
            if (i == 0)
                topType = basicType;
            else
                topType = BasicType.maxType(topType, basicType);
        }
        
        
        if (topType == null)
        {
            _getLogger().severe("Failed to find type supporting inputs for " + _getMethodString(fum));
            return null;
        }
            
        // Example: a top type of width 16 and integer width 4, with some operand of code 23 or 24,
        // becomes width 17 and integer width 5. A code 21 top type of width 8 with no such operand
        // becomes width 9. The code 23/24 case wins when both flags are set because the other case
        // is an else, and operands of neither family leave the width unchanged.
        BasicType outType = new BasicType(topType);
        if (usesScFixed)
        {
            outType.setBitWidth(1 + topType.getBitWidth());
            outType.setIntWidth(1 + topType.getIntWidth());
        } else if (usesScInt) {
            outType.setBitWidth(1 + topType.getBitWidth());
        }

        SymbolTableTypeEntry outTypeEntry = new SymbolTableBasicTypeEntry(outType);
        outTypeEntry = st.addType(outTypeEntry);
        
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        // Both parameters take the widened type rather than their own types, so the operands are
        // expected at the result width.
        fe.addArg(outTypeEntry);
        fe.addArg(outTypeEntry);
        fe.setSubType(outTypeEntry);
        
        return fe;
    }

    /**
     * Types a bit concatenation: each operand must be a basic-type entry, each is kept as its own
     * parameter, and the result width is the sum of the operand widths. Any code 25 or 26 operand
     * gives a code 26 result, else any code 21 gives code 21, else any code 22 gives code 22. Each
     * choice rejects the call when an operand of another kind is present, except code 0 operands;
     * a code 26 result also admits width-1 code 21 and 22 operands.
     */
    public static SymbolTableFunctionTypeEntry type_builtin_concat(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        // A wrong operand count is only logged; the scan below still runs over whatever operands
        // were passed, so three operands are joined the same way as two.
        if (args.length != 2)
        {
            _getLogger().upset("Concat operation requries 2 operands "
                    + _getMethodString(fum));
        }

        // True only when the method name is exactly "concat"; other method names routed to this
        // rule fall back to the last operand's type instead of failing when no SystemC operand is
        // present.
        boolean concatCalledDirectly = "concat".equals(fum.getMethodName());

        // Width-1 operands of codes 21 and 22 are counted apart from wider ones, because single
        // bits may join a code 26 result while wider integers may not.
        int usesScSInt = 0;
        int usesScUInt = 0;
        int usesScSIntLen1 = 0;
        int usesScUIntLen1 = 0;
        int usesScLbv = 0;
        int usesBool = 0;
        
        // Running total of the operand widths, which becomes the result width; widths 4, 1 and 3
        // give 8.
        int bits = 0;
        
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        BasicType lastBasicType = null;
        for (int i = 0; i < args.length; i++)
        {
            SymbolTableTypeEntry type = args[i];
            if (!(type instanceof SymbolTableBasicTypeEntry))
            {
                _getLogger().severe("concat undefined on type " + type.getEntryName()
                        + _getMethodString(fum),
                        type.getLocation());
                return null;
            }
            
            BasicType basicType = ((SymbolTableBasicTypeEntry)type).getBasicType();
            switch(basicType.getType())
            {
            case 0:
                usesBool++;
                break;
            case 21:
                if (basicType.getBitWidth() == 1)
                    usesScSIntLen1++;
                else
                    usesScSInt++;
                break;
            case 22:
                if (basicType.getBitWidth() == 1)
                    usesScUIntLen1++;
                else
                    usesScUInt++;
                break;
            case 25:
            case 26:
                usesScLbv++;
                break;
            case 23:
            case 24:
            // Codes 23 and 24, and any other code, are counted in no bucket, so such an operand
            // next to a 21, 22, 25 or 26 operand makes the count check below fail.
            default:
                // do nothing
            }
            
            // The parameters are the caller's own entries in order, so each operand keeps its own
            // width in the signature.
            fe.addArg(args[i]);
            bits += basicType.getBitWidth();
            lastBasicType = basicType;
        }

        BasicType outputBasicType = null;
        
        // Example: a code 25 operand of width 4 and a code 22 operand of width 1 give a code 26
        // result of width 5. Replacing the second operand with a code 22 operand of width 8 leaves
        // the count at 1 of 2 and rejects the call.
        if (usesScLbv != 0)
        {
            if (outputBasicType != null)
            {
                _getLogger().upset("reached unreachable code ;-)");
            }
            outputBasicType = new BasicType(26, bits);
            if (usesScLbv + usesBool + usesScSIntLen1 + usesScUIntLen1 != args.length)
            {
                _getLogger().severe("Rejecting bit-concatenation because you mix bit/logic and multi-bit numeric types"
                        + _getMethodString(fum));
                return null;
            }
        }
        
        // Reached only without bit or logic vectors. A code 21 operand of any width selects a code
        // 21 result, and any code 22 operand then fails the count check, because it is counted in
        // neither term.
        if (usesScLbv == 0 &&
            (usesScSInt != 0 || usesScSIntLen1 != 0)
            )
        {
            if (outputBasicType != null)
            {
                _getLogger().upset("reached unreachable code ;-)");
            }
            outputBasicType = new BasicType(21, bits);
            if (usesScSInt + usesBool + usesScSIntLen1 != args.length)
            {
                _getLogger().severe("Rejecting bit-concatenation because you mix SystemC signed integers and other types"
                        + _getMethodString(fum));
                return null;
            }
        }
        
        // Reached only when no code 21 operand was seen, since that case either set the type or
        // returned. For example, two code 22 operands of width 4 give a code 22 result of width 8.
        if (usesScLbv == 0 &&
            (usesScUInt != 0 || usesScUIntLen1 != 0)
            )
        {
            if (outputBasicType != null)
            {
                _getLogger().upset("reached unreachable code ;-)");
            }
            outputBasicType = new BasicType(22, bits);
            if (usesScUInt + usesBool + usesScUIntLen1 != args.length)
            {
                _getLogger().severe("Rejecting bit-concatenation because you mix SystemC unsigned integers and unsigned types"
                        + _getMethodString(fum));
                return null;
            }
        }
        
        // Entered when no operand has code 21, 22, 25 or 26, for example two code 0 operands. The
        // result is then the last operand's type as it stands, and the summed width is not applied
        // to it.
        if (usesScSInt == 0 && usesScSIntLen1 == 0 &&
            usesScUInt == 0 && usesScUIntLen1 == 0 &&
            usesScLbv == 0)
        {
            if (outputBasicType != null)
            {
                _getLogger().upset("reached unreachable code ;-)");
            }

            if (concatCalledDirectly) {
                // only a direct call to concat requires SystemC operand types
                _getLogger().severe("Rejecting invocation of concat because argument types do not include sc_uint/sc_int/sc_lv/sc_bv "
                        + _getMethodString(fum));
                return null;
            }
            outputBasicType = lastBasicType;
        }
        
        
        if (outputBasicType == null)
        {
            _getLogger().upset("reached unreachable code ;-)");
        }
        
        SymbolTableTypeEntry outTypeEntry = new SymbolTableBasicTypeEntry(outputBasicType);
        outTypeEntry = st.addType(outTypeEntry);

        fe.setSubType(outTypeEntry);
        return fe;
    }
    
    /**
     * Types an array read or write; CLANG derives the number of index levels (indirection) from
     * the method name. A read takes the array plus one index per level, and a write also takes the
     * stored value as its last parameter. The array type is walked down one subtype per level, and
     * the element type reached is the result for both reads and writes.
     */
    public static SymbolTableFunctionTypeEntry type_builtin_array(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        boolean isWrite = false;
        int indirection = CLANG.getArrayIndirection(fum.getMethodName());
        if (CLANG.isArrayReadOp(fum.getMethodName()))
        {
            // For indirection 2, a read must have 3 operands and a write 4; a mismatch is reported
            // through die.
            if (args.length != indirection + 1)
            {
                _getLogger().die("Array value requries " + (indirection + 1) + " operands "
                        + _getMethodString(fum),
                        args[0].getLocation());
            }
        }else if (CLANG.isArrayWriteOp(fum.getMethodName())) {
            isWrite = true;
            if (args.length != indirection + 2)
            {
                _getLogger().die("Array reference requries " + (indirection + 2) + " operands "
                        + _getMethodString(fum),
                        args[0].getLocation());
            }
        } else {
            _getLogger().die("Unknown Array Operation! " + _getMethodString(fum),
                    args[0].getLocation());
        }
        
        // Validation pass: each level must be an array entry, otherwise the rule logs and returns
        // null. It runs before the unchecked casts below, which rely on that nesting being
        // present.
        SymbolTableTypeEntry finalType = args[0];
        for(int i = 0; i < indirection; i++)
        {
            if (!(finalType instanceof SymbolTableArrayTypeEntry))
            {
                _getLogger().severe("Tried to apply an array access ([) to something that was not an array (maybe you were trying to use bit) "
                        + finalType.getEntryName() + _getMethodString(fum),
                        args[0].getLocation());
                return null;
            }
            finalType = ((SymbolTableArrayTypeEntry)finalType).getSubType();
        }
        
        // all is well
        
        SymbolTableArrayTypeEntry arrayType = (SymbolTableArrayTypeEntry)args[0];
        
        // One index type per level, derived from that level's element count rather than from the
        // index operand actually passed.
        SymbolTableTypeEntry accessor[] = new SymbolTableTypeEntry[indirection];
        SymbolTableTypeEntry arrayElementType = arrayType;
        
        for(int i = 0; i < indirection; i++)
        {
            SymbolTableArrayTypeEntry levelArray = (SymbolTableArrayTypeEntry)arrayElementType;
            arrayElementType = levelArray.getSubType();
                    
            int dimension = levelArray.getCount();
            
            // Bit count grows by one for each power of two up to and including the count: count 8
            // gives 4 (2, 4 and 8 each add one), count 5 gives 3, and count 1 gives 1. Because the
            // bound is inclusive, a count of 8 gets 4 bits here, while _bitsForDepth gives 3 for
            // the same number.
            int bits = 1;
            for(int words = 2; words <= dimension; words *= 2)
                bits ++;
            
            // Each index type is code 22 at that width, registered per level. A 4-element array of
            // 16-element arrays therefore gets index widths 3 and 5.
            BasicType accessorType = new BasicType(22);
            accessorType.setBitWidth(bits);
            
            accessor[i] = st.addType(new SymbolTableBasicTypeEntry(accessorType));
        }
        
        // Now we have the accessor information... even though its probably ignored per C semantics
        // doesn't mean its ignored by synthesis
        
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        // Parameter order is the array, then the indices from the outermost level in, then the
        // stored value for writes.
        fe.addArg(arrayType);
        for(int i = 0; i < indirection; i++)
        {
            fe.addArg(accessor[i]);
        }
        if (isWrite)
            fe.addArg(arrayElementType);
        fe.setSubType(arrayElementType);
        return fe;
    }
    
    
    
    /**
     * Behaves like type_builtin_array except for writes. A write takes one more operand, a
     * condition typed as the code 0 entry, placed after the value. Reads keep the indirection+1
     * count and the same signature shape as plain array reads.
     */
    public static SymbolTableFunctionTypeEntry type_builtin_conditional_array(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        boolean isWrite = false;
        int indirection = CLANG.getArrayIndirection(fum.getMethodName());
        if (CLANG.isArrayReadOp(fum.getMethodName()))
        {
            if (args.length != indirection + 1)
            {
                _getLogger().die("Array value requries " + (indirection + 1) + " operands "
                        + _getMethodString(fum),
                        args[0].getLocation());
            }
        }else if (CLANG.isArrayWriteOp(fum.getMethodName())) {
            isWrite = true;
            // For indirection 1, a conditional write has 4 operands: array, index, value and
            // condition.
            if (args.length != indirection + 3)
            {
                _getLogger().die("Array reference requries " + (indirection + 3) + " operands "
                        + _getMethodString(fum),
                        args[0].getLocation());
            }
        } else {
            _getLogger().die("Unknown Array Operation! " + _getMethodString(fum),
                    args[0].getLocation());
        }
        
        SymbolTableTypeEntry finalType = args[0];
        for(int i = 0; i < indirection; i++)
        {
            if (!(finalType instanceof SymbolTableArrayTypeEntry))
            {
                _getLogger().severe("Tried to apply an array access ([) to something that was not an array (maybe you were trying to use bit) "
                        + finalType.getEntryName() + _getMethodString(fum),
                        args[0].getLocation());
                return null;
            }
            finalType = ((SymbolTableArrayTypeEntry)finalType).getSubType();
        }
        
        // all is well
        
        SymbolTableArrayTypeEntry arrayType = (SymbolTableArrayTypeEntry)args[0];
        
        SymbolTableTypeEntry accessor[] = new SymbolTableTypeEntry[indirection];
        SymbolTableTypeEntry arrayElementType = arrayType;
        
        // Registered for reads and writes alike, although only writes place it in the signature.
        SymbolTableBasicTypeEntry typeBool = new SymbolTableBasicTypeEntry(new BasicType(0));
        typeBool = (SymbolTableBasicTypeEntry)st.addType(typeBool);
        
        for(int i = 0; i < indirection; i++)
        {
            SymbolTableArrayTypeEntry levelArray = (SymbolTableArrayTypeEntry)arrayElementType;
            arrayElementType = levelArray.getSubType();
                    
            int dimension = levelArray.getCount();
            
            // Same inclusive-bound width loop as in type_builtin_array: a count of 8 gives 4 bits,
            // and a count of 16 gives 5.
            int bits = 1;
            for(int words = 2; words <= dimension; words *= 2)
                bits ++;
            
            BasicType accessorType = new BasicType(22);
            accessorType.setBitWidth(bits);
            
            accessor[i] = st.addType(new SymbolTableBasicTypeEntry(accessorType));
        }
        
        // Now we have the accessor information... even though its probably ignored per C semantics
        // doesn't mean its ignored by synthesis
        
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(arrayType);
        for(int i = 0; i < indirection; i++)
        {
            fe.addArg(accessor[i]);
        }
        // The two write-only parameters are appended value first, then the condition.
        if (isWrite)
            fe.addArg(arrayElementType);
        if (isWrite)
            fe.addArg(typeBool);
        fe.setSubType(arrayElementType);
        return fe;
    }

    /**
     * Requires two basic operands, rejects codes 25 and 26, and uses the maxType fold to choose
     * between a SystemC rule and a same-type rule. On the SystemC path each operand keeps its own
     * signedness and widths, and the result is signed if either side is. Non-SystemC operands and
     * the result all take the top type.
     */
    public static SymbolTableFunctionTypeEntry type_builtin_divide(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        if (args.length != 2)
        {
            _getLogger().severe("Arithmetic operation requries 2 operands " + _getMethodString(fum),
                    args[0].getLocation());
            return null;
        }

        
        
        BasicType topType = null;
        for (int i = 0; i < args.length; i++)
        {
            SymbolTableTypeEntry type = args[i];
            if (!(type instanceof SymbolTableBasicTypeEntry))
            {
                _getLogger().severe("Arithmetic undefined on type " + type.getEntryName()
                        + _getMethodString(fum),
                        type.getLocation());
                return null;
            }
            
            BasicType basicType = ((SymbolTableBasicTypeEntry)type).getBasicType();
            if (basicType.isSystemC())
            {
                switch(basicType.getType())
                {
                case 21:
                case 22:
                case 23:
                case 24:
                    break;
                case 25:
                case 26:
                    _getLogger().severe("Arithmetic undefined on logic and bit vectors "
                            + _getMethodString(fum));
                    return null;
                default:
                    _getLogger().upset("Unknown Systemc type "
                            + _getMethodString(fum));
                }
            }
            
            if (i == 0)
                topType = basicType;
            else
                topType = BasicType.maxType(topType, basicType);
        }
        
        if (topType == null)
        {
            _getLogger().die("Failed to find type supporting inputs for " + _getMethodString(fum));
        }
        
        // If either of the arguments is fixed point,
        // then we will use a fixed point result
        if (topType.isSystemC())
        {
            // The original operand types are read directly from args, not from the top type, so
            // each side's widths carry over into its parameter.
            BasicType basicTypeA = ((SymbolTableBasicTypeEntry)args[0]).getBasicType();
            BasicType basicTypeB = ((SymbolTableBasicTypeEntry)args[1]).getBasicType();
            boolean resultSigned = basicTypeA.isSigned() || basicTypeB.isSigned();
            int aInt = basicTypeA.getIntWidth();
            int aFrac = basicTypeA.getFracWidth();
            int bInt = basicTypeB.getIntWidth();
            int bFrac = basicTypeB.getFracWidth();
            BasicType toTypeA;
            BasicType toTypeB;
            BasicType resultType;
            
            
            if (topType.isFixed()) {
                // Fixed point type
                
                toTypeA = new BasicType(basicTypeA.isSigned() ? 23 : 24);
                toTypeB = new BasicType(basicTypeB.isSigned() ? 23 : 24);
                resultType = new BasicType(resultSigned ? 23 : 24);
                
                // Fixed result, example: A signed with integer width 4 and fraction 4, and B
                // signed with integer width 3 and fraction 5, give addOneFor 1, a total of
                // 1+4+5+4+3 = 17 and an integer width of 1+4+5 = 10. If either side is unsigned
                // the extra bit is dropped, giving 16 and 9.
                int addOneFor = (basicTypeA.isSigned() && basicTypeB.isSigned()) ? 1 : 0;
                resultType.setBitWidth(addOneFor + aInt + bFrac 
                		               + aFrac + bInt);
                resultType.setIntWidth(addOneFor + aInt + bFrac);

            } else {
                // Integer type
                
                toTypeA = new BasicType(basicTypeA.isSigned() ? 21 : 22);
                toTypeB = new BasicType(basicTypeB.isSigned() ? 21 : 22);
                resultType = new BasicType(resultSigned ? 21 : 22);

                // The integer result takes the dividend's widths: total aInt + aFrac and integer
                // width aInt, whatever B's width is.
                resultType.setBitWidth(aInt + aFrac);
                resultType.setIntWidth(aInt);
           }
            // Now have to handle the upcasts
            
            toTypeA.setBitWidth(aInt + aFrac);
            toTypeA.setIntWidth(aInt);
            toTypeB.setBitWidth(bInt + bFrac);
            toTypeB.setIntWidth(bInt);

            // Both parameter types now carry their operand's widths in the family of the chosen
            // branch. A code 21 operand under a fixed top type is therefore expected as code 23
            // with its original widths.
            SymbolTableTypeEntry argATypeEntry = new SymbolTableBasicTypeEntry(toTypeA);
            argATypeEntry = st.addType(argATypeEntry);
            SymbolTableTypeEntry argBTypeEntry = new SymbolTableBasicTypeEntry(toTypeB);
            argBTypeEntry = st.addType(argBTypeEntry);
            SymbolTableTypeEntry outTypeEntry = new SymbolTableBasicTypeEntry(resultType);
            outTypeEntry = st.addType(outTypeEntry);
            
            SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
            fe.addArg(argATypeEntry);
            fe.addArg(argBTypeEntry);
            fe.setSubType(outTypeEntry);
            return fe;
            
            
        } else {
            // for non systemc types, we'll require that operands are all identically typed.
            SymbolTableTypeEntry topTypeEntry = new SymbolTableBasicTypeEntry(topType);
            // Non-SystemC path: every parameter and the result share this single registered
            // top-type entry.
            topTypeEntry = st.addType(topTypeEntry);
            
            SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
            for (int i = 0; i < args.length; i++) {
                fe.addArg(topTypeEntry);
            }
            fe.setSubType(topTypeEntry);
            return fe;
        }
        
        
    }

    /**
     * Applies the same operand checks and maxType fold as division. SystemC operands become types
     * of codes 21 or 22 sized by their integer widths, even when the top type is fixed, and the
     * result takes the divisor's integer width. On the other path every operand and the result
     * take the top type.
     */
    public static SymbolTableFunctionTypeEntry type_builtin_modulo(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        if (args.length != 2)
        {
            _getLogger().severe("Arithmetic operation requries 2 operands " + _getMethodString(fum),
                    args[0].getLocation());
            return null;
        }

        
        BasicType topType = null;
        for (int i = 0; i < args.length; i++)
        {
            SymbolTableTypeEntry type = args[i];
            if (!(type instanceof SymbolTableBasicTypeEntry))
            {
                _getLogger().severe("Arithmetic undefined on type " + type.getEntryName()
                        + _getMethodString(fum),
                        type.getLocation());
                return null;
            }
            
            BasicType basicType = ((SymbolTableBasicTypeEntry)type).getBasicType();
            if (basicType.isSystemC())
            {
                switch(basicType.getType())
                {
                case 21:
                case 22:
                case 23:
                case 24:
                    break;
                case 25:
                case 26:
                    _getLogger().severe("Arithmetic undefined on logic and bit vectors "
                            + _getMethodString(fum));
                    return null;
                default:
                    _getLogger().upset("Unknown Systemc type "
                            + FieldEnumerator.nameOf(BasicType.class, basicType.getType()));
                }
            }
            
            if (i == 0)
                topType = basicType;
            else
                topType = BasicType.maxType(topType, basicType);
        }
        
        
        if (topType == null)
        {
            _getLogger().die("Failed to find type supporting inputs for " + _getMethodString(fum));
        }
        
        if (topType.isSystemC())
        {
            BasicType basicTypeA = ((SymbolTableBasicTypeEntry)args[0]).getBasicType();
            BasicType basicTypeB = ((SymbolTableBasicTypeEntry)args[1]).getBasicType();
            boolean resultSigned = basicTypeA.isSigned() || basicTypeB.isSigned();
            int aInt = basicTypeA.getIntWidth();
            int bInt = basicTypeB.getIntWidth();
            BasicType toTypeA;
            BasicType toTypeB;
            BasicType resultType;
            
            
            // Only integer widths are used, so a fixed operand's fraction bits do not appear in
            // its parameter type. Example: signed A of integer width 16 and signed B of integer
            // width 8 give parameter widths 16 and 8 and a signed result of width 8.
            toTypeA = new BasicType(basicTypeA.isSigned() ? 21 : 22, aInt);
            toTypeB = new BasicType(basicTypeB.isSigned() ? 21 : 22, bInt);
            // The result width follows B alone: unsigned A of width 32 with unsigned B of width 5
            // gives an unsigned result of width 5. A signed A with that same B gives width 6
            // through the widening below.
            resultType = new BasicType(resultSigned ? 21 : 22, bInt);

            // a signed result with an unsigned divisor needs one more bit for the sign
            if (resultSigned && !basicTypeB.isSigned())
            {
                resultType.setBitWidth(bInt+1);
                resultType.setIntWidth(bInt+1);
            }

            SymbolTableTypeEntry argATypeEntry = new SymbolTableBasicTypeEntry(toTypeA);
            argATypeEntry = st.addType(argATypeEntry);
            SymbolTableTypeEntry argBTypeEntry = new SymbolTableBasicTypeEntry(toTypeB);
            argBTypeEntry = st.addType(argBTypeEntry);
            SymbolTableTypeEntry outTypeEntry = new SymbolTableBasicTypeEntry(resultType);
            outTypeEntry = st.addType(outTypeEntry);
            
            SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
            fe.addArg(argATypeEntry);
            fe.addArg(argBTypeEntry);
            fe.setSubType(outTypeEntry);
            return fe;
            
            
        } else {
            // A floating top type is swapped for a code 3 type, so every operand and the result of
            // a floating remainder use code 3.
            if (topType.isFloating()) {
                topType = new BasicType(3);
            }
            // for non systemc types, we'll require that operands are all identically typed.
            SymbolTableTypeEntry topTypeEntry = new SymbolTableBasicTypeEntry(topType);
            topTypeEntry = st.addType(topTypeEntry);
            
            SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
            for (int i = 0; i < args.length; i++) {
                fe.addArg(topTypeEntry);
            }
            fe.setSubType(topTypeEntry);
            return fe;
        }
        
        
    }

    /**
     * Applies the same operand checks and fold as division. On the SystemC path each parameter
     * keeps its operand's total and integer widths in the branch's family, and the result widths
     * are their sums, signed if either side is. Non-SystemC operands and the result all take the
     * top type.
     */
    public static SymbolTableFunctionTypeEntry type_builtin_mult(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        if (args.length != 2)
        {
            _getLogger().severe("Arithmetic operation requries 2 operands " + _getMethodString(fum),
                    args[0].getLocation());
            return null;
        }

        
        BasicType topType = null;
        for (int i = 0; i < args.length; i++)
        {
            SymbolTableTypeEntry type = args[i];
            if (!(type instanceof SymbolTableBasicTypeEntry))
            {
                _getLogger().severe("Arithmetic undefined on type " + type.getEntryName()
                        + _getMethodString(fum),
                        type.getLocation());
                return null;
            }
            
            BasicType basicType = ((SymbolTableBasicTypeEntry)type).getBasicType();
            if (basicType.isSystemC())
            {
                switch(basicType.getType())
                {
                case 21:
                case 22:
                case 23:
                case 24:
                    break;
                case 25:
                case 26:
                    _getLogger().severe("Arithmetic undefined on logic and bit vectors"
                            + _getMethodString(fum));
                    return null;
                default:
                    _getLogger().upset("Unknown Systemc type"
                            + _getMethodString(fum));
                }
            }
            
            if (i == 0)
                topType = basicType;
            else
                topType = BasicType.maxType(topType, basicType);
        }
        
        
        if (topType == null)
        {
            _getLogger().die("Failed to find type supporting inputs for " + _getMethodString(fum));
        }
        
        
        if (topType.isSystemC())
        {
            // If either of the arguments is fixed point,
            // then we will use a fixed point result
            BasicType basicTypeA = ((SymbolTableBasicTypeEntry)args[0]).getBasicType();
            BasicType basicTypeB = ((SymbolTableBasicTypeEntry)args[1]).getBasicType();
            boolean resultSigned = basicTypeA.isSigned() || basicTypeB.isSigned();
            
            BasicType toTypeA;
            BasicType toTypeB;
            BasicType resultType;
            // Set to zero on both paths, so the additions and subtractions below net to nothing
            // and the widths pass through as they are.
            int addOneFor;
            
            if (topType.isFixed()) {
                // Fixed point type
                
                addOneFor = 0;
                toTypeA = new BasicType(basicTypeA.isSigned() ? 23 : 24);
                toTypeB = new BasicType(basicTypeB.isSigned() ? 23 : 24);
                resultType = new BasicType(resultSigned ? 23 : 24);
                
            } else { 
                // Integer type
                addOneFor = 0; 
                toTypeA = new BasicType(basicTypeA.isSigned() ? 21 : 22);
                toTypeB = new BasicType(basicTypeB.isSigned() ? 21 : 22);
                resultType = new BasicType(resultSigned ? 21 : 22);
                
            }
            toTypeA.setBitWidth(basicTypeA.getBitWidth() + addOneFor);
            toTypeA.setIntWidth(basicTypeA.getIntWidth() + addOneFor);
            
            toTypeB.setBitWidth(basicTypeB.getBitWidth() + addOneFor);
            toTypeB.setIntWidth(basicTypeB.getIntWidth() + addOneFor);
            
            // Example: width 8 with integer width 8, multiplied by width 12 with integer width 4,
            // gives a result of width 20 and integer width 12.
            resultType.setBitWidth(toTypeA.getBitWidth() + toTypeB.getBitWidth() - addOneFor);
            resultType.setIntWidth(toTypeA.getIntWidth() + toTypeB.getIntWidth() - addOneFor);
            
            
            
            
            SymbolTableTypeEntry argATypeEntry = new SymbolTableBasicTypeEntry(toTypeA);
            argATypeEntry = st.addType(argATypeEntry);
            SymbolTableTypeEntry argBTypeEntry = new SymbolTableBasicTypeEntry(toTypeB);
            argBTypeEntry = st.addType(argBTypeEntry);
            SymbolTableTypeEntry outTypeEntry = new SymbolTableBasicTypeEntry(resultType);
            outTypeEntry = st.addType(outTypeEntry);
            
            SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
            fe.addArg(argATypeEntry);
            fe.addArg(argBTypeEntry);
            fe.setSubType(outTypeEntry);
            return fe;         
        } else {
            // for non systemc types, we'll require that operands are all identically typed.
            SymbolTableTypeEntry topTypeEntry = new SymbolTableBasicTypeEntry(topType);
            topTypeEntry = st.addType(topTypeEntry);            
            SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
            for (int i = 0; i < args.length; i++) {
                fe.addArg(topTypeEntry);
            }
            fe.setSubType(topTypeEntry);
            return fe;
        }
        
        
    }

    /**
     * Requires two basic operands and rejects codes 25 and 26. Both parameters are typed with the
     * maxType of the two, so operands of different widths are compared at the common type. On
     * success the result is the code 0 entry.
     */
    public static SymbolTableFunctionTypeEntry type_builtin_cmp(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        if (args.length != 2)
        {
            _getLogger().severe("Comparison operation requries 2 operands " + _getMethodString(fum),
                    args[0].getLocation());
            return null;
        }

        
        BasicType topType = null;
        for (int i = 0; i < args.length; i++)
        {
            SymbolTableTypeEntry type = args[i];
            if (!(type instanceof SymbolTableBasicTypeEntry))
            {
                _getLogger().severe("Comparison undefined on type " + type.getEntryName()
                        + _getMethodString(fum),
                        type.getLocation());
                return null;
            }
            
            BasicType basicType = ((SymbolTableBasicTypeEntry)type).getBasicType();
            if (basicType.isSystemC())
            {
                switch(basicType.getType())
                {
                case 21:
                case 22:
                case 23:
                case 24:
                    break;
                case 25:
                case 26:
                    _getLogger().severe("Comparison undefined on logic and bit vectors"
                            + _getMethodString(fum));
                    return null;
                default:
                    _getLogger().upset("Unknown Systemc type"
                            + _getMethodString(fum));
                }
            }
            
            if (i == 0)
                topType = basicType;
            else
                topType = BasicType.maxType(topType, basicType);
        }
        
        if (topType == null)
        {
            _getLogger().die("Failed to find type supporting inputs for " + _getMethodString(fum));
           }
        
        BasicType outType = new BasicType(0);
        // A single registered entry is shared by both parameters, which is why the operands must
        // meet at the top type.
        SymbolTableTypeEntry argTypeEntry = new SymbolTableBasicTypeEntry(topType);
        argTypeEntry = st.addType(argTypeEntry); 
        SymbolTableTypeEntry outTypeEntry = new SymbolTableBasicTypeEntry(outType);
        outTypeEntry = st.addType(outTypeEntry);
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        for (int i = 0; i < args.length; i++) {
            fe.addArg(argTypeEntry);
        }
        fe.setSubType(outTypeEntry);
        return fe;
    }

    /**
     * Checks only the operand count. Both parameters and the result are the code 0 entry, and the
     * actual operand types are not inspected.
     */
    public static SymbolTableFunctionTypeEntry type_builtin_landor(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        if (args.length != 2)
        {
            _getLogger().severe("Logical and/or operation requries 2 operands " + _getMethodString(fum),
                    args[0].getLocation());
            return null;
        }

        // TODO: Enhance this rule so that it can take SystemC booleans as well
        BasicType outType = new BasicType(0);
        SymbolTableTypeEntry outTypeEntry = new SymbolTableBasicTypeEntry(outType);
        outTypeEntry = st.addType(outTypeEntry);
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.setSubType(outTypeEntry);
        fe.addArg(outTypeEntry);
        fe.addArg(outTypeEntry);
        return fe;
    }

    
    /**
     * Takes one basic operand and rejects codes 25 and 26. Even so, the parameter in the signature
     * is the code 0 entry rather than the operand's own type, and the result is code 0 as well.
     */
    public static SymbolTableFunctionTypeEntry type_builtin_lnot(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        if (args.length != 1)
        {
            _getLogger().severe("Logical not operation requries 1 operands " + _getMethodString(fum),
                    args[0].getLocation());
            return null;
        }

        
        SymbolTableTypeEntry type = args[0];
        if (!(type instanceof SymbolTableBasicTypeEntry))
        {
            _getLogger().severe("Comparison undefined on type " + type.getEntryName()
                    + _getMethodString(fum),
                    type.getLocation());
            return null;
        }
        
        BasicType basicType = ((SymbolTableBasicTypeEntry)type).getBasicType();
        if (basicType.isSystemC())
        {
            switch(basicType.getType())
            {
            case 21:
            case 22:
            case 23:
            case 24:
                break;
            case 25:
            case 26:
                _getLogger().severe("Logical not undefined on logic and bit vectors"
                        + _getMethodString(fum));
                return null;
            default:
                _getLogger().upset("Unknown Systemc type"
                        + _getMethodString(fum));
            }
        }
       
        BasicType outType = new BasicType(0);
        SymbolTableTypeEntry outTypeEntry = new SymbolTableBasicTypeEntry(outType);
        outTypeEntry = st.addType(outTypeEntry);
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(outTypeEntry);
        fe.setSubType(outTypeEntry);
        return fe;
    }

    /**
     * Builds the suffix appended to log messages; a method foo on a unit whose type name is Bar
     * yields " (foo on Bar)", including the leading space and parentheses.
     */
    private static String _getMethodString(FUMethod fum)
    {
    	String methodString = " (" + fum.getMethodName() + " on " + fum.getParent().getTypeName() + ")";
    	return methodString;
    }
    
    /**
     * Gives a one-parameter function whose parameter and result are the operand's own entry. A
     * wrong count is only logged and args[0] is still used. Operands that are not basic-type
     * entries, and codes 25 and 26, return null.
     */
    public static SymbolTableFunctionTypeEntry type_builtin_incdec(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        if (args.length !=  1)
        {
            _getLogger().severe("++/-- do not take more than one argument"
                    + _getMethodString(fum));
        }
        
        SymbolTableTypeEntry type = args[0];
        
        if (!(type instanceof SymbolTableBasicTypeEntry))
        {
            _getLogger().severe("Arithmetic undefined on type " + type.getEntryName()
                    + _getMethodString(fum),
                    type.getLocation());
            return null;
        }
            
        BasicType basicType = ((SymbolTableBasicTypeEntry)type).getBasicType();
        if (basicType.isSystemC())
        {
            switch(basicType.getType())
            {
            case 21:
            case 22:
            case 23:
            case 24:
               break;
            case 25:
            case 26:
               _getLogger().severe("Arithmetic undefined on logic and bit vectors"
                       + _getMethodString(fum));
               return null;
            default:
               _getLogger().upset("Unknown Systemc type "
                       + FieldEnumerator.nameOf(BasicType.class, basicType.getType())
                       + " (" + _getMethodString(fum) + ")");
            }
        }
            
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(type);
        fe.setSubType(type);
        return fe;
        
    }
    
    /**
     * Works like type_builtin_incdec but with two parameters, both set to the first operand's
     * entry, so the amount is expected in the target's type. The second operand's own type is
     * never examined, and a wrong count is only logged.
     */
    public static SymbolTableFunctionTypeEntry type_builtin_incdec_var(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        if (args.length !=  2)
        {
            _getLogger().severe("+=/-= take 2 arguments "
                    + _getMethodString(fum));
        }
        
        SymbolTableTypeEntry type = args[0];
        
        if (!(type instanceof SymbolTableBasicTypeEntry))
        {
            _getLogger().severe("Arithmetic undefined on type " + type.getEntryName()
                    + _getMethodString(fum),
                    type.getLocation());
            return null;
        }
            
        BasicType basicType = ((SymbolTableBasicTypeEntry)type).getBasicType();
        if (basicType.isSystemC())
        {
            switch(basicType.getType())
            {
            case 21:
            case 22:
            case 23:
            case 24:
               break;
            case 25:
            case 26:
               _getLogger().severe("Arithmetic undefined on logic and bit vectors"
                       + _getMethodString(fum));
               return null;
            default:
               _getLogger().upset("Unknown Systemc type "
                       + FieldEnumerator.nameOf(BasicType.class, basicType.getType())
                       + " (" + _getMethodString(fum) + ")");
            }
        }
            
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(type);
        fe.addArg(type);
        fe.setSubType(type);
        return fe;
        
    }

    
    /**
     * Zero-parameter signature whose result is the WIDTH parameter's type value when it has one.
     * Otherwise the result is a code 21 type sized by WIDTH's value, so WIDTH 12 gives code 21
     * width 12. Passed arguments are only logged, never typed.
     */
    public static SymbolTableFunctionTypeEntry type_fu_p0_ret(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        if (args.length !=  0)
        {
            _getLogger().upset("type rules does not take arguments"
                    + _getMethodString(fum));
        }
        
        // just make this on demand when the FunctionUnit is instantiate.
        FunctionUnit fu = fum.getParent();
        FUParameter widthParam = fu.findParameter("WIDTH");
        SymbolTableTypeEntry retType = widthParam.getTypeValue();
        if (retType == null)
        {
            retType = new SymbolTableBasicTypeEntry(new 
                    BasicType(21, widthParam.getValue()));
            retType = st.addType(retType);
        }
            
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.setSubType(retType);
        return fe;
    }

    /**
     * Same result type as type_fu_p0_ret, plus a single code 0 parameter.
     */
    public static SymbolTableFunctionTypeEntry type_fu_p0_ret_cond(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        if (args.length !=  1)
        {
            _getLogger().upset("type rule takes just one argument"
                    + _getMethodString(fum));
        }
        
        // just make this on demand when the FunctionUnit is instantiate.
        FunctionUnit fu = fum.getParent();
        FUParameter widthParam = fu.findParameter("WIDTH");
        SymbolTableTypeEntry retType = widthParam.getTypeValue();
        if (retType == null)
        {
            retType = new SymbolTableBasicTypeEntry(new 
                    BasicType(21, widthParam.getValue()));
            retType = st.addType(retType);
        }
            
        
        SymbolTableTypeEntry boolType = st.addType(new SymbolTableBasicTypeEntry(new 
                    BasicType(0)));
        
        
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(boolType);
        fe.setSubType(retType);
        return fe;
    }
    
    /**
     * The result is a code 21 type whose width is WIDTH times TAP_COUNT; 8 and 4 give 32. Unlike
     * the other WIDTH-based rules, this one does not consult WIDTH's type value.
     */
    public static SymbolTableFunctionTypeEntry type_tapdelay_read(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        if (args.length !=  0)
        {
            _getLogger().upset("type rules does not take arguments"
                    + _getMethodString(fum));
        }
        FunctionUnit fu = fum.getParent();
        FUParameter width = fu.findParameter("WIDTH");
        FUParameter tapCount = fu.findParameter("TAP_COUNT");
        SymbolTableTypeEntry retType = new SymbolTableBasicTypeEntry(new
                BasicType(21, width.getValue() * tapCount.getValue()));
        retType = st.addType(retType);
            
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.setSubType(retType);
        return fe;  
    }
    /**
     * Takes one value of the unit's WIDTH type, which is its type value or else code 21 at WIDTH's
     * value. It returns the code -1 entry that these rules use as a void result.
     */
    public static SymbolTableFunctionTypeEntry type_fu_p0_take(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        if (args.length !=  1)
        {
            _getLogger().upset("type rule takes exactlty 1 arguments"
                    + _getMethodString(fum));
        }
        
        // just make this on demand when the FunctionUnit is instantiate.
        FunctionUnit fu = fum.getParent();
        FUParameter widthParam = fu.findParameter("WIDTH");
        SymbolTableTypeEntry takeType = widthParam.getTypeValue();
        if (takeType == null)
        {
            takeType = new SymbolTableBasicTypeEntry(new 
                    BasicType(21, widthParam.getValue()));
            takeType = st.addType(takeType);
        }
        
        SymbolTableTypeEntry retType = new SymbolTableBasicTypeEntry(new 
                BasicType(-1));
        retType = st.addType(retType);
            
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(takeType);
        fe.setSubType(retType);
        return fe;
    }
    
    /**
     * Same as type_fu_p0_take, with a code 0 parameter appended after the value.
     */
    public static SymbolTableFunctionTypeEntry type_fu_p0_take_cond(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        if (args.length !=  2)
        {
            _getLogger().upset("type rule takes exactly 2 arguments"
                    + _getMethodString(fum));
        }
        
        // just make this on demand when the FunctionUnit is instantiate.
        FunctionUnit fu = fum.getParent();
        FUParameter widthParam = fu.findParameter("WIDTH");
        SymbolTableTypeEntry takeType = widthParam.getTypeValue();
        if (takeType == null)
        {
            takeType = new SymbolTableBasicTypeEntry(new 
                    BasicType(21, widthParam.getValue()));
            takeType = st.addType(takeType);
        }
        
        SymbolTableTypeEntry retType = new SymbolTableBasicTypeEntry(new 
                BasicType(-1));
        retType = st.addType(retType);
            
        SymbolTableTypeEntry boolType = st.addType(new SymbolTableBasicTypeEntry(new 
                BasicType(0)));

        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(takeType);
        fe.addArg(boolType);
        fe.setSubType(retType);
        return fe;
    }
    
    /**
     * The single parameter is a code 22 address whose width _bitsForDepth derives from PAGE_SIZE,
     * so PAGE_SIZE 64 gives a 6-bit address. The result is the WIDTH type, chosen as in
     * type_fu_p0_ret.
     */
    public static SymbolTableFunctionTypeEntry type_readPage(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        if (args.length !=  1)
        {
            _getLogger().upset("type rule expectes one argument"
                    + _getMethodString(fum));
        }
        
        // just make this on demand when the FunctionUnit is instantiate.
        FunctionUnit fu = fum.getParent();
        FUParameter widthParam = fu.findParameter("WIDTH");
        SymbolTableTypeEntry retType = widthParam.getTypeValue();
        if (retType == null)
        {
            retType = new SymbolTableBasicTypeEntry(new 
                    BasicType(21, widthParam.getValue()));
            retType = st.addType(retType);
        }
        
        int pageBits = _bitsForDepth(fum, "PAGE_SIZE");
        BasicType addressBasicType = new BasicType(22, pageBits);

        SymbolTableTypeEntry addressType = new SymbolTableBasicTypeEntry(addressBasicType);
        addressType = st.addType(addressType);
        
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.setSubType(retType);
        fe.addArg(addressType);
        return fe;
    }
    
    /**
     * Like type_readPage, with a code 22 width-2 parameter placed before the address; the result
     * is still the WIDTH type.
     */
    public static SymbolTableFunctionTypeEntry type_readPageNo(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        if (args.length !=  2)
        {
            _getLogger().upset("type rule expectes two argument2"
                    + _getMethodString(fum));
        }
        
        // just make this on demand when the FunctionUnit is instantiate.
        FunctionUnit fu = fum.getParent();
        FUParameter widthParam = fu.findParameter("WIDTH");
        SymbolTableTypeEntry retType = widthParam.getTypeValue();
        if (retType == null)
        {
            retType = new SymbolTableBasicTypeEntry(new 
                    BasicType(21, widthParam.getValue()));
            retType = st.addType(retType);
        }
        
        int pageBits = _bitsForDepth(fum, "PAGE_SIZE");
        BasicType addressBasicType = new BasicType(22, pageBits);

        SymbolTableTypeEntry addressType = new SymbolTableBasicTypeEntry(addressBasicType);
        addressType = st.addType(addressType);

        // This leading parameter's width is fixed at 2 and does not depend on any unit parameter.
        SymbolTableTypeEntry pageType = st.addType(new SymbolTableBasicTypeEntry(new
                BasicType(22,2)));
        
            
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.setSubType(retType);
        fe.addArg(pageType);
        fe.addArg(addressType);
        return fe;
    }
    
    /**
     * Starts at 1 and adds one for every power of two, starting at 2, that is below the named
     * parameter's value on the parent unit. Depth 8 gives 3 (2 and 4 count), 9 gives 4, and a
     * depth of 2 or less gives 1.
     */
    private static int _bitsForDepth(FUMethod fum, String depthParamName)
    {
        int pageSize = fum.getParent().findParameter(depthParamName).getValue();

        int pageBits = 1;
        for (int pageWords = 2; pageWords < pageSize; pageWords *= 2)
            pageBits++;
        
        return pageBits;
    }
    
    /**
     * An ADDR_WIDTH parameter, when the unit has one, is used as the width directly. Otherwise the
     * width is derived from DEPTH, so DEPTH 1024 gives 10.
     */
    private static int _bitsForAddress(FUMethod fum)
    {
        FUParameter explicit =
            fum.getParent().findParameter("ADDR_WIDTH");
        if (explicit != null) {
            return explicit.getValue();
        }
        else
            return _bitsForDepth(fum, "DEPTH");
    }
    
    /**
     * Memory write rules take the data width from WIDTH and the address width from
     * _bitsForAddress. The four variants differ only in the data code they pass: 25, 26, 22 and 21
     * for the BV, LV, UI and SI suffixes.
     */
    public static SymbolTableFunctionTypeEntry type_mem_write_BV(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int dataWidth = fum.getParent().findParameter("WIDTH").getValue();
        int addrWidth = _bitsForAddress(fum);
        return _type_mem_write(fum, st, args, 25, dataWidth, addrWidth);
    }
    
    /**
     * Same as type_mem_write_BV, with data code 26.
     */
    public static SymbolTableFunctionTypeEntry type_mem_write_LV(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int dataWidth = fum.getParent().findParameter("WIDTH").getValue();
        int addrWidth = _bitsForAddress(fum);
        return _type_mem_write(fum, st, args, 26, dataWidth, addrWidth);
    }
    
    /**
     * Same as type_mem_write_BV, with data code 22.
     */
    public static SymbolTableFunctionTypeEntry type_mem_write_UI(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int dataWidth = fum.getParent().findParameter("WIDTH").getValue();
        int addrWidth = _bitsForAddress(fum);
        return _type_mem_write(fum, st, args, 22, dataWidth, addrWidth);
    }
    
    /**
     * Same as type_mem_write_BV, with data code 21.
     */
    public static SymbolTableFunctionTypeEntry type_mem_write_SI(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int dataWidth = fum.getParent().findParameter("WIDTH").getValue();
        int addrWidth = _bitsForAddress(fum);
        return _type_mem_write(fum, st, args, 21, dataWidth, addrWidth);
    }

    /* Bus write Type Rules. */
    public static SymbolTableFunctionTypeEntry type_bus_write_BV(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        // Bus rules read the data width from DATA_WIDTH instead of WIDTH. The address width comes
        // from the same helper, and the false flag selects the signature without byte enables.
        int dataWidth = fum.getParent().findParameter("DATA_WIDTH").getValue();
        int addrWidth = _bitsForAddress(fum);
        return _type_bus_write(fum, st, args, 25, dataWidth, addrWidth, false);
    }
    
    public static SymbolTableFunctionTypeEntry type_bus_write_LV(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int dataWidth = fum.getParent().findParameter("DATA_WIDTH").getValue();
        int addrWidth = _bitsForAddress(fum);
        return _type_bus_write(fum, st, args, 26, dataWidth, addrWidth, false);
    }
    
    public static SymbolTableFunctionTypeEntry type_bus_write_UI(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int dataWidth = fum.getParent().findParameter("DATA_WIDTH").getValue();
        int addrWidth = _bitsForAddress(fum);
        return _type_bus_write(fum, st, args, 22, dataWidth, addrWidth, false);
    }
    
    public static SymbolTableFunctionTypeEntry type_bus_write_SI(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int dataWidth = fum.getParent().findParameter("DATA_WIDTH").getValue();
        int addrWidth = _bitsForAddress(fum);
        return _type_bus_write(fum, st, args, 21, dataWidth, addrWidth, false);
    }

    /* Bus Write with Byte Enale type rules. */
    public static SymbolTableFunctionTypeEntry type_bus_be_write_BV(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        // Byte-enable variants pass true, which inserts a byte-enable parameter and makes the
        // helper expect three operands.
        int dataWidth = fum.getParent().findParameter("DATA_WIDTH").getValue();
        int addrWidth = _bitsForAddress(fum);
        return _type_bus_write(fum, st, args, 25, dataWidth, addrWidth, true);
    }
    
    public static SymbolTableFunctionTypeEntry type_bus_be_write_LV(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int dataWidth = fum.getParent().findParameter("DATA_WIDTH").getValue();
        int addrWidth = _bitsForAddress(fum);
        return _type_bus_write(fum, st, args, 26, dataWidth, addrWidth, true);
    }
    
    public static SymbolTableFunctionTypeEntry type_bus_be_write_UI(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int dataWidth = fum.getParent().findParameter("DATA_WIDTH").getValue();
        int addrWidth = _bitsForAddress(fum);
        return _type_bus_write(fum, st, args, 22, dataWidth, addrWidth, true);
    }
    
    public static SymbolTableFunctionTypeEntry type_bus_be_write_SI(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int dataWidth = fum.getParent().findParameter("DATA_WIDTH").getValue();
        int addrWidth = _bitsForAddress(fum);
        return _type_bus_write(fum, st, args, 21, dataWidth, addrWidth, true);
    }
    
    /* Memory read type rules. */
    public static SymbolTableFunctionTypeEntry type_mem_read_BV(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        // Read rules use the same width sources as the write rules, but the data type becomes the
        // result and the address is the only parameter.
        int dataWidth = fum.getParent().findParameter("WIDTH").getValue();
        int addrWidth = _bitsForAddress(fum);
        return _type_mem_read(fum, st, args, 25, dataWidth, addrWidth);
    }

    public static SymbolTableFunctionTypeEntry type_mem_read_LV(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int dataWidth = fum.getParent().findParameter("WIDTH").getValue();
        int addrWidth = _bitsForAddress(fum);
        return _type_mem_read(fum, st, args, 26, dataWidth, addrWidth);
    }

    public static SymbolTableFunctionTypeEntry type_mem_read_UI(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int dataWidth = fum.getParent().findParameter("WIDTH").getValue();
        int addrWidth = _bitsForAddress(fum);
        return _type_mem_read(fum, st, args, 22, dataWidth, addrWidth);
    }

    public static SymbolTableFunctionTypeEntry type_mem_read_SI(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int dataWidth = fum.getParent().findParameter("WIDTH").getValue();
        int addrWidth = _bitsForAddress(fum);
        return _type_mem_read(fum, st, args, 21, dataWidth, addrWidth);
    }

    /* Bus Read type rules. */
    public static SymbolTableFunctionTypeEntry type_bus_read_BV(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        // Bus reads differ from memory reads only in taking the data width from DATA_WIDTH.
        int dataWidth = fum.getParent().findParameter("DATA_WIDTH").getValue();
        int addrWidth = _bitsForAddress(fum);
        return _type_bus_read(fum, st, args, 25, dataWidth, addrWidth);
    }

    public static SymbolTableFunctionTypeEntry type_bus_read_LV(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int dataWidth = fum.getParent().findParameter("DATA_WIDTH").getValue();
        int addrWidth = _bitsForAddress(fum);
        return _type_bus_read(fum, st, args, 26, dataWidth, addrWidth);
    }

    public static SymbolTableFunctionTypeEntry type_bus_read_UI(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int dataWidth = fum.getParent().findParameter("DATA_WIDTH").getValue();
        int addrWidth = _bitsForAddress(fum);
        return _type_bus_read(fum, st, args, 22, dataWidth, addrWidth);
    }

    public static SymbolTableFunctionTypeEntry type_bus_read_SI(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int dataWidth = fum.getParent().findParameter("DATA_WIDTH").getValue();
        int addrWidth = _bitsForAddress(fum);
        return _type_bus_read(fum, st, args, 21, dataWidth, addrWidth);
    }

    
    /** Bus After-read type rules. */
    public static SymbolTableFunctionTypeEntry type_bus_post_read_BV(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        // Post-read rules need no data width; they pass only the data code and the address width
        // to the helper.
        int addrWidth = _bitsForAddress(fum);
        return _type_bus_post_read(fum, st, args, 25, addrWidth);
    }

    public static SymbolTableFunctionTypeEntry type_bus_post_read_LV(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int addrWidth = _bitsForAddress(fum);
        return _type_bus_post_read(fum, st, args, 26, addrWidth);
    }

    public static SymbolTableFunctionTypeEntry type_bus_post_read_UI(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int addrWidth = _bitsForAddress(fum);
        return _type_bus_post_read(fum, st, args, 22, addrWidth);
    }

    public static SymbolTableFunctionTypeEntry type_bus_post_read_SI(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int addrWidth = _bitsForAddress(fum);
        return _type_bus_post_read(fum, st, args, 21, addrWidth);
    }

    /**
     * Builds the (address, data) write signature. The address is code 22 of addrWidth, the data is
     * dataType of dataWidth, and the result is code -1. A wrong operand count is only logged, so
     * the signature is returned regardless; WIDTH 32 with DEPTH 256 gives an 8-bit address and a
     * 32-bit data parameter.
     */
    private static SymbolTableFunctionTypeEntry
    _type_mem_write(FUMethod          fum,
                    SymbolTable       st,
                    SymbolTableTypeEntry[] args,
                    int               dataType,
                    int               dataWidth,
                    int               addrWidth)
    {
        if (args.length !=  2)
            _getLogger().upset("type rule expectes two argument"
                    + _getMethodString(fum));
        
        SymbolTableTypeEntry retType = new SymbolTableBasicTypeEntry(
            new BasicType(-1));
        retType = st.addType(retType);
        

        BasicType addressBasicType = new BasicType(22, addrWidth);
        SymbolTableTypeEntry addressType = new SymbolTableBasicTypeEntry(addressBasicType);
        addressType = st.addType(addressType);
        BasicType wDataBasicType = new BasicType(dataType, dataWidth);
        SymbolTableTypeEntry wDataType = new SymbolTableBasicTypeEntry(wDataBasicType);
        wDataType = st.addType(wDataType);

        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.setSubType(retType);
        fe.addArg(addressType);
        fe.addArg(wDataType);

        return fe;
    }

    /**
     * Builds the bus write signature. The expected count is 2 without byte enables and 3 with
     * them, and a mismatch is only logged.
     */
    private static SymbolTableFunctionTypeEntry
    _type_bus_write(FUMethod          fum,
                   SymbolTable        st,
                   SymbolTableTypeEntry[]  args,
                   int                dataType,
                   int                dataWidth,
                   int                addrWidth,
                   boolean            byteEnable)
    {   
        if (args.length !=  2  && !byteEnable)
            _getLogger().upset("type rule expectes two argument"
                    + _getMethodString(fum));
        if (args.length !=  3  && byteEnable)
            _getLogger().upset("type rule expectes three argument"
                    + _getMethodString(fum));
        
        SymbolTableTypeEntry retType = new SymbolTableBasicTypeEntry(
            new BasicType(-1));
        retType = st.addType(retType);
        

        BasicType addressBasicType = new BasicType(22, addrWidth);
        SymbolTableTypeEntry addressType = new SymbolTableBasicTypeEntry(addressBasicType);
        addressType = st.addType(addressType);
        BasicType wDataBasicType = new BasicType(dataType, dataWidth);
        SymbolTableTypeEntry wDataType = new SymbolTableBasicTypeEntry(wDataBasicType);
        wDataType = st.addType(wDataType);
        // Type rule for byte enable.
        int beCnt = (dataWidth + 7) / 8;
        SymbolTableTypeEntry beType = null;
        // One enable bit per started byte, computed as (dataWidth + 7) / 8: 32 data bits give 4,
        // 12 give 2, and 8 give 1. The enable type is code 22 of that width and is built only when
        // byteEnable is set.
        if (byteEnable) {
            beType = new SymbolTableBasicTypeEntry(
                    new BasicType(22, beCnt));
            beType = st.addType(beType);
        }
        
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.setSubType(retType);
        // Port order: address/[byte enable]/data
        fe.addArg(addressType);

        if (byteEnable)
            fe.addArg(beType);
        
        fe.addArg(wDataType);

        return fe;
    }

    /**
     * Returns a result of dataType at dataWidth and takes a single code 22 address of addrWidth.
     * With dataType 21 and width 16 the result is code 21 width 16. A wrong count is only logged.
     */
    private static SymbolTableFunctionTypeEntry
    _type_mem_read(FUMethod          fum,
                   SymbolTable       st,
                   SymbolTableTypeEntry[] args,
                   int               dataType,
                   int               dataWidth,
                   int               addrWidth)
    {
        if (args.length !=  1)
            _getLogger().upset("type rule expectes one argument"
                    + _getMethodString(fum));
        

        
        BasicType rDataBasicType = new BasicType(dataType, dataWidth);
        SymbolTableTypeEntry rDataType = new SymbolTableBasicTypeEntry(rDataBasicType);

        rDataType = st.addType(rDataType);
        
        BasicType addressBasicType = new BasicType(22, addrWidth);
        SymbolTableTypeEntry addressType = new SymbolTableBasicTypeEntry(addressBasicType);
        
        addressType = st.addType(addressType);
        
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.setSubType(rDataType);
        fe.addArg(addressType);

        return fe;
    }

    /**
     * Builds the same signature shape as _type_mem_read; the two differ only in which wrappers
     * call them and which width parameter those wrappers read.
     */
    private static SymbolTableFunctionTypeEntry
    _type_bus_read(FUMethod          fum,
                   SymbolTable       st,
                   SymbolTableTypeEntry[] args,
                   int               dataType,
                   int               dataWidth,
                   int               addrWidth)
    {
        if (args.length !=  1)
            _getLogger().upset("type rule expectes one argument"
                    + _getMethodString(fum));
        
        BasicType rDataBasicType = new BasicType(dataType, dataWidth);
        SymbolTableTypeEntry rDataType = new SymbolTableBasicTypeEntry(rDataBasicType);

        rDataType = st.addType(rDataType);
        
        BasicType addressBasicType = new BasicType(22, addrWidth);
        SymbolTableTypeEntry addressType = new SymbolTableBasicTypeEntry(addressBasicType);
        
        addressType = st.addType(addressType);
        
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.setSubType(rDataType);
        fe.addArg(addressType);

        return fe;
    }

    /**
     * Takes only a code 22 address of addrWidth and returns code -1; a wrong count is only logged.
     */
    private static SymbolTableFunctionTypeEntry
    _type_bus_post_read(FUMethod          fum,
                        SymbolTable       st,
                        SymbolTableTypeEntry[] args,
                        int               dataType,
                        int               addrWidth)
    {
        if (args.length !=  1)
            _getLogger().upset("type rule expectes one argument"
                    + _getMethodString(fum));

        // The return type is void; it is expressed with the invalid basic type.
        BasicType addressBasicType = new BasicType(22, addrWidth);
        SymbolTableTypeEntry addressType = new SymbolTableBasicTypeEntry(addressBasicType);

        addressType = st.addType(addressType);

        SymbolTableTypeEntry wVoid =
            new SymbolTableBasicTypeEntry(new BasicType(-1));
        wVoid = st.addType(wVoid);
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.setSubType(wVoid);
        fe.addArg(addressType);

        return fe;
    }


    
    /**
     * The parameters are a code 22 address sized from PAGE_SIZE and a data value of the WIDTH type
     * (its type value, else code 21 at WIDTH's value), and the result is code -1.
     */
    public static SymbolTableFunctionTypeEntry type_writePage(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        if (args.length !=  2)
        {
            _getLogger().upset("type rule expectes two argument"
                    + _getMethodString(fum));
        }
        
        // just make this on demand when the FunctionUnit is instantiate.
        FunctionUnit fu = fum.getParent();
        
        FUParameter widthParam = fu.findParameter("WIDTH");
        SymbolTableTypeEntry wDataType = widthParam.getTypeValue();
        if (wDataType == null)
        {
            wDataType = new SymbolTableBasicTypeEntry(new 
                    BasicType(21, widthParam.getValue()));
            wDataType = st.addType(wDataType);
        }

        int pageSize = fu.findParameter("PAGE_SIZE").getValue();
        // Same count as _bitsForDepth(fum, "PAGE_SIZE"): 16 gives 4, and 17 gives 5.
        int pageBits = 1;
        for(int pageWords = 2; pageWords < pageSize; pageWords *= 2)
            pageBits++;
        
        SymbolTableTypeEntry retType = new SymbolTableBasicTypeEntry(
                new BasicType(-1));
            
        retType = st.addType(retType);

        BasicType addressBasicType = new BasicType(22, pageBits);
        SymbolTableTypeEntry addressType = new SymbolTableBasicTypeEntry(addressBasicType);

        addressType = st.addType(addressType);
        
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.setSubType(retType);
        fe.addArg(addressType);
        fe.addArg(wDataType);

        return fe;
    }
    
    /**
     * Adds a leading page-number parameter ahead of the address and data. Here that parameter is
     * BasicType(33, 2), whereas type_readPageNo uses code 22 width 2 in the same position.
     */
    public static SymbolTableFunctionTypeEntry type_writePageNo(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        if (args.length !=  3)
        {
            _getLogger().upset("type rule expectes three argument"
                    + _getMethodString(fum));
        }
        
        // just make this on demand when the FunctionUnit is instantiate.
        FunctionUnit fu = fum.getParent();
        
        FUParameter widthParam = fu.findParameter("WIDTH");
        SymbolTableTypeEntry wDataType = widthParam.getTypeValue();
        if (wDataType == null)
        {
            wDataType = new SymbolTableBasicTypeEntry(new 
                    BasicType(21, widthParam.getValue()));
            wDataType = st.addType(wDataType);
        }

        int pageSize = fu.findParameter("PAGE_SIZE").getValue();
        int pageBits = 1;
        for(int pageWords = 2; pageWords < pageSize; pageWords *= 2)
            pageBits++;

        
        SymbolTableTypeEntry pageType = new SymbolTableBasicTypeEntry(
                new BasicType(33, 2));
        
        pageType = st.addType(pageType);
        
        SymbolTableTypeEntry retType = new SymbolTableBasicTypeEntry(
                new BasicType(-1));
            
        retType = st.addType(retType);

        BasicType addressBasicType = new BasicType(22, pageBits);
        SymbolTableTypeEntry addressType = new SymbolTableBasicTypeEntry(addressBasicType);

        addressType = st.addType(addressType);
        
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.setSubType(retType);
        fe.addArg(pageType);
        fe.addArg(addressType);
        fe.addArg(wDataType);

        return fe;
    }

    /**
     * Same as type_writePage, with a trailing code 0 condition parameter after the data.
     */
    public static SymbolTableFunctionTypeEntry type_writePage_cond(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        if (args.length !=  2)
        {
            _getLogger().upset("type rule expectes two argument"
                    +_getMethodString(fum));
        }
        
        // just make this on demand when the FunctionUnit is instantiate.
        FunctionUnit fu = fum.getParent();
        
        FUParameter widthParam = fu.findParameter("WIDTH");
        SymbolTableTypeEntry wDataType = widthParam.getTypeValue();
        if (wDataType == null)
        {
            wDataType = new SymbolTableBasicTypeEntry(new 
                    BasicType(21, widthParam.getValue()));
            wDataType = st.addType(wDataType);
        }

        int pageSize = fu.findParameter("PAGE_SIZE").getValue();
        int pageBits = 1;
        for(int pageWords = 2; pageWords < pageSize; pageWords *= 2)
            pageBits++;
        

        SymbolTableTypeEntry retType = new SymbolTableBasicTypeEntry(
                new BasicType(-1));
            
        retType = st.addType(retType);

        BasicType addressBasicType = new BasicType(22, pageBits);
        SymbolTableTypeEntry addressType = new SymbolTableBasicTypeEntry(addressBasicType);

        addressType = st.addType(addressType);
        
        
        SymbolTableTypeEntry boolType = new SymbolTableBasicTypeEntry(
                new BasicType(0));
        
        boolType = st.addType(boolType);
        
        
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.setSubType(retType);
        fe.addArg(addressType);
        fe.addArg(wDataType);
        fe.addArg(boolType);

        return fe;
    }
    
    public static SymbolTableFunctionTypeEntry type_fu_widthx2_scint(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        // Each array lists the codes for operand A, operand B and the result, in that order, as
        // _type_fu_widthx2 reads them.
        int[] B = {
                21,
                21,
                21
        };
        return _type_fu_widthx2(fum, st, args, B);
    }
    
    public static SymbolTableFunctionTypeEntry type_fu_widthx2_scSUint(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int[] B = {
                21,
                22,
                21
        };
        return _type_fu_widthx2(fum, st, args, B);
    }
    
    public static SymbolTableFunctionTypeEntry type_fu_widthx2_scUSint(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int[] B = {
                22,
                21,
                21
        };
        return _type_fu_widthx2(fum, st, args, B);
    }
    
    public static SymbolTableFunctionTypeEntry type_fu_widthx2_scuint(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int[] B = {
                22,
                22,
                22
        };
        return _type_fu_widthx2(fum, st, args, B);
    }
    
    /**
     * Both parameters take WIDTH's value as their width and the result takes twice that, so WIDTH
     * 16 gives 16 and 16 in and 32 out. The codes come from abresult[0], [1] and [2], and WIDTH's
     * type value is not consulted. A wrong count is only logged.
     */
    private static SymbolTableFunctionTypeEntry
    _type_fu_widthx2(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args, int[] abresult)
    {
        if (args.length !=  2)
        {
            _getLogger().upset("type rule takes exactlty 1 arguments"
                    + _getMethodString(fum));
        }
        
        // just make this on demand when the FunctionUnit is instantiate.
        FunctionUnit fu = fum.getParent();
        FUParameter widthParam = fu.findParameter("WIDTH");
        SymbolTableTypeEntry takeAType = new SymbolTableBasicTypeEntry(new 
                BasicType(abresult[0], widthParam.getValue()));
        takeAType = st.addType(takeAType);

        SymbolTableTypeEntry takeBType = new SymbolTableBasicTypeEntry(new 
                BasicType(abresult[1], widthParam.getValue()));
        takeBType = st.addType(takeBType);

        SymbolTableTypeEntry retType = new SymbolTableBasicTypeEntry(new 
                BasicType(abresult[2], 2 * widthParam.getValue()));
        retType = st.addType(retType);
            
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(takeAType);
        fe.addArg(takeBType);
        fe.setSubType(retType);
        return fe;
    }

    /**
     * These four wrappers pass the parameter code to _type_void: 22 here, and 21, 10 and 11 in the
     * next three.
     */
    public static SymbolTableFunctionTypeEntry type_sc_uint_void(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_void(fum, st, args, 22);  
    }

    public static SymbolTableFunctionTypeEntry type_sc_int_void(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_void(fum, st, args, 21);  
    }
    
    public static SymbolTableFunctionTypeEntry type_float_void(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_void(fum, st, args, 10);  
    }

    public static SymbolTableFunctionTypeEntry type_double_void(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_void(fum, st, args, 11);  
    }
    
    
    /**
     * One code 0 parameter and the code -1 result; the actual arguments are neither examined nor
     * counted.
     */
    public static SymbolTableFunctionTypeEntry type_test_bit(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        SymbolTableBasicTypeEntry basicType = new SymbolTableBasicTypeEntry(
                new BasicType(0));
        basicType = (SymbolTableBasicTypeEntry)st.addType(basicType);

        SymbolTableBasicTypeEntry returnType = new SymbolTableBasicTypeEntry(
                new BasicType(-1));
        returnType = (SymbolTableBasicTypeEntry)st.addType(returnType);        
        
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(basicType);
        fe.setSubType(returnType);

        return fe;
    }

    /**
     * Passes every actual argument entry through unchanged as a parameter and returns code -1, so
     * any count and any types are accepted.
     */
    public static SymbolTableFunctionTypeEntry type_sink(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        SymbolTableBasicTypeEntry returnType = new SymbolTableBasicTypeEntry(
                new BasicType(-1));
        returnType = (SymbolTableBasicTypeEntry)st.addType(returnType);        
        
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        for (int i = 0; i < args.length; i++) {
            fe.addArg(args[i]);
        }
        fe.setSubType(returnType);

        return fe;
        
    }
    
    /**
     * No parameters and a code -1 result, whatever arguments are passed.
     */
    public static SymbolTableFunctionTypeEntry type_void(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        SymbolTableBasicTypeEntry returnType = new SymbolTableBasicTypeEntry(
                new BasicType(-1));
        returnType = (SymbolTableBasicTypeEntry)st.addType(returnType);        
        
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.setSubType(returnType);

        return fe;
    }
    
    /**
     * One code 0 parameter and a code -1 result; the arguments are not checked.
     */
    public static SymbolTableFunctionTypeEntry type_bool(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        SymbolTableBasicTypeEntry returnType = new SymbolTableBasicTypeEntry(
                new BasicType(-1));
        returnType = (SymbolTableBasicTypeEntry)st.addType(returnType);        

        SymbolTableBasicTypeEntry boolType = new SymbolTableBasicTypeEntry(
                new BasicType(0));
        boolType = (SymbolTableBasicTypeEntry)st.addType(boolType);        
        
        
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(boolType);
        fe.setSubType(returnType);

        return fe;
    }
    
    /**
     * No parameters; the result is the code 0 entry.
     */
    public static SymbolTableFunctionTypeEntry type_get_bool(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        SymbolTableBasicTypeEntry returnType = new SymbolTableBasicTypeEntry(
                new BasicType(0));
        returnType = (SymbolTableBasicTypeEntry)st.addType(returnType);        
        
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.setSubType(returnType);

        return fe;
    }

    /**
     * One code 33 parameter and a code -1 result; the arguments are not checked.
     */
    public static SymbolTableFunctionTypeEntry type_uint(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        SymbolTableBasicTypeEntry returnType = new SymbolTableBasicTypeEntry(
                new BasicType(-1));
        returnType = (SymbolTableBasicTypeEntry)st.addType(returnType);        

        SymbolTableBasicTypeEntry boolType = new SymbolTableBasicTypeEntry(
                new BasicType(33));
        boolType = (SymbolTableBasicTypeEntry)st.addType(boolType);        
        
        
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(boolType);
        fe.setSubType(returnType);

        return fe;
    }

    /**
     * Types a shift whose first operand is both the shifted value and the result. Codes 1 and 2
     * are raised to code 3, codes 31 and 32 to code 33, and any other code keeps the caller's
     * entry. The shift-amount parameter is always code 3, and since only args[0] is examined the
     * count is not enforced.
     */
    public static SymbolTableFunctionTypeEntry type_builtin_shift(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        SymbolTableTypeEntry argAndRetType = args[0];
        if (!(argAndRetType instanceof SymbolTableBasicTypeEntry)) {
            _getLogger().severe("shift `" + _getMethodString(fum)
                    + "` undefined on type " + argAndRetType.toString());
            return null;
        }

        SymbolTableBasicTypeEntry argAndRetBasicType =
                (SymbolTableBasicTypeEntry)argAndRetType;
        
        argAndRetType = null;
        // Example: an operand of code 2 yields parameters (code 3, code 3) and result code 3. An
        // operand of code 22 yields (the operand's entry, code 3) and returns the operand's entry.
        switch(argAndRetBasicType.getBasicType().getType()) {
        case 1:
        case 2:
            argAndRetBasicType =
                new SymbolTableBasicTypeEntry(new BasicType(3));
            argAndRetBasicType = (SymbolTableBasicTypeEntry)
                    st.addType(argAndRetBasicType);
            break;
            
        case 31:
        case 32:
            argAndRetBasicType =
                    new SymbolTableBasicTypeEntry(new BasicType(33));
            argAndRetBasicType = (SymbolTableBasicTypeEntry)
                            st.addType(argAndRetBasicType);
            break;
            
        }
        
        SymbolTableBasicTypeEntry basicType = new SymbolTableBasicTypeEntry(
                new BasicType(3));
        basicType = (SymbolTableBasicTypeEntry)st.addType(basicType);        
        
        
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(argAndRetBasicType);
        fe.addArg(basicType);
        fe.setSubType(argAndRetBasicType);

        return fe;
    }
    
    
    /**
     * Identity signature on the first argument: both the parameter and the result are args[0], and
     * any further arguments are ignored.
     */
    public static SymbolTableFunctionTypeEntry type_builtin_same(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(args[0]);
        fe.setSubType(args[0]);
        return fe;
    }
    
    /**
     * Allowed only on basic SystemC entries of code 25 or 26, and the signature maps that entry to
     * itself. Each rejection logs and returns null; a wrong count is only logged.
     */
    public static SymbolTableFunctionTypeEntry type_builtin_reverse(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        if (args.length !=  1)
        {
            _getLogger().upset("type rule takes exactlty 1 arguments"
                    + _getMethodString(fum));
        }
        
        SymbolTableTypeEntry receiverType = args[0];
        if (!(receiverType instanceof SymbolTableBasicTypeEntry)) {
            _getLogger().severe("method `" + _getMethodString(fum)
                    + "` undefined on type " + receiverType.toString());
            return null;
        }

        BasicType basicType = ((SymbolTableBasicTypeEntry)receiverType).getBasicType();
        if (!basicType.isSystemC()) {
            _getLogger().severe("method `" + _getMethodString(fum)
                    + "` undefined on type " + receiverType.toString());
            return null;            
        }
        
        if (basicType.getType() != 25 &&
            basicType.getType() != 26) {
            _getLogger().severe("method `" + _getMethodString(fum)
                    + "` undefined on type " + receiverType.toString());
            return null;            
        }
            
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(args[0]);
        fe.setSubType(args[0]);
        return fe;
    }

    /**
     * Same receiver checks as type_builtin_reverse. It adds an amount parameter of the type built
     * from "int" and returns the receiver's own entry.
     */
    public static SymbolTableFunctionTypeEntry type_builtin_rotate(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        if (args.length !=  2)
        {
            _getLogger().upset("type rule takes exactlty 2 arguments" + _getMethodString(fum));
        }
        
        SymbolTableTypeEntry receiverType = args[0];
        if (!(receiverType instanceof SymbolTableBasicTypeEntry)) {
            _getLogger().severe("method `" + _getMethodString(fum) + "` undefined on type " + receiverType.toString());
            return null;
        }

        BasicType basicType = ((SymbolTableBasicTypeEntry)receiverType).getBasicType();
        if (!basicType.isSystemC()) {
            _getLogger().severe("method `" + _getMethodString(fum) + "` undefined on type " + receiverType.toString());
            return null;            
        }
        
        if (basicType.getType() != 25 &&
            basicType.getType() != 26) {
            _getLogger().severe("method " + _getMethodString(fum) + "` undefined on type " + receiverType.toString());
            return null;            
        }
            
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(args[0]);
        fe.addArg(st.addType(new SymbolTableBasicTypeEntry(new BasicType("int"))));
        fe.setSubType(args[0]);
        return fe;
    }

    /**
     * Bit access on any basic SystemC entry, with an index parameter built from "int". The result
     * is one bit wide: code 21 receivers give code 21 width 1, code 22 receivers give code 22
     * width 1, and codes 23 to 26 give code 25 width 1.
     */
    public static SymbolTableFunctionTypeEntry type_builtin_bit(
            FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        if (args.length !=  2)
        {
            _getLogger().upset("type rule takes exactlty 2 arguments" + _getMethodString(fum));
        }
        
        SymbolTableTypeEntry receiverType = args[0];
        if (!(receiverType instanceof SymbolTableBasicTypeEntry)) {
            _getLogger().severe("method `" + _getMethodString(fum) + "` undefined on type " + receiverType.toString());
            return null;
        }

        BasicType basicType = ((SymbolTableBasicTypeEntry)receiverType).getBasicType();
        if (!basicType.isSystemC()) {
            _getLogger().severe("method `" + _getMethodString(fum) + "` undefined on type " + receiverType.toString());
            return null;            
        }

        BasicType outputBasicType;
        switch(basicType.getType()) {
        case 21:
            outputBasicType = new BasicType(21, 1);
            break;
        case 22:
            outputBasicType = new BasicType(22, 1);
            break;
        case 23:
        case 24:
        case 25:
        case 26:
            outputBasicType = new BasicType(25,1);
            break;
        default:
            _getLogger().upset("Unknown systemc type " + basicType.toString() + " (applying metod `" + _getMethodString(fum) + "`)");
            outputBasicType = null;
        }
        SymbolTableTypeEntry outputType = new SymbolTableBasicTypeEntry(outputBasicType);
        outputType = st.addType(outputType);
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(args[0]);
        fe.addArg(st.addType(new SymbolTableBasicTypeEntry(new BasicType("int"))));
        fe.setSubType(outputType);
        return fe;
    }

    

    /**
     * Builds a signature with one parameter per actual argument, all sharing a single entry of the
     * given code with WIDTH's value as bit width, and a code -1 result. With WIDTH 8 and two
     * arguments, code 22 gives two code 22 width-8 parameters.
     */
    private static SymbolTableFunctionTypeEntry
    _type_void(FUMethod           fum,
               SymbolTable        st,
               SymbolTableTypeEntry[]  args,
               int                type)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        
        SymbolTableBasicTypeEntry basicType = new SymbolTableBasicTypeEntry(
                new BasicType(type));
        // The width is applied before addType, so the entry handed to the table already carries
        // it.
        basicType.getBasicType().setBitWidth(fuWidth);

        basicType = (SymbolTableBasicTypeEntry)st.addType(basicType);        

        SymbolTableBasicTypeEntry returnType = new SymbolTableBasicTypeEntry(
                new BasicType(-1));
        
        
        
        returnType = (SymbolTableBasicTypeEntry)st.addType(returnType);        
        
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        for (int i = 0; i < args.length; i++)
        {
            fe.addArg(basicType);
        }
        fe.setSubType(returnType);

        return fe;
    }
    
    
}
