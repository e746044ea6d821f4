/*
 * Turns a system's connections into VHDL signals and tells each child port what its port map entry
 * should be. addConnection pairs ports by role and calls addSignal for each pair. addSignal
 * records a constant for ports fed by implicit GND/VCC blocks; otherwise it attaches the end port
 * to the signal of its driving port, adding an inverted copy when a clock connection joins
 * opposite reset polarities. setExternalMapping records which internal ports lead to the system's
 * own ports. Declared signals are kept in insertion order for writeSignals and
 * writeSignalAssignments.
 */
package com.torrazo.dspbuilder.util.wiring;

import com.torrazo.dspbuilder.knownblocks.ImplicitGNDBlock;
import com.torrazo.dspbuilder.knownblocks.ImplicitVCCBlock;
import com.torrazo.dspbuilder.knownblocks.KnownBlocks;
import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.genericentity.MessageImpl;
import com.torrazo.etc.genericentity.Mutable.IMutableMessage;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SignalManager implements ISignalManager
{
    /**
     * Holds both driving ports and driven ports, so a start port and each of its destinations
     * resolve to a signal name.
     */
    private Map<HDLPort, ISignal> signalmap = new HashMap<HDLPort, ISignal>();

    private List<HDLSignal> signals = new ArrayList<HDLSignal>();
    /**
     * Every name already declared; used to keep names unique and to declare each negated signal
     * only once.
     */
    private Set<String> signalNames = new HashSet<String>();


    /**
     * Null until setExternalMapping runs; getMapping reads it for any port that has no signal or
     * constant.
     */
    private Map<HDLPort, String> externalports = null;
	private Map<HDLPort, String> implicitPorts  = new HashMap<HDLPort, String>();
    private IMessageLogger logger;

    public SignalManager(IMessageLogger logger)
    {
        this.logger = logger;
    }


    private void addSignal(IPort startport, IPort endport)
    {
        HDLPort startHDLPort = new HDLPort(startport);
        HDLPort endHDLPort = new HDLPort(endport);

        IConnectionPoint startCP = startport.getConnectionPoint();

        // Ports driven by the implicit GND/VCC blocks map to constants.
		IModule startModule = startCP.getModule();
		if (KnownBlocks.isInstance(ImplicitGNDBlock.class,startModule))
        {    
            implicitPorts.put(endHDLPort,"'0'");
			return;
		}
		if (KnownBlocks.isInstance(ImplicitVCCBlock.class,startModule))
        {
            implicitPorts.put( endHDLPort ,"'1'");
			return;  
		}
        IConnectionPoint endCP = endport.getConnectionPoint();

        // Names follow module_point_role, so role data on point out of module fir gives
        // fir_out_data before uniquing.
        String signalName = startModule.getName()+"_"+startCP.getName()+"_"+startport.getRole();

        ISignal s = getSignal(startHDLPort,signalName);
        s.addEndPort(endHDLPort);

        if (startCP.getType().equals("clock") && endCP.getType().equals("clock"))
        {
            String sourceSignal = s.getName();
            // Handle negation of clock
            if (!startport.getRole().equals(endport.getRole()) || // assymetric roles
                (endport.getRole().equals("reset") && endport.getName().endsWith("_n")))
            {
                // Reached when the two ends carry different roles, such as reset feeding reset_n,
                // or when a reset role lands on a port whose name ends in _n. The inverting signal
                // is declared only the first time its name appears.
                s = new NegatedHDLSignal(s);
                if (!signalNames.contains(s.getName()))
                {
                    HDLSignal sig = new NotHDLSignal(startHDLPort,s.getName(),sourceSignal);
                    signals.add(sig);
                    signalNames.add(s.getName());
                }
            }
        }
        // When a negated copy was chosen, the end port maps to that negated name, so its port map
        // entry uses the inverted signal.
        signalmap.put(endHDLPort, s);
    }

    public void addConnection(IConnection connection) 
    {
        IConnectionPoint start = connection.getStart();
        IConnectionPoint end = connection.getEnd();
        // A primitive connection names one role per end in its parameters and joins exactly one
        // pair of ports; other connections try to pair every start port by role.
        if (connection.getType().equalsIgnoreCase("primitive"))
        {
            String startRole = connection.getValueString("startrole");
            IPort startPort = findMatchingPort(startRole, start);
            String endRole = connection.getValueString("endrole");
            IPort endPort = findMatchingPort(endRole, end);

            if (startPort == null || endPort == null)
            {
                String problem = "Unable to connect %s.%s -> %s.%s.  No matching role found for %s.";
                logMessage(EMessageLevel.Error,String.format(problem, start.getModule().getName(),start.getName(),
                        end.getModule().getName(), end.getName(),
                        startPort == null ? startRole : endRole));
                return;
            }
            addSignal(startPort, endPort);
        }
        else
        {
            for (IPort startport : start.getPorts())
            {
                IPort endport = findMatchingPort(startport.getRole(), end );

                // On clock ends, reset may pair with reset_n when the exact role is absent;
                // addSignal then corrects the polarity.
                if (endport == null && end.getType().equals("clock"))
                {
                    if (startport.getRole().equals("reset")) {
                        endport = findMatchingPort("reset_n", end);
                    } else
                    if (startport.getRole().equals("reset_n")) {
                        endport = findMatchingPort("reset",end);
                    }
                }

                // Roles with no counterpart are logged as errors and skipped, except on clock
                // ends.
                if (endport == null)
                {
                    if (end.getType().equals("clock")) continue;  // Stop clock connections to misaligned ends
                    String problem = "Unable to connect %s.%s -> %s.%s.  No matching role found for %s.";
                    logMessage(EMessageLevel.Error,String.format(problem, start.getModule().getName(),start.getName(),
                            end.getModule().getName(), end.getName(),
                            startport.getRole()));
                    continue;
                }
                addSignal(startport,endport);
            }
        }
    }

    private IPort findMatchingPort(String role, IConnectionPoint dest)
    {
        for (IPort p : dest.getPorts())
        {
            // Returns the first port whose role matches exactly, or null when none does.
            if (role.equals(p.getRole()))
            {
                return p;
            }
        }
        return null;
    }


    public void setExternalMapping(Map<IConnectionPoint, IConnectionPoint> externalmap) 
    {
        externalports = new HashMap<HDLPort, String>();
        for (IConnectionPoint internalPoint : externalmap.keySet())
        {
            IConnectionPoint externalPoint = externalmap.get(internalPoint);
            for (IPort port : internalPoint.getPorts())
            {
                IPort externalPort = findMatchingPort(port.getRole(),externalPoint);

                HDLPort hdlinternal = new HDLPort(port);
                externalports.put(hdlinternal, externalPort.getName());
            }
        }
    }

    private ISignal getSignal(HDLPort port, String name)
    {

        if (!signalmap.containsKey(port))
        {
            String uniqueName = name;
            int i=0;
            // Appends _0, _1 and so on until the name is free, so a second fir_out_data becomes
            // fir_out_data_0 and a third becomes fir_out_data_1.
            while (signalNames.contains(uniqueName))
            {
                uniqueName = name+"_" + i;

                i++;
                if (i == Integer.MAX_VALUE) throw new RuntimeException("Unable to allocate unique signal name.");
            }

            signalNames.add(uniqueName);
            HDLSignal s = new HDLSignal(port,uniqueName);
            signals.add(s);
            signalmap.put(port, s);
        }
        return signalmap.get(port);
    }


    public String getMapping(IPort iport) 
	{
        HDLPort port = new HDLPort(iport);
        // Lookups run in order: signal, then implicit constant, then external port, so a port that
        // has a signal never uses a constant.
        if (signalmap.containsKey(port))
            return signalmap.get(port).getName();

		if (implicitPorts.containsKey(port))
			return implicitPorts.get(port);

        if (externalports.containsKey(port))
            return externalports.get(port);

        // These fallbacks apply only after every lookup fails: an unconnected sclr is tied low,
        // ena is tied high, and every other port is left open.
        if (port.getName().equals("sclr")) return "'0'";
        if (port.getName().equals("ena")) return "'1'";

        return "open";
    }

    public void writeSignals(PrintStream out)
    {
        for (HDLSignal s : signals)
        {
            out.println(s);
        }
    }

    private void logMessage(EMessageLevel level, String msg)
    {
        // Without a logger, messages go to standard error, prefixed by their level.
        if (logger != null)
        {
            IMutableMessage m = new MessageImpl();
            m.setLevel( level);  
            m.setProblemDescription( msg);
            m.setSuggestion("");   
            logger.receiveMessage(m);
        }
        else
        {
            System.err.println(level.toString()+":"+msg);
        }
    }

    public void writeSignalAssignments(PrintStream out)
    {
        // Runs over every declared signal, but only NotHDLSignal entries print a statement.
        for (HDLSignal s : signals)
        {
            s.writeSignalAssignment(out);
        }
    }
}
