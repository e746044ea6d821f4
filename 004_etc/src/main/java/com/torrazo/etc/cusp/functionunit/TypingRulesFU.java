/*
 * Builds the function signatures that a function unit offers for each operation, from the types of
 * the arguments at a call site. Each public static type_ rule picks a BasicType kind and, where
 * needed, reads width parameters such as WIDTH, SHIFT_WIDTH, WIDTHOUT, DATA_WIDTH or
 * PARTIAL_DATA_WIDTH from the unit that owns the FUMethod. It then hands off to a private builder
 * that returns a CdfgFunctionType made of a result type and a list of parameter types. Total
 * widths come from unit parameters, while integer widths are mostly copied from the call-site
 * arguments, often the widest of them. A null result means the rule does not match, for example a
 * float unit whose WIDTH is not 32, or fractional input to an integer-only builder. The rules keep
 * no mutable state, so they can be called in any order.
 */
package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.language.helper.IOpHelperFactory;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgFunctionType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every rule is static and the class declares no fields, so each call depends only on the
 * FUMethod, the argument types and the unit's parameter values.
 */
public class TypingRulesFU extends ReflectingHelperFactory implements IOpHelperFactory {

	/**
	 * Fetched on each use rather than cached in a field; the builders log through it when they
	 * reject an argument type.
	 */
	private static CuspLogger _getLogger() {
		return CuspLogger.getLogger();
	}

	
	//type definition functions
	
	
	public static CdfgFunctionType type_add_scuint(FUMethod fum, CdfgType[] args) {
		// Unsigned adder: every operand and the result get the unit's WIDTH and the widest integer
		// width among the arguments; see _type_add.
		return _type_add(fum, args, BasicType.Kind.UINT);
	}
	/**
	 * Signed variant of the adder rule; the result kind matches the operand kind.
	 */
	public static CdfgFunctionType type_add_scint(FUMethod fum, CdfgType[] args) {
		return _type_add(fum, args, BasicType.Kind.SINT);
	}
	/**
	 * Fixed-point adders keep the widest argument integer width, so fractional bits are WIDTH
	 * minus that value.
	 */
	public static CdfgFunctionType type_add_scufixed(FUMethod fum, CdfgType[] args) {
		return _type_add(fum, args, BasicType.Kind.SC_UFIXED);
	}
	public static CdfgFunctionType type_add_scfixed(FUMethod fum, CdfgType[] args) {
		return _type_add(fum, args, BasicType.Kind.SC_FIXED);
	}
	/**
	 * Same rule as type_add_float: FLOAT kind, and unlike the float multiplier no WIDTH check is
	 * made.
	 */
	public static CdfgFunctionType type_addt_float(FUMethod fum, CdfgType[] args) {
		return _type_add(fum, args, BasicType.Kind.FLOAT);
	}
	public static CdfgFunctionType type_add_double(FUMethod fum, CdfgType[] args) {
		return _type_add(fum, args, BasicType.Kind.DOUBLE);
	}
	public static CdfgFunctionType type_add_float(FUMethod fum, CdfgType[] args) {
		return _type_add(fum, args, BasicType.Kind.FLOAT);
	}
	/**
	 * Returns null unless the unit is 32 bits wide, so a multiplier of any other width never
	 * matches float operands; otherwise the signature is built as for an add, all operands and the
	 * result FLOAT.
	 */
	public static CdfgFunctionType type_mult_float(FUMethod fum, CdfgType[] args) {
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		if (fuWidth !=32)
			return null;
		return _type_add(fum, args, BasicType.Kind.FLOAT);
	}
	/**
	 * Double counterpart: only a 64-bit unit matches, every other WIDTH gives null.
	 */
	public static CdfgFunctionType type_mult_double(FUMethod fum, CdfgType[] args) {
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		if (fuWidth !=64)
			return null;
		return _type_add(fum, args, BasicType.Kind.DOUBLE);
	}

	/**
	 * Shift rules keep the kind of the shifted value for the result, while the shift amount is
	 * always typed as unsigned with SHIFT_WIDTH bits; see _type_shift.
	 */
	public static CdfgFunctionType type_shift_scuint(FUMethod fum, CdfgType[] args) {

		return _type_shift(fum, args, BasicType.Kind.UINT);
	}

	public static CdfgFunctionType type_shift_scint(FUMethod fum, CdfgType[] args) {
		return _type_shift(fum, args, BasicType.Kind.SINT);
	}

	/**
	 * Bit-vector and fixed-point shifts use the same two-parameter layout as the integer ones.
	 */
	public static CdfgFunctionType type_shift_scbv(FUMethod fum, CdfgType[] args) {

		return _type_shift(fum, args, BasicType.Kind.SC_BV);
	}

	public static CdfgFunctionType type_shift_scufix(FUMethod fum, CdfgType[] args) {

		return _type_shift(fum, args, BasicType.Kind.SC_UFIXED);
	}

	public static CdfgFunctionType type_shift_scfix(FUMethod fum, CdfgType[] args) {

		return _type_shift(fum, args, BasicType.Kind.SC_FIXED);
	}


	/**
	 * Comparison rules return BOOL whatever the operand kind; operands share WIDTH and the widest
	 * argument integer width.
	 */
	public static CdfgFunctionType type_cmp_scuint(FUMethod fum, CdfgType[] args) {

		return _type_cmp(fum, args, BasicType.Kind.UINT);
	}
	public static CdfgFunctionType type_cmp_scint(FUMethod fum, CdfgType[] args) {

		return _type_cmp(fum, args, BasicType.Kind.SINT);
	}
	public static CdfgFunctionType type_cmp_scufixed(FUMethod fum, CdfgType[] args) {

		return _type_cmp(fum, args, BasicType.Kind.SC_UFIXED);
	}
	public static CdfgFunctionType type_cmp_scfixed(FUMethod fum, CdfgType[] args) {

		return _type_cmp(fum, args, BasicType.Kind.SC_FIXED);
	}
	/**
	 * Float and double comparisons read WIDTH but, unlike the float multipliers, do not test its
	 * value.
	 */
	public static CdfgFunctionType type_cmp_float(FUMethod fum, CdfgType[] args) {

		return _type_cmp(fum, args, BasicType.Kind.FLOAT);
	}
	public static CdfgFunctionType type_cmp_double(FUMethod fum, CdfgType[] args) {

		return _type_cmp(fum, args, BasicType.Kind.DOUBLE);
	}
	
	/**
	 * Operands and result are one bit wider than the unit, e.g. WIDTH 16 gives 17-bit types with
	 * the widest argument integer width.
	 */
	public static CdfgFunctionType type_plusone_scuint(FUMethod fum, CdfgType[] args) {
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		return _type_all(fum, args, BasicType.Kind.UINT, fuWidth+1);
	}
	public static CdfgFunctionType type_plusone_scint(FUMethod fum, CdfgType[] args) {
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		return _type_all(fum, args, BasicType.Kind.SINT, fuWidth+1);
	}
	public static CdfgFunctionType type_plusone_scufixed(FUMethod fum, CdfgType[] args) {
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		return _type_all(fum, args, BasicType.Kind.SC_UFIXED, fuWidth+1);
	}
	public static CdfgFunctionType type_plusone_scfixed(FUMethod fum, CdfgType[] args) {
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		return _type_all(fum, args, BasicType.Kind.SC_FIXED, fuWidth+1);
	}

	/**
	 * Width comes from DATA_WIDTH instead of WIDTH, and the kind is always unsigned whatever the
	 * call-site types are.
	 */
	public static CdfgFunctionType type_bus_collect_read(FUMethod fum, CdfgType[] args) {
		int fuWidth = fum.getParent().findParameter("DATA_WIDTH").getValue();
		return _type_all(fum, args, BasicType.Kind.UINT, fuWidth);
	}
	
  /**
   * Sink rules take one value of WIDTH bits with no fractional bits and return VOID; the call-site
   * argument types are not inspected.
   */
  public static CdfgFunctionType type_sink_scuint(FUMethod fum, CdfgType[] args){
      int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
      return _type_sink(fum,args,BasicType.Kind.UINT,fuWidth);
  }
  public static CdfgFunctionType type_sink_scint(FUMethod fum, CdfgType[] args){
      int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
      return _type_sink(fum,args,BasicType.Kind.SINT,fuWidth);
  }
  public static CdfgFunctionType type_sink_scbv(FUMethod fum, CdfgType[] args){
      int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
      return _type_sink(fum,args,BasicType.Kind.SC_BV,fuWidth);
  }
  public static CdfgFunctionType type_sink_sclv(FUMethod fum, CdfgType[] args){
      int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
      return _type_sink(fum,args,BasicType.Kind.SC_LV,fuWidth);
  }
	
	/**
	 * Same as the collect read but sized by PARTIAL_DATA_WIDTH.
	 */
	public static CdfgFunctionType type_bus_collect_partial_read(FUMethod fum, CdfgType[] args) {
		int fuWidth = fum.getParent().findParameter("PARTIAL_DATA_WIDTH").getValue();
		return _type_all(fum, args, BasicType.Kind.UINT, fuWidth);
	}
	
  /**
   * Conditional sinks add a BOOL parameter ahead of the value; see _type_cond_sink for the order.
   */
  public static CdfgFunctionType type_cond_sink_scuint(FUMethod fum, CdfgType[] args){
      int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
      return _type_cond_sink(fum,args,BasicType.Kind.UINT,fuWidth);
  }
  public static CdfgFunctionType type_cond_sink_scint(FUMethod fum, CdfgType[] args){
      int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
      return _type_cond_sink(fum,args,BasicType.Kind.SINT,fuWidth);
  }
  public static CdfgFunctionType type_cond_sink_scbv(FUMethod fum, CdfgType[] args){
      int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
      return _type_cond_sink(fum,args,BasicType.Kind.SC_BV,fuWidth);
  }
  public static CdfgFunctionType type_cond_sink_sclv(FUMethod fum, CdfgType[] args){
      int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
      return _type_cond_sink(fum,args,BasicType.Kind.SC_LV,fuWidth);
  }

	/**
	 * Generic rules for units without a special shape: each parameter and the result use WIDTH
	 * bits and the widest argument integer width, one parameter per call-site argument.
	 */
	public static CdfgFunctionType type_scuint(FUMethod fum, CdfgType[] args) {
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		return _type_all(fum, args, BasicType.Kind.UINT, fuWidth);
	}
	public static CdfgFunctionType type_scint(FUMethod fum, CdfgType[] args) {
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		return _type_all(fum, args, BasicType.Kind.SINT, fuWidth);
	}
	public static CdfgFunctionType type_scufixed(FUMethod fum, CdfgType[] args) {
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		return _type_all(fum, args, BasicType.Kind.SC_UFIXED, fuWidth);
	}
	public static CdfgFunctionType type_scfixed(FUMethod fum, CdfgType[] args) {
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		return _type_all(fum, args, BasicType.Kind.SC_FIXED, fuWidth);
	}
	public static CdfgFunctionType type_scbv(FUMethod fum, CdfgType[] args) {
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		return _type_all(fum, args, BasicType.Kind.SC_BV, fuWidth);
	}
	public static CdfgFunctionType type_sclv(FUMethod fum, CdfgType[] args) {
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		return _type_all(fum, args, BasicType.Kind.SC_LV, fuWidth);
	}
	/**
	 * A floating unit matches only at 32 bits; any other WIDTH returns null before any type is
	 * built.
	 */
	public static CdfgFunctionType type_float(FUMethod fum, CdfgType[] args) {
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		if (fuWidth !=32)
			return null;
		return _type_all(fum, args, BasicType.Kind.FLOAT, fuWidth);
	}
	/**
	 * Double matches only at 64 bits, otherwise null.
	 */
	public static CdfgFunctionType type_double(FUMethod fum, CdfgType[] args) {
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		if (fuWidth !=64)
			return null;
		return _type_all(fum, args, BasicType.Kind.DOUBLE, fuWidth);
	}
	/**
	 * One BOOL parameter and a WIDTH-bit result whose bits are all integer; call-site arguments
	 * are ignored.
	 */
	public static CdfgFunctionType type_bool_return_scuint(FUMethod fum, CdfgType[] args) {
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		return _type_bool_return(fum, args, BasicType.Kind.UINT, fuWidth, fuWidth);
	}
	public static CdfgFunctionType type_bool_return_scint(FUMethod fum, CdfgType[] args) {
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		return _type_bool_return(fum, args, BasicType.Kind.SINT, fuWidth, fuWidth);
	}
	public static CdfgFunctionType type_bool_return_scufixed(FUMethod fum, CdfgType[] args) {
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		return _type_bool_return(fum, args, BasicType.Kind.SC_UFIXED, fuWidth, fuWidth);
	}
	public static CdfgFunctionType type_bool_return_scfixed(FUMethod fum, CdfgType[] args) {
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		return _type_bool_return(fum, args, BasicType.Kind.SC_FIXED, fuWidth, fuWidth);
	}

	public static CdfgFunctionType type_bool_return_scbv(FUMethod fum, CdfgType[] args) {
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		return _type_bool_return(fum, args, BasicType.Kind.SC_BV, fuWidth, fuWidth);
	}

	public static CdfgFunctionType type_bool_return_sclv(FUMethod fum, CdfgType[] args) {
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		return _type_bool_return(fum, args, BasicType.Kind.SC_LV, fuWidth, fuWidth);
	}
	
	/**
	 * No parameters and a BOOL result; neither the arguments nor the unit's parameters are read,
	 * so it matches any unit.
	 */
	public static CdfgFunctionType type_return_bool(FUMethod fum, CdfgType[] args) {
		BasicType t = BasicType.create(BasicType.Kind.BOOL);
		return CdfgFunctionType.create(t);
	}


	/**
	 * Parameterless readers returning a WIDTH-bit value with integer width equal to WIDTH, so no
	 * fractional bits.
	 */
	public static CdfgFunctionType type_return_scuint(FUMethod fum, CdfgType[] args) {
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		return _type_return(fum, args, BasicType.Kind.UINT, fuWidth, fuWidth);
	}
	public static CdfgFunctionType type_return_scint(FUMethod fum, CdfgType[] args) {
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		return _type_return(fum, args, BasicType.Kind.SINT, fuWidth, fuWidth);
	}
	public static CdfgFunctionType type_return_scufixed(FUMethod fum, CdfgType[] args) {
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		return _type_return(fum, args, BasicType.Kind.SC_UFIXED, fuWidth, fuWidth);
	}
	public static CdfgFunctionType type_return_scfixed(FUMethod fum, CdfgType[] args) {
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		return _type_return(fum, args, BasicType.Kind.SC_FIXED, fuWidth, fuWidth);
	}
	public static CdfgFunctionType type_return_scbv(FUMethod fum, CdfgType[] args) {
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		return _type_return(fum, args, BasicType.Kind.SC_BV, fuWidth, fuWidth);
	}
	public static CdfgFunctionType type_return_sclv(FUMethod fum, CdfgType[] args) {
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		return _type_return(fum, args, BasicType.Kind.SC_LV, fuWidth, fuWidth);
	}
	
	/**
	 * Immediate rules: one parameter and a result of the same type, sized by WIDTH with the
	 * literal's own integer width; floating literals on fixed kinds are handled in _type_immed.
	 */
	public static CdfgFunctionType type_immedUI(FUMethod fum, CdfgType[] args){
		return _type_immed(fum, args, BasicType.Kind.UINT);
  }
  public static CdfgFunctionType type_immedSI(FUMethod fum, CdfgType[] args){
  	return _type_immed(fum, args, BasicType.Kind.SINT);
  }
  public static CdfgFunctionType type_immedBV(FUMethod fum, CdfgType[] args){
  	return _type_immed(fum, args, BasicType.Kind.SC_BV);
  }
  public static CdfgFunctionType type_immedUF(FUMethod fum, CdfgType[] args){
  	return _type_immed(fum, args, BasicType.Kind.SC_UFIXED);
  }
  public static CdfgFunctionType type_immedSF(FUMethod fum, CdfgType[] args){
  	return _type_immed(fum, args, BasicType.Kind.SC_FIXED);
  }
  /**
   * SP and DP map to the FLOAT and DOUBLE kinds.
   */
  public static CdfgFunctionType type_immedSP(FUMethod fum, CdfgType[] args){
  	return _type_immed(fum, args, BasicType.Kind.FLOAT);
  }
  public static CdfgFunctionType type_immedDP(FUMethod fum, CdfgType[] args){
  	return _type_immed(fum, args, BasicType.Kind.DOUBLE);
  }

  
  
	/**
	 * Kind array order is result, first operand, second operand. The flag caps the result width at
	 * 64 bits when true; the big variants pass false and keep twice WIDTH.
	 */
	public static CdfgFunctionType type_mult_scuint(FUMethod fum, CdfgType[] args){

		return _type_mult_int(fum, args, new BasicType.Kind[]{BasicType.Kind.UINT, BasicType.Kind.UINT,BasicType.Kind.UINT},true);
	}
	public static CdfgFunctionType type_mult_scbiguint(FUMethod fum, CdfgType[] args){

		return _type_mult_int(fum,args, new BasicType.Kind[]{BasicType.Kind.UINT, BasicType.Kind.UINT,BasicType.Kind.UINT},false);
	}
	public static CdfgFunctionType type_mult_scint(FUMethod fum, CdfgType[] args){

		return _type_mult_int(fum,args, new BasicType.Kind[]{BasicType.Kind.SINT, BasicType.Kind.SINT,BasicType.Kind.SINT},true);
	}
	public static CdfgFunctionType type_mult_scbigint(FUMethod fum, CdfgType[] args){

		return _type_mult_int(fum,args, new BasicType.Kind[]{BasicType.Kind.SINT, BasicType.Kind.SINT,BasicType.Kind.SINT},false);
	}
	
	/**
	 * Result SINT, first operand UINT, second operand SINT.
	 */
	public static CdfgFunctionType type_mult_scUSint(FUMethod fum, CdfgType[] args){

		return _type_mult_int(fum,args, new BasicType.Kind[]{BasicType.Kind.SINT, BasicType.Kind.UINT,BasicType.Kind.SINT},true);
	}
	
	public static CdfgFunctionType type_mult_scUSbigint(FUMethod fum, CdfgType[] args){

		return _type_mult_int(fum,args, new BasicType.Kind[]{BasicType.Kind.SINT, BasicType.Kind.UINT,BasicType.Kind.SINT},false);
	}


	/**
	 * Result SINT, first operand SINT, second operand UINT.
	 */
	public static CdfgFunctionType type_mult_scSUint(FUMethod fum, CdfgType[] args){

		return _type_mult_int(fum,args, new BasicType.Kind[]{BasicType.Kind.SINT, BasicType.Kind.SINT,BasicType.Kind.UINT},true);
	}
	public static CdfgFunctionType type_mult_scSUbigint(FUMethod fum, CdfgType[] args){

		return _type_mult_int(fum,args, new BasicType.Kind[]{BasicType.Kind.SINT, BasicType.Kind.SINT,BasicType.Kind.UINT},false);
	}

	/**
	 * Fixed-point multipliers use the same kind ordering but no cap flag; widths follow
	 * _type_mult_fixed.
	 */
	public static CdfgFunctionType type_mult_scufixed(FUMethod fum, CdfgType[] args){

		return _type_mult_fixed(fum,args, new BasicType.Kind[]{BasicType.Kind.SC_UFIXED, BasicType.Kind.SC_UFIXED,BasicType.Kind.SC_UFIXED});
	}
	public static CdfgFunctionType type_mult_scfixed(FUMethod fum, CdfgType[] args){

		return _type_mult_fixed(fum,args, new BasicType.Kind[]{BasicType.Kind.SC_FIXED, BasicType.Kind.SC_FIXED,BasicType.Kind.SC_FIXED});
	}
	
	public static CdfgFunctionType type_mult_scUSfixed(FUMethod fum, CdfgType[] args){

		return _type_mult_fixed(fum,args, new BasicType.Kind[]{BasicType.Kind.SC_FIXED, BasicType.Kind.SC_UFIXED,BasicType.Kind.SC_FIXED});
	}
	public static CdfgFunctionType type_mult_scSUfixed(FUMethod fum, CdfgType[] args){

		return _type_mult_fixed(fum,args, new BasicType.Kind[]{BasicType.Kind.SC_FIXED, BasicType.Kind.SC_FIXED,BasicType.Kind.SC_UFIXED});
	}
  
	/**
	 * Kind order is operand A, operand B, accumulator input C, result; A and B get WIDTH, C and
	 * the result get WIDTHOUT.
	 */
	public static CdfgFunctionType type_fu_mac_scint(FUMethod fum, CdfgType[] args){

		return _type_fu_mac(fum,args, new BasicType.Kind[]{BasicType.Kind.SINT, BasicType.Kind.SINT,BasicType.Kind.SINT,BasicType.Kind.SINT});
	}
	/**
	 * Mixed-sign MAC: A is signed, B unsigned, accumulator and result signed.
	 */
	public static CdfgFunctionType type_fu_mac_scUSint(FUMethod fum, CdfgType[] args){

		return _type_fu_mac(fum,args, new BasicType.Kind[]{BasicType.Kind.SINT, BasicType.Kind.UINT,BasicType.Kind.SINT,BasicType.Kind.SINT});
	}
	public static CdfgFunctionType type_fu_mac_scSUint(FUMethod fum, CdfgType[] args){

		return _type_fu_mac(fum,args, new BasicType.Kind[]{BasicType.Kind.SINT, BasicType.Kind.SINT,BasicType.Kind.UINT,BasicType.Kind.SINT});
	}
	public static CdfgFunctionType type_fu_mac_scuint(FUMethod fum, CdfgType[] args){

		return _type_fu_mac(fum,args, new BasicType.Kind[]{BasicType.Kind.UINT, BasicType.Kind.UINT,BasicType.Kind.UINT,BasicType.Kind.UINT});
	}

  /**
   * Multiply-only use of a MAC unit: kind order is A, B, result, with no accumulator input.
   */
  public static CdfgFunctionType type_fu_mac_mul_scint(FUMethod fum, CdfgType[] args){
    return _type_fu_mac_mul(fum,args, new BasicType.Kind[]{BasicType.Kind.SINT, BasicType.Kind.SINT,BasicType.Kind.SINT});
  }
  public static CdfgFunctionType type_fu_mac_mul_scUSint(FUMethod fum, CdfgType[] args){
    return _type_fu_mac_mul(fum,args, new BasicType.Kind[]{BasicType.Kind.SINT, BasicType.Kind.UINT,BasicType.Kind.SINT});
  }
  public static CdfgFunctionType type_fu_mac_mul_scSUint(FUMethod fum, CdfgType[] args){
    return _type_fu_mac_mul(fum,args, new BasicType.Kind[]{BasicType.Kind.SINT, BasicType.Kind.SINT,BasicType.Kind.UINT});
  }
  public static CdfgFunctionType type_fu_mac_mul_scuint(FUMethod fum, CdfgType[] args){
    return _type_fu_mac_mul(fum,args, new BasicType.Kind[]{BasicType.Kind.UINT, BasicType.Kind.UINT,BasicType.Kind.UINT});
  }
  
	/**
	 * First kind is the result, the other four are parameter kinds in order; e.g. SUSUint gives a
	 * signed result with operands SINT, UINT, SINT, UINT.
	 */
	public static CdfgFunctionType type_multadd_scUUUUint(FUMethod fum, CdfgType[] args){

		return _type_fu_multadd(fum,args, new BasicType.Kind[]{BasicType.Kind.UINT, BasicType.Kind.UINT,BasicType.Kind.UINT, BasicType.Kind.UINT,BasicType.Kind.UINT});
	}

	public static CdfgFunctionType type_multadd_scSUSUint(FUMethod fum, CdfgType[] args){

		return _type_fu_multadd(fum,args, new BasicType.Kind[]{BasicType.Kind.SINT, BasicType.Kind.SINT,BasicType.Kind.UINT, BasicType.Kind.SINT,BasicType.Kind.UINT});
	}
	
	public static CdfgFunctionType type_multadd_scUSUSint(FUMethod fum, CdfgType[] args){

		return _type_fu_multadd(fum,args, new BasicType.Kind[]{BasicType.Kind.SINT, BasicType.Kind.UINT,BasicType.Kind.SINT, BasicType.Kind.UINT,BasicType.Kind.SINT});
	}

	public static CdfgFunctionType type_multadd_scSSSSint(FUMethod fum, CdfgType[] args){

		return _type_fu_multadd(fum,args, new BasicType.Kind[]{BasicType.Kind.SINT, BasicType.Kind.SINT,BasicType.Kind.SINT, BasicType.Kind.SINT,BasicType.Kind.SINT});
	}

	/**
	 * Flags are clearBit then conditional. With both true the signature has eight parameters and
	 * the integer width comes from args[3].
	 */
	public static CdfgFunctionType type_cAddSubSLdSClrUI(FUMethod fum, CdfgType[] args){
  	return _type_cAddSubSLdSClr(fum,args,BasicType.Kind.UINT,true,true);
  }
	public static CdfgFunctionType type_cAddSubSLdSClrSI(FUMethod fum, CdfgType[] args){
  	return _type_cAddSubSLdSClr(fum,args,BasicType.Kind.SINT,true,true);
  }
	public static CdfgFunctionType type_cAddSubSLdSClrUF(FUMethod fum, CdfgType[] args){
  	return _type_cAddSubSLdSClr(fum,args,BasicType.Kind.SC_UFIXED,true,true);
  }
	public static CdfgFunctionType type_cAddSubSLdSClrSF(FUMethod fum, CdfgType[] args){
  	return _type_cAddSubSLdSClr(fum,args,BasicType.Kind.SC_FIXED,true,true);
  }

	/**
	 * Conditional without clear bit: seven parameters, integer width from args[3].
	 */
	public static CdfgFunctionType type_cAddSubSLdUI(FUMethod fum, CdfgType[] args){
  	return _type_cAddSubSLdSClr(fum,args,BasicType.Kind.UINT,false,true);
  }
	public static CdfgFunctionType type_cAddSubSLdSI(FUMethod fum, CdfgType[] args){
  	return _type_cAddSubSLdSClr(fum,args,BasicType.Kind.SINT,false,true);
  }
	public static CdfgFunctionType type_cAddSubSLdUF(FUMethod fum, CdfgType[] args){
  	return _type_cAddSubSLdSClr(fum,args,BasicType.Kind.SC_UFIXED,false,true);
  }
	public static CdfgFunctionType type_cAddSubSLdSF(FUMethod fum, CdfgType[] args){
  	return _type_cAddSubSLdSClr(fum,args,BasicType.Kind.SC_FIXED,false,true);
  }

	/**
	 * Neither flag: five parameters, integer width from args[2].
	 */
	public static CdfgFunctionType type_addSubSLdUI(FUMethod fum, CdfgType[] args){
  	return _type_cAddSubSLdSClr(fum,args,BasicType.Kind.UINT,false,false);
  }
	public static CdfgFunctionType type_addSubSLdSI(FUMethod fum, CdfgType[] args){
  	return _type_cAddSubSLdSClr(fum,args,BasicType.Kind.SINT,false,false);
  }
	public static CdfgFunctionType type_addSubSLdUF(FUMethod fum, CdfgType[] args){
  	return _type_cAddSubSLdSClr(fum,args,BasicType.Kind.SC_UFIXED,false,false);
  }
	public static CdfgFunctionType type_addSubSLdSF(FUMethod fum, CdfgType[] args){
  	return _type_cAddSubSLdSClr(fum,args,BasicType.Kind.SC_FIXED,false,false);
  }

	/**
	 * Clear bit without condition: six parameters, integer width from args[2].
	 */
	public static CdfgFunctionType type_addSubSLdSClrUI(FUMethod fum, CdfgType[] args){
  	return _type_cAddSubSLdSClr(fum,args,BasicType.Kind.UINT,true,false);
  }
	public static CdfgFunctionType type_addSubSLdSClrSI(FUMethod fum, CdfgType[] args){
  	return _type_cAddSubSLdSClr(fum,args,BasicType.Kind.SINT,true,false);
  }
	public static CdfgFunctionType type_addSubSLdSClrUF(FUMethod fum, CdfgType[] args){
  	return _type_cAddSubSLdSClr(fum,args,BasicType.Kind.SC_UFIXED,true,false);
  }
	public static CdfgFunctionType type_addSubSLdSClrSF(FUMethod fum, CdfgType[] args){
  	return _type_cAddSubSLdSClr(fum,args,BasicType.Kind.SC_FIXED,true,false);
  }

	/**
	 * Add/subtract: two WIDTH operands plus one BOOL, presumably the mode select; integer kinds
	 * reject fractional inputs, float kinds pass.
	 */
	public static CdfgFunctionType type_addSubUI(FUMethod fum, CdfgType[] args){
  	return _type_addSub(fum,args,BasicType.Kind.UINT);
  }
	public static CdfgFunctionType type_addSubSI(FUMethod fum, CdfgType[] args){
  	return _type_addSub(fum,args,BasicType.Kind.SINT);
  }
	public static CdfgFunctionType type_addSubUF(FUMethod fum, CdfgType[] args){
  	return _type_addSub(fum,args,BasicType.Kind.SC_UFIXED);
  }
	public static CdfgFunctionType type_addSubSF(FUMethod fum, CdfgType[] args){
  	return _type_addSub(fum,args,BasicType.Kind.SC_FIXED);
  }
	public static CdfgFunctionType type_addSubSP(FUMethod fum, CdfgType[] args){
  	return _type_addSub(fum,args,BasicType.Kind.FLOAT);
  }
	public static CdfgFunctionType type_addSubDP(FUMethod fum, CdfgType[] args){
  	return _type_addSub(fum,args,BasicType.Kind.DOUBLE);
  }
    
  /**
   * Conditional add/subtract: three values and two BOOLs, integer width taken from the third
   * argument.
   */
  public static CdfgFunctionType type_cAddSubUI(FUMethod fum, CdfgType[] args){
  	return _type_cAddSub(fum,args,BasicType.Kind.UINT);
  }
  public static CdfgFunctionType type_cAddSubSI(FUMethod fum, CdfgType[] args){
  	return _type_cAddSub(fum,args,BasicType.Kind.SINT);
  }
  public static CdfgFunctionType type_cAddSubUF(FUMethod fum, CdfgType[] args){
  	return _type_cAddSub(fum,args,BasicType.Kind.SC_UFIXED);
  }
  public static CdfgFunctionType type_cAddSubSF(FUMethod fum, CdfgType[] args){
  	return _type_cAddSub(fum,args,BasicType.Kind.SC_FIXED);
  }
  public static CdfgFunctionType type_cAddSubSP(FUMethod fum, CdfgType[] args){
  	return _type_cAddSub(fum,args,BasicType.Kind.FLOAT);
  }
  public static CdfgFunctionType type_cAddSubDP(FUMethod fum, CdfgType[] args){
  	return _type_cAddSub(fum,args,BasicType.Kind.DOUBLE);
  }

  /**
   * Conditional load: two values and one BOOL, integer width from the second argument.
   */
  public static CdfgFunctionType type_cLdUI(FUMethod fum, CdfgType[] args){
  	return _type_cLd(fum,args,BasicType.Kind.UINT);
  }
  public static CdfgFunctionType type_cLdSI(FUMethod fum, CdfgType[] args){
  	return _type_cLd(fum,args,BasicType.Kind.SINT);
  }
  public static CdfgFunctionType type_cLdUF(FUMethod fum, CdfgType[] args){
  	return _type_cLd(fum,args,BasicType.Kind.SC_UFIXED);
  }
  public static CdfgFunctionType type_cLdSF(FUMethod fum, CdfgType[] args){
  	return _type_cLd(fum,args,BasicType.Kind.SC_FIXED);
  }
  public static CdfgFunctionType type_cLdBV(FUMethod fum, CdfgType[] args){
  	return _type_cLd(fum,args,BasicType.Kind.SC_BV);
  }
  
  
  /**
   * Mux load: same layout as the conditional load, but the integer width is the larger of the
   * first two arguments.
   */
  public static CdfgFunctionType type_muxLdUI(FUMethod fum, CdfgType[] args){
  	return _type_muxLd(fum,args,BasicType.Kind.UINT);
  }
  public static CdfgFunctionType type_muxLdSI(FUMethod fum, CdfgType[] args){
  	return _type_muxLd(fum,args,BasicType.Kind.SINT);
  }
  public static CdfgFunctionType type_muxLdUF(FUMethod fum, CdfgType[] args){
  	return _type_muxLd(fum,args,BasicType.Kind.SC_UFIXED);
  }
  public static CdfgFunctionType type_muxLdSF(FUMethod fum, CdfgType[] args){
  	return _type_muxLd(fum,args,BasicType.Kind.SC_FIXED);
  }
  public static CdfgFunctionType type_muxLdBV(FUMethod fum, CdfgType[] args){
  	return _type_muxLd(fum,args,BasicType.Kind.SC_BV);
  }
  
      
  /**
   * Layout of three values and two BOOLs, integer width from the third argument, with all of the
   * first three checked for fractional bits.
   */
  public static CdfgFunctionType type_mCLdUI(FUMethod fum, CdfgType[] args){
  	return _type_mCLd(fum,args,BasicType.Kind.UINT);
  }
  public static CdfgFunctionType type_mCLdSI(FUMethod fum, CdfgType[] args){
  	return _type_mCLd(fum,args,BasicType.Kind.SINT);
  }
  public static CdfgFunctionType type_mCLdUF(FUMethod fum, CdfgType[] args){
  	return _type_mCLd(fum,args,BasicType.Kind.SC_UFIXED);
  }
  public static CdfgFunctionType type_mCLdSF(FUMethod fum, CdfgType[] args){
  	return _type_mCLd(fum,args,BasicType.Kind.SC_FIXED);
  }
  public static CdfgFunctionType type_mCLdBV(FUMethod fum, CdfgType[] args){
  	return _type_mCLd(fum,args,BasicType.Kind.SC_BV);
  }

  
  /**
   * Two values and three BOOLs, integer width from the second argument.
   */
  public static CdfgFunctionType type_cSLdSClrUI(FUMethod fum, CdfgType[] args){
  	return _type_cSLdSClr(fum,args,BasicType.Kind.UINT);
  }
  public static CdfgFunctionType type_cSLdSClrSI(FUMethod fum, CdfgType[] args){
  	return _type_cSLdSClr(fum,args,BasicType.Kind.SINT);
  }
  public static CdfgFunctionType type_cSLdSClrUF(FUMethod fum, CdfgType[] args){
  	return _type_cSLdSClr(fum,args,BasicType.Kind.SC_UFIXED);
  }
  public static CdfgFunctionType type_cSLdSClrSF(FUMethod fum, CdfgType[] args){
  	return _type_cSLdSClr(fum,args,BasicType.Kind.SC_FIXED);
  }
  public static CdfgFunctionType type_cSLdSClrBV(FUMethod fum, CdfgType[] args){
  	return _type_cSLdSClr(fum,args,BasicType.Kind.SC_BV);
  }
 
  
	
	/**
	 * Register load also allows DOUBLE and FLOAT, whose fractional bits are not rejected.
	 */
	public static CdfgFunctionType type_reg_cLdUI(FUMethod fum,CdfgType[] args) {
		return _type_reg_cLd(fum,args,BasicType.Kind.UINT);
	}
	public static CdfgFunctionType type_reg_cLdSI(FUMethod fum,CdfgType[] args) {
		return _type_reg_cLd(fum,args,BasicType.Kind.SINT);
	}
	public static CdfgFunctionType type_reg_cLdUF(FUMethod fum,CdfgType[] args) {
		return _type_reg_cLd(fum,args,BasicType.Kind.SC_UFIXED);
	}
	public static CdfgFunctionType type_reg_cLdSF(FUMethod fum,CdfgType[] args) {
		return _type_reg_cLd(fum,args,BasicType.Kind.SC_FIXED);
	}
	public static CdfgFunctionType type_reg_cLdBV(FUMethod fum,CdfgType[] args) {
		return _type_reg_cLd(fum,args,BasicType.Kind.SC_BV);
	}
	public static CdfgFunctionType type_reg_cLdDP(FUMethod fum,CdfgType[] args) {
		return _type_reg_cLd(fum,args,BasicType.Kind.DOUBLE);
	}
	public static CdfgFunctionType type_reg_cLdSP(FUMethod fum,CdfgType[] args) {
		return _type_reg_cLd(fum,args,BasicType.Kind.FLOAT);
	}
	
	/**
	 * Exactly one argument is required, otherwise null; that argument's type is used unchanged as
	 * the single parameter and the result is VOID.
	 */
	public static CdfgFunctionType type_init_file(FUMethod fum,CdfgType[] args) {
		if( args.length != 1)
			return null;
		BasicType typeVoid = BasicType.create(BasicType.Kind.VOID);
		return CdfgFunctionType.create(typeVoid, args[0]);
	}
	
	
	
	//implementation functions
	
	
	
	private static CdfgFunctionType _type_cAddSubSLdSClr(FUMethod fum, CdfgType[] args, BasicType.Kind type, boolean clearBit, boolean conditional){
		// Result and every value parameter take WIDTH bits, but the integer width comes from one
		// chosen argument.
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		// The argument that fixes the integer width sits after the leading value parameters: index
		// 3 when the conditional pair is present, else 2. A shorter args array throws
		// ArrayIndexOutOfBoundsException.
		CdfgType widthArg = args[conditional?3:2];
		int intWidth = _getIntWidth(widthArg);
		int fullWidth = _getWidth(widthArg);
		BasicType basicTypeWidth = BasicType.create(type, fuWidth,intWidth);
		BasicType typeWidth = basicTypeWidth;
		// Rejects fractional input for any kind whose isFixed() is false, so floating kinds with
		// fractional arguments are refused here too; a severe log entry is written and null
		// returned.
		if(intWidth != fullWidth && !typeWidth.getKind().isFixed() ){
			_getLogger().severe("Non-integer used as input to an integer function");
			return null;
		}
		BasicType typeBool = BasicType.create(BasicType.Kind.BOOL);

		// Three value parameters always lead the list; the order of the optional and fixed BOOLs
		// below is the parameter order of the signature.
		List<CdfgType> ftargs = new ArrayList<CdfgType>();
		ftargs.add(typeWidth);
		ftargs.add(typeWidth);
		ftargs.add(typeWidth);
		// The conditional form inserts one more value and its BOOL right after the three leading
		// values.
		if(conditional){
			ftargs.add(typeWidth);
			ftargs.add(typeBool);	
		}
		// The clear-bit BOOL comes after the conditional pair, when both are present.
		if(clearBit){
			ftargs.add(typeBool);	
		}
		// Two trailing BOOLs are always added, so the counts are 5, 6, 7 or 8 depending on the
		// flags.
		ftargs.add(typeBool);
		ftargs.add(typeBool);
		// The result has the same type as the value parameters.
		return CdfgFunctionType.create(typeWidth,ftargs);
	}
	
	
	
	private static CdfgFunctionType _type_addSub(FUMethod fum, CdfgType[] args, BasicType.Kind type){
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		// Takes the larger integer width of the two operands, e.g. 8 and 12 give 12; at least two
		// arguments are required.
		int intWidth = _getIntWidth(args[0]) > _getIntWidth(args[1]) ? _getIntWidth(args[0]) : _getIntWidth(args[1]);
		BasicType typeWidth = BasicType.create(type, fuWidth,intWidth);
		// This builder tests isInteger() instead of isFixed(), so only integer kinds reject
		// fractional operands; float and fixed kinds accept them.
		if( _getIntWidth(args[0]) != _getWidth(args[0]) && typeWidth.getKind().isInteger()){
			_getLogger().severe("Non-integer used as input to an integer function");
			return null;
		}
		if( _getIntWidth(args[1]) != _getWidth(args[1]) && typeWidth.getKind().isInteger() ){
			_getLogger().severe("Non-integer used as input to an integer function");
			return null;
		}
		BasicType typeBool = BasicType.create(BasicType.Kind.BOOL);

		// Signature: two value operands followed by one BOOL.
		List<CdfgType> ftargs = new ArrayList<CdfgType>();
		ftargs.add(typeWidth);
		ftargs.add(typeWidth);
		ftargs.add(typeBool);
		return CdfgFunctionType.create(typeWidth,ftargs);
	}
	
	
	private static CdfgFunctionType _type_cAddSub(FUMethod fum, CdfgType[] args, BasicType.Kind type){
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		// Only the third argument sets the integer width and only it is checked for fractional
		// bits.
		int intWidth = _getIntWidth(args[2]);
		BasicType typeWidth = BasicType.create(type, fuWidth,intWidth);
		// Both fixed and floating kinds are exempt from the fractional check here.
		if(_getIntWidth(args[2]) != _getWidth(args[2]) && !typeWidth.getKind().isFixed()
				&& !typeWidth.getKind().isFloating()){
			_getLogger().severe("Non-integer used as input to an integer function");
			return null;
		}
		BasicType typeBool = BasicType.create(BasicType.Kind.BOOL);

		// Three values followed by two BOOLs; the result matches the value type.
		List<CdfgType> ftargs = new ArrayList<CdfgType>();
		ftargs.add(typeWidth);
		ftargs.add(typeWidth);
		ftargs.add(typeWidth);
		ftargs.add(typeBool);
		ftargs.add(typeBool);
		return CdfgFunctionType.create(typeWidth,ftargs);
	}

	private static CdfgFunctionType _type_cLd(FUMethod fum, CdfgType[] args, BasicType.Kind type){
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		// Integer width comes from the second argument; the first is not inspected.
		int intWidth = _getIntWidth(args[1]);
		BasicType typeWidth = BasicType.create(type, fuWidth,intWidth);
		// Floating kinds are not exempt here, so a fractional second argument with a float kind
		// returns null.
		if(_getIntWidth(args[1]) != _getWidth(args[1]) && !typeWidth.getKind().isFixed()){
			_getLogger().severe("Non-integer used as input to an integer function");
			return null;
		}
		BasicType typeBool = BasicType.create(BasicType.Kind.BOOL);

		List<CdfgType> ftargs = new ArrayList<CdfgType>();
		ftargs.add(typeWidth);
		ftargs.add(typeWidth);
		ftargs.add(typeBool);
		return CdfgFunctionType.create(typeWidth,ftargs);
	}
	
	
	/**
	 * Unlike _type_cLd, both value arguments feed the integer width.
	 */
	private static CdfgFunctionType _type_muxLd(FUMethod fum, CdfgType[] args, BasicType.Kind type){
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		// Larger integer width of the first two arguments, e.g. 4 and 10 give 10.
		int intWidth = _getIntWidth(args[0]) > _getIntWidth(args[1]) ? _getIntWidth(args[0]) : _getIntWidth(args[1]);
		BasicType typeWidth = BasicType.create(type, fuWidth,intWidth);

		// Each value argument is checked separately; either one with fractional bits on a
		// non-fixed kind rejects the rule.
		if(_getIntWidth(args[0]) != _getWidth(args[0]) && !typeWidth.getKind().isFixed()){
			_getLogger().severe("Non-integer used as input to an integer function");
			return null;
		}
		if(_getIntWidth(args[1]) != _getWidth(args[1]) && !typeWidth.getKind().isFixed()){
			_getLogger().severe("Non-integer used as input to an integer function");
			return null;
		}
		BasicType typeBool = BasicType.create(BasicType.Kind.BOOL);

		List<CdfgType> ftargs = new ArrayList<CdfgType>();
		ftargs.add(typeWidth);
		ftargs.add(typeWidth);
		ftargs.add(typeBool);
		return CdfgFunctionType.create(typeWidth,ftargs);
	}
		
	/**
	 * The integer width comes from args[2] alone, though the loop below checks all three.
	 */
	private static CdfgFunctionType _type_mCLd(FUMethod fum, CdfgType[] args, BasicType.Kind type){
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		int intWidth = _getIntWidth(args[2]);
		BasicType typeWidth = BasicType.create(type, fuWidth,intWidth);
		// Requires at least three arguments; fewer throws ArrayIndexOutOfBoundsException before
		// any type is returned.
		for(int i = 0; i < 3; i++)
			if(_getIntWidth(args[i]) != _getWidth(args[i]) && !typeWidth.getKind().isFixed()){
				_getLogger().severe("Non-integer used as input to an integer function");
				return null;
			}
		BasicType typeBool = BasicType.create(BasicType.Kind.BOOL);
	
		// Three values then two BOOLs.
		List<CdfgType> ftargs = new ArrayList<CdfgType>();
		ftargs.add(typeWidth);
		ftargs.add(typeWidth);
		ftargs.add(typeWidth);
		ftargs.add(typeBool);
		ftargs.add(typeBool);
		return CdfgFunctionType.create(typeWidth,ftargs);
	}
	
	
	/**
	 * Integer width and the fractional check both use the second argument only.
	 */
	private static CdfgFunctionType _type_cSLdSClr(FUMethod fum, CdfgType[] args, BasicType.Kind type){
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		int intWidth = _getIntWidth(args[1]);
		BasicType typeWidth = BasicType.create(type, fuWidth,intWidth);
		if(_getIntWidth(args[1]) != _getWidth(args[1]) && !typeWidth.getKind().isFixed()){
			_getLogger().severe("Non-integer used as input to an integer function");
			return null;
		}
		BasicType typeBool = BasicType.create(BasicType.Kind.BOOL);
	
		// Two values then three BOOLs.
		List<CdfgType> ftargs = new ArrayList<CdfgType>();
		ftargs.add(typeWidth);
		ftargs.add(typeWidth);
		ftargs.add(typeBool);
		ftargs.add(typeBool);
		ftargs.add(typeBool);
		return CdfgFunctionType.create(typeWidth,ftargs);
	}

	
	
	/**
	 * Same signature as _type_cLd, but floating kinds skip the fractional check as well as fixed
	 * ones.
	 */
	private static CdfgFunctionType _type_reg_cLd(FUMethod fum, CdfgType[] args, BasicType.Kind type) {
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		int intWidth = _getIntWidth(args[1]);
		BasicType typeWidth = BasicType.create(type, fuWidth,intWidth);
		// The check uses the kind being built, not the argument's kind, so a fractional argument
		// is fine for FLOAT or DOUBLE units.
		if(_getIntWidth(args[1]) != _getWidth(args[1]) && !typeWidth.getKind().isFixed() && !typeWidth.getKind().isFloating()){
			_getLogger().severe("Non-integer used as input to an integer function");
			return null;
		}
		BasicType typeBool = BasicType.create(BasicType.Kind.BOOL);

		List<CdfgType> ftargs = new ArrayList<CdfgType>();
		ftargs.add(typeWidth);
		ftargs.add(typeWidth);
		ftargs.add(typeBool);
		return CdfgFunctionType.create(typeWidth,ftargs);
	}

	
	/**
	 * The result and the single parameter share one type, so the immediate passes its value
	 * through with the unit's width.
	 */
	private static CdfgFunctionType _type_immed(FUMethod fum, CdfgType[] args, BasicType.Kind kind){
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		// If args[0] is not a BasicType, _getBasicType returns null and getIntWidth throws
		// NullPointerException.
		BasicType arg0Type = _getBasicType(args[0]);
		int intWidth = arg0Type.getIntWidth();
		BasicType basicType = BasicType.create(kind, fuWidth,intWidth);
		// When the literal is floating and the target kind is fixed, its integer width is replaced
		// by WIDTH, e.g. WIDTH 16 gives a 16-bit type with 16 integer bits and a warning is
		// logged.
		if(_getBasicType(args[0]).getKind().isFloating() && basicType.getKind().isFixed()){
			// take away any fractional bits
			_getLogger().warning("Double given as argument to Immediate. Type with no fractional bits returned");
			basicType = BasicType.create(kind,fuWidth,fuWidth);
		}
		
		//inputs
		BasicType typeVar = basicType;
		//output
		return CdfgFunctionType.create(typeVar,typeVar);
		
	}

	/**
	 * Exactly two arguments are required, otherwise null with no log entry.
	 */
	private static CdfgFunctionType _type_mult_int(FUMethod fum, CdfgType[] args, BasicType.Kind[] type, boolean truncate){
		if(args.length!= 2)
			return null;

		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		// With truncate the result width is capped: WIDTH 40 gives 64 rather than 80, while WIDTH
		// 16 gives 32 either way.
		int retIntWidth = truncate ? Math.min(fuWidth*2,64) : fuWidth*2;

		// The result is created from kind and width only; no integer width is passed, unlike the
		// fixed-point rule.
		CdfgType retType = BasicType.create(type[0], retIntWidth);
		List<CdfgType> ftargs = new ArrayList<CdfgType>();
		// Parameter kinds come from type[1] and type[2], each WIDTH bits; call-site types only
		// decide the parameter count.
		for(int i = 0; i < args.length; i++)
			ftargs.add(BasicType.create(type[1+i], fuWidth));
		return CdfgFunctionType.create(retType, ftargs); 
	}
	
	private static CdfgFunctionType _type_mult_fixed(FUMethod fum, CdfgType[] args, BasicType.Kind[] type){
		// Exactly two arguments, otherwise null.
		if(args.length!= 2)
			return null;

		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		//complicated rule: ret int width is sum of argument int widths
		int retIntWidth = 0;
		for(int i = 0; i < args.length; i++)
			retIntWidth += _getBasicType(args[i]).getIntWidth();
		// Result is twice WIDTH with the summed integer width, e.g. WIDTH 16 and argument integer
		// widths 4 and 6 give a 32-bit result with 10 integer bits.
		CdfgType retType = BasicType.create(type[0], fuWidth*2, retIntWidth);
		List<CdfgType> ftargs = new ArrayList<CdfgType>();
		// Each parameter keeps its own argument's integer width at WIDTH bits, e.g. 16 bits with 4
		// and 16 bits with 6 integer bits.
		for(int i = 0; i < args.length; i++){
			BasicType argType = _getBasicType(args[i]);
			BasicType paramType = BasicType.create(type[1+i], fuWidth, argType.getIntWidth());
			ftargs.add(paramType);
		}
		return CdfgFunctionType.create(retType, ftargs); 
	}
		
	/**
	 * Shared by the generic rules: bits is supplied by the caller, such as WIDTH, WIDTH+1 or
	 * DATA_WIDTH, and no fractional check is made.
	 */
	private static CdfgFunctionType _type_all(FUMethod fum, CdfgType[] args, BasicType.Kind type, int bits) {
		int intWidth = 0;
		// The first argument seeds the maximum and later ones can only raise it; with no arguments
		// intWidth stays 0 and the parameter list is empty.
		for(int i = 0; i < args.length; i++){
			int w = _getIntWidth(args[i]);
			if(i == 0)
				intWidth = w;
			else if(w > intWidth)
				intWidth = w;
		}

		BasicType t = BasicType.create(type, bits, intWidth);

		// One parameter per argument, each identical to the result type.
		return CdfgFunctionType.create(t, Collections.nCopies(args.length, t));
	}
	
	private static CdfgFunctionType _type_fu_mac(FUMethod fum, CdfgType[] args, BasicType.Kind[] abresult){
		// upset is only logged; the method does not return, so a wrong argument count still yields
		// a three-parameter signature built from unit parameters alone.
		if(args.length!= 3)
			_getLogger().upset("type rule takes exactlty 3 arguments"+fum.getMethodName());
		// Apart from the count check, args is not read; every width comes from WIDTH and WIDTHOUT.
		FunctionUnit fu = fum.getParent();
		FUParameter width = fu.findParameter("WIDTH");
		FUParameter widthOut = fu.findParameter("WIDTHOUT");

		CdfgType takeAType = BasicType.create(abresult[0], width.getValue());
		CdfgType takeBType = BasicType.create(abresult[1], width.getValue());
		CdfgType takeCType = BasicType.create(abresult[2], widthOut.getValue());
		
		// abresult[3] is the result kind, sized by WIDTHOUT like the accumulator input.
		CdfgType retType = BasicType.create(abresult[3],widthOut.getValue());
		
		return CdfgFunctionType.create(retType, takeAType,takeBType,takeCType); 

	}
	/**
	 * No argument-count check here: the parameter count follows args, and each parameter takes
	 * kind type[1+i].
	 */
	private static CdfgFunctionType _type_fu_multadd(FUMethod fum, CdfgType[] args, BasicType.Kind[] type){
		
		FunctionUnit fu = fum.getParent();
		FUParameter width = fu.findParameter("WIDTH");

		int fuWidth = width.getValue();
		
		// Result width is twice WIDTH plus one, e.g. WIDTH 8 gives 17 bits.
		CdfgType retType = BasicType.create(type[0], fuWidth*2 +1);
		List<CdfgType> ftargs = new ArrayList<CdfgType>();
		// Each parameter is WIDTH bits; with the five-entry arrays above, more than four arguments
		// indexes past the end and throws.
		for(int i = 0; i < args.length; i++){
			ftargs.add(BasicType.create(type[1+i], fuWidth));
		}
		return CdfgFunctionType.create(retType, ftargs); 
	}
	
	
	private static CdfgFunctionType _type_fu_mac_mul(FUMethod fum, CdfgType[] args, BasicType.Kind[] abresult){
		// As with the MAC rule, a wrong count is only logged and a two-parameter signature is
		// still returned.
		if(args.length!= 2)
			_getLogger().upset("type rule takes exactlty 2 arguments"+fum.getMethodName());
		FunctionUnit fu = fum.getParent();
		FUParameter width = fu.findParameter("WIDTH");
		FUParameter widthOut = fu.findParameter("WIDTHOUT");

		CdfgType takeAType = BasicType.create(abresult[0], width.getValue());
		CdfgType takeBType = BasicType.create(abresult[1], width.getValue());

		// abresult[2] is the result kind; the result gets WIDTHOUT bits while the operands get
		// WIDTH.
		CdfgType retType = BasicType.create(abresult[2],widthOut.getValue());
		
		return CdfgFunctionType.create(retType, takeAType,takeBType); 

	}
	
	/**
	 * No parameters; callers pass WIDTH for both widths so every bit is an integer bit.
	 */
	private static CdfgFunctionType _type_return(FUMethod fum, CdfgType[] args, BasicType.Kind type, int bits, int intBits) {

		BasicType t = BasicType.create(type, bits, intBits);

		return CdfgFunctionType.create(t);
	}
    private static CdfgFunctionType _type_sink(FUMethod fum, CdfgType[] args, BasicType.Kind type, int bits){

        // Integer width equals total width, so the value has no fractional bits.
        int intBits = bits;
        
        CdfgType arg = BasicType.create(type,bits,intBits);
        // VOID result; the one parameter is the value taken in.
        CdfgType ret = BasicType.create(BasicType.Kind.VOID);
        return CdfgFunctionType.create(ret, arg);
    }
    
    private static CdfgFunctionType _type_cond_sink(FUMethod fum, CdfgType[] args, BasicType.Kind type, int bits){

        int intBits = bits;
        
        BasicType cond = BasicType.create(BasicType.Kind.BOOL);
        
        BasicType arg = BasicType.create(type,bits,intBits);

        BasicType ret = BasicType.create(BasicType.Kind.VOID);
        // The BOOL condition comes first, then the value.
        List<CdfgType> ftargs = new ArrayList<CdfgType>();
        ftargs.add(cond);
        ftargs.add(arg);
        
        return CdfgFunctionType.create(ret, ftargs);
    }
    
    
    
	/**
	 * A single BOOL parameter; the result uses the given widths, which callers set equal.
	 */
	private static CdfgFunctionType _type_bool_return(FUMethod fum, CdfgType[] args, BasicType.Kind type, int bits, int intBits) {

		BasicType t = BasicType.create(type, bits, intBits);
		BasicType arg = BasicType.create(BasicType.Kind.BOOL);

		List<CdfgType> ftargs = new ArrayList<CdfgType>();
		ftargs.add(arg);
		return CdfgFunctionType.create(t, ftargs);
	}
	
	/**
	 * Operand and result width is always WIDTH; only the integer width follows the arguments.
	 */
	private static CdfgFunctionType _type_add(FUMethod fum, CdfgType[] args, BasicType.Kind type) {
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();

		int intWidth = 0;
		// Same running maximum as _type_all, e.g. integer widths 3, 9 and 5 give 9.
		for(int i = 0; i < args.length; i++){
			int w = _getIntWidth(args[i]);
			if(i == 0)
				intWidth = w;
			else if(w > intWidth)
				intWidth = w;
		}
		BasicType basicType = BasicType.create(type, fuWidth, intWidth);
		// Every parameter matches the result type, one per call-site argument; no fractional check
		// is made.
		return CdfgFunctionType.create(basicType, Collections.nCopies(args.length, basicType));
	}
	

	
	private static CdfgFunctionType _type_shift(FUMethod fum, CdfgType[] args, BasicType.Kind type) {
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
		// The unit must define SHIFT_WIDTH in addition to WIDTH.
		int shiftWidth = fum.getParent().findParameter("SHIFT_WIDTH").getValue();
		// Only the shifted value's integer width is used; the amount argument's type is not read.
		int intWidth = _getIntWidth(args[0]);
        
		BasicType basicType = BasicType.create(type, fuWidth, intWidth);
		// The shift amount is always unsigned and sized by SHIFT_WIDTH, whatever kind is being
		// shifted.
		BasicType shiftType = BasicType.create(BasicType.Kind.UINT, shiftWidth);
		
        List<CdfgType> ftargs = new ArrayList<CdfgType>();
        ftargs.add(basicType);
        ftargs.add(shiftType);
        
		// The result has the same type as the shifted value.
		return CdfgFunctionType.create(basicType, ftargs);
	}
	
	private static CdfgFunctionType _type_cmp(FUMethod fum, CdfgType[] args, BasicType.Kind type) {
		int fuWidth = fum.getParent().findParameter("WIDTH").getValue();
        int intWidth = 0;
        // Operands share the widest integer width, e.g. 6 and 2 give 6, so both are compared at
        // one format.
        for(int i = 0; i < args.length; i++){
          int w = _getIntWidth(args[i]);
          if(i == 0)
            intWidth = w;
          else if(w > intWidth)
            intWidth = w;
        }
        
		BasicType basicType = BasicType.create(type, fuWidth, intWidth);
		BasicType returnType = BasicType.create(BasicType.Kind.BOOL);
		
		// One operand parameter per argument, all the same type, with a BOOL result.
		return CdfgFunctionType.create(returnType, Collections.nCopies(args.length, basicType));
	}
		
	


	/**
	 * Returns the type as a BasicType, or null after a severe log entry when it is some other
	 * CdfgType.
	 */
	private static BasicType _getBasicType(CdfgType type){
		if(!(type instanceof BasicType)){
			// A null type makes toString() throw NullPointerException here instead of returning
			// null.
			_getLogger().severe("Type is not a basic Type " + type.toString());
			return null;
		}
		return (BasicType) type;
	}

	/**
	 * Non-basic types count as integer width 0, which a running maximum over several arguments
	 * never picks over a positive width.
	 */
	private static int _getIntWidth(CdfgType type){
		BasicType bt = _getBasicType(type);
		if(bt != null)
			return bt.getIntWidth();
		return 0;
	}

	
	/**
	 * Total bit width, or 0 for a non-basic type; paired with _getIntWidth's 0, such a type passes
	 * the fractional-bit checks because 0 equals 0.
	 */
	private static int _getWidth(CdfgType type){
		BasicType bt = _getBasicType(type);
		if(bt != null)
			return bt.getBitWidth();
		return 0;
	}
		
}
