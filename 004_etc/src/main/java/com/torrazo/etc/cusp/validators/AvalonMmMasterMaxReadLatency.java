package com.torrazo.etc.cusp.validators;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.cusp.entity.CuspModule;

import java.util.Collections;
import java.util.List;

/**
 * CUSPs hard-coded max read latency, 2 until it can be fixed properly.
 *
 */
public class AvalonMmMasterMaxReadLatency implements IEnvironmentCheck
{

  @Override
  public List<IElement> getDependencies(IConnectionPoint localConnPoint,
                                        CuspModule module,
                                        IModule parent)
  {
    // No dependencies, so the value is never recalculated.
    return Collections.emptyList();
  }


  @Override
  public String calculateValue(IConnectionPoint localConnPoint, List<IElement> elems)
  {
    // TODO - compute this from the system instead of hard-coding it
    return "2";
  }

}
