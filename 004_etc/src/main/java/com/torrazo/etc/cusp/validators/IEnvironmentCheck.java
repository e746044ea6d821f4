package com.torrazo.etc.cusp.validators;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.cusp.entity.CuspModule;

import java.util.List;

/**
 * Given an connection point and a module, return an integer for use as a parameter value.
 * Include a list of all elements that this integer depends on. When a dependency changes,
 * the parameter will be recalculated.
 *
 */
public interface IEnvironmentCheck
{
  /**
   * Return the list of dependencies for this validation class. 
   * This list will be monitored by Qsys and when a registered element changes 
   * this value will be updated using the calculateValue() method.
   * @param localConnPoint The connectionpoint for this element
   * @param module The CuspModule for this connection point
   * @param parent The parent of this module
   * @return A list of IElements to register as update points
   */
  List<IElement> getDependencies(IConnectionPoint localConnPoint, CuspModule module,
                                 IModule parent);

  /**
   * Return the validated value for this element. Throw an exception if problem encountered
   * that stops progress. Try to always return a valid value. Note that the returned value 
   * must be a valid Integer but as an optimisation it is stored as a String.
   * @param localConnPoint The connectionpoint for this element 
   * @param elems The list of dependants for the value (the ones returned in getDependencies()
   * @return An string representation of an integer. If value is not for an integral parameter
   *         a constant value must be returned.
   */
  String calculateValue(IConnectionPoint localConnPoint, List<IElement> elems);
    
}
