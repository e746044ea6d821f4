/*
 * Generates a C++ source that lets the generated HDL logic stand in for its original SystemC
 * module in a simulation. output builds one generator around an ScEntityInstance, which is its
 * only shared state, and _output writes a fixed header. _outputHDLInstance then emits an
 * sc_foreign_module class that mirrors every port and returns that class's name. _outputWrapper
 * uses the name to emit an SC_MODULE that owns the signals and clocks, binds them to the foreign
 * module, and adds one reset-then-run thread per clock domain. Closing the PrintWriter at the end
 * also closes the caller's Writer.
 */
package com.torrazo.etc.cusp.synth.output.c;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Set;
import java.util.TreeSet;

public class SystemCWrapper
{
    /**
     * Entity description that every emitting method reads; it is set once, in the constructor.
     */
    ScEntityInstance inst;


    /**
     * Wraps the caller's writer, runs the whole generation, then flushes and closes it, so the
     * writer cannot be reused afterwards.
     */
    public static void output(Writer out, ScEntityInstance inst)
    {
        PrintWriter pw = new PrintWriter(out);

        SystemCWrapper scw = new SystemCWrapper(inst);
        scw._output(pw);

        pw.flush();
        pw.close();
    }

    /**
     * Private, so output is the only way to create and drive a generator.
     */
    private SystemCWrapper(ScEntityInstance inst)
    {
        this.inst = inst;
    }

    private void _output(PrintWriter pw)
    {
        String moduleName = inst.getModuleName();

        pw.println("// " + moduleName + ".sysc_wrapper.cpp");
        pw.println("");
        pw.println("// This file is a wrapper which lets you run the generated logic in a Modelsim");
        pw.println("// System C testbench.  It should have the same ports as your original input");
        pw.println("// file.");
        pw.println("");
        pw.println("// This file sets some options and includes <systemc.h>");
        pw.println("#define SC_INCLUDE_FX");
        pw.println("#include \"alt_cusp.h\"");
        pw.println("");
        pw.println("//--------------------------------------------------------------------------");

        // The foreign module class must come first, because the wrapper class declares a pointer
        // to it and constructs it by the name returned here.
        String logicName = _outputHDLInstance(pw);
        _outputWrapper(pw, logicName);
    }

    private String _outputHDLInstance(PrintWriter pw)
    {
        String moduleName = inst.getModuleName();
        ScEntityPort[] ports = inst.getPorts();

        pw.println("");

        // Assume that the HDL entity has an rtl architecture
        String rtlName = moduleName.toLowerCase();
        // For example, a module named "Fir" gives rtlName "fir", class "fir_logic", and a foreign
        // reference to "work.fir(rtl)".
        String logicName = rtlName + "_logic";

        pw.println("// This class matches the wires on the hardware and is used to represent the");
        pw.println("// simulation model of the generated HDL to System C modules.");
        pw.println("class " + logicName + " : public sc_foreign_module");
        pw.println("{");
        pw.println("public:");

        // Declare ports
        for (int i = 0; i < ports.length; i++) {
            ScEntityPort port = ports[i];
            String dir = (port.isOutput()) ? "sc_out" : "sc_in";
            int width = port.getWidth();
            // A 1-bit port becomes bool; wider ports become sc_uint with a trailing space, so that
            // width 8 prints "sc_in<sc_uint<8> > name;" and the closing brackets are kept apart as
            // "> >".
            String dataType = (width == 1) ? "bool" : "sc_uint<" + width + "> ";
            pw.println("    " + dir + "<" + dataType + "> " + port.getName() + ";");
        }

        // Constructor
        pw.println("");
        pw.println("    " + logicName + "(sc_module_name nm, int num_generics = 0, const char** generic_list = NULL)");
        pw.print  ("      : sc_foreign_module(nm, \"work." + rtlName + "(rtl)\", num_generics, generic_list)");
        for (int i = 0; i < ports.length; i++) {
            ScEntityPort port = ports[i];
            String portName = port.getName();
            // The comma is printed before each port initializer, so the list follows straight on
            // from the base-class initializer and never ends in a stray comma.
            pw.println(",");
            pw.print  ("        " + portName + "(\"" + portName + "\")");
        }
        pw.println("");
        pw.println("    {}");
        pw.println("");
        pw.println("    ~" + logicName + "()");
        pw.println("    {}");
        pw.println("};");

        // Only export the logic module when its name differs from the original module name
        if (!logicName.equalsIgnoreCase(moduleName)) {
            pw.println("");
            pw.println("SC_MODULE_EXPORT(" + logicName + ");");
        }

        pw.println("");
        pw.println("//--------------------------------------------------------------------------");

        return logicName;
    }

    private void _outputWrapper(PrintWriter pw, String logicName)
    {
        String moduleName = inst.getModuleName();
        ScEntityPort[] ports = inst.getPorts();
        ScEntityIface[] ifaces = inst.getIfaces();
        ScEntityDomain[] domains = inst.getDomains();

        // Output user interfaces
        for (int i = 0; i < ifaces.length; i++) {
            ScEntityIface iface = ifaces[i];
            // The first argument selects which section of code the interface writes; across these
            // calls the number matches the nesting depth of the surrounding generated lines (0, 4,
            // 8, 12).
            iface.writeCode("class", pw, 0);
        }

        // Output wrapper class
        pw.println("");
        String wrapperName = moduleName + "_wrapper";
        pw.println("// This class should have the same external interface as your input class,");
        pw.println("// so you it can be instantiated in simulations - it will behave identically.");
        pw.println("SC_MODULE(" + wrapperName + ")");
        pw.println("{");
        pw.println("public:");

        // Declare user interfaces and work out which ports they indicate are not needed
        Set<String> rawPorts = new TreeSet<>();
        for (int i = 0; i < ifaces.length; i++) {
            ScEntityIface iface = ifaces[i];
            String syscType = iface.getScType();
            if (syscType != null && syscType.length() > 0) {
                String ifaceName = iface.getName();
                pw.println("    " + syscType + " " + ifaceName + ";");

                if (syscType.startsWith("sc_in<") || syscType.startsWith("sc_out<")) {
                    rawPorts.add(ifaceName);
                }
            }
        }

        // Declare ports
        pw.println("");
        pw.println("    " + logicName + " * _logic;");
        for (int i = 0; i < ports.length; i++) {
            ScEntityPort port = ports[i];
            String portName = port.getName();
            if (!rawPorts.contains(portName)) {
                // Clock ports become free-running sc_clock members and all other ports become
                // sc_signal members, using the same width rule as the foreign module.
                if (port.isClock()) {
                    pw.println("    sc_clock " + portName + ";");
                } else {
                    int width = port.getWidth();
                    String dataType = (width == 1) ? "bool" : "sc_uint<" + width + "> ";
                    pw.println("    sc_signal<" + dataType + "> " + portName + ";");
                }
            }
        }

        // Declare user interface variables
        for (int i = 0; i < ifaces.length; i++) {
            ScEntityIface iface = ifaces[i];
            iface.writeCode("vars", pw, 4);
        }

        // Constructor
        pw.println("");
        pw.print  ("    SC_CTOR(" + wrapperName + ")");
        // The first initializer follows " :" after SC_CTOR, and every later one follows ",".
        String sep = " :";

        int clockCount = inst.getClockCount();
        int clockOffset = 0;
        // Clock start times are spread over 5000 ps. With 2 clocks the step is 2500, so the first
        // starts at 0 ps and the second at 2500 ps. With 3 clocks, integer division gives 1666.
        // With no clocks the step is 0, which avoids dividing by zero.
        int clockOffsetStep = (clockCount > 0) ? (5000 / clockCount) : 0;

        for (int i = 0; i < ports.length; i++) {
            ScEntityPort port = ports[i];
            String portName = port.getName();

            // println ends the previous line before the next initializer is printed, so the last
            // initializer is only ended by the println after the loop.
            pw.println(sep);
            sep = ",";

            if (port.isClock()) {
                // Every clock gets a 10 ns period and a 0.5 duty cycle; only its start offset
                // differs.
                pw.print("        " + portName + "(\"" + portName + "\", sc_time(10, SC_NS), 0.5, sc_time(" + clockOffset + ", SC_PS))");
                clockOffset += clockOffsetStep;
            } else {
                pw.print("        " + portName + "(\"" + portName + "\")");
            }
        }

        pw.println("");
        pw.println("    {");
        pw.println("        _logic = new " + logicName + "(\"logic\");");
        pw.println("");

        for (int i = 0; i < ports.length; i++) {
            ScEntityPort port = ports[i];

            String portName = port.getName();
            String signalName = portName;
            // A clock member is bound through its signal() rather than directly, while plain
            // signals bind as they are.
            if (port.isClock()) {
                signalName = portName + ".signal()";
            }
                
            pw.println("        _logic->" + portName + "(" + signalName + ");");
        }

        // Each domain gets a thread named from its clock and reset, such as behaviour_clk_rst,
        // woken on the clock's positive edge.
        for (int i = 0; i < domains.length; i++) {
            ScEntityDomain cr = domains[i];

            String clockName = cr.clock.getName();
            String resetName = cr.reset.getName();

            pw.println("");
            pw.println("        SC_THREAD(behaviour_" + clockName + "_" + resetName + ");");
            pw.println("        sensitive_pos << " + clockName + ";");
        }

        for (int i = 0; i < ifaces.length; i++) {
            ScEntityIface iface = ifaces[i];
            iface.writeCode("ctor", pw, 8);
        }

        pw.println("    }");

        for (int i = 0; i < domains.length; i++) {
            ScEntityDomain cr = domains[i];

            String clockName = cr.clock.getName();
            String resetName = cr.reset.getName();

            pw.println("");
            pw.println("    void behaviour_" + clockName + "_" + resetName + "()");
            pw.println("    {");
            // Within the generated thread, reset is asserted first. Non-output ports that share
            // this reset and have a reset state are then assigned it, and the interfaces on this
            // reset write their reset code. After one wait, reset is deasserted.
            pw.println("        " + resetName + " = true;");

            boolean printed = false;
            for (int j = 0; j < ports.length; j++) {
                ScEntityPort port = ports[j];

                if (port.isOutput()) {
                    continue;
                }

                if (port.sharesReset(resetName)) {
                    String resetState = port.getResetState();
                    if (resetState != null) {
                        // The blank line is printed only before the first reset assignment, so a
                        // domain with none gets no extra gap.
                        if (!printed) {
                            pw.println("");
                        }
                        pw.println("        " + port.getName() + " = " + resetState + ";");
                        printed = true;
                    }
                }
            }

            for (int k = 0; k < ifaces.length; k++) {
                ScEntityIface iface = ifaces[k];
                if (iface.getReset().equals(resetName)) {
                    iface.writeCode("reset", pw, 8);
                }
            }

            pw.println("");
            pw.println("        wait();");
            pw.println("        " + resetName + " = false;");

            boolean hasClockActions = false;
            // This pass calls writeCode with no writer, using only its boolean result, and stops
            // at the first interface that reports clock code; the forever loop is generated only
            // in that case.
            for (int k = 0; k < ifaces.length && !hasClockActions; k++) {
                ScEntityIface iface = ifaces[k];
                if (iface.getReset().equals(resetName)) {
                    hasClockActions = iface.writeCode("clock", null, 12);
                }
            }

            if (hasClockActions) {
                pw.println("");
                pw.println("        while (true)");
                // The brace is printed without a line end; the println after the interface loop
                // ends whatever line was written last.
                pw.print  ("        {");
                for (int k = 0; k < ifaces.length; k++) {
                    ScEntityIface iface = ifaces[k];
                    if (iface.getReset().equals(resetName)) {
                        iface.writeCode("clock", pw, 12);
                    }
                }
                pw.println("");
                pw.println("            wait();");
                pw.println("        }");
            }

            pw.println("    }");
        }

        pw.println("};");

        pw.println("");
        pw.println("// We can't export a module with the same name as the RTL because that will");
        pw.println("// override the RTL implementation.  Instead, export a module named with a");
        pw.println("// _wrapper suffix which will show up in the Modelsim library list.");
        pw.println("SC_MODULE_EXPORT(" + wrapperName + ");");

        pw.println("");
        pw.println("// And provide a typedef for the original name which will only be seen by");
        pw.println("// System C modules (Modelsim can't see this because it wasn't exported).");
        pw.println("typedef " + wrapperName + " " + moduleName + ";");

        pw.println("");
        pw.println("//--------------------------------------------------------------------------");
    }

}
