package com.torrazo.etc.cusp.language.cusp_asm.cdfg;

import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.common.util.FieldEnumerator;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.language.CLANG;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.BasicTypeConst;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableBasicTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/***********************************************************************
 * <h3>COMPONENT SUMMARY</h3>
 ***********************************************************************
 * Summary:
 * Used to add types to a decompiled CDFG
 *<p>
 * This class is used to turn an untyped CDFG into a typed one. It is
 * untyped in the sense that operations are given generic types such
 * as "add" and "divide" rather than being associated with an FU method.
 * Casts are inserted where the argument types differ from the types
 * required by the chosen method.
 ***********************************************************************/

public class CdfgTyper
{
    private CuspLogger    _log = CuspLogger.getLogger("com.torrazo.etc.cusp.language");
    private SymbolTable   _symtab;
    private BasicType     _intType;
    private HashSet       _specialTypeRules;
    private HashSet       _wireOpOnConstantArgs;
    private HashSet       _wireOpAlways;
    
    private int           _failedLAndOrConversions;
    
    /**
     * Standard constructor
     */
    public CdfgTyper(SymbolTable symtab)
    {
        _symtab = symtab;
        // This type is used to read range bounds and to declare the parameter types of built-in
        // range and shift functions.
        _intType = new BasicType("int");
        
        // Ops named in this set are typed by _handleSpecialTyping instead of by a plain lookup.
        _specialTypeRules = new HashSet();
        _specialTypeRules.add("range");
        _specialTypeRules.add("<<");
        _specialTypeRules.add(">>");
        _specialTypeRules.add("=");
        
        
        // Ops in this set are always given op type 7.
        _wireOpAlways = new HashSet();
        _wireOpAlways.add("range");
        _wireOpAlways.add("reverse");
        _wireOpAlways.add("&");
        _wireOpAlways.add("|");
        _wireOpAlways.add("~");
        _wireOpAlways.add("^");
        _wireOpAlways.add("!");
        _wireOpAlways.add("concat");
        _wireOpAlways.add(",");
        _wireOpAlways.add("?:");
        
        // Ops in this set are given op type 7 only when all their arguments after the first are
        // constants.
        _wireOpOnConstantArgs = new HashSet();
        _wireOpOnConstantArgs.add("bit");
        _wireOpOnConstantArgs.add("lrotate");
        _wireOpOnConstantArgs.add("rrotate");
        _wireOpOnConstantArgs.add("<<");
        _wireOpOnConstantArgs.add(">>");
    }
    
    /**
     *  Entry method used to eliminate operations with the generic ops of 
     *  logical and (&&) and logical or (||). This convertion is done if
     *  both args to the logical op are guaranteeded to have no side 
     *  effects. This allows us to set both ops and do the function in
     *  parallel if so desired. This method returns an indication of
     *  whether all such ops were converted to binary and and binary or
     *  operations. This is important as we need an indication of function
     *  purity for the precedence rules.
     *  
     *  @param stmt the statement containing a tree of ops
     *  @return true if ALL conversions were effected, false if any were not.
     */
    public boolean convertLAndOr(ICdfgStmt stmt)
    {
        ICdfgOp root = stmt.getRootOp();
        HashSet opsInStmt = new HashSet(Arrays.asList(stmt.getOps()));
        
        // The counter is reset on each call, so the result covers only this statement.
        _failedLAndOrConversions = 0;
        _convertLAndOr(stmt, opsInStmt, root);
        return _failedLAndOrConversions == 0;
    }
    
    /**
     *  Internal function
     *  @param cStmt the statement containing a tree of ops
     *  @param opsInStmt all ops in the statement
     *  @param op the node being processed
     *  @return true if the op and any ops of which it is a descendant are
     *               clear of side effects. This must be recorded by the 
     *               callee and transfered to the caller.
     */

    private boolean _convertLAndOr(ICdfgStmt cStmt, 
            HashSet opsInStmt, 
            ICdfgOp op)
    {
        String methodName = op.getString();
        boolean isLAnd = "&&".equals(methodName);
        boolean isLOr = "||".equals(methodName);
        boolean allChildrenPure = true;
        ICdfgEdge inEdges[] = op.getInEdges();        
        ArrayList childTypes = new ArrayList();
        
        for (int i = 0; i < inEdges.length; i++)
        {
            ICdfgEdge childEdge = inEdges[i];
            // Only in-edges of type 0, 9 or 7 add an argument type. Other edges are skipped and
            // their producers are not visited.
            if (
                    childEdge.getType() != 0 &&
                    childEdge.getType() != 9 &&
                    childEdge.getType() != 7)
            {
                continue;
            }
            
            SymbolTableVarEntry edgeVariable = childEdge.getValue();
            
            if (edgeVariable != null)
            {
                // we are reading a variable (either from memory,a fu or a statement)
                // - its type is now a known constant !
                SymbolTableTypeEntry edgeType = edgeVariable.getVarType();
                childTypes.add(edgeType);
            }
            else
            {
                // if we read the result of another operation then we must know
                // what the type of this operation is if we are to continue typing.
                ICdfgOp producer = childEdge.getProducer();
                if (!opsInStmt.contains(producer))
                    _log.upset("Operation fed from operation in other statement", op.getLocation());
                // The recursion goes on after an impure child so that every nested logical op is
                // still visited. The &= keeps a false result once one is found.
                allChildrenPure &= _convertLAndOr(cStmt, opsInStmt, producer);
                SymbolTableTypeEntry edgeType = producer.getMethod().getType().getSubType();
                childTypes.add(edgeType);
            }         
        }
        
        SymbolTableTypeEntry inArgTypes[] = (SymbolTableTypeEntry[]) childTypes.toArray(new SymbolTableTypeEntry[childTypes.size()]);
        
        // A logical op is converted only when the whole subtree under it is pure. Otherwise the
        // failure is counted and the op is left unchanged.
        if (isLAnd || isLOr)
        {
            if (!allChildrenPure)
            {
                _failedLAndOrConversions++;
                _log.severe("Cannot convert logical and/or operation into binary operation as it has arguments with side effects", op.getLocation());
            }
            else
            {
                // The old return type is saved before the method is cleared, so the new binary
                // method's signature can be checked against it.
                SymbolTableTypeEntry currentType = op.getMethod().getType().getSubType();
                op.setString(isLAnd ? "&" : "|");
                // The method is cleared so that _setMethod looks up an entry for "&" or "|". While
                // a method is set, _setMethod keeps it as it is.
                op.setMethod(null);
                SymbolTableFunctionEntry method = _setMethod(cStmt, opsInStmt, op, inArgTypes);
                if (method == null || method.getType().getSubType() != currentType)
                {
                    _log.upset("Failed to find a binary and/or or changed operator signature", op.getLocation());
                }
                op.setMethod(method);
                // The converted op is given the same type, 7, that _setMethod gives to "&" and
                // "|".
                op.setType(7);
                _log.fine("Converted logical and/or to binary", op.getLocation());
            }
        }
            
        // The op's own purity is part of the result passed up to its consumer.
        return allChildrenPure
            && ((SymbolTableFunctionTypeEntry) op.getMethod().getType()).isPure();
    }
    
    /**
     *  This method is used to apply types to all ops under a specific
     *  root, using the signature of the incoming variables (which must
     *  be declared in a FU!)
     *  @param stmt the statement containing a tree of ops
     *  @param root starting point of the tree
     */
    public boolean applyTypeToTree(ICdfgStmt stmt, ICdfgOp root)
    {
        HashSet opsInStmt = new HashSet(Arrays.asList(stmt.getOps()));
        boolean typesDefined = _applyTypeToTree(stmt, opsInStmt, root);
        if (typesDefined)
        {
            // Null casts are removed only once the whole tree is typed, because _removeNullCasts
            // reads the method of every cast op it finds.
            _removeNullCasts(stmt, opsInStmt, root);
        }
        return typesDefined;
    }
    
    /**
     *  Collapses cast ops under 'op' whose source and target types are
     *  the same. Returns true if any op was collapsed.
     */
    private boolean _removeNullCasts(ICdfgStmt cStmt, HashSet opsInStmt, ICdfgOp op)
    {
        boolean madeChanges = false;
        ICdfgEdge inEdges[] = op.getInEdges();
        
        for (int i = 0; i < inEdges.length; i++)
        {
            ICdfgEdge childEdge = inEdges[i];
            
            // we are only interested in real ops                
            if (
                    childEdge.getType() != 0 &&
                    childEdge.getType() != 9 &&
                    childEdge.getType() != 7)
            {
                continue;
            }
            
            ICdfgOp producer = childEdge.getProducer();
                            
            if (producer != null && opsInStmt.contains(producer))
            {
                // Children are handled before this op, so collapsing works bottom-up and a
                // collapsed child never has to be visited again.
                madeChanges |= _removeNullCasts(cStmt, opsInStmt, producer);
            }
        }
            
        if ("cast".equals(op.getString()))
        {
            SymbolTableFunctionEntry method = (SymbolTableFunctionEntry) op.getMethod();
            SymbolTableFunctionTypeEntry methodType = (SymbolTableFunctionTypeEntry) method.getType();
            SymbolTableTypeEntry toType = methodType.getSubType();
            SymbolTableTypeEntry fromType = methodType.getArg(0);
            // A cast is dropped when its target type is the same entry as its source type, or
            // equal to it.
            if (toType == fromType || toType.equals(fromType))
            {
                cStmt.collapseOp(op);
                madeChanges |= true;
            }
        }
        return madeChanges;
    }
    
    /**
     *  Internal function
     */
    private boolean _applyTypeToTree(ICdfgStmt cStmt, HashSet opsInStmt, ICdfgOp op)
    {
        ICdfgEdge inEdges[] = op.getInEdges();
        ArrayList childTypes = new ArrayList();
        
        for (int i = 0; i < inEdges.length; i++)
        {
            ICdfgEdge childEdge = inEdges[i];
            
            boolean useEdge = 
                    childEdge.getType() == 0 ||
                    childEdge.getType() == 9 ||
                    childEdge.getType() == 7;
            
            SymbolTableVarEntry edgeVariable = childEdge.getValue();
            ICdfgOp producer = childEdge.getProducer();

            if (producer != null)
            {
                if (!opsInStmt.contains(producer))
                    _log.upset("Operation fed from operation in other statement", op.getLocation());
                
                if (!_applyTypeToTree(cStmt, opsInStmt, producer))
                {
                    // Typing stops at the first producer that cannot be typed. The ops above it
                    // stay untyped, and the false result reaches applyTypeToTree, which then skips
                    // cast removal.
                    return false;
                }
                
                SymbolTableTypeEntry edgeType = producer.getMethod().getType().getSubType();
                if (useEdge)
                {
                    childTypes.add(edgeType);
                }
            }
            else
            if (edgeVariable != null)
            {
                //Var could be in another statement, but it doesn't actaully matter
                //the important factor is the function's signature!
                // we are reading a variable (either from memory,a fu or a statement)
                // - its type is now a known constant !
                SymbolTableTypeEntry edgeType = edgeVariable.getVarType();
                if (useEdge)
                {
                    childTypes.add(edgeType);
                }
            }
        }
        
        SymbolTableTypeEntry inArgTypes[] = (SymbolTableTypeEntry[]) childTypes.toArray(new SymbolTableTypeEntry[childTypes.size()]);
        SymbolTableFunctionEntry method = _setMethod(cStmt, opsInStmt, op, inArgTypes); 
        // In-edges are read again after _setMethod, so the loops below work on the op's edges as
        // they are once the method is set.
        inEdges = op.getInEdges();
        
        if (method == null)
        {
            return false;
        }
        
        if (method != null)
        {
            FUMethod fuMethod = method.getType().getMethod();
            if (fuMethod != null)
            {
                int n = 0;
                for (int i = 0; i < inEdges.length; i++)
                {
                    if  (inEdges[i].getType() == 0 ||
                         inEdges[i].getType() == 7)
                    {
                        // n counts the method's inputs, one for each in-edge of type 0 or 7. When
                        // an input is marked alternative-evaluation, ATTR_EVALUATE is set on that
                        // edge's whole subtree.
                        if (fuMethod.getMethodInput(n).isAltEval())
                        {
                            inEdges[i].applyAttribToTree("ATTR_EVALUATE", "YES");
                        }
                        n++;
                    }
                }
            }
        }
        
        SymbolTableFunctionTypeEntry methodType = (SymbolTableFunctionTypeEntry)method.getType();
        SymbolTableTypeEntry reqdArgTypes[] = methodType.getArgArray();
        int n = 0;
        int k = 0;

        for (int i = 0; i < inEdges.length; i++)
        {
            if (inEdges[i].getType() == 9)
            {
                k++;
            }
            if  (inEdges[i].getType() == 0 ||
                 inEdges[i].getType() == 7)
            {
                // n counts only in-edges of type 0 or 7, so the nth such edge is paired with the
                // nth required argument type of the chosen method; k also counts the edges of
                // type 9, whose types are collected too, so it picks the edge's collected input
                // type.
                _performCasting(cStmt, reqdArgTypes[n], inArgTypes[k++], inEdges[i]);
                n++;
            }
        }
            
        return true;
    }
    
    private SymbolTableFunctionEntry _setMethod(
            ICdfgStmt cStmt, 
            HashSet opsInStmt, 
            ICdfgOp op, 
            SymbolTableTypeEntry inArgTypes[])
    {
        String methodName = op.getString();
        boolean specialRules = _specialTypeRules.contains(methodName);
        boolean isComma = ",".equals(methodName);
        
        SymbolTableFunctionEntry method = (SymbolTableFunctionEntry) op.getMethod();          
        if (method == null)
        {
            if (isComma)
            {
                method = _handleComma(cStmt, opsInStmt, op, inArgTypes);
            }
            else
            if (specialRules)
            {
                method = _handleSpecialTyping(cStmt, opsInStmt, op, inArgTypes);
            }
            else
            {
                method = _getFunctionEntry(op, inArgTypes);
            }
            op.setMethod(method);
        }
        // the handlers may have renamed the op
        methodName = op.getString();
        
        // Set the op type as well - wire everything that's just wires
        boolean wireOp = _wireOpAlways.contains(methodName);
        boolean wireOpIfConstantArgs = _wireOpOnConstantArgs.contains(methodName);
        
        // && binds tighter than ||. An op in _wireOpAlways always gets type 7. An op in
        // _wireOpOnConstantArgs gets it only when every argument after the first is a constant
        // variable. An op with a single in-edge counts as having constant arguments, because the
        // argument list comes back empty rather than null.
        if (wireOp || wireOpIfConstantArgs && _getAllArgsConstantVars(op) != null)
        {
            op.setType(7);
        }
        
        return method;
    }
    
    private SymbolTableFunctionEntry _handleComma(
            ICdfgStmt cStmt, 
            HashSet opsInStmt, 
            ICdfgOp op, 
            SymbolTableTypeEntry inArgTypes[])
    {
        int bitConcatType = 0;
        
        // A comma must have exactly two typed arguments. For example, a, b.
        if (inArgTypes.length != 2)
        {               
            _log.die("Operation `" + op.getString() 
                    + "` has wrong number of arguments (execpted 2 got " + inArgTypes.length + ")", op.getLocation());
        }
        
        for (int i = 0; i < inArgTypes.length; i++)
        {
            if ((inArgTypes[i] instanceof SymbolTableBasicTypeEntry))
            {
                BasicType basicType = 
                        ((SymbolTableBasicTypeEntry) inArgTypes[i]).getBasicType();
                switch (basicType.getType())
                {
                    case 21:
                    case 22:
                    case 25:
                    case 26:
                        bitConcatType += 1;  
                        break;
                
                    default:
                        break;    
                };
            }
        }
        
        // One argument whose basic type is 21, 22, 25 or 26 is enough to turn the comma into
        // "concat". The count only records whether such an argument was seen.
        if (bitConcatType != 0)
        {
            op.setString("concat");
        }
        
        SymbolTableFunctionEntry method = _getFunctionEntry(op, inArgTypes);
        if (method == null)
        {                    
            _log.die("No function performing \"" + 
                    op.getString() + "\" was found/created ", op.getLocation());
        }
        return method;
    }

    private SymbolTableFunctionEntry _handleSpecialAssign(
            ICdfgOp op, 
            SymbolTableTypeEntry inArgTypes[])
    {
        if (inArgTypes.length != 1)
        {               
            _log.upset("Assignments should only have a single in-edge", op.getLocation());
        }

        if (op.getTarget() == null)
        {               
            _log.upset("Assignments should have a target", op.getLocation());
        }
        
        // An assignment is typed from its target variable, not from its in-edge. The caller then
        // casts the in-edge to the target type when the two differ.
        return _getFunctionEntry(op, 
            new SymbolTableTypeEntry[]{op.getTarget().getVarType()});
    }

    /**
     * insert a function that does subtle casts (range and shift for systemc)
     */
    private SymbolTableFunctionEntry _handleSpecialTyping(
            ICdfgStmt cStmt, 
            HashSet opsInStmt, 
            ICdfgOp op, 
            SymbolTableTypeEntry inArgTypes[])
    {
        String methodName = op.getString();
        
        boolean isRange = "range".equals(methodName);
        boolean isLShift = "<<".equals(methodName);
        boolean isRShift = ">>".equals(methodName);
        boolean isAssign = "=".equals(methodName);

        if (isAssign)
        {
            return _handleSpecialAssign(op, inArgTypes);
        }
        
        // The first argument is the value being ranged or shifted. Any further arguments are the
        // range bounds or the shift amount.
        SymbolTableTypeEntry receiverType =  inArgTypes[0];
        
        if (!(receiverType instanceof SymbolTableBasicTypeEntry))
        {
            _log.die(methodName + " can only be applied to scalar variables", op.getLocation());
        }
        
        BasicType basicType = ((SymbolTableBasicTypeEntry)receiverType).getBasicType();
        
        // range operator is only used with system C
        if (isRange && !basicType.isSystemC())
        {
            _log.die(methodName + " can only be applied to SystemC types", op.getLocation());
        }
        
        // shift can aply to std C or sytemC
        if ((isLShift || isRShift) && !basicType.isSystemC())
        {
            // Shifts on types that are not SystemC use the ordinary lookup and need no constant
            // amount.
            SymbolTableFunctionEntry method = _getFunctionEntry(op, inArgTypes);
            if (method == null)
            {
                _log.die("No function performing \"" + 
                        op.getString() + "\" was found/created ", op.getLocation());
            }
            return method;
        }

        // rest of ops ONLY supported on SystemC types
        VariantNumber params[] = _getAllArgsConstantValues(op);
        
        // The return of null reaches _applyTypeToTree, which then reports that the tree could not
        // be typed.
        if (params == null)
        {
            _log.warning(methodName + " can only be synthesised if it has constant arguments (which they aren't yet!)",op.getLocation());
            return null;
        }
        
        // A range needs two constants, hi and lo. A shift needs one constant, the amount.
        if ((isRange && params.length != 2) || (!isRange && params.length != 1))
        {             
            _log.die("Operation `" + methodName 
                    + "` has wrong number of arguments", op.getLocation());
        }
        
        SymbolTableFUTypeEntry builtin = _getBuiltInFu();
        
        BasicType returnBasicType;
        if (isRange)
        {
            if (params[0] == null)
                _log.upset("params[0] is null", op.getLocation());
            if (params[1] == null)
                _log.upset("params[1] is null", op.getLocation());
            
            int hi = (int)params[0].cast(_intType).longValue();
            int lo = (int)params[1].cast(_intType).longValue();
            // Example: hi = 7 and lo = 0 give width 8. hi = 3 and lo = 5 give width -1, which is
            // rejected below.
            int width = hi - lo + 1;

            if (width <= 0)
            {
                _log.die("The range operation cannot reverse bits or produce a zero-length result (width = " + width + ")", op.getLocation());
            }

            if (lo < 0)
            {
                _log.die("The range operation cannot create extra after LSB (cannot go downto = " + lo + ")", op.getLocation());
            }
            // hi must lie inside the receiver. For an 8-bit value, hi can be at most 7.
            if (hi >= basicType.getBitWidth())
            {
                _log.die("The range operation cannot create extra after the MSB (cannot go upto = " + hi + ")", op.getLocation());
            }

            // A range of an integer type keeps the receiver's signedness. A range of any other
            // type becomes type 25 with the new width.
            if (basicType.isInteger())
            {
                returnBasicType = new BasicType(
                        basicType.isSigned() ? 
                                21 :
                                22,
                                        width);
            }
            else
            {
                returnBasicType = new BasicType(
                        25,
                        width);
            }
        }
        else
        if (isLShift || isRShift)
        {
            int nBits = basicType.getBitWidth();
            int nIBits = basicType.getIntWidth();
            int shiftLeftAmount = (int)params[0].longValue();
            if (isRShift)
            {
                // A right shift is handled as a negative left shift. For example, >> 3 gives
                // shiftLeftAmount = -3.
                shiftLeftAmount = -shiftLeftAmount;
            }
            returnBasicType = new BasicType(basicType.getType(), nBits);
            
            switch (basicType.getType())
            {
                case 21:
                case 22:
                    // extend bits by the number of bits being shifted
                    if (shiftLeftAmount >0)
                    {
                        // For types 21 and 22, a left shift grows the width. For example, 8 bits
                        // << 3 gives 11 bits. The receiver type is widened too, so the input is
                        // cast up before the shift. Right shifts keep the width.
                        returnBasicType.setBitWidth(nBits + shiftLeftAmount);
                        receiverType = _symtab.addType(new SymbolTableBasicTypeEntry(returnBasicType));
                    }
                    break;
                
                case 23:
                case 24:
                    returnBasicType.setBitWidth(nBits);
                    // For types 23 and 24, the total width stays the same and the integer width
                    // moves. For example, 16 bits with 8 integer bits gives 10 integer bits after
                    // << 2 and 6 after >> 2.
                    returnBasicType.setIntWidth(nIBits + shiftLeftAmount);
                    break;
                    
                case 25:
                case 26:
                    break;
                    
                default:
                {
                    _log.upset("Unknown SystemC type " 
                        + FieldEnumerator.nameOf(BasicTypeConst.class, basicType.getType()),  op.getLocation());
                }
                break;
            }  
        }
        else
        {
            _log.upset("Only know static type rules for range and shift !", op.getLocation());
            return null;
        }

        SymbolTableBasicTypeEntry returnType =
            new SymbolTableBasicTypeEntry(returnBasicType);
        
        // addType may hand back an existing entry. The returned entry is used so that equal types
        // share one entry.
        returnType = (SymbolTableBasicTypeEntry)_symtab.addType(returnType);
        
        SymbolTableFunctionTypeEntry functionType = new SymbolTableFunctionTypeEntry();
        
        functionType.setPure(true);
        functionType.setSubType(returnType);
        // The receiver type was widened above for left shifts of type 21 or 22, so the function
        // takes the widened input.
        functionType.addArg(receiverType);

        SymbolTableTypeEntry paramType = new SymbolTableBasicTypeEntry(
                new BasicType(_intType));
        
        paramType = _symtab.addType(paramType);
        
        // Each argument after the receiver is declared as int, one per extra in-edge.
        for (int i = 1; i < inArgTypes.length; i++)
        {
            functionType.addArg(paramType);
        }
        FUMethod method = builtin.getFU().findMethod(methodName);
        
        if (method == null)
        {
            _log.upset("SystemC operator " + methodName 
                    + " not included in type rules", op.getLocation());
        }
        
        // The built-in function pairs this signature with the FU method found by name, if there is
        // one.
        SymbolTableFunctionEntry function = builtin.createFunction(functionType, methodName, method);
        
        if (function == null)
        {
            _log.upset("SystemC operator " + methodName 
                    + " could not be created", op.getLocation());            
        }
        
        op.setMethod(function);
        
        return function;    
    }
    
    private SymbolTableFunctionEntry _getFunctionEntry(ICdfgOp op, SymbolTableTypeEntry[] args)
    {
        SymbolTableFunctionEntry f_ent = null;
        SymbolTableFUEntry boundFu = op.getBoundFU();
        // Array read and write ops on an array FU are looked up in the built-in FU, not in the FU
        // they are bound to.
        boolean isArrayOp = boundFu != null && boundFu.isArray() 
            && (CLANG.isArrayReadOp(op.getString()) || CLANG.isArrayWriteOp(op.getString()));
        
        // Get the method entry
        if (boundFu != null && !isArrayOp)
        {
            f_ent = (SymbolTableFunctionEntry) 
            	boundFu.getFuType().getMethod(op.getString(), args);
        }
        else
        {
            SymbolTableFUTypeEntry builtInType = (SymbolTableFUTypeEntry) 
                _symtab.getRootScope().lookupScope("_BUILTIN");
            if (builtInType == null)
            {
                _log.upset("expected to find _BUILTIN Symbol table Entry but its not there");
            }
            
            try
            {
                f_ent = (SymbolTableFunctionEntry) 
                    builtInType.getMethod(op.getString(), args);
            }
            catch (CuspInternalError e)
            {
                _log.severe("Error while typing operation " + op.getString(), op.getLocation());
                // The error is logged with the op's location and then thrown again unchanged.
                throw e;
            }
            // array ops typed by the builtin FU are unbound from their array FU
            if (isArrayOp && f_ent != null)
            {
                // Once the built-in FU has typed such an op, it is unbound from the array FU.
                op.setBoundFU(null);
            }
        }   
        if (f_ent == null)
        {       
            _log.die( "No function performing " + op.getString() + " was found/created ", op.getLocation());
        }
        
        return f_ent;
    }
    
    private SymbolTableFUTypeEntry _getBuiltInFu()
    {
        SymbolTableFUTypeEntry fu = (SymbolTableFUTypeEntry)_symtab.getRootScope().lookupScope("_BUILTIN");
        if (fu == null)
        {
            _log.upset("expected to find _BUILTIN Symbol table Entry but its not there");
        }
        
        return fu;
    }
    
    /**
     * this method makes sure the edge provides the requested type. 
     * if it does not, a basic cast is inserted.
     */
    private ICdfgEdge _performCasting(
            ICdfgStmt cStmt,
            SymbolTableTypeEntry toType, 
            SymbolTableTypeEntry fromType, 
    ICdfgEdge edge)
    {
        // No cast is inserted when the edge already has the required type, either as the same
        // entry or as an equal one.
        if (toType != fromType && !(toType.equals(fromType)))
        {
            ICdfgOp consumer     = edge.getConsumer();
            
            // create the new cast op + its new output edge
            ICdfgEdge castEdge = new CdfgEdge();
            // The new edge takes the attributes, location and type of the old edge, so the
            // consumer sees the same kind of input as before.
            castEdge.copyAttribs(edge.getAttribs());
            castEdge.setLocation(edge.getLocation());
            castEdge.setType(edge.getType());
            ICdfgOp   castOp = cStmt.newOp();
            castOp.copyAttribs(edge.getAttribs());
            // Cast ops get the same op type, 7, that _setMethod gives to the ops in the wire sets.
            castOp.setType(7);
            castOp.setLocation(edge.getLocation());
            castOp.setString("cast");
            SymbolTableFunctionEntry castMethod = _getBuiltInFu().getCastMethod(fromType,toType);
            if (castMethod == null)
                _log.upset("cast from " + fromType.getString() + 
                        " to " + toType.getString() + " failed",
                    edge.getLocation());
            castOp.setMethod(castMethod);            
            castOp.addOutEdge(castEdge);
            
            // set up the producer and consumer for the new edge
            castEdge.setProducer(castOp);
            
            // set up the consumer and the producer for the in-edge
            // which already belonged to the out edge of the producing op
            castOp.addInEdge(edge);
            // The old edge now feeds the cast, and the new cast edge takes its place at the
            // consumer. The consumer is read before this rewiring because setConsumer replaces it.
            edge.setConsumer(castOp);
            
            // attach the consumer to the new cast edge
            castEdge.setConsumer(consumer);
                
            // attach the cast edge to the consuming op
            if (consumer != null)
            {
                // When the edge has no consumer, the cast edge is left with none as well and only
                // the cast op is linked in.
                consumer.setInEdge(edge,castEdge);
            }
            return castEdge;
        }
        return edge;
    }
    
    /** 
     * Extract all arguments after the first into constant form. If any of
     * them is not a constant variable, then return null.
     * 
     * @param op the op to check
     * @return an array of the args as constants or null if this is not possible.
     */
    private VariantNumber[] _getAllArgsConstantValues(ICdfgOp op)
    {
        SymbolTableVarEntry argVars[] = _getAllArgsConstantVars(op);
        
        if (argVars == null)
            return null;
        
        VariantNumber[] argValues = new VariantNumber[argVars.length];
        
        for (int i = 0; i < argVars.length; i++)
        {
            if (!argVars[i].isConstant())
                return null;
            argValues[i] = argVars[i].getValue();
            // A constant without a value is reported, and the null stays in the array.
            if (argValues[i] == null)
            {
                _log.upset("Variable " + argVars[i].getEntryName() + 
                        " is a constant but no Value was supplied", op.getLocation());
            }
        }
        return argValues;
    }

    /** 
     * Arguments are taken from the second in-edge onwards.
     * 
     * @param op The op to process
     * @return null if not all arguments are constants or all the args as Vars if they are.
     */
    private SymbolTableVarEntry[] _getAllArgsConstantVars(ICdfgOp op)
    {
        ICdfgEdge inEdges[] = op.getInEdges();
        ArrayList paramsValues = new ArrayList();
        
        // The scan starts at the second in-edge, because the first is the receiver. An op with one
        // in-edge gives an empty array, not null.
        for (int i = 1; i < inEdges.length; i++)
        {
            ICdfgEdge edge = inEdges[i];
            SymbolTableVarEntry edgeValue = edge.getValue();
            // A single non-constant or computed argument makes the whole result null.
            if (edgeValue == null)
            {
                return null;
            }
            else
            if (!edgeValue.isConstant())
            {
                return null;
            }
            else
            {
                paramsValues.add(edgeValue);
            }
        }
        SymbolTableVarEntry params[] = (SymbolTableVarEntry[]) paramsValues.toArray(new SymbolTableVarEntry[paramsValues.size()]);
        return params;
    }


}
