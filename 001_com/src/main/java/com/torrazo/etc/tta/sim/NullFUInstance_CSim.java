package com.torrazo.etc.tta.sim;

import com.torrazo.etc.tta.model.IFUInstance;

/**
 * 
 *  C simulation adapter for an FU that provides no generated C code;
 *  every method returns null.
 * 
 */
public class NullFUInstance_CSim implements IFUInstance_CSim {

	/**
	 * Every piece of C code is null, so callers must treat null as "no code for this FU".
	 */
	public String getFUStructure(IFUInstance fu) {
		return null;
	}

	public String getFUClockFunction(IFUInstance fu) {
		return null;
	}

	public String getFUClockInvocation(IFUInstance fu) {
		return null;
	}

	public String getFUFiringFunction(IFUInstance fu) {
		return null;
	}

	public String getFUFireInvocation(IFUInstance fu) {
		return null;
	}

	public String getFUFiringFunctionPrototype(IFUInstance fu) {
		return null;
	}
	
}
