/*
 * Generates Verilog text for the HDL writer. The entity-declaration method prints a module header
 * with its parameter list and port list. The begin-body method adds initial-block checks for
 * parameters that affect generated files. The instantiation method prints named parameter and port
 * connections for a child module, including terminated ports driven by constants. Every parameter
 * value passes through the same private formatter, so the header defaults, the checks and the
 * instance overrides print identical literals. Lists are built before printing because the comma
 * rule needs to know which item is last.
 */
package com.torrazo.hdlwriter.internal;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.IPort.VhdlType;
import com.torrazo.entityinterfaces.moduleext.ITerminatedPorts;
import com.torrazo.etc.util.NameDecorator;
import com.torrazo.etc.util.ReservedWords;

import java.io.PrintStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Emits Verilog-2001 text: a module with parameters and ports, wires, continuous assignments and
 * instances with named parameter and port connections.
 */
final class VerilogWriterTool extends WriterUtils implements IWriterTool {

    @Override
    public String getDefaultExtension() {
        return ".v";
    }

    @Override
    public String getCommentPrefix() {
        return "//";
    }

    @Override
    public FileType getLanguage() {
        return FileType.VERILOG;
    }

    @Override
    public String[] getReservedWords() {
        return ReservedWords.verilogReservedWords;
    }

    @Override
    public boolean canReadFromOutputs() {
        return true;
    }

    /** Verilog has no library or use clauses. */
    @Override
    public void writeHeader(Set<String> vhdlLibraries, Set<String> vhdlPackages, PrintStream out) {
    }

    @Override
    public void writeEntityDeclaration(ComponentKey key, IModule module, PrintStream out) {
        // The parameter defaults printed below are the module's current values, so the header
        // bakes the configured values in as defaults.
        out.println(String.format("module %s", key.getName()));
        List<ParamInfo> params = ParamInfo.makeList(module);
        if (!params.isEmpty()) {
            out.println("\t#(");
            for (int i = 0; i < params.size(); i++) {
                ParamInfo param = params.get(i);
                // Only the last entry omits the trailing comma; with three parameters, indices 0
                // and 1 get "," and index 2 gets nothing.
                out.println(String.format("\t\tparameter %s = %s%s", param.getName(),
                                          getParamValue(module, param),
                                          i < params.size() - 1 ? "," : ""));
            }
            out.println("\t)");
        }
        List<PortInfo> ports = PortInfo.makeList(module);
        out.println("\t(");
        for (int i = 0; i < ports.size(); i++) {
            PortInfo port = ports.get(i);
            // Every port is declared as a wire with a range prefix; a vector with upper bound 7
            // and lower bound 0 prints as "input wire [7:0] name".
            out.println(String.format("\t\t%s wire %s%s%s", getDirectionString(port.getDirection()),
                                      typeToRange(HDLType.extractTypeFromPort(port)), port.getName(),
                                      i < ports.size() - 1 ? "," : ""));
        }
        out.println("\t);");
        out.println();
    }

    /** Verilog instantiates modules by name, without declarations. */
    @Override
    public boolean needComponentDeclaration() {
        return false;
    }

    @Override
    public void writeComponentDeclaration(ComponentKey key, IModule module, PrintStream out) {
    }

    /** The body follows the module header directly. */
    @Override
    public void startArchitecture(String name, PrintStream out) {
    }

    /**
     * Verilog has no elaboration-time assertion, so each generated-for parameter gets an initial
     * block that stops simulation when the supplied value differs.
     */
    @Override
    public void startBeginBody(IModule module, NameDecorator nameDec, PrintStream out) {
        out.println();
        for (ParamInfo param : ParamInfo.makeList(module)) {
            if (!param.isAffectsGeneratedFiles()) {
                continue;
            }
            String name = param.getName();
            // The block label comes from the parameter name plus "_check" and is passed through
            // the decorator rather than used raw.
            String checkName = nameDec.getSafeName(name + "_check", null);
            out.println(String.format("\tinitial begin : %s", checkName));
            // This compares the parameter's elaborated value with the literal this file was
            // generated for. A parent that overrides it with anything else ends the simulation.
            out.println(String.format("\t\tif (%s != %s) begin", name, getParamValue(module, param)));
            out.println("\t\t\t$display(\"Supplied generics do not match expected generics\");");
            out.println("\t\t\t$finish;");
            out.println("\t\tend");
            out.println("\tend");
            out.println();
        }
    }

    @Override
    public void endArchitecture(String name, PrintStream out) {
        out.println(String.format("endmodule // %s", name));
    }

    @Override
    public void writeInstantiation(IModule module, String instanceName, String componentName,
                                   ISignalAssignmentMap wiring, PrintStream out) {
        List<ParamInfo> params = ParamInfo.makeList(module);
        if (params.isEmpty()) {
            out.println(String.format("\t%s %s (", componentName, instanceName));
        } else {
            // With parameters, Verilog puts the #( ... ) override list between the module name and
            // the instance name, so the instance name is printed after the list closes.
            out.println(String.format("\t%s #(", componentName));
            for (int i = 0; i < params.size(); i++) {
                ParamInfo param = params.get(i);
                out.println(String.format("\t\t.%s(%s)%s", param.getName(),
                                          getParamValue(module, param),
                                          i < params.size() - 1 ? "," : ""));
            }
            out.println(String.format("\t) %s (", instanceName));
        }
        // Each row holds the port name, the connected expression and a trailing note. All rows are
        // gathered first so the final loop can drop the comma after the last one.
        List<String[]> lines = new ArrayList<>();
        Set<String> used = new HashSet<>();
        for (IConnectionPoint cp : getConnectionPointsWithPorts(module)) {
            for (IPort port : nonNull(cp.getPorts())) {
                // A port in two connection points is connected once.
                if (!used.add(port.getName())) {
                    continue;
                }
                HdlSignal signal = wiring.getSignalAsssignment(port);
                // A port with no assigned signal gets empty parentheses and is left unconnected.
                lines.add(new String[] { port.getName(), signal != null ? signal.getHDLName() : "",
                                         cp.getName() + "." + port.getRole() });
            }
        }
        // Terminated ports are appended after all connection-point ports, and only when the module
        // has the extension and it returns a map.
        ITerminatedPorts termPortsExt = module.getExtension(ITerminatedPorts.class);
        Map<IPort, BigInteger> termPorts = termPortsExt != null ? termPortsExt.getTerminatedValues() : null;
        if (termPorts != null) {
            for (Map.Entry<IPort, BigInteger> entry : termPorts.entrySet()) {
                IPort port = entry.getKey();
                BigInteger value = entry.getValue();
                // Outputs and ports without a value stay unconnected.
                String rhs = value != null && port.getDirection() != IPort.Direction.Output
                             ? getConstantValue(value, port.getVhdlType(), port.getWidth()) : "";
                lines.add(new String[] { port.getName(), rhs, "terminated" });
            }
        }
        for (int i = 0; i < lines.size(); i++) {
            String[] line = lines.get(i);
            // The note goes after the comma, so it never breaks the connection list syntax.
            out.println(String.format("\t\t.%s(%s)%s // %s", line[0], line[1],
                                      i < lines.size() - 1 ? "," : "", line[2]));
        }
        out.println("\t);");
        out.println();
    }

    @Override
    public void writeComment(String comment, PrintStream out) {
        if (comment != null) {
            // Each embedded newline is followed by a fresh "// ", so a multi-line comment stays
            // commented on every line; a null comment prints nothing.
            out.println("// " + comment.replace("\n", "\n// "));
        }
    }

    @Override
    public void writeSignalDeclaration(String name, HDLType sourcePort, String comment, PrintStream out) {
        // The signal takes the same range as the type it is given, and the optional comment trails
        // on the same line.
        out.println(String.format("\twire %s%s;%s", typeToRange(sourcePort), name,
                                  comment != null ? " // " + comment : ""));
    }

    @Override
    public void writeSignalConstantAssignment(String signal, String constant, PrintStream out) {
        out.println(String.format("\tassign %s = %s;", signal, constant));
        out.println();
    }

    /** A sized binary literal, e.g. 4'b0101; negative values in two's complement. */
    @Override
    public String getConstantValue(BigInteger constant, VhdlType vhdlType, int width) {
        // A STD_LOGIC target always yields a one-bit literal, whatever width was passed.
        if (vhdlType == IPort.VhdlType.STD_LOGIC) {
            width = 1;
        }
        // A negative value is shifted into range by adding 2^width. For example, -3 at width 4
        // becomes 13 and prints as 4'b1101.
        BigInteger value = constant.signum() < 0 ? constant.add(BigInteger.ONE.shiftLeft(width)) : constant;
        StringBuilder bits = new StringBuilder(width);
        // Only bits below the width are read, so wider values are truncated to their low bits; 18
        // at width 4 prints 4'b0010.
        for (int i = width - 1; i >= 0; i--) {
            bits.append(value.testBit(i) ? '1' : '0');
        }
        return width + "'b" + bits;
    }

    private static String getDirectionString(IPort.Direction direction) {
        // Any direction other than Input or Output maps to inout.
        switch (direction) {
        case Input:
            return "input";
        case Output:
            return "output";
        default:
            return "inout";
        }
    }

    /** "[upper:lower] " for a vector, "" for a single bit. */
    private static String typeToRange(HDLType type) {
        // A single bit gets no range, so its declaration reads "wire name". The upper bound is
        // printed with %s, so it need not be a number.
        if (type.getVHDLType() == VhdlType.STD_LOGIC) {
            return "";
        }
        return String.format("[%s:%d] ", type.getUpperBound(), type.getLowerBound());
    }

    private String getParamValue(IModule module, ParamInfo param) {
        switch (param.getType()) {
        case BOOLEAN:
        case STD_LOGIC:
            // Boolean and STD_LOGIC parameters are read as Boolean values and printed as one-bit
            // literals.
            return getModuleValue(module, param, Boolean.class, false).booleanValue() ? "1'b1" : "1'b0";
        case INTEGER:
        case NATURAL:
        case POSITIVE:
            return getModuleValue(module, param, BigInteger.class, false).toString();
        case STD_LOGIC_VECTOR:
            // Vector parameters are printed as sized binary literals of the parameter's own width.
            return getConstantValue(getModuleValue(module, param, BigInteger.class, false),
                                    VhdlType.STD_LOGIC_VECTOR, param.getWidth());
        default:
            // Any other type is printed as a quoted string. Backslashes are escaped before quotes,
            // so the backslashes added for the quotes are not doubled; a"b becomes "a\"b".
            String value = module.getValueString(param.getName());
            return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
    }
}
