/*
 * Decides whether the local connection point is fed by the same clock source as the module's main
 * clock and, where reset is a separate point, by the same reset source. getDependencies does all
 * the work and stores the outcome in result, and calculateValue only returns that outcome's
 * number. No dependencies are ever registered.
 */
package com.torrazo.etc.cusp.validators;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.connectionpointext.IConnectionPointAssociations;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem;
import com.torrazo.etc.cusp.entity.CuspModule;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckIfSameInterfaceClocks implements IEnvironmentCheck
{
  private Result result;

  /**
   * The numbers are what calculateValue returns: 0 for a different clock, 1 for a shared clock but
   * a different reset, and 2 for the same clock and the same reset.
   */
  enum Result
  {
    DIFFERENT(0),
    SHARECLOCK(1),
    SAME(2);
    int num;
    Result(int num)
    {
      this.num = num;
    }
  };

  @Override
  public List<IElement> getDependencies(IConnectionPoint localConnPoint,
                                        CuspModule module,
                                        IModule parent)
  {
    result = Result.DIFFERENT;
    IModuleSystem parentSystem = parent.getExtension(IModuleSystem.class);
    if (parentSystem != null)
    {
      // The keys are the sink points of interest. Each value becomes the start point of a
      // connection that ends at that key, or stays null when unconnected.
      Map<IConnectionPoint, IConnectionPoint> connMap = new HashMap<IConnectionPoint, IConnectionPoint>();
      IConnectionPoint moduleReset = module.getMainResetConnPoint();
      IConnectionPoint moduleClock;
      // A main point of type "reset" means clock and reset are separate, so the clock is found
      // through the reset's association; otherwise the point itself is the clock.
      boolean splitClockReset = moduleReset.getType().equals("reset");
      if (splitClockReset)
      {
        moduleClock = getAssocCP(moduleReset,"clock");
        connMap.put(moduleReset, null);
      }
      else
      {
        moduleClock = moduleReset;
        moduleReset = null;
      }
      connMap.put(moduleClock, null);

      IConnectionPoint localConnClock = getAssocCP(localConnPoint,"clock");
      // The clock may be null here when no single clock is associated; its lookup then yields
      // null, and the result is DIFFERENT.
      connMap.put(localConnClock, null);

      IConnectionPoint localConnReset = null;
      if (splitClockReset)
      {
        localConnReset = getAssocCP(localConnPoint,"reset");
        if (localConnReset != null)
        {
          connMap.put(localConnReset, null);
        }
      }


      for (IConnection conn : parentSystem.getConnections())
      {
        IConnectionPoint end = conn.getEnd();
        // When several connections end at the same point, the last one seen wins.
        if (connMap.containsKey(end))
        {
          connMap.put(end, conn.getStart());
        }
      }

      if (!connPointsMatch(connMap.get(moduleClock), connMap.get(localConnClock)))
      {
        result = Result.DIFFERENT;
      }
      else if (splitClockReset && !connPointsMatch(connMap.get(moduleReset), connMap.get(localConnReset)))
      {
        result = Result.SHARECLOCK;
      }
      else
      {
        result = Result.SAME;
      }

    }
    return Collections.emptyList();
  }

  /**
   * Returns null unless the point has an association extension with exactly one point of the given
   * type.
   */
  private IConnectionPoint getAssocCP(IConnectionPoint resetCp, String type)
  {
    IConnectionPointAssociations resetAssoc = resetCp.getExtension(IConnectionPointAssociations.class);
    if (resetAssoc == null)
    {
      return null;
    }
    Collection<IConnectionPoint> cps = resetAssoc.getAssociatedConnectionPoint(type);
    if (cps == null || cps.size() != 1)
    {
      return null;
    }
    return cps.iterator().next();
  }

  private boolean connPointsMatch(IConnectionPoint start1,
                                  IConnectionPoint start2)
  {
    // Two unconnected points (both null) never count as a match.
    return start1 != null && start1 == start2;
  }

  @Override
  public String calculateValue(IConnectionPoint localConnPoint,
                               List<IElement> elems)
  {
    return Integer.toString(result.num);
  }
}
