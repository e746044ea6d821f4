package com.torrazo.etc.cusp.validators;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem;
import com.torrazo.etc.cusp.entity.CuspModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Calculate the width of the address bus of the Avalon-MM master, in bits, from
 * the end points it is connnected to.
 *
 */
public class AvalonMmMasterNeedAddressWidth implements IEnvironmentCheck
{

  /**
   * Set by getDependencies and read by calculateValue, so the calls must happen in that order on
   * the same instance.
   */
  boolean ok; // Did we succeed?

  @Override
  public List<IElement> getDependencies(IConnectionPoint localConnPoint,
                                        CuspModule module,
                                        IModule parent)
  {
    ok = false;
    IModuleSystem parentSystem = parent.getExtension(IModuleSystem.class);
    if (parentSystem == null)
    {
      // Parent is not a system, we can't get the dependencies
      return Collections.emptyList();
    }

    List<IElement> dependencies = new ArrayList<IElement>();

    // Loop over connections to build list of dependencies
    for (IConnection conn : parentSystem.getConnections())
    {
      IConnectionPoint start = conn.getStart();

      // Each matching connection adds exactly two entries, the connection and then its end point.
      // calculateValue relies on this pairing by stepping by 2 and rejecting odd sizes.
      if (start == localConnPoint) {
        dependencies.add(conn);
        // TODO - find a more robust way to handle dynamic recalculation in Qsys
        // These fake dependencies are included so that this calculation gets
        // re-run once we know about all of the components in the system. They
        // are just going to depend on it being re-run at an appropriate time, and
        // will be ignored. This is fragile, and will only work if the master module
        // gets re-run after its end-points are well defined. If we can't find a way
        // to fix this then we should instead iterate over the partially intialized
        // Qsys system and evaluate this dynamically, rather than at static analysis
        // time.
        dependencies.add(conn.getEnd());

      }
    }

    if (dependencies.isEmpty()) {
      // No connections?
      return Collections.emptyList();
    }

    ok = true;

    return dependencies;
  }

  @Override
  public String calculateValue(IConnectionPoint localConnPoint, List<IElement> dependencies)
  {

    // 62 is the fallback width for any invalid input.
    if (!ok || dependencies.isEmpty() || (dependencies.size() % 2) != 0)
    {
      // Invalid connections -- just return the default
      return "62";
    }

    try
    {
      long maxAddr = 0;

      for (int i = 0; i < dependencies.size(); i += 2) {
         IConnection conn = (IConnection)dependencies.get(i);

         // In Qsys we know the base address and the span of each connected slave
         // so we can add them and compute how large the address bus needs to be.
         long baseAddr = conn.getValue("baseAddress", Long.class).longValue();

         // The address span is in words; the width of the data ports gives the word size.
         IConnectionPoint end = conn.getEnd();
         long addrSpan = end.getValue("addressSpan", Long.class).longValue();

         int dataWidth = -1;

         for (IPort port : end.getPorts())
         {
           String role = port.getRole();
           if (role.equals("readdata") || role.equals("writedata"))
           {
             int width = port.getWidth();
             if (width > dataWidth)
             {
               dataWidth = width;
             }
           }
         }

         if (dataWidth == -1)
         {
           throw new Exception("Invalid Avalon slave");
         }

         // Turn the word span into a byte span
         int byteWidth = (dataWidth + 7) / 8;
         // For example, base 0x1000 with a span of 256 words of 32 bits ends at 0x1000 + 1024 =
         // 0x1400.
         long endAddr = baseAddr + (addrSpan * byteWidth);

         if (maxAddr < endAddr) {
           maxAddr = endAddr;
         }
      }

      // The last address we need to support is at maxAddr-1, so count how many
      // bits are needed to express addresses up to that point.
      int bits = 0;

      // Counts the bits of the highest address, maxAddr - 1. For example, an end of 0x1400 gives
      // 0x13FF, which needs 13 bits. An end of 0 or 1 gives 0 bits.
      maxAddr -= 1;
      while (maxAddr > 0) {
        ++bits;
        maxAddr >>= 1;
      }

      return Integer.toString(bits);
    }
    catch (Exception e)
    {
      return "62";
    }
  }
}
