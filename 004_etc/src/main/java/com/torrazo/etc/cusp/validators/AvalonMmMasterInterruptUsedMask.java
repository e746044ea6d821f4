/*
 * Builds a bit mask of the interrupt numbers used by connections that start at the interrupt point
 * associated with the local connection point. getDependencies must run first: it sets the shared
 * ok flag and collects those connections. calculateValue then reads each connection's "irqNumber"
 * and ORs its bit into the mask.
 */
package com.torrazo.etc.cusp.validators;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.connectionpointext.IConnectionPointAssociations;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem;
import com.torrazo.etc.cusp.entity.CuspModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class AvalonMmMasterInterruptUsedMask implements IEnvironmentCheck {

  boolean ok; // Did we succeed?

  @Override
     public List<IElement> getDependencies(IConnectionPoint localConnPoint, CuspModule module, IModule parent) {
     // Register dependencies for all connections that start at the interrupt
     // point associated with this interface. Then we can check the irqNumber for them.

     ok = false;
     IModuleSystem parentSystem = parent.getExtension(IModuleSystem.class);
     if (parentSystem == null) {
        return Collections.emptyList();
     }

     IConnectionPointAssociations lcpa = localConnPoint.getExtension(IConnectionPointAssociations.class);
     if (lcpa == null) {
         // Unknown local connection point.
         return Collections.emptyList();
     }

     // ok is set before the interrupt lookup, so an interface without interrupt points yields an
     // empty list and a mask of "0" rather than "-1".
     ok = true;

     Collection<IConnectionPoint> irqPoints = lcpa.getAssociatedConnectionPoint("interrupt");
     if (irqPoints == null || irqPoints.isEmpty()) {
        return Collections.emptyList();
     }

     // Only the first associated interrupt point is considered.
     IConnectionPoint irqPoint = irqPoints.iterator().next();

     List<IElement> dependencies = new ArrayList<IElement>();

     for (IConnection conn : parentSystem.getConnections()) {
        IConnectionPoint start = conn.getStart();

        if (start == irqPoint) {
           dependencies.add(conn);
        }
     }

     if (dependencies.isEmpty()) {
        return Collections.emptyList();
     }

     return dependencies;
  }

  @Override
     public String calculateValue(IConnectionPoint localConnPoint, List<IElement> dependencies) {
    if (!ok) {
       return "-1";
    }

    try {
       long irqsUsed = 0;

       for (int i = 0; i < dependencies.size(); i++) {
          IConnection conn = (IConnection)dependencies.get(i);

          int irqNumber = conn.getValue("irqNumber", Integer.class).intValue();

          // Example: connections with irqNumber 0 and 3 give 1 | 8 = 9, returned as "9".
          irqsUsed |= (1L << irqNumber);
       }

       // The mask must fit in 31 bits, so interrupt numbers 0 to 30 are accepted; irqNumber 31
       // gives 1L << 31 and returns "-1".
       if (irqsUsed < 0 || irqsUsed >= (1L << 31)) {
          return "-1";
       }

       return Long.toString(irqsUsed);
    } catch (Exception e) {
       return "-1";
    }
  }
}
