package com.torrazo.etc.cusp.entity;

import com.torrazo.entityinterfaces.IPort;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.functionunit.FUExtPort;
import com.torrazo.etc.cusp.functionunit.FUGeneric;
import com.torrazo.etc.cusp.functionunit.FUInterface;
import com.torrazo.etc.cusp.functionunit.FUSocket;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * This creates a list of the entity's interfaces and ports that is the superset of
 * all entities that are generated from it.  The superset cannot change, and its
 * order does not change.
 * 
 */

public class EntitySupersetBuilder
{
    public static Collection<Collection<IPort>> getSuperset (FUEntity entity,
        boolean exportOnly)
    {
        return new EntitySupersetBuilder().makeSuperset(entity, exportOnly);
    }

    
    Collection<Collection<IPort>> superset = new Vector<Collection<IPort>> ();
    /**
     * Names are shared across all domains, so the first port with a name wins everywhere.
     */
    Collection<String> usedNames = new HashSet<String> ();
    Collection<IPort> domainSet;
    Collection<IPort> globalDomainSet;
    
    // clock/reset domain name -> port set of that domain
    Map<String, Collection<IPort>> domains = new LinkedHashMap<String, Collection<IPort>> ();

    /** The work of getSuperset().
     */
    
    private Collection<Collection<IPort>> makeSuperset (FUEntity entity, boolean exportOnly)
    {
        // TEMPORARILY set domainSet for helper functions
        globalDomainSet = domainSet = new Vector<IPort> ();
        
        // Add the automatically added ports for the appropriate interfaces:

        for (FUInterface iface : entity.getIfaces ()) {
            
            String clockName = iface.getClock ();
            String resetName = iface.getReset ();

            boolean clockIface = clockName != null && clockName.length () > 0;
            boolean resetIface = resetName != null && resetName.length () > 0;

            // Only an interface with both a clock and a reset gets its own domain set. Otherwise
            // its ports go into the global set.
            if (clockIface && resetIface) {

                // create or reuse a domain set

                String domain = clockName + "/" + resetName;
                domainSet = domains.get (domain);

                // A new domain set is appended to the superset at first sight, fixing the order by
                // first appearance.
                if (domainSet == null) {
                    domainSet = new Vector<IPort> ();
                    superset.add (domainSet);
                    domains.put (domain, domainSet);
                }
                else {
                    // only add each unique clock domain once, and each reset
                    clockIface = resetIface = false;
                }
            }
            else {
                // use the global domain instead
                domainSet = globalDomainSet;
            }

            // add clock and reset ports, if any

            if (clockIface)
                addControlPortToSuperset (clockName, "clk", IPort.Direction.Input);
            if (resetIface)
                addControlPortToSuperset (resetName, "reset", IPort.Direction.Input);
            
            // Then the connection ports
            for (FUExtPort ePort : iface.getPorts ())
                addPortToSuperset (ePort, null);
        }

        // Restore the global set so later control, socket and unused ports land there.
        domainSet = globalDomainSet;
        
        // the global domain has something in it, or we're including everything, so export clock
        // and reset if they're available

        if (!exportOnly || !domainSet.isEmpty ()) {
            superset.add (domainSet);
            if (entity.hasClock ()) { // Add clock interface.
                addControlPortToSuperset ("clock", "clk", IPort.Direction.Input);
                addControlPortToSuperset ("reset", "reset", IPort.Direction.Input);
            }
        }
        
        if (!exportOnly) {
            String resetReqName = entity.getResetReq ();
            if (resetReqName != null && resetReqName.length () > 0) {
                addControlPortToSuperset (resetReqName, "resetreq", IPort.Direction.Output);
            }
        }
        
        if (!exportOnly) {
            
            // Sockets are replicated for each index

            for (FUSocket sock : entity.getSockets ()) {
                
                String countExpr = sock.getCountExpr ();
                
                if (countExpr != null && countExpr.length () != 0) {
                    int count;
                    try {
                        // A count may be a literal or a generic's name. An unknown generic gives
                        // NullPointerException, and a non-numeric default throws.
                        count = Integer.parseInt (countExpr);
                    } catch (NumberFormatException e) {
                        // the count names a generic: use its default
                        FUGeneric generic = entity.findGeneric (countExpr);
                        count = Integer.parseInt (generic.getDefault ());
                    }
                
                    // Each port is added once per index with the index as a suffix, e.g. count 2
                    // turns "d" into "d0" and "d1".
                    for (int i = 0; i < count; i++)
                        for (FUExtPort port : sock.getPorts ())
                            addPortToSuperset (port, Integer.toString (i));
                }
                else {
                    for (FUExtPort port : sock.getPorts ())
                        addPortToSuperset (port, null);
                }
            }
            
            // Finally, the unused ports
            // There may be more than one.
            
            for (FUExtPort ePort : entity.getUnused ())
                addPortToSuperset (ePort, null);

        }
        
        return superset;
    }
    
    private void addPortToSuperset (FUExtPort ePort, String suffix)
    {
        String name = ePort.getName ();

        // modify name
        if (suffix != null)
            name += suffix;
        
        // silently delete duplicates
        if (usedNames.contains (name))
            return;
        else
            usedNames.add (name);

        IPort.Direction dir = ePort.isOutput () ? IPort.Direction.Output : IPort.Direction.Input;
        
        // The width expression is passed as a string; only "1" makes a scalar std_logic port.
        domainSet.add (new CuspPort (name, ePort.getRole (), dir, ePort.getWidth (), 0, ePort.isDefaultHigh ()));
    }
    
    private void addControlPortToSuperset (String name, String role, IPort.Direction dir)
    {
        if (usedNames.contains (name))
            return;
        else
            usedNames.add (name);
        
        // Control ports are always one bit wide with a false default state.
        domainSet.add (new CuspPort (name, role, dir, "1", 0, false));
    }
}
