package com.torrazo.etc.cusp.language.helper;

import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.language.symboltable.CdfgFunctionType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;

/** 
 * interface to a helper for allowing functional units to handle
 * function calls differently from the standard way of converting
 * them to their C counterpart.
 */

public interface IOpHelper
{
  /**
   * Builds the function type for a call the functional unit wants converted its own way; outTypes
   * and argString carry the call's output types and argument text.
   */
  public CdfgFunctionType makeFunctionType(FUMethod call,
		      ICdfgOp node,
                      CdfgType outTypes[],
		      String argString);
};
