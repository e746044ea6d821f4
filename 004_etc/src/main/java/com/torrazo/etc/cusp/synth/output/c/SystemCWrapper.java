package com.torrazo.etc.cusp.synth.output.c;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.connectionpointext.IConnectionPointAssociations;
import com.torrazo.entityinterfaces.etcprivate.moduleext.simulation.IModuleGetFunctionalSystemCModel;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.synth.output.wrapper.IWriteBehaviouralWrapperFragments;
import com.torrazo.etc.cusp.synth.output.wrapper.WrapperFragmentWriter;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * This class generates a SystemC wrapper which can be
 * used for simulating a mix of generated RTL and SystemC
 * modules.
 * 
 * Given a module, we don't know of a reliable way of finding
 * the clocks and reset for a clock domain.  For instance, it
 * is possible that one clock connection point has a clock signal,
 * and the corresponding reset is found on a different connection
 * point.  We guess by looking for ports with roles corresponding to
 * clk and reset - we combine them into domains and expect that
 * only one clock and/or reset will be found for a connection point.
 *
 */
public class SystemCWrapper
{
    static Map<IPort.Direction, String> directionNames = new HashMap<IPort.Direction, String>(3);
    static
    {
        directionNames.put(IPort.Direction.Input, "sc_in");
        directionNames.put(IPort.Direction.Output, "sc_out");
        directionNames.put(IPort.Direction.Bidir, "sc_inout");
    }
    
    /** The module to create a wrapper for */
    private IModule module;
    
    /** All of the ports we need to control */
    private Collection<IPort> ports;

    /** All of the ports which have clocks */
    private Set<IPort> clocks = new HashSet<IPort>();
    
    /** All of the domains required */
    private Set<IConnectionPoint> domains = new LinkedHashSet<IConnectionPoint>();
    
    private class FieldInfo
    {
        Map<IConnectionPoint, String> cps = new LinkedHashMap<IConnectionPoint, String>();
        int arraySize = -1;
        String datatype = null;
    }
    /** Fields to output */
    private Map<String, FieldInfo> fields = new LinkedHashMap<String, FieldInfo>();
    
    private Map<IPort, String> portDataTypes = new HashMap<IPort,String>();
    
    /**
     * Writes the wrapper file for the given module.
     */
    public static void output(Writer out, IModule module)
    {
        SystemCWrapper scw = new SystemCWrapper(module);
        scw.writeWrapperFile(out);
    }
    
    /**
     * Create a wrapper writer for a given RTL Module
     * @param module
     */
    public SystemCWrapper(IModule module)
    {
        this.module = module;
        calculateInstanceInfo();
    }
    
    /**
     * Generate the interface list and supporting objects
     */
    private void calculateInstanceInfo()
    {
        // Find all ports - drop duplicates
        // When a port occurs in more than one connection point, the direction
        // should match.
        Map<String, IPort> allPorts = new TreeMap<String, IPort>();
        
        // Find all connection points
        Collection<IConnectionPoint> cps = module.getConnectionPoints();
        // A module with no connection points produces a wrapper with no ports, fields or threads.
        if (cps == null) cps = Collections.emptyList();
        
        // Find Clock-Reset domains.
        Map<String, IConnectionPoint> cpByName = new HashMap<String, IConnectionPoint>();
        for (IConnectionPoint cp : cps)
        {
            cpByName.put(cp.getName(), cp);
            
            // Note all clock connection points
            if (cp.getType().equals("clock") && !cp.isStart())
            {
                domains.add(cp);
            }

            IConnectionPoint clockCp = getAssociatedClock(cp);
            if (clockCp != null) domains.add(clockCp);
        }
        
        for (IConnectionPoint cp : cps)
        {
            boolean isClockCp = domains.contains(cp);
            
            // Find all of the ports attached to the cp, and all of the clock signals attached
            // to the connection point  
            Collection<IPort> cpPorts = cp.getPorts();
            if (cpPorts != null)
            {
                for (IPort port : cpPorts)
                {
                    // Ports are keyed by name, so a port shared by several connection points is
                    // kept once, last one seen winning; the TreeMap puts the ports in name order
                    // for every emitted list.
                    allPorts.put(port.getName(), port);

                    // Only "clk" ports on a domain connection point become generated sc_clock
                    // objects; a clk port elsewhere is driven as an ordinary signal.
                    if (isClockCp && port.getRole().equals("clk"))
                    {
                        clocks.add(port);
                    }
                }
            }        
        }
        
        // Record all of the ports in the cusp module
        ports = allPorts.values();
        
        // Now, we need to find the data types in use
        Map<String, IModuleGetFunctionalSystemCModel.ISystemcPortInfo> cpMap = null;
        
        final IModuleGetFunctionalSystemCModel funcModel = module.getExtension(IModuleGetFunctionalSystemCModel.class);
        if (funcModel != null) cpMap = funcModel.getSystemcPortInfo();
        if (cpMap == null) cpMap = Collections.emptyMap();
        for (Map.Entry<String, IModuleGetFunctionalSystemCModel.ISystemcPortInfo> entry : cpMap.entrySet())
        {
            // The key may not name any connection point, in which case cp is null and is still
            // recorded as a user of the field.
            IConnectionPoint cp = cpByName.get(entry.getKey());
            IModuleGetFunctionalSystemCModel.ISystemcPortInfo cpInfo = entry.getValue();
            
            // We need to construct a field to represent each distinct variable
            String cName = cpInfo.getSystemcName();
            int openIndex = cName.indexOf('[');
            // Fields are keyed by the name before any index, so "x[0]" and "x[1]" on different
            // connection points share one FieldInfo and one declaration.
            String cBaseName = (openIndex < 0) ? cName : cName.substring(0, openIndex);
            FieldInfo info = fields.get(cBaseName);
            if (info == null)
            {
                info = new FieldInfo();
                fields.put(cBaseName, info);
            }

            // Find the data types - we expect that each instance using a variable uses the same
            // data types.
            if (info.datatype == null)
            {
                // The first connection point that supplies types sets the field's data type; types
                // from later users of the same field are ignored.
                String[] datatypes = cpInfo.getSystemcDataTypes();
                if (datatypes != null && datatypes.length > 0)
                {
                    StringBuffer sb = new StringBuffer();
                    for (String dt : datatypes)
                    {
                        sb.append(dt.trim()).append(", ");
                    }
                    // Drops the trailing ", " left by the loop; the loop ran at least once, so
                    // there are always two characters to remove. Example: {"sc_uint<8>", "bool"}
                    // becomes "sc_uint<8>, bool".
                    sb.setLength(sb.length() - 2);
                    // Ensure that we don't stop >> being an operator.
                    if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '>') sb.append(' ');
                    info.datatype = sb.toString();
                }
            }
            
            // Record that the variable is used in this cp.
            info.cps.put(cp, cName);
            
            // If it uses an array, work out the size
            if (openIndex > 0)
            {
                try
                {
                    // Takes everything between the first '[' and the last character, so "x[12]"
                    // yields "12"; a name with more than one bracket pair fails to parse and is
                    // skipped.
                    String indexString = cName.substring(openIndex+1, cName.length()-1);
                    int index = Integer.parseInt(indexString);
                    // Array size is one more than the highest index seen, so names "x[3]" and
                    // "x[1]" give arraySize 4 whatever their order. An index that is not a plain
                    // integer is ignored and leaves the size unchanged.
                    if (info.arraySize <= index) info.arraySize = index+1;
                }
                catch (NumberFormatException ex)
                {
                }
            }
        }
        
        // Now, for each field, check the fragment writers use the data types.
        for (FieldInfo info : fields.values())
        {
            if (info.datatype != null)
            {
                for (IConnectionPoint cp : info.cps.keySet())
                {
                    // This writer is created with no variable name and is used only to ask which
                    // of the connection point's ports carry the field's data type; those ports
                    // then get that type instead of the width-based default.
                    IWriteBehaviouralWrapperFragments fw = WrapperFragmentWriter.create(cp, null, info.datatype);
                    if (fw == null) continue;

                    Collection<IPort> cpPorts = cp.getPorts();
                    if (cpPorts != null)
                    {
                        for (IPort port : cpPorts)
                        {
                            if (fw.doesPortUseDatatype(port))
                            {
                                portDataTypes.put(port, info.datatype);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * @return a collection of all of the ports exposed
     */
    public Collection<IPort> getPorts()
    {
        return Collections.unmodifiableCollection(ports);
    }
    
    /** 
     * @param port the port to determine the data type for
     * @return the data type to use for the given port, or null if none was recorded. 
     */
    private String getDataType(IPort port)
    {
        return portDataTypes.get(port);
    }

    /** 
     * @param port the port to determine the data type for
     * @return the default data type for the given port, based on its width. 
     */
    private String defaultDataType(IPort port)
    {
        int width = port.getWidth();
        if (width == 1) return "bool";
        // Widths up to 64 use sc_uint and wider ports use sc_biguint; the trailing space keeps a
        // closing '>' from merging into ">>" when the type is wrapped in sc_in<...>.
        if (width <= 64) return "sc_uint<"+width+"> ";
        return "sc_biguint<"+width+"> ";
    }
    
    /**
     * Creates a wrapper file to run behavioural test code with
     */
    public void writeWrapperFile(Writer out)
    {
        PrintWriter pw = new PrintWriter(out);
        String moduleName = module.getElementClass().getName();
        
        pw.println("// " + moduleName + ".sysc_wrapper.cpp");
        pw.println("");
        pw.println("// This file is a wrapper which lets you run the generated logic in a Modelsim");
        pw.println("// System C testbench.  It should have the same ports as your original input");
        pw.println("// file.");
        pw.println("");
        pw.println("// This file should not be analysed by CusP as it is not synthesisable.");
        pw.println("//#pragma cusp_config allowAnalyseFile = no");
        pw.println();
        pw.println("// This file sets some options and includes <systemc.h>");
        pw.println("#define SC_INCLUDE_FX");
        pw.println("#include <alt_cusp.h>");
        pw.println("");
        pw.println("//--------------------------------------------------------------------------");
        
        // Write HDL instance class here
        String logicName = _outputHDLInstance(pw);
        
        // Write wrapper class to contain the HDL instance
        writeWrapper(pw, logicName);
        
        pw.flush();
        // Closing the PrintWriter also closes the caller's Writer.
        pw.close();
    }
    
    /**
     * Write class used to link to the HDL version of the same RTL module.
     */
    private String  _outputHDLInstance(PrintWriter pw)
    {
        String moduleName = module.getElementClass().getName();
        
        pw.println("");
        
        String rtlName = moduleName.toLowerCase();
        String logicName = rtlName +"_logic";
        
        pw.println("// This class matches the wires on the hardware and is used to represent the");
        pw.println("// simulation model of the generated HDL to System C modules.");
        
        pw.println("class " + logicName + " : public sc_foreign_module");
        pw.println("{");
        pw.println("public:");
        writePortFields(pw);
        pw.println("    " + logicName +  "(sc_module_name nm, int num_generics = 0, const char** generic_list = NULL)" );
        // The foreign module is named "work.<lowercase module>(rtl)", which ties this class to the
        // RTL entity in the work library.
        pw.print  ("      : sc_foreign_module(nm, \"work."+rtlName+"(rtl)\", num_generics, generic_list)");
        for (IPort port : ports)
        {
            String portName = port.getName();
            pw.println(",");
            pw.print("        " + portName + "(\"" + portName + "\")");
        }
        // Finish the ctor
        pw.println("");
        pw.println("    {}");
        pw.println("");
        // Empty destructor
        pw.println("    ~" + logicName +  "()");
        pw.println("    {}");
        
        // Finish the class
        pw.println("};");

        // If a HDL module of the same name would override this class, export a
        // mangled name instead.
        if (!logicName.equalsIgnoreCase(moduleName))
        {
            pw.println("");
            pw.println("#ifdef MTI_SYSTEMC");
            pw.println("SC_MODULE_EXPORT(" + logicName + ");");
            pw.println("#endif");            
        }
        
        pw.println("");
        pw.println("//--------------------------------------------------------------------------");
        
        return logicName;
    }
    
    /**
     * Output fields used in module declaration  
     */
    public void writePortFields(PrintWriter pw)
    {
        // Write the interface
        for (IPort port : ports)
        {
            String dir = directionNames.get(port.getDirection());
            String dataType = getDataType(port);
            if (dataType == null)
            {
                dataType = defaultDataType(port);
            }
            pw.println("    "+dir+"<"+dataType+"> "+port.getName()+";");
        }
        pw.println();
    }
    
    /**
     * Write the wrapper class used in the testbench to wrap the HDL class instance.
     */
    public void writeWrapper(Writer out, String logicName)
    {
        // Output goes through an IndentedWriter around the caller's writer; in writeWrapperFile
        // that writer is the PrintWriter already in use.
        IndentedWriter iw = new IndentedWriter(out);
        PrintWriter pw = new PrintWriter(iw);
        String moduleName = module.getElementClass().getName();
        
        Collection<IConnectionPoint> cps = module.getConnectionPoints();
        if (cps == null) cps = Collections.emptyList();

        pw.println("");
        
        String wrapperName = moduleName+"_wrapper";
        pw.println("// This class should have the same external interface as your input class,");
        pw.println("// so it can be instantiated in simulations - it will behave identically.");
        pw.println("SC_MODULE(" + wrapperName + ")");
        pw.println("{");        
        pw.println("public:");

        // Instantiate and keep track of the instance for all connection point fields
        Collection<IWriteBehaviouralWrapperFragments> fragWriters = new ArrayList<IWriteBehaviouralWrapperFragments>();
        Map<IConnectionPoint, Collection<IWriteBehaviouralWrapperFragments>> fwByDomain = new LinkedHashMap<IConnectionPoint, Collection<IWriteBehaviouralWrapperFragments>>();
        
        for (IConnectionPoint domain : domains)
        {
            fwByDomain.put(domain, new ArrayList<IWriteBehaviouralWrapperFragments>());
        }
        
        Set<String> declaredIfaceNames = new HashSet<String>();

        for (Map.Entry<String, FieldInfo> entry : fields.entrySet())
        {
            String name = entry.getKey();
            FieldInfo info = entry.getValue();
            
            if (info.arraySize > 0) name = name + "[" + info.arraySize + "]";
            
            boolean handled = false;
            
            for (Map.Entry<IConnectionPoint, String> e : info.cps.entrySet())
            {
                IConnectionPoint cp = e.getKey();
                String dataType = info.datatype;
                IWriteBehaviouralWrapperFragments fw = WrapperFragmentWriter.create(cp, e.getValue(), dataType);
                if (fw == null) continue;

                // Only the first connection point that yields a fragment writer declares the
                // field, so it appears once even when several connection points use it; the rest
                // still write their own code.
                if (!handled)
                {
                    pw.println("    " + fw.getSystemcType() + " " + name + ";");
                    declaredIfaceNames.add(name);                
                    handled = true;
                }
                
                fragWriters.add(fw);
                IConnectionPoint clockCp = getAssociatedClock(cp);
                // The fragment writer is filed under its connection point's clock; that clock was
                // added to domains during setup, so the list exists, but a connection point with
                // no associated clock maps to null and is not filed under any domain.
                Collection<IWriteBehaviouralWrapperFragments> byDom = fwByDomain.get(clockCp);
                if (byDom != null) byDom.add(fw);
            }
        }
        
        // A blank line goes in only when at least one interface field was declared, keeping the
        // public block tidy when there are none.
        if (!declaredIfaceNames.isEmpty())
        {
            pw.println();
        }
        
        pw.println("private:");
        
        // Write the instance
        pw.println ("    "+logicName+" _logic;");

        // Write declaration for all port connections
        Set<String> rawPorts = new TreeSet<String>();
        
        for (IPort port : ports)
        {
            String portName = port.getName();
            if (clocks.contains(port))
            {
                pw.println("    sc_clock " + portName + ";");
            }
            else
            {
                String dataType = getDataType(port);
                if (dataType == null)
                {
                    dataType = defaultDataType(port);
                }
                else
                {
                    // This signal needs an instance signal to connect to the real signal
                    // so that we can bind the signal to the instance.
                    rawPorts.add(portName);
                }
                // Ports without a recorded data type are never added to rawPorts, so this only
                // renames ports added just above.
                if (rawPorts.contains(portName))
                {
                    portName = portName+"_logic";
                }
                pw.println ("    sc_signal<"+dataType+"> "+portName+"; // "+port.getRole());
            }
        }
        
        for (IWriteBehaviouralWrapperFragments fw : fragWriters)
            fw.writeCode(IWriteBehaviouralWrapperFragments.Section.VARS, pw);

        pw.println();
        pw.println("public:");
        
        // Write the ctor
        SystemCHelper.writeConstructor(pw, module, wrapperName);
        pw.print  (": _logic(\"logic\")");

        
        String comment = "";
        
        // Write port connections for the instance
        int clockPeriod = CuspProperties.getInt(SystemCWrapper.class, "clockPeriod", 10);
        int clockCount = clocks.size();
        
        // Each clock starts one step later than the previous one, beginning one
        // period in; the period is widened if needed to fit all the offsets.
        int clockOffsetStep = 1;
        // With a 10 ns period and three clocks, the offsets are 10, 11 and 12 ns; the period is
        // only widened when there are more clocks than nanoseconds in the period, so every offset
        // stays below two periods.
        if (clockPeriod < clockCount*clockOffsetStep) clockPeriod = clockCount*clockOffsetStep;
        int clockOffset = clockPeriod;
        
        for (IPort port : ports)
        {
            String portName = port.getName();
            String signalName = portName;
            
            // The separating comma is printed before each entry so the list follows the ": _logic"
            // initialiser with no trailing comma; a clock's frequency note is held back until
            // after that comma.
            pw.println("," + comment);
            comment = ""; 
            if (clocks.contains(port))
            {
                pw.print(portName+"(\""+portName+"\", sc_time("+clockPeriod+", SC_NS), 0.5, sc_time("+clockOffset+", SC_NS))");
                // The period is in nanoseconds, so 1000/period gives megahertz; a 10 ns period
                // prints 100.0MHz.
                double clockFreq = 1000.0/clockPeriod;
                comment = " // Frequency "+clockFreq+"MHz";
                clockOffset += clockOffsetStep;
            }
            else
            {
                if (rawPorts.contains(portName))
                {
                    signalName = signalName+"_logic";
                }
                pw.print(signalName+"(\""+signalName+"\")");
            }
        }
        // Ends the last initialiser line, adding the frequency note if the final port was a clock.
        pw.println(comment);
        pw.println("    {");

        // Write logic connections for the instance
        for (IPort port : ports)
        {
            String portName = port.getName();
            String signalName = portName;
            
            if (clocks.contains(port))
            {
                // A clock port is an sc_clock object, so the instance is bound to its underlying
                // signal rather than the clock itself.
                signalName = portName+".signal()";
            }
            else if (rawPorts.contains(portName))
            {
                signalName = signalName+"_logic";
            }
            pw.println("        _logic."+portName+"("+signalName+");");
        }

        // Write the behavioral source.
        // Write a thread for each distinct clock source
        for (IConnectionPoint domain : domains)
        {
            // Every domain is assumed to have a clk port and a reset port, on it or on a point
            // associated with it; if either is missing, getName is called on null and generation
            // fails.
            String clockName = getPortByRole(domain, "clk").getName();
            String resetName = getPortByRole(domain, "reset").getName();
            
            pw.println();
            // The thread name joins the clock and reset port names, so two domains sharing both
            // names would declare the same method twice.
            pw.println("        SC_THREAD(behaviour_"+clockName+"_"+resetName+");");
            pw.println("        sensitive_pos << "+clockName+";");
        }

        for (IWriteBehaviouralWrapperFragments fw : fragWriters)
            fw.writeCode(IWriteBehaviouralWrapperFragments.Section.CTOR, pw);

        pw.println("    }");
        
        boolean first = true;
        
        // Write a thread for each distinct clock source
        for (IConnectionPoint domain : domains)
        {
            String clockName = getPortByRole(domain, "clk").getName();
            String resetName = getPortByRole(domain, "reset").getName();
            
            // Write the thread
            pw.println();
            // A single "private:" label goes in before the first thread method; later threads
            // follow under it.
            if (first)
            {
                pw.println("private:");
                first = false;
            }
            pw.println("    void behaviour_"+clockName+"_"+resetName+"()");
            pw.println("    {");
            pw.println("        "+resetName+" = true;");
            
            // Initialise other inputs to 0
            boolean printed = false;
            for (IPort port : ports)
            {
                IConnectionPoint portDomain = getAssociatedClock(port.getConnectionPoint());
                    
                // Only non-output ports whose connection point shares this domain's clock are
                // zeroed here, other than the reset held above; raw ports are left to the fragment
                // writers, which own those signals through their typed field.
                if (port.getDirection() != IPort.Direction.Output && portDomain == domain &&
                    !port.getName().equals(resetName) &&
                    // Don't write out signals for which there is an instance signal
                    !rawPorts.contains(port.getName()))
                {
                    if (!printed) pw.println();
                    pw.println("        "+port.getName()+" = 0;");
                    printed = true;
                }
            }

            // Hold reset
            for (IWriteBehaviouralWrapperFragments fw : fwByDomain.get(domain))
                fw.writeCode(IWriteBehaviouralWrapperFragments.Section.RESET, pw);
            
            pw.println();
            pw.println("        // Design rules state that reset should be released \"synchronous to a");
            pw.println("        // rising edge of clock\".  This actually means just after the clock");
            pw.println("        // edge.  Wait for a delta after the clock to make sure the signals");
            pw.println("        // don't change at the same time.");
            // Reset is held for one rising edge, then released a delta after it so that reset and
            // clock do not change in the same delta cycle.
            pw.println("        wait();");
            pw.println("        wait(0,SC_NS);");
            pw.println("        "+resetName+" = false;");
            
            // thread is sensitive to the positive edge
            pw.println();
            pw.println("        wait();");

            boolean hasPosEdgeActions = false;
            boolean hasNegEdgeActions = false;

            for (IWriteBehaviouralWrapperFragments fw : fwByDomain.get(domain))
            {
                if (fw.hasCode(IWriteBehaviouralWrapperFragments.Section.CLOCK))
                    hasPosEdgeActions = true;
                if (fw.hasCode(IWriteBehaviouralWrapperFragments.Section.NEGCLOCK))
                    hasNegEdgeActions = true;
            }

            // The endless loop is written only when some fragment writer in this domain has
            // per-clock code; otherwise the thread ends after reset.
            if (hasPosEdgeActions || hasNegEdgeActions)
            {
                pw.println("");
                pw.println("        while (true)");
                pw.print("        {");
    
                for (IWriteBehaviouralWrapperFragments fw : fwByDomain.get(domain))
                    fw.writeCode(IWriteBehaviouralWrapperFragments.Section.CLOCK, pw);
                
                // Some actions take place on the negative edge
                if (hasNegEdgeActions)
                {
                    pw.println("");
                    // Negative-edge code waits on the clock signal's falling-edge event, because
                    // the thread is only statically sensitive to the rising edge.
                    pw.println("            wait("+clockName+".signal().negedge_event());");
                                        
                    for (IWriteBehaviouralWrapperFragments fw : fwByDomain.get(domain))
                        fw.writeCode(IWriteBehaviouralWrapperFragments.Section.NEGCLOCK, pw);
                }
                
                if (hasPosEdgeActions)
                {                    
                    pw.println("");
                    // Waits for the next rising edge, the thread's static sensitivity, before
                    // repeating the loop.
                    pw.println("            wait();");
                }
                
                pw.println("        }");
            }
            
            pw.println("    }");
        }
        
        pw.println("};");

        // Make the wrapper class available through Modelsim
        pw.println("");
        pw.println("// We can't export a module with the same name as the RTL because that will");
        pw.println("// override the RTL implementation.  Instead, export a module named with a");
        pw.println("// _wrapper suffix which will show up in the Modelsim library list.");
        pw.println("#ifdef MTI_SYSTEMC");
        pw.println("SC_MODULE_EXPORT("+wrapperName+");");
        pw.println("#endif");
    
        // Make things work properly when used in the testbench
        pw.println("");
        pw.println("// And provide a typedef for the original name which will only be seen by");
        pw.println("// System C modules (Modelsim can't see this because it wasn't exported).");
        // The typedef lets SystemC code refer to the wrapper by the original module name without
        // exporting that name.
        pw.println("typedef "+wrapperName+" "+moduleName+";");
        pw.println("");
    
        pw.println("//--------------------------------------------------------------------------");
 
        pw.flush();
    }

    private IConnectionPoint getAssociatedClock(IConnectionPoint cp)
    {
        if (cp == null) return null;
        
        IConnectionPointAssociations acp = cp.getExtension(IConnectionPointAssociations.class);
        if (acp != null)
        {
            Collection<IConnectionPoint> clockCps = null;
            
            clockCps = acp.getAssociatedConnectionPoint("clock");
            if (clockCps != null && !clockCps.isEmpty())
            {
                // Only the first associated clock is used when several are listed.
                return clockCps.iterator().next();
            }
        }
        return null;
    }
    
    private IPort getPortByRole(IConnectionPoint cp, String role)
    {
        Collection<IPort> ports = cp.getPorts();
        if (ports != null)
        {
            for (IPort port : ports)
            {
                if (port.getRole().equals(role))
                {
                    return port;
                }
            }
        }
        // A clock's reset may lie on another connection point, one associated with the clock
        for (IConnectionPoint other : module.getConnectionPoints())
        {
            if (getAssociatedClock(other) == cp && other.getPorts() != null)
            {
                for (IPort port : other.getPorts())
                {
                    if (port.getRole().equals(role)) return port;
                }
            }
        }
        // Returns null when no port has the role; callers that call getName on the result then
        // fail.
        return null;
    }
}
