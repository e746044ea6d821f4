package com.torrazo.etc.tta.sim;

import com.torrazo.etc.tta.model.IFUInstance;

/**
 * 
 *         A fu instance that has, as its adapter, an implementation of the
 *         IFUInstance_CSim interface provides C code that can be used in a
 *         driver program to instantiate and control the FU.
 * 
 */
public interface IFUInstance_CSim {
  
	// names of the C types
	
	static final String UT128 = "_ut128"; // (unsigned 128)
	static final String UT64 = "_ut64"; // (unsigned 64)
	static final String UT32 = "_ut32"; // (unsigned 32)
	static final String UT16 = "_ut16"; // (unsigned 16)
  static final String UT8 = "_ut8"; // (unsigned 8)
	
  /**
   * Signed value types; there is no signed 128-bit entry.
   */
  static final String VTS8 = "_s8"; // (signed 8)
	static final String VTS16 = "_s16"; // (signed 16)
	static final String VTS32 = "_s32"; // (signed 32)
	static final String VTS64 = "_s64"; // (signed 64)
	
	/**
	 * The VTU and UT families both name unsigned 8 to 64 bit C types under different names.
	 * Generated code must use whichever name the matching C declarations define.
	 */
	static final String VTU8 = "_u8"; // (unsigned 8)
	static final String VTU16 = "_u16"; // (unsigned 16)
	static final String VTU32 = "_u32"; // (unsigned 32)
	static final String VTU64 = "_u64"; // (unsigned 64)
	
	
	// name of the array of jump targets
	static final String JMPBUFARRAYNAME = "j_trgts"; 
	// name of the next line variable
	static final String NEXTLINE = "_nextLine"; 
	// name of the current line variable
	static final String LINE = "_line"; 
	
	
  /**
   * Returns the C structure holding the simulation state of the FU.
   */
	public String getFUStructure(IFUInstance fu);
  
  /**
   * Returns the C function triggered for the FU on each clock.
   */
	public String getFUClockFunction(IFUInstance fu);
  
  /**
   * Returns the C code invoking the clock function of the FU.
   */
	public String getFUClockInvocation(IFUInstance fu);
  
  /**
   * Returns the C function that fires the FU.
   */
	public String getFUFiringFunction(IFUInstance fu);
	
  /**
   * Returns the prototype of the firing function of the FU.
   */
  public String getFUFiringFunctionPrototype(IFUInstance fu);
  
  /**
   * Returns the C code invoking the firing function of the FU.
   */
  public String getFUFireInvocation(IFUInstance fu);  
}
