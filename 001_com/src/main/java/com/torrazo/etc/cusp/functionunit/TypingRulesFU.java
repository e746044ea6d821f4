/*
 * Builds typing rules for functional-unit methods. Each public type_ rule reads a parameter of the
 * unit that owns fum (WIDTH, DATA_WIDTH or SHIFT_WIDTH), picks a numeric type code and hands both
 * to a builder. The builders derive an integer width from the argument entries and create
 * BasicType entries. They register those entries with st.addType and use the returned entries as
 * the parameters and result of a new SymbolTableFunctionTypeEntry. A null result means the rule
 * rejected the call: wrong unit width, wrong argument count, or fractional bits for a type that is
 * not fixed-point.
 */
package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableBasicTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableTypeEntry;

/**
 * All members are static, so rules are reached by class name. The only shared state is the logger;
 * every type a rule creates is registered through the SymbolTable passed into that call.
 */
public class TypingRulesFU
{
    /**
     * Cached logger, null until _getLogger first runs. Every use in this class goes through
     * _getLogger, so it is never read before it is created.
     */
    private static CuspLogger ____log = null;

    /**
     * Creates the logger on the first call and returns that same instance afterwards. Only the
     * rejection, warning and non-basic-entry paths call it, so a run with no such input never
     * creates it.
     */
    private static CuspLogger _getLogger()
    {
        if(____log == null)
        {
            ____log = CuspLogger.getLogger("com.torrazo.etc.cusp.app");
        }
        return ____log;
    }
    
    // add
    public static SymbolTableFunctionTypeEntry type_add_scuint(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        // The add wrappers only choose the type code. _type_add gives every operand and the result
        // one type of the unit's WIDTH bits, with the largest integer width found among the
        // arguments.
        return _type_add(fum,st,args,22);
    }
    public static SymbolTableFunctionTypeEntry type_add_scint(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_add(fum,st,args,21);
    }
    public static SymbolTableFunctionTypeEntry type_add_scufixed(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_add(fum,st,args,24);
    }
    public static SymbolTableFunctionTypeEntry type_add_scfixed(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_add(fum,st,args,23);
    }
    /**
     * Passes code 10, the same as type_add_float below, so both rules produce identical signatures
     * for the same unit and arguments.
     */
    public static SymbolTableFunctionTypeEntry type_addt_float(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_add(fum,st,args,10);
    }
    public static SymbolTableFunctionTypeEntry type_add_double(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_add(fum,st,args,11);
    }
    public static SymbolTableFunctionTypeEntry type_add_float(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_add(fum,st,args,10);
    }

    // floating point mult, only for matching unit widths
    public static SymbolTableFunctionTypeEntry type_mult_float(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        // The width comes from the owning unit, not from the operands. Any WIDTH other than 32
        // returns null before st is touched. A 32-bit unit gets the same signature as the add
        // rules with code 10.
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        if (fuWidth != 32)
        {
            return null;
        }
        return _type_add(fum,st,args,10);
    }
    public static SymbolTableFunctionTypeEntry type_mult_double(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        // Mirrors type_mult_float, but only a 64-bit unit passes and the code is 11.
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        if (fuWidth != 64)
        {
            return null;
        }
        return _type_add(fum,st,args,11);
    }

    // shift
    public static SymbolTableFunctionTypeEntry type_shift_scuint(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        // Shift wrappers choose only the code of the shifted value. Inside _type_shift the shift
        // amount always gets code 22 with SHIFT_WIDTH bits, whatever code is passed here.
        return _type_shift(fum,st,args,22);
    }
    public static SymbolTableFunctionTypeEntry type_shift_scint(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_shift(fum,st,args,21);
    }
    public static SymbolTableFunctionTypeEntry type_shift_scbv(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_shift(fum,st,args,25);
    }
    public static SymbolTableFunctionTypeEntry type_shift_scufix(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_shift(fum,st,args,24);
    }
    public static SymbolTableFunctionTypeEntry type_shift_scfix(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_shift(fum,st,args,23);
    }
    
    //cmp 
    public static SymbolTableFunctionTypeEntry type_cmp_scuint(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        // Comparison rules type every operand the way _type_add does, but the result is a code 0
        // entry rather than the operand type, so the result does not follow WIDTH.
        return _type_cmp(fum,st,args,22);
    }
    public static SymbolTableFunctionTypeEntry type_cmp_scint(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_cmp(fum,st,args,21);
    }
    public static SymbolTableFunctionTypeEntry type_cmp_scufixed(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_cmp(fum,st,args,24);
    }
    public static SymbolTableFunctionTypeEntry type_cmp_scfixed(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_cmp(fum,st,args,23);
    }
    public static SymbolTableFunctionTypeEntry type_cmp_float(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_cmp(fum,st,args,10);
    }
    public static SymbolTableFunctionTypeEntry type_cmp_double(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_cmp(fum,st,args,11);
    }


    //plusone
    public static SymbolTableFunctionTypeEntry type_plusone_scuint(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        // The operands and result are WIDTH+1 bits wide, one bit more than the unit. For WIDTH 8,
        // _type_all builds a 9-bit type whose integer width is the largest among the arguments.
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        return _type_all(fum,st,args,22,fuWidth + 1);
    }
    
    public static SymbolTableFunctionTypeEntry type_plusone_scint(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        return _type_all(fum,st,args,21,fuWidth + 1);
    }
    
    public static SymbolTableFunctionTypeEntry type_plusone_scufixed(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        return _type_all(fum,st,args,24,fuWidth + 1);
    }
    
    public static SymbolTableFunctionTypeEntry type_plusone_scfixed(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        return _type_all(fum,st,args,23,fuWidth + 1);
    }
    //busses

    public static SymbolTableFunctionTypeEntry type_bus_collect_read_UI(FUMethod fum, SymbolTable st,
                                                                            SymbolTableTypeEntry[] args)
    {
        // Bus reads size their type from DATA_WIDTH instead of WIDTH, so the owning unit must
        // define that parameter. Otherwise the shape matches type_scuint: every argument and the
        // result share one type.
        int fuWidth = fum.getParent().findParameter("DATA_WIDTH").getValue();
        return _type_all(fum,st,args,
                22,
                fuWidth);
    }
    
    public static SymbolTableFunctionTypeEntry type_bus_collect_read_SI(FUMethod fum, SymbolTable st,
                                                                            SymbolTableTypeEntry[] args)
    {
        int fuWidth = fum.getParent().findParameter("DATA_WIDTH").getValue();
        return _type_all(fum,st,args,
                21,
                fuWidth);
    }
    
    public static SymbolTableFunctionTypeEntry type_bus_collect_read_UF(FUMethod fum, SymbolTable st,
                                                                            SymbolTableTypeEntry[] args)
    {
        int fuWidth = fum.getParent().findParameter("DATA_WIDTH").getValue();
        return _type_all(fum,st,args,
                24,
                fuWidth);
    }
    
    public static SymbolTableFunctionTypeEntry type_bus_collect_read_SF(FUMethod fum, SymbolTable st,
                                                                            SymbolTableTypeEntry[] args)
    {
        int fuWidth = fum.getParent().findParameter("DATA_WIDTH").getValue();
        return _type_all(fum,st,args,
                23,
                fuWidth);
    }
    
    public static SymbolTableFunctionTypeEntry type_bus_collect_read_BV(FUMethod fum, SymbolTable st,
                                                                            SymbolTableTypeEntry[] args)
    {
        int fuWidth = fum.getParent().findParameter("DATA_WIDTH").getValue();
        return _type_all(fum,st,args,
                25,
                fuWidth);
    }
    
    public static SymbolTableFunctionTypeEntry type_bus_collect_read_LV(FUMethod fum, SymbolTable st,
                                                                            SymbolTableTypeEntry[] args)
    {
        int fuWidth = fum.getParent().findParameter("DATA_WIDTH").getValue();
        return _type_all(fum,st,args,
                26,
                fuWidth);
    }

    /**
     * Sink rules never read the argument entries. _type_sink builds one parameter of WIDTH bits
     * whose integer width is also WIDTH, so it has no fractional bits, and the result is a code -1
     * entry.
     */
    public static SymbolTableFunctionTypeEntry type_sink_scuint(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int w = fum.getParent().findParameter("WIDTH").getValue();
        return _type_sink(fum,st,args,22,w);
    }
    
    public static SymbolTableFunctionTypeEntry type_sink_scint(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int w = fum.getParent().findParameter("WIDTH").getValue();
        return _type_sink(fum,st,args,21,w);
    }
    
    public static SymbolTableFunctionTypeEntry type_sink_scbv(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int w = fum.getParent().findParameter("WIDTH").getValue();
        return _type_sink(fum,st,args,25,w);
    }
    
    public static SymbolTableFunctionTypeEntry type_sink_sclv(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int w = fum.getParent().findParameter("WIDTH").getValue();
        return _type_sink(fum,st,args,26,w);
    }
    
    /**
     * Same as the plain sink, except that _type_cond_sink places a code 0 parameter before the
     * data parameter.
     */
    public static SymbolTableFunctionTypeEntry type_cond_sink_scuint(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int w = fum.getParent().findParameter("WIDTH").getValue();
        return _type_cond_sink(fum,st,args,22,w);
    }
    
    public static SymbolTableFunctionTypeEntry type_cond_sink_scint(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int w = fum.getParent().findParameter("WIDTH").getValue();
        return _type_cond_sink(fum,st,args,21,w);
    }
    
    public static SymbolTableFunctionTypeEntry type_cond_sink_scbv(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int w = fum.getParent().findParameter("WIDTH").getValue();
        return _type_cond_sink(fum,st,args,25,w);
    }
    
    public static SymbolTableFunctionTypeEntry type_cond_sink_sclv(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int w = fum.getParent().findParameter("WIDTH").getValue();
        return _type_cond_sink(fum,st,args,26,w);
    }

    /**
     * Generic pass-through rule: one type of WIDTH bits, with the largest integer width among the
     * arguments, used for every argument and for the result. With no arguments the integer width
     * stays 0 and only the result is set.
     */
    public static SymbolTableFunctionTypeEntry type_scuint(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        return _type_all(fum,st,args,
                22,
                fuWidth);
    }
    
    public static SymbolTableFunctionTypeEntry type_scint(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        return _type_all(fum,st,args,
                21,
                fuWidth);
    }
    
    public static SymbolTableFunctionTypeEntry type_scufixed(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        return _type_all(fum,st,args,
                24,
                fuWidth);
    }
    
    public static SymbolTableFunctionTypeEntry type_scfixed(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        return _type_all(fum,st,args,
                23,
                fuWidth);
    }
    
    public static SymbolTableFunctionTypeEntry type_scbv(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        return _type_all(fum,st,args,
                25,
                fuWidth);
    }
    
    public static SymbolTableFunctionTypeEntry type_sclv(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        return _type_all(fum,st,args,
                26,
                fuWidth);
    }

    /**
     * Only a 32-bit unit accepts this rule; any other WIDTH returns null. With WIDTH 32 the shape
     * is that of type_scuint with code 10.
     */
    public static SymbolTableFunctionTypeEntry type_float(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        if (fuWidth != 32)
        {
            return null;
        }
        return _type_all(fum,st,args,
                10,
                fuWidth);
    }
    
    /**
     * Mirrors type_float, but requires a 64-bit unit and uses code 11.
     */
    public static SymbolTableFunctionTypeEntry type_double(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        if (fuWidth != 64)
        {
            return null;
        }
        return _type_all(fum,st,args,
                11,
                fuWidth);
    }
    
    /**
     * WIDTH is passed as both the bit width and the integer width, so the result has no fractional
     * bits. For example, WIDTH 16 gives a 16-bit result with 16 integer bits, plus one code 0
     * parameter.
     */
    public static SymbolTableFunctionTypeEntry type_bool_return_scuint(FUMethod fum, SymbolTable st,
                                                                       SymbolTableTypeEntry[] args)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        return _type_bool_return(fum,st,args,
                22,
                fuWidth,
                fuWidth);
    }

    public static SymbolTableFunctionTypeEntry type_bool_return_scint(FUMethod fum, SymbolTable st,
                                                                      SymbolTableTypeEntry[] args)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        return _type_bool_return(fum,st,args,
                21,
                fuWidth,
                fuWidth);
    }

    public static SymbolTableFunctionTypeEntry type_bool_return_scufixed(FUMethod fum, SymbolTable st,
                                                                         SymbolTableTypeEntry[] args)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        return _type_bool_return(fum,st,args,
                24,
                fuWidth,
                fuWidth);
    }
    public static SymbolTableFunctionTypeEntry type_bool_return_scfixed(FUMethod fum, SymbolTable st,
                                                                        SymbolTableTypeEntry[] args)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        return _type_bool_return(fum,st,args,
                23,
                fuWidth,
                fuWidth);
    }
    public static SymbolTableFunctionTypeEntry type_bool_return_scbv(FUMethod fum, SymbolTable st,
                                                                     SymbolTableTypeEntry[] args)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        return _type_bool_return(fum,st,args,
                25,
                fuWidth,
                fuWidth);
    }
    public static SymbolTableFunctionTypeEntry type_bool_return_sclv(FUMethod fum, SymbolTable st,
                                                                     SymbolTableTypeEntry[] args)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        return _type_bool_return(fum,st,args,
                26,
                fuWidth,
                fuWidth);
    }
    
    //bool return
    public static SymbolTableFunctionTypeEntry type_return_bool(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        // No parameters are added, so the signature holds only a code 0 result; fum and args are
        // not read. The entry returned by the first addType is passed to addType again, and the
        // second return value is the one kept.
        SymbolTableBasicTypeEntry t = (SymbolTableBasicTypeEntry)st.addType(
                new SymbolTableBasicTypeEntry(
                        new BasicType(0)));
        
        t = (SymbolTableBasicTypeEntry)st.addType(t);
        
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.setSubType(t);
        return fe;
    }
    //scuint return
    public static SymbolTableFunctionTypeEntry type_return_scuint(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args){
        // Return-only rules add no parameters and do not read args. The result has WIDTH bits and
        // WIDTH integer bits, so it carries no fractional part.
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        return _type_return(fum,st,args,22,fuWidth,fuWidth);
    }
    //scint return
    public static SymbolTableFunctionTypeEntry type_return_scint(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args){
         int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        return _type_return(fum,st,args,21,fuWidth,fuWidth);
    }
    //scufixed return
    public static SymbolTableFunctionTypeEntry type_return_scufixed(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args){
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        return _type_return(fum,st,args,24,fuWidth,fuWidth);
    }
    //scfixed return
    public static SymbolTableFunctionTypeEntry type_return_scfixed(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args){
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        return _type_return(fum,st,args,23,fuWidth,fuWidth);
    }
    //scbv return
    public static SymbolTableFunctionTypeEntry type_return_scbv(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args){
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        return _type_return(fum,st,args,25,fuWidth,fuWidth);
    }
    //sclv return
    public static SymbolTableFunctionTypeEntry type_return_sclv(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args){
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        return _type_return(fum,st,args,26,fuWidth,fuWidth);
    }

    //immediates
    public static SymbolTableFunctionTypeEntry type_immedUI(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        // Immediate rules give the one parameter and the result the same type: WIDTH bits, with
        // the integer width of the first argument. _type_immed handles a floating argument paired
        // with a fixed-point code.
        return _type_immed(fum,st,args,22);
    }
    public static SymbolTableFunctionTypeEntry type_immedSI(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_immed(fum,st,args,21);
    }
    public static SymbolTableFunctionTypeEntry type_immedUF(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_immed(fum,st,args,24);
    }
    public static SymbolTableFunctionTypeEntry type_immedSF(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_immed(fum,st,args,23);
    }
    public static SymbolTableFunctionTypeEntry type_immedSP(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_immed(fum,st,args,10);
    }
    public static SymbolTableFunctionTypeEntry type_immedDP(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_immed(fum,st,args,11);
    }

    //fixed point mult: {return, arg0, arg1}
    public static SymbolTableFunctionTypeEntry type_mult_scufixed(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        // Fixed-point multiply. The array lists codes in {return, arg0, arg1} order, and
        // _type_mult makes the result twice WIDTH wide. Here all three slots use code 24.
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        return _type_mult(fum,st,args,new int[]{24,24,24},fuWidth);
    }
    public static SymbolTableFunctionTypeEntry type_mult_scfixed(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        return _type_mult(fum,st,args,new int[]{23,23,23},fuWidth);
    }
    /**
     * Mixed codes: the result and arg1 take 23, while arg0 takes 24.
     */
    public static SymbolTableFunctionTypeEntry type_mult_scUSfixed(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        return _type_mult(fum,st,args,new int[]{23,24,23},fuWidth);
    }
    /**
     * The result and arg0 take 23, while arg1 takes 24.
     */
    public static SymbolTableFunctionTypeEntry type_mult_scSUfixed(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        return _type_mult(fum,st,args,new int[]{23,23,24},fuWidth);
    }


    //addSubUI
    public static SymbolTableFunctionTypeEntry type_addSubUI(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        // Two-operand add/sub. _type_addSub checks both args[0] and args[1] for fractional bits
        // and gives both data parameters the larger of their two integer widths.
        return _type_addSub(fum,st,args,22);
    }
    //cAddSubSLdSClrUI
    public static SymbolTableFunctionTypeEntry type_cAddSubSLdSClrUI(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        // Both flags set: 8 parameters, made of three data ports, two conditional entries, the
        // clear flag, ld and xecute. The integer width comes from args[3].
        return _type_cAddSubSLdSClr(fum,st,args,22,true,true);
    }

    //addSubSLdUI
    public static SymbolTableFunctionTypeEntry type_addSubSLdUI(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        // Neither flag set: 5 parameters, three data ports then ld and xecute. The integer width
        // comes from args[2].
        return _type_cAddSubSLdSClr(fum,st,args,22,false,false);
    }

    //cAddSubSLdUI
    public static SymbolTableFunctionTypeEntry type_cAddSubSLdUI(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        // Conditional only: 7 parameters with no clear flag. The integer width comes from args[3].
        return _type_cAddSubSLdSClr(fum,st,args,22,false,true);
    }

    //addSubSLdSClrUI
    public static SymbolTableFunctionTypeEntry type_addSubSLdSClrUI(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        // Clear only: 6 parameters, with the clear flag between the data ports and ld. The integer
        // width comes from args[2].
        return _type_cAddSubSLdSClr(fum,st,args,22,true,false);
    }
    //addSubSI
    public static SymbolTableFunctionTypeEntry type_addSubSI(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_addSub(fum,st,args,21);
    }
    //cAddSubSLdSClrSI
    public static SymbolTableFunctionTypeEntry type_cAddSubSLdSClrSI(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        // Same flag patterns as the UI wrappers above; only the type code changes to 21. The UF
        // and SF groups below follow the same layout with codes 24 and 23.
        return _type_cAddSubSLdSClr(fum,st,args,21,true,true);
    }

    //addSubSLdSI
    public static SymbolTableFunctionTypeEntry type_addSubSLdSI(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_cAddSubSLdSClr(fum,st,args,21,false,false);
    }

    //cAddSubSLdSI
    public static SymbolTableFunctionTypeEntry type_cAddSubSLdSI(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_cAddSubSLdSClr(fum,st,args,21,false,true);
    }

    //addSubSLdSClrSI
    public static SymbolTableFunctionTypeEntry type_addSubSLdSClrSI(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_cAddSubSLdSClr(fum,st,args,21,true,false);
    }
    //addSubUF
    public static SymbolTableFunctionTypeEntry type_addSubUF(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_addSub(fum,st,args,24);
    }
    //cAddSubSLdSClrUF
    public static SymbolTableFunctionTypeEntry type_cAddSubSLdSClrUF(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_cAddSubSLdSClr(fum,st,args,24,true,true);
    }

    //addSubSLdUF
    public static SymbolTableFunctionTypeEntry type_addSubSLdUF(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_cAddSubSLdSClr(fum,st,args,24,false,false);
    }

    //cAddSubSLdUF
    public static SymbolTableFunctionTypeEntry type_cAddSubSLdUF(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_cAddSubSLdSClr(fum,st,args,24,false,true);
    }

    //addSubSLdSClrUF
    public static SymbolTableFunctionTypeEntry type_addSubSLdSClrUF(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_cAddSubSLdSClr(fum,st,args,24,true,false);
    }

    //addSubSF
    public static SymbolTableFunctionTypeEntry type_addSubSF(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_addSub(fum,st,args,23);
    }
    //cAddSubSLdSClrSF
    public static SymbolTableFunctionTypeEntry type_cAddSubSLdSClrSF(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_cAddSubSLdSClr(fum,st,args,23,true,true);
    }

    //addSubSLdSF
    public static SymbolTableFunctionTypeEntry type_addSubSLdSF(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_cAddSubSLdSClr(fum,st,args,23,false,false);
    }

    //cAddSubSLdSF
    public static SymbolTableFunctionTypeEntry type_cAddSubSLdSF(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_cAddSubSLdSClr(fum,st,args,23,false,true);
    }

    //addSubSLdSClrSF
    public static SymbolTableFunctionTypeEntry type_addSubSLdSClrSF(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_cAddSubSLdSClr(fum,st,args,23,true,false);
    }
    //addSubSP
    public static SymbolTableFunctionTypeEntry type_addSubSP(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        // Unlike _type_cAddSub, _type_addSub does not skip its fractional-bit check when
        // isFloating holds. Operands whose integer width differs from their bit width are
        // therefore rejected here unless isFixed holds for code 10.
        return _type_addSub(fum,st,args,10);
    }
    //addSubDP
    public static SymbolTableFunctionTypeEntry type_addSubDP(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_addSub(fum,st,args,11);
    }

    //cAddSubUI
    public static SymbolTableFunctionTypeEntry type_cAddSubUI(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        // Conditional add/sub. _type_cAddSub reads only args[2], both for the check and for the
        // integer width, and builds three data ports followed by ld and xecute.
        return _type_cAddSub(fum,st,args,22);
    }
    //cAddSubSI
    public static SymbolTableFunctionTypeEntry type_cAddSubSI(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_cAddSub(fum,st,args,21);
    }
    //cAddSubUF
    public static SymbolTableFunctionTypeEntry type_cAddSubUF(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_cAddSub(fum,st,args,24);
    }
    //cAddSubSF
    public static SymbolTableFunctionTypeEntry type_cAddSubSF(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_cAddSub(fum,st,args,23);
    }
    //cAddSubSP
    public static SymbolTableFunctionTypeEntry type_cAddSubSP(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_cAddSub(fum,st,args,10);
    }
    //cAddSubDP
    public static SymbolTableFunctionTypeEntry type_cAddSubDP(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_cAddSub(fum,st,args,11);
    }


    //cLdUI
    public static SymbolTableFunctionTypeEntry type_cLdUI(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        // Conditional load. _type_cLd takes the integer width from args[1] and yields two data
        // ports and one code 0 parameter.
        return _type_cLd(fum,st,args,22);
    }
    //cLdSI
    public static SymbolTableFunctionTypeEntry type_cLdSI(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_cLd(fum,st,args,21);
    }
    //cLdUF
    public static SymbolTableFunctionTypeEntry type_cLdUF(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_cLd(fum,st,args,24);
    }
    //cLdSF
    public static SymbolTableFunctionTypeEntry type_cLdSF(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_cLd(fum,st,args,23);
    }
    //cLdBV
    public static SymbolTableFunctionTypeEntry type_cLdBV(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_cLd(fum,st,args,25);
    }

    //muxLdUI
    public static SymbolTableFunctionTypeEntry type_muxLdUI(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        // Mux load differs from cLd only in how the width is found: it uses the larger integer
        // width of args[0] and args[1], and it checks both for fractional bits.
        return _type_muxLd(fum,st,args,22);
    }
    //muxLdSI
    public static SymbolTableFunctionTypeEntry type_muxLdSI(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_muxLd(fum,st,args,21);
    }
    //muxLdUF
    public static SymbolTableFunctionTypeEntry type_muxLdUF(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_muxLd(fum,st,args,24);
    }
    //muxLdSF
    public static SymbolTableFunctionTypeEntry type_muxLdSF(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_muxLd(fum,st,args,23);
    }
    //muxLdBV
    public static SymbolTableFunctionTypeEntry type_muxLdBV(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_muxLd(fum,st,args,25);
    }

    //mCLdUI
    public static SymbolTableFunctionTypeEntry type_mCLdUI(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        // _type_mCLd checks args[0] through args[2] but takes the integer width from args[2]
        // alone. The signature is three data ports followed by ld and xecute.
        return _type_mCLd(fum,st,args,22);
    }
    //mCLdSI
    public static SymbolTableFunctionTypeEntry type_mCLdSI(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_mCLd(fum,st,args,21);
    }
    //mCLdUF
    public static SymbolTableFunctionTypeEntry type_mCLdUF(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_mCLd(fum,st,args,24);
    }
    //mCLdSF
    public static SymbolTableFunctionTypeEntry type_mCLdSF(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_mCLd(fum,st,args,23);
    }
    //mCLdBV
    public static SymbolTableFunctionTypeEntry type_mCLdBV(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_mCLd(fum,st,args,25);
    }
    //cSLdSClrUI
    public static SymbolTableFunctionTypeEntry type_cSLdSClrUI(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        // _type_cSLdSClr takes the integer width from args[1] and returns two data ports followed
        // by three code 0 parameters.
        return _type_cSLdSClr(fum,st,args,22);
    }
    //cSLdSClrSI
    public static SymbolTableFunctionTypeEntry type_cSLdSClrSI(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_cSLdSClr(fum,st,args,21);
    }
    //cSLdSClrUF
    public static SymbolTableFunctionTypeEntry type_cSLdSClrUF(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_cSLdSClr(fum,st,args,24);
    }
    //cSLdSClrSF
    public static SymbolTableFunctionTypeEntry type_cSLdSClrSF(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_cSLdSClr(fum,st,args,23);
    }
    //cSLdSClrBV
    public static SymbolTableFunctionTypeEntry type_cSLdSClrBV(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_cSLdSClr(fum,st,args,25);
    }

    //reg_cLdUI
    public static SymbolTableFunctionTypeEntry type_reg_cLdUI(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        // _type_reg_cLd produces the same two-data, one-flag shape as _type_cLd and also reads
        // only args[1].
        return _type_reg_cLd(fum,st,args,22);
    }
    //reg_cLdSI
    public static SymbolTableFunctionTypeEntry type_reg_cLdSI(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_reg_cLd(fum,st,args,21);
    }
    //reg_cLdUF
    public static SymbolTableFunctionTypeEntry type_reg_cLdUF(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_reg_cLd(fum,st,args,24);
    }
    //reg_cLdSF
    public static SymbolTableFunctionTypeEntry type_reg_cLdSF(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_reg_cLd(fum,st,args,23);
    }
    //reg_cLdBV
    public static SymbolTableFunctionTypeEntry type_reg_cLdBV(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        return _type_reg_cLd(fum,st,args,25);
    }

    // Takes the file argument as given and returns void
    public static SymbolTableFunctionTypeEntry type_init_file(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args)
    {
        // Exactly one argument is required. Any other count returns null before anything is added
        // to st.
        if (args.length != 1)
        {
            return null;
        }
        // The result is built from code -1 with no width set here. The single argument entry
        // itself is reused as the parameter, so the parameter type is the argument's own type.
        SymbolTableBasicTypeEntry typeVoid = new SymbolTableBasicTypeEntry(new BasicType(-1));
        typeVoid = (SymbolTableBasicTypeEntry) st.addType(typeVoid);
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(args[0]);
        fe.setSubType(typeVoid);
        return fe;
    }

    /**
     * Builds the signature for the add/sub family with sync load and optional clear and condition.
     * The parameter order is fixed: three data ports, then the two conditional entries if
     * conditional is set, then the clear flag if clearBit is set, then ld and xecute. That gives 5
     * to 8 parameters, and callers bind by position, so reordering these addArg calls changes
     * every caller's meaning. The result and all data ports share one type of unit WIDTH, with the
     * integer width taken from operand 3 when conditional is set, otherwise from operand 2.
     */
    private static SymbolTableFunctionTypeEntry _type_cAddSubSLdSClr(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args,
                                               int type, boolean clearBit,boolean conditional)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        
        int dataArg = conditional ? 3 : 2;
        // With conditional false and exactly three arguments, index 2 is the last valid one. For
        // example, integer widths {8, 8, 12} with WIDTH 16 give a 16-bit type with 12 integer
        // bits.
        int intWidth = _getIntWidth(args[dataArg]);
        SymbolTableBasicTypeEntry typeWidth = new SymbolTableBasicTypeEntry(new BasicType(type));
        // A basic type whose integer width differs from its bit width has fractional bits. That is
        // only allowed when the target type is fixed-point, otherwise the rule logs and returns
        // null. For example, 16 bits with 8 integer bits has 8 fractional bits and is rejected for
        // an integer type. Operand dataArg is read here, so args must hold more entries than that index.
        if( (_getIntWidth(args[dataArg])!=_getWidth(args[dataArg])) && (!typeWidth.getBasicType().isFixed()) )
        {
            _getLogger().severe("Non-integer used as input to an integer function");
            return null;
        }

        // Widths are set only after the check passes. The entry returned by addType then replaces
        // the local one, so every addArg below shares the registered entry.
        typeWidth.getBasicType().setBitWidth(fuWidth);
        typeWidth.getBasicType().setIntWidth(intWidth);
        typeWidth = (SymbolTableBasicTypeEntry)st.addType(typeWidth);
        // One code 0 entry is registered and reused for the conditional, clear, ld and xecute
        // slots.
        SymbolTableBasicTypeEntry typeBool = new SymbolTableBasicTypeEntry(new BasicType(0));
        typeBool = (SymbolTableBasicTypeEntry)st.addType(typeBool);
        
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(typeWidth);  // new1

        fe.addArg(typeWidth);  // newPort
        fe.addArg(typeWidth);  // old
        if(conditional)
        {
            fe.addArg(typeWidth);  // oldide
            fe.addArg(typeBool); // bcond
        }
        if(clearBit)
            fe.addArg(typeBool);
        fe.addArg(typeBool); // ld
        fe.addArg(typeBool); // xecute
        fe.setSubType(
            typeWidth
            );

        return fe;
    }

    /**
     * Needs at least two arguments. The integer width is the larger of args[0] and args[1]; for
     * example, 6 and 10 with WIDTH 16 give a 16-bit type with 10 integer bits. Each operand is
     * checked on its own, and either one with fractional bits ends the rule with null unless the
     * code is fixed-point.
     */
    private static SymbolTableFunctionTypeEntry _type_addSub(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args,
                                       int type) 
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        int intWidth = (_getIntWidth(args[0])>_getIntWidth(args[1]))?_getIntWidth(args[0]):_getIntWidth(args[1]);
        
        SymbolTableBasicTypeEntry typeWidth = new SymbolTableBasicTypeEntry(new BasicType(type));
        if( (_getIntWidth(args[0])!=_getWidth(args[0])) && (!typeWidth.getBasicType().isFixed()))
        {
            _getLogger().severe("Non-integer used as input to an integer function");
            return null;
        }
        if( (_getIntWidth(args[1])!=_getWidth(args[1])) && (!typeWidth.getBasicType().isFixed()))
        {
            _getLogger().severe("Non-integer used as input to an integer function");
            return null;
        }
        typeWidth.getBasicType().setBitWidth(fuWidth);
        typeWidth.getBasicType().setIntWidth(intWidth);
        typeWidth = (SymbolTableBasicTypeEntry)st.addType(typeWidth);
        SymbolTableBasicTypeEntry typeWidthP = new SymbolTableBasicTypeEntry(new BasicType(type));
        
        typeWidthP = (SymbolTableBasicTypeEntry)st.addType(typeWidthP);
        SymbolTableBasicTypeEntry typeBool = new SymbolTableBasicTypeEntry(new BasicType(0));
        typeBool = (SymbolTableBasicTypeEntry)st.addType(typeBool);
        // The signature is the shared data type twice, then one code 0 parameter, with the data
        // type as the result. Arguments beyond the first two are never read.
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(typeWidth);
        fe.addArg(typeWidth);
        fe.addArg(typeBool);
        fe.setSubType(
            typeWidth
            );

        return fe;
    }

    /**
     * Only args[2] is read, so at least three arguments are needed; its integer width sets the
     * shared type. The fractional-bit check is skipped when the code is fixed-point or floating.
     * An operand with fewer integer bits than total bits is therefore accepted whenever isFloating
     * holds for the code.
     */
    private static SymbolTableFunctionTypeEntry _type_cAddSub(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args,
                                       int type )
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        
        int intWidth = (_getIntWidth(args[2]));
        SymbolTableBasicTypeEntry typeWidth = new SymbolTableBasicTypeEntry(new BasicType(type));
        if( (_getIntWidth(args[2])!=_getWidth(args[2])) && 
            (!typeWidth.getBasicType().isFixed()) &&
            (!typeWidth.getBasicType().isFloating()) )            
        {
            _getLogger().severe("Non-integer used as input to an integer function");
            return null;
        }
        typeWidth.getBasicType().setBitWidth(fuWidth);
        typeWidth.getBasicType().setIntWidth(intWidth);
        typeWidth = (SymbolTableBasicTypeEntry)st.addType(typeWidth);
        SymbolTableBasicTypeEntry typeWidthP = new SymbolTableBasicTypeEntry(new BasicType(type));
        
        typeWidthP = (SymbolTableBasicTypeEntry)st.addType(typeWidthP);
        SymbolTableBasicTypeEntry typeBool = new SymbolTableBasicTypeEntry(new BasicType(0));
        typeBool = (SymbolTableBasicTypeEntry)st.addType(typeBool);
        // Five parameters in a fixed order: three data ports, then ld and xecute. The data type is
        // also the result.
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(typeWidth); // newPort
        fe.addArg(typeWidth); // oldIde
        fe.addArg(typeWidth); // oldPort
        fe.addArg(typeBool);  // ld
        fe.addArg(typeBool);  // xecute
        fe.setSubType(
            typeWidth
            );

        return fe;
    }
    
    /**
     * Reads args[1], so at least two arguments are needed. Its integer width sets the data type,
     * and a non-fixed code with fractional bits logs and returns null.
     */
    private static SymbolTableFunctionTypeEntry _type_cLd(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args,
                                    int type)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        
        int intWidth = (_getIntWidth(args[1]));
        SymbolTableBasicTypeEntry typeWidth = new SymbolTableBasicTypeEntry(new BasicType(type));
        if( (_getIntWidth(args[1])!=_getWidth(args[1])) && 
            (!typeWidth.getBasicType().isFixed()))
        {
            _getLogger().severe("Non-integer used as input to an integer function");
            return null;
        }
        typeWidth.getBasicType().setBitWidth(fuWidth);
        typeWidth.getBasicType().setIntWidth(intWidth);
        typeWidth = (SymbolTableBasicTypeEntry)st.addType(typeWidth);
        SymbolTableBasicTypeEntry typeBool = new SymbolTableBasicTypeEntry(new BasicType(0));
        typeBool = (SymbolTableBasicTypeEntry)st.addType(typeBool);
        // Two data ports and one code 0 parameter. args[0] is neither checked nor used for the
        // width.
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(typeWidth); // newPort
        fe.addArg(typeWidth); // oldPort
        fe.addArg(typeBool);  // ld        
        fe.setSubType(
            typeWidth
            );

        return fe;
    }
    
    /**
     * Both operands are checked for fractional bits, and the larger integer width wins; for
     * example, 4 and 7 give 7. At least two arguments are needed.
     */
    private static SymbolTableFunctionTypeEntry _type_muxLd(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args,
                                                        int type)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        
        int intWidth = (_getIntWidth(args[0])>_getIntWidth(args[1]))?_getIntWidth(args[0]):_getIntWidth(args[1]);
        SymbolTableBasicTypeEntry typeWidth = new SymbolTableBasicTypeEntry(new BasicType(type));
        if( (_getIntWidth(args[0])!=_getWidth(args[0])) && 
            (!typeWidth.getBasicType().isFixed()))
        {
            _getLogger().severe("Non-integer used as input to an integer function");
            return null;
        }
        if( (_getIntWidth(args[1])!=_getWidth(args[1])) && 
            (!typeWidth.getBasicType().isFixed()))
        {
            _getLogger().severe("Non-integer used as input to an integer function");
            return null;
        }
        typeWidth.getBasicType().setBitWidth(fuWidth);
        typeWidth.getBasicType().setIntWidth(intWidth);
        typeWidth = (SymbolTableBasicTypeEntry)st.addType(typeWidth);
        SymbolTableBasicTypeEntry typeBool = new SymbolTableBasicTypeEntry(new BasicType(0));
        typeBool = (SymbolTableBasicTypeEntry)st.addType(typeBool);
        // The output shape matches _type_cLd: two data ports and one code 0 parameter, with the
        // data type as the result.
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(typeWidth); // newPort
        fe.addArg(typeWidth); // oldPort
        fe.addArg(typeBool);  // ld
        fe.setSubType(
            typeWidth
            );

        return fe;
    }
    
    /**
     * Needs at least three arguments. Each of the first three is checked for fractional bits, but
     * only args[2] sets the integer width.
     */
    private static SymbolTableFunctionTypeEntry _type_mCLd(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args,
                                                       int type)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        
        int intWidth = (_getIntWidth(args[2]/*OLD_REGS_PORT*/));
        SymbolTableBasicTypeEntry typeWidth = new SymbolTableBasicTypeEntry(new BasicType(type));
        int argIndx = 0;
        // i and argIndx advance together, so the loop visits indices 0, 1 and 2 and returns null
        // at the first one that fails.
        for(int i=0; i<3; i++,argIndx++)
        {
        
            if( (_getIntWidth(args[argIndx])!=_getWidth(args[argIndx])) && 
                (!typeWidth.getBasicType().isFixed()))
            {
                _getLogger().severe("Non-integer used as input to an integer function");
                return null;
            }
        }
        typeWidth.getBasicType().setBitWidth(fuWidth);
        typeWidth.getBasicType().setIntWidth(intWidth);
        typeWidth = (SymbolTableBasicTypeEntry)st.addType(typeWidth);
        SymbolTableBasicTypeEntry typeBool = new SymbolTableBasicTypeEntry(new BasicType(0));
        typeBool = (SymbolTableBasicTypeEntry)st.addType(typeBool);
        // The order is old, new and register ports, then ld and xecute. All three data ports share
        // the registered entry.
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(typeWidth); // oldPort
        fe.addArg(typeWidth); // newPort
        fe.addArg(typeWidth); // newregs_port
        fe.addArg(typeBool);  // ld
        fe.addArg(typeBool);  // xecute
        fe.setSubType(
            typeWidth
            );

        return fe;
    }

    /**
     * Reads args[1] for both the check and the integer width, so at least two arguments are
     * needed.
     */
    private static SymbolTableFunctionTypeEntry _type_cSLdSClr(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args,
                                                           int type)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        
        int intWidth = (_getIntWidth(args[1]));
        SymbolTableBasicTypeEntry typeWidth = new SymbolTableBasicTypeEntry(new BasicType(type));
        if( (_getIntWidth(args[1])!=_getWidth(args[1])) && 
            (!typeWidth.getBasicType().isFixed()))
        {
            _getLogger().severe("Non-integer used as input to an integer function");
            return null;
        }
        typeWidth.getBasicType().setBitWidth(fuWidth);
        typeWidth.getBasicType().setIntWidth(intWidth);
        typeWidth = (SymbolTableBasicTypeEntry)st.addType(typeWidth);
        SymbolTableBasicTypeEntry typeBool = new SymbolTableBasicTypeEntry(new BasicType(0));
        typeBool = (SymbolTableBasicTypeEntry)st.addType(typeBool);
        // Two data parameters followed by three code 0 parameters; the data type is also the
        // result.
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(typeWidth); // old
        fe.addArg(typeWidth); // newPort
        fe.addArg(typeBool);  // clrbit
        fe.addArg(typeBool);  // ld
        fe.addArg(typeBool);  // structural type Clr
        fe.setSubType(
            typeWidth
            );

        return fe;
    }

    /**
     * Reads only args[1]. The result and both data ports share its integer width at WIDTH bits,
     * and a non-fixed code with fractional bits returns null.
     */
    private static SymbolTableFunctionTypeEntry _type_reg_cLd(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args,
                                       int type)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        
        int intWidth = (_getIntWidth(args[1]));
        SymbolTableBasicTypeEntry typeWidth = new SymbolTableBasicTypeEntry(new BasicType(type));
        if( (_getIntWidth(args[1])!=_getWidth(args[1])) && 
            (!typeWidth.getBasicType().isFixed()))
        {
            _getLogger().severe("Non-integer used as input to an integer function");
            return null;
        }
        typeWidth.getBasicType().setBitWidth(fuWidth);
        typeWidth.getBasicType().setIntWidth(intWidth);
        typeWidth = (SymbolTableBasicTypeEntry)st.addType(typeWidth);
        SymbolTableBasicTypeEntry typeBool = new SymbolTableBasicTypeEntry(new BasicType(0));
        typeBool = (SymbolTableBasicTypeEntry)st.addType(typeBool);
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(typeWidth); // oldPort
        fe.addArg(typeWidth); // newPort

        fe.addArg(typeBool);  // structural type ld
        fe.setSubType(
            typeWidth
            );

        return fe;
    }

    /**
     * The integer width starts from args[0]. When args[0] is a floating basic type and the code is
     * fixed-point, a warning is logged and the integer width becomes WIDTH. For example, WIDTH 16
     * then gives 16 bits with 16 integer bits and no fractional part.
     */
    private static SymbolTableFunctionTypeEntry _type_immed(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args,
                                    int type)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        
        SymbolTableBasicTypeEntry typeVar = new SymbolTableBasicTypeEntry(new BasicType(type));
        int intWidth = _getIntWidth(args[0]);
        if( _getBasicType(args[0]).isFloating() && typeVar.getBasicType().isFixed())
        {
            _getLogger().warning("Double given as argument to Immediate. Type with no fractional bits returned");
            intWidth = fuWidth;
        }
        typeVar.getBasicType().setBitWidth(fuWidth);
        typeVar.getBasicType().setIntWidth(intWidth);
        typeVar = (SymbolTableBasicTypeEntry)st.addType(typeVar);
        // The single parameter and the result are the same registered entry, so an immediate's
        // value and output always agree in type.
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(typeVar);
        fe.setSubType(
            typeVar
            );

        return fe;
    }

    /**
     * Needs exactly two arguments, otherwise null. type holds codes in {return, arg0, arg1} order
     * and is read as type[0] for the result and type[1+i] for each parameter.
     */
    private static SymbolTableFunctionTypeEntry _type_mult(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args,
                                    int[] type, int fuWidth)
    {
        if(args.length != 2)
        {
            return null;
        }
        
        // The result's integer width is the sum of both operands' integer widths, and its bit
        // width is twice fuWidth. For example, fuWidth 16 with integer widths 4 and 6 gives a
        // 32-bit result with 10 integer bits.
        int intWidth = 0;
        for(int i=0; i<args.length; i++)
        {
            intWidth += _getIntWidth(args[i]);
        }

        SymbolTableBasicTypeEntry returnType = new SymbolTableBasicTypeEntry(new BasicType(type[0]));
        returnType.getBasicType().setBitWidth(fuWidth*2);
        returnType.getBasicType().setIntWidth(intWidth);
        returnType = (SymbolTableBasicTypeEntry)st.addType(returnType);
        
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        // Each parameter keeps its own operand's integer width at fuWidth bits, so the two
        // parameters can be different entries. With widths 4 and 6 on a 16-bit unit they are 16/4
        // and 16/6.
        for(int i=0; i<args.length; i++)
        {
            SymbolTableBasicTypeEntry paramType = 
                new SymbolTableBasicTypeEntry(new BasicType(type[1+i]));
            paramType.getBasicType().setBitWidth(fuWidth);
            paramType.getBasicType().setIntWidth(_getIntWidth(args[i]));
            paramType = (SymbolTableBasicTypeEntry)st.addType(paramType);
        
            fe.addArg(paramType);
        }
        fe.setSubType(returnType);

        return fe;
    }

    
    /**
     * In this class, bits comes from WIDTH, DATA_WIDTH or WIDTH+1. The integer width is the
     * largest among all args; for widths 3, 9 and 5 it is 9. With zero args it stays 0 and no
     * parameters are added.
     */
    public static SymbolTableFunctionTypeEntry _type_all(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args,
                                                     int type, int bits)
    {
        int intWidth = 0;
        
        for(int i=0; i<args.length; i++)
        {
            int w = _getIntWidth(args[i]);
            if(i==0)
            {
                intWidth = w;
            }
            else
            {
                if(w > intWidth)
                intWidth = w;
            }
        }
        // The entry is registered first, its widths are then set on the returned object, and it is
        // passed to addType once more. The entry from that last call is the one used for every
        // parameter and for the result.
        SymbolTableBasicTypeEntry t = (SymbolTableBasicTypeEntry)st.addType(
                new SymbolTableBasicTypeEntry(
                        new BasicType(type)));
        t.getBasicType().setBitWidth(bits);
        t.getBasicType().setIntWidth(intWidth);
        
        
        t = (SymbolTableBasicTypeEntry)st.addType(t);
        
        // One parameter per argument, all the same entry, so the parameter count follows
        // args.length.
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        for(int i=0; i<args.length; i++)
        {
            fe.addArg(t);
        }
       
        fe.setSubType(t);
        return fe;
    }
    
   
    /**
     * Only the result is set; args and fum are not read. The caller supplies both the bit width
     * and the integer width.
     */
    public static SymbolTableFunctionTypeEntry _type_return(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args,int type,
                                                            int bits,int intBits)
    {
        SymbolTableBasicTypeEntry t = (SymbolTableBasicTypeEntry)st.addType(
                new SymbolTableBasicTypeEntry(
                        new BasicType(type)));
        t.getBasicType().setBitWidth(bits);
        t.getBasicType().setIntWidth(intBits);
        t = (SymbolTableBasicTypeEntry)st.addType(t);
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.setSubType(t);
        return fe;
    }

    /**
     * args is not read. The single parameter uses the given bits as both its bit width and its
     * integer width. The result is a code -1 entry with bit width 0.
     */
    public static SymbolTableFunctionTypeEntry _type_sink(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args,
                                                            int type, int bits)
    {
        int intBits = bits;
        SymbolTableBasicTypeEntry arg = (SymbolTableBasicTypeEntry)st.addType(
                new SymbolTableBasicTypeEntry(
                        new BasicType(type)));
        arg.getBasicType().setBitWidth(bits);
        arg.getBasicType().setIntWidth(intBits);
        arg = (SymbolTableBasicTypeEntry)st.addType(arg);
        SymbolTableBasicTypeEntry ret = (SymbolTableBasicTypeEntry)st.addType(
                new SymbolTableBasicTypeEntry(
                        new BasicType(-1)));
        ret.getBasicType().setBitWidth(0);
        ret = (SymbolTableBasicTypeEntry)st.addType(ret);
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(arg);
        fe.setSubType(ret);
        return fe;
    }

    /**
     * Like _type_sink, but a code 0 parameter comes first and the data parameter second; args is
     * not read.
     */
    public static SymbolTableFunctionTypeEntry _type_cond_sink(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args,
                                                          int type, int bits)
    {
        int intBits = bits;
        SymbolTableBasicTypeEntry cond = (SymbolTableBasicTypeEntry)st.addType(
                new SymbolTableBasicTypeEntry(
                        new BasicType(0)));
        cond = (SymbolTableBasicTypeEntry)st.addType(cond);
        SymbolTableBasicTypeEntry arg = (SymbolTableBasicTypeEntry)st.addType(
                new SymbolTableBasicTypeEntry(
                        new BasicType(type)));
        arg.getBasicType().setBitWidth(bits);
        arg.getBasicType().setIntWidth(intBits);
        arg = (SymbolTableBasicTypeEntry)st.addType(arg);
        SymbolTableBasicTypeEntry ret = (SymbolTableBasicTypeEntry)st.addType(
                new SymbolTableBasicTypeEntry(
                        new BasicType(-1)));
        ret.getBasicType().setBitWidth(0);
        ret = (SymbolTableBasicTypeEntry)st.addType(ret);
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        // For WIDTH 8 with code 22, the parameters are the code 0 entry and then an 8-bit entry
        // with 8 integer bits, and the result is the code -1 entry.
        fe.addArg(cond);
        fe.addArg(arg);
        fe.setSubType(ret);
        return fe;
    }

    /**
     * The reverse of the sink shape: one code 0 parameter, and a result of the given code and
     * widths. args is not read.
     */
    public static SymbolTableFunctionTypeEntry _type_bool_return(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args,
                                                                    int type, int bits, int intBits)
    {
        SymbolTableBasicTypeEntry t = (SymbolTableBasicTypeEntry)st.addType(
                new SymbolTableBasicTypeEntry(
                        new BasicType(type)));
        t.getBasicType().setBitWidth(bits);
        t.getBasicType().setIntWidth(intBits);
        t = (SymbolTableBasicTypeEntry)st.addType(t);
        
        SymbolTableBasicTypeEntry arg = (SymbolTableBasicTypeEntry)st.addType(
                new SymbolTableBasicTypeEntry(
                        new BasicType(0)));
        arg = (SymbolTableBasicTypeEntry)st.addType(arg);
        
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        fe.addArg(arg);
        fe.setSubType(t);
        return fe;
    }

    
    /**
     * Every argument and the result share one type: WIDTH bits, with the largest integer width
     * across args. For example, WIDTH 32 with integer widths 8 and 12 gives 32/12. Unlike
     * _type_addSub, no fractional-bit check is made.
     */
    private static SymbolTableFunctionTypeEntry _type_add(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args,
                                    int type)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        int intWidth = 0;
        
        for(int i=0; i<args.length; i++)
        {
            int w = _getIntWidth(args[i]);
            if(i==0)
            {
                intWidth = w;
            }
            else
            {
                if(w > intWidth)
                intWidth = w;
            }
        }
        SymbolTableBasicTypeEntry basicType = new SymbolTableBasicTypeEntry(new BasicType(type));
        basicType.getBasicType().setBitWidth(fuWidth);
        basicType.getBasicType().setIntWidth(intWidth);
        basicType = (SymbolTableBasicTypeEntry)st.addType(basicType);
        
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        // The parameter count equals args.length, so with no arguments the signature has only a
        // result, of integer width 0.
        for(int i=0; i<args.length; i++)
        {
            fe.addArg(basicType);
        }
        fe.setSubType(basicType);
        return fe;
    }
    
    /**
     * Reads only args[0], so at least one argument is needed; any later argument is not inspected.
     * The value type takes WIDTH bits and args[0]'s integer width.
     */
    private static SymbolTableFunctionTypeEntry _type_shift(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args,
                                    int type)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        int shiftWidth = fum.getParent().findParameter("SHIFT_WIDTH").getValue();

        // For example, WIDTH 32, SHIFT_WIDTH 5 and args[0] with 20 integer bits give a value type
        // of 32/20 and a 5-bit shift type.
        int intWidth = _getIntWidth(args[0]);

        SymbolTableBasicTypeEntry basicType = new SymbolTableBasicTypeEntry(new BasicType(type));
        basicType.getBasicType().setBitWidth(fuWidth);
        basicType.getBasicType().setIntWidth(intWidth);
        basicType = (SymbolTableBasicTypeEntry)st.addType(basicType);
        
        // The shift amount always uses code 22 and SHIFT_WIDTH bits, with no integer width set
        // here, whatever the value's code is.
        SymbolTableBasicTypeEntry shiftType = new SymbolTableBasicTypeEntry(new BasicType(22));
        shiftType.getBasicType().setBitWidth(shiftWidth);
        shiftType = (SymbolTableBasicTypeEntry)st.addType(shiftType);

        // Exactly two parameters, the value and then the shift amount; the result is the value
        // type.
        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
            fe.addArg(basicType);
            fe.addArg(shiftType);
        
        fe.setSubType(basicType);
        return fe;
    }
    
    /**
     * Operands are typed as in _type_add, but the result is a code 0 entry with no width set here,
     * so it does not depend on WIDTH. For example, integer widths 5 and 7 on a 16-bit unit give
     * every operand a 16/7 type.
     */
    private static SymbolTableFunctionTypeEntry _type_cmp(FUMethod fum, SymbolTable st, SymbolTableTypeEntry[] args,
                                    int type)
    {
        int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        int intWidth = 0;
        
        for(int i=0; i<args.length; i++)
        {
            int w = _getIntWidth(args[i]);
            if(i==0)
            {
                intWidth = w;
            }
            else
            {
                if(w > intWidth)
                intWidth = w;
            }
        }
        SymbolTableBasicTypeEntry basicType = new SymbolTableBasicTypeEntry(new BasicType(type));
        basicType.getBasicType().setBitWidth(fuWidth);
        basicType.getBasicType().setIntWidth(intWidth);
        basicType = (SymbolTableBasicTypeEntry)st.addType(basicType);
        
        SymbolTableBasicTypeEntry returnType = new SymbolTableBasicTypeEntry(new BasicType(0));
        returnType = (SymbolTableBasicTypeEntry)st.addType(returnType);

        SymbolTableFunctionTypeEntry fe = new SymbolTableFunctionTypeEntry();
        for(int i=0; i<args.length; i++)
        {
            fe.addArg(basicType);
        }
        fe.setSubType(returnType);
        return fe;
    }
    
    /**
     * When the entry is not a SymbolTableBasicTypeEntry, logs a severe message with the entry's
     * name and location and returns null.
     */
    private static BasicType _getBasicType(SymbolTableTypeEntry type) 
    {
        if(!(type instanceof SymbolTableBasicTypeEntry))
        {
            _getLogger().severe("Type is not a basic Type "+type.getEntryName(),type.getLocation());
            return null;
        }

        return ((SymbolTableBasicTypeEntry)type).getBasicType();
    }
    
    /**
     * A non-basic entry yields 0 after _getBasicType logs, so the builders treat that operand as
     * having integer width 0 when taking maxima or sums.
     */
    private static int _getIntWidth(SymbolTableTypeEntry type) 
    {
        BasicType bt = _getBasicType(type);
        if(bt != null)
        {
            return bt.getIntWidth();
        }
        return 0;
    }
    
    /**
     * Also returns 0 for a non-basic entry. In the builders' fractional-bit checks such an operand
     * compares 0 with 0 and passes, while each of these calls logs again.
     */
    private static int _getWidth(SymbolTableTypeEntry type)
    {
        BasicType bt = _getBasicType(type);
        if(bt != null)
        {
            return bt.getBitWidth();
        }
        return 0;
    }
}
