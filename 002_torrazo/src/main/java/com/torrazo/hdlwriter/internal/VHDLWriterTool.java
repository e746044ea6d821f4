/*
 * Produces VHDL source text: library and use headers, entity and component declarations,
 * architecture framing, generate blocks that check generics, component instantiations with generic
 * and port maps, signal declarations and constant assignments. Each list builder first collects
 * rows of string columns. It then measures every column with maxStringLength and formats all rows
 * through one padded format string. Separators go on every row except the last. The two signal
 * width fields persist across calls on an instance, so alignment of signal declarations depends on
 * the order in which they are written.
 */
package com.torrazo.hdlwriter.internal;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.IPort.Direction;
import com.torrazo.entityinterfaces.IPort.VhdlType;
import com.torrazo.entityinterfaces.moduleext.ITerminatedPorts;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLType;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLType.VHDLGenericType;
import com.torrazo.etc.util.NameDecorator;
import com.torrazo.etc.util.ReservedWords;

import java.io.PrintStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class VHDLWriterTool extends WriterUtils implements IWriterTool {
    private static final String COMMENT_STRING = "--";
    /**
     * Running maxima that are never reset, so signal columns only widen; lines already printed are
     * not realigned when a longer name or type appears later.
     */
    private int maxSignalNameLength = 1;
    private int maxSignalTypeLength = 1;

    @Override
    public String getDefaultExtension() {
        return ".vhd";
    }

    @Override
    public String getCommentPrefix() {
        return COMMENT_STRING;
    }

    public FileType getLanguage() {
        return FileType.VHDL;
    }

    public String[] getReservedWords() {
        return ReservedWords.vhdlReservedWords;
    }

    public boolean canReadFromOutputs() {
        return false;
    }

    @Override
    public void writeHeader(Set<String> vhdlLibraries, Set<String> vhdlPackages, PrintStream out) {
        for (String lib : vhdlLibraries) {
            out.println(String.format("library %s;", lib));
        }
        for (String pack : vhdlPackages) {
            out.println(String.format("use %s;", pack));
        }
        // The blank separator line is printed only when at least one library or use clause was
        // written.
        if ((!vhdlLibraries.isEmpty()) || !vhdlPackages.isEmpty()) {
            out.println();
        }
    }

    @Override
    public void writeEntityDeclaration(ComponentKey key, IModule module, PrintStream out) {
        String name = key.getName();
        out.println(String.format("entity %s is", name));
        // Entity declarations use '0' port defaults and the module's actual generic values, while
        // component declarations use 'X' defaults and the parameters' default values.
        writeGenerics(module, "	", false, out);
        out.print(getPorts(module, "	", false));
        out.println(String.format("end entity %s;", name));
        out.println();
    }

    @Override
    public boolean needComponentDeclaration() {
	return true;
    }

    @Override
    public void writeComponentDeclaration(ComponentKey key, IModule module, PrintStream out) {
	String name = key.getName();
	out.println(String.format("	component %s is", name));
	writeGenerics(module, "		", true, out);
	out.print(getPorts(module, "		", true));
	out.println(String.format("	end component %s;", name));
	out.println();
    }

    /**
     * Rows are {name, direction, type, default}. Output ports keep a null default, which selects
     * the short format without ":=". An empty port list yields an empty string, so no "port ()"
     * clause is emitted.
     */
    private String getPorts(IModule module, String indent, boolean defaultValueIsX) {
        List<PortInfo> portList = PortInfo.makeList(module);
        if (portList.isEmpty()) {
            return "";
        }
	List<String[]> lines = new ArrayList<>();
	String[] lastLine = null;
        for (PortInfo port : portList) {
            String name = port.getName();
	    String dir = getDirectionString(port.getDirection());
            HDLType type = HDLType.extractTypeFromPort(port);
	    String typeStr = typeToString(type);
	    String defaultStr = null;
            if (port.getDirection() != IPort.Direction.Output) {
		defaultStr = typeToDefaultValue(type, defaultValueIsX);
	    }
	    lastLine = new String[] { name, dir, typeStr, defaultStr };
	    lines.add(lastLine);
        }
	int maxNameLength = maxStringLength(lines, 0);
	int maxDirLength = maxStringLength(lines, 1);
	int maxTypeLength = maxStringLength(lines, 2);
	// The doubled percent signs survive the first format, so with name, direction and type widths
	// 5, 3 and 16 this yields indent + "\t%-5s : %-3s %-16s" for the per-row format.
	String shortFormat = String.format(indent + "	%%-%ds : %%-%ds %%-%ds",
					   maxNameLength, maxDirLength, maxTypeLength);
	String longFormat  = String.format(indent + "	%%-%ds : %%-%ds %%-%ds := %%s",
					   maxNameLength, maxDirLength, maxTypeLength);
	StringBuffer buffer = new StringBuffer();
	for (String[] line : lines) {
	    // The row array is passed as varargs; the short format consumes only three arguments and
	    // the Formatter ignores the null fourth.
	    String format = line[3] == null ? shortFormat : longFormat;
	    buffer.append(String.format(format, line));
	    // Padding the type column leaves trailing blanks on rows without a default, so they are
	    // stripped before the separator is added.
	    removeTrailingSpaces(buffer);
	    // Reference comparison works because every row is a fresh array; only the final row omits
	    // ';', since VHDL port lists use separators, not terminators.
	    if (line != lastLine) {
		buffer.append(';');
	    }
	    buffer.append('\n');
	}
        return String.format(indent + "port (\n%s" + indent + ");\n", buffer.toString());
    }

    private static String getDirectionString(Direction portDir) {
	String dir = null;
	switch (portDir) {
	case Bidir:
	    dir = "inout";
	    break;
	case Input:
	    dir = "in";
	    break;
	case Output:
	    dir = "out";
	    break;
	default:
	    dir = "inout"; // Error
	    break;
	}
	return dir;
    }

    private static void writeGenerics(IModule module, String indent,
				      boolean useDefaultParamValues, PrintStream out) {
	List<ParamInfo> params = ParamInfo.makeList(module);
        if (params.isEmpty()) {
            return;
        }
	List<String[]> lines = new ArrayList<>();
	String[] lastLine = null;
        for (ParamInfo param : params) {
            VHDLGenericType paramType = param.getType();
            // The enum name lower-cased is the VHDL type. A STD_LOGIC_VECTOR of width 8 becomes
            // "std_logic_vector(7 downto 0)".
            String paramVhdlType = paramType.toString().toLowerCase();
            if (paramType == IParameterHDLType.VHDLGenericType.STD_LOGIC_VECTOR) {
                paramVhdlType += String.format("(%d downto 0)", param.getWidth() - 1);
            }
	    String value = getVhdlParamValue(module, param, useDefaultParamValues);
	    lastLine = new String[] { param.getName(), paramVhdlType, value };
	    lines.add(lastLine);
        }
	int maxNameLength = maxStringLength(lines, 0);
	int maxTypeLength = maxStringLength(lines, 1);
	StringBuffer buffer = new StringBuffer();
        String formatString = String.format(indent + "	%%-%ds : %%-%ds := %%s\n", maxNameLength, maxTypeLength);
        buffer.append(indent + "generic (\n");
	for (String[] line : lines) {
	    if (line != lastLine) {
		// The ';' is added to the value column after widths were measured; the value is the last,
		// unpadded column, so alignment is unaffected.
		line[2] += ";";
	    }
	    buffer.append(String.format(formatString, line));
	}

	buffer.append(indent + ");\n");
	out.print(buffer.toString());
    }

    /**
     * Always emits the module's actual parameter values. The closing ")" has no semicolon because
     * the port map continues the same instantiation statement.
     */
    private static void writeGenericMap(IModule module, PrintStream out) {
	List<ParamInfo> params = ParamInfo.makeList(module);
        if (params.isEmpty()) {
            return;
        }
	List<String[]> lines = new ArrayList<>();
	String[] lastLine = null;
        for (ParamInfo param : params) {
	    String value = getVhdlParamValue(module, param, false);
	    lastLine = new String[] { param.getName(), value };
	    lines.add(lastLine);
        }
	int maxNameLength = maxStringLength(lines, 0);
	StringBuffer buffer = new StringBuffer();
	buffer.append("		generic map (\n");
        String formatString = String.format("			%%-%ds => %%s\n", maxNameLength);
	for (String[] line : lines) {
	    if (line != lastLine) {
		line[1] += ",";
	    }
	    buffer.append(String.format(formatString, line));
	}
	buffer.append("		)\n");
	out.print(buffer.toString());
    }

    @Override
    public void startArchitecture(String name, PrintStream out) {
        out.println(String.format("architecture rtl of %s is", name));
    }

    @Override
    public void startBeginBody(IModule module, NameDecorator nameDec, PrintStream out) {
	out.println("begin");
	out.println();

        // Generate some checks for the generic parameters
	List<ParamInfo> params = ParamInfo.makeList(module);
        // Only parameters flagged as affecting generated files get a check. For each, a generate
        // block elaborates its failing assert only when the supplied generic differs from the
        // value written at generation time, e.g. "if WIDTH /= 8 generate".
        for (ParamInfo param : params) {
            if (!param.isAffectsGeneratedFiles()) {
                continue;
            }
            String name = param.getName();
            String value = getVhdlParamValue(module, param, false);
            // The label is built from the parameter name plus "_check" and passed through the name
            // decorator.
            String checkName = nameDec.getSafeName(name + "_check", null);
            out.println(String.format("	%s : if %s /= %s generate", checkName, name, value));
            out.println("		assert false report \"Supplied generics do not match expected generics\" severity Failure;");
            out.println("	end generate;");
            out.println();
        }
    }

    @Override
    public void endArchitecture(String name, PrintStream out) {
	out.println(String.format("end architecture rtl; -- of %s", name));
    }

    public void writeInstantiation(IModule module,
				   String instanceName,
				   String componentName,
				   ISignalAssignmentMap wiring,
				   PrintStream out) {
        String result = String.format("	%s : component %s", instanceName, componentName);
        out.println(result);
        writeGenericMap(module, out);
        out.print(getPortMap(module, wiring));
        out.println();
    }

    /**
     * Builds one row {port, actual, connection point tag, role} per port. Unwired ports map to
     * "open". Terminated ports from the module extension are appended afterwards with a
     * "terminated" tag.
     */
    private String getPortMap(IModule module, ISignalAssignmentMap wiring) {
	Collection<IConnectionPoint> cps = getConnectionPointsWithPorts(module);
	Set<String> used = new HashSet<>();
	List<String[]> lines = new ArrayList<>();
	String[] lastLine = null;
	for (IConnectionPoint cp : cps) {
	    String cpName = cp.getName() + ".";
	    for (IPort port : nonNull(cp.getPorts())) {
		String lhs = port.getName();
		String rhs;
		HdlSignal assignment = wiring.getSignalAsssignment(port);
		if (assignment == null) {
		    rhs = "open";
		} else {
		    rhs = assignment.getHDLName();
		    // Special check for when we're connecting a defaulted std_logic_vector
		    // to a std_logic signal.
		    HDLType lhsType = HDLType.extractTypeFromPort(port, false);
		    HDLType rhsType = assignment.getHDLType();
		    // When a std_logic port meets a thin vector signal, the signal is indexed at its lower
		    // bound. If the signal is a literal like "1", the resulting "1"(0) is rewritten to the
		    // character literal '1'.
		    if (lhsType.getVHDLType() == VhdlType.STD_LOGIC && rhsType.isThinVector()) {
			rhs += "(" + rhsType.getLowerBound() + ")";
			rhs = rhs.replaceFirst("\\\"([01])\\\"\\(0\\)", "'$1'");
		    } else if (rhsType.getVHDLType() == VhdlType.STD_LOGIC && lhsType.isThinVector()) {
			Matcher matcher = Pattern.compile("\\'([01])\\'").matcher(rhs);
			if (matcher.matches()) {
			    rhs = matcher.replaceFirst("\\\"$1\\\"");
			} else {
			    lhs += "(" + lhsType.getLowerBound() + ")";
			}
		    }
		}

		// Deduplication uses the possibly indexed port name, and the first occurrence wins.
		if (used.contains(lhs)) {
		    continue;
		}
		used.add(lhs);
		lastLine = new String[] { lhs, rhs, cpName, port.getRole() };
		lines.add(lastLine);
		// Only the first row kept for a connection point shows "name."; later rows show just "."
		// as a continuation mark. The reset happens after a row is added, so a skipped duplicate
		// does not consume the name.
		cpName = ".";
	    }
        }
	// Measured before terminated rows are added, so the "terminated" tag is not counted and may
	// overflow the column.
	int cpNameLength = maxStringLength(lines, 2);
	ITerminatedPorts termPortsExt = module.getExtension(ITerminatedPorts.class);
	Map<IPort, BigInteger> termPorts = termPortsExt != null ? termPortsExt.getTerminatedValues() : null;
        if (termPorts != null) {
	    String terminatedComment = "terminated";
	    for (Entry<IPort, BigInteger> entry : termPorts.entrySet()) {
		IPort port = entry.getKey();
		String lhs = port.getName();
		String rhs = "open";
		BigInteger value = entry.getValue();
		// Output ports, and entries with a null value, stay "open"; only non-output ports receive
		// the constant.
		if (value != null && port.getDirection() != IPort.Direction.Output) {
		    rhs = getConstantValue(value, port.getVhdlType(), port.getWidth());
		}
		lastLine = new String[] { lhs, rhs, terminatedComment, "" };
		lines.add(lastLine);
	    }
        }

	int portNameLength = maxStringLength(lines, 0);
	int signalNameLength = maxStringLength(lines, 1);

	// The +1 reserves room for the comma appended to the actual, keeping the "--" column aligned.
	// The tag column is right-justified and the role follows it directly.
	String longFormat = String.format("			%%-%ds => %%-%ds -- %%%ds%%s\n", portNameLength,
					  signalNameLength+1, cpNameLength);
	StringBuffer buffer = new StringBuffer();
	buffer.append("		port map (\n");
	for (String[] line : lines) {
	    if (line != lastLine) {
		line[1] += ",";
	    }
	    buffer.append(String.format(longFormat, line));
	}
	buffer.append("		);\n");
	return buffer.toString();
    }

    @Override
    public void writeComment(String comment, PrintStream out) {
	if (comment != null) {
	    // Each embedded newline is followed by "-- ", so every line of a multi-line comment stays
	    // a VHDL comment.
	    comment = comment.replace("\n","\n-- ");
	    out.println("-- " + comment);
	}
    }

    @Override
    public void writeSignalDeclaration(String name, HDLType sourcePort, String comment, PrintStream out) {
        comment = comment != null ? " -- " + comment : "";
	// The ';' is part of the measured type column, so the optional trailing comment lines up after
	// it.
	String type = typeToString(sourcePort) + ";";

	maxSignalNameLength = Math.max(maxSignalNameLength, name.length());
	maxSignalTypeLength = Math.max(maxSignalTypeLength, type.length());
	
	String formatString = String.format("	signal %%-%ds : %%-%ds%%s",
					     maxSignalNameLength, maxSignalTypeLength);
	out.println(String.format(formatString, name, type, comment));
    }

    private static String typeToString(HDLType type) {
	switch (type.getVHDLType()) {
	case STD_LOGIC:
	    return VhdlType.STD_LOGIC.toString().toLowerCase();
	case STD_LOGIC_VECTOR:
	    return String.format("%s(%s downto %d)",
				 type.getVHDLType().toString().toLowerCase(),
				 type.getUpperBound(),
				 type.getLowerBound());
        default:
            return "error";
	}
    }

    private static String typeToDefaultValue(HDLType type, boolean defaultValueIsX) {
	// 'X' is used for component declarations and '0' for entity declarations, per the flag from
	// the callers.
	String bitValue = defaultValueIsX ? "'X'" : "'0'";
	switch (type.getVHDLType()) {
	case STD_LOGIC:
	    return bitValue;
	case STD_LOGIC_VECTOR:
	    return String.format("(others => %s)", bitValue);
        default:
            return "error";
	}
    }


    @Override
    public void writeSignalConstantAssignment(String signal, String constant, PrintStream out) {
        out.println(String.format("	%s <= %s;", signal, constant));
        out.println();
    }

    private static String getVhdlParamValue(IModule module, ParamInfo param, boolean useDefault) {
        VHDLGenericType paramType = param.getType();
        String paramName = param.getName();
        String value = null;
        switch (paramType) {
        case BOOLEAN:
	    value = getModuleValue(module, param, Boolean.class, useDefault).booleanValue() ? "true" : "false";
            break;

        case INTEGER:
        case NATURAL:
        case POSITIVE:
	    value = getModuleValue(module, param, BigInteger.class, useDefault).toString();
            break;

        case STD_LOGIC:
	    value = getModuleValue(module, param, Boolean.class, useDefault).booleanValue() ? "'1'" : "'0'";
            break;

        case STD_LOGIC_VECTOR:
	    // Rendered through constantValue as a double-quoted bit string, e.g. 10 with width 8 gives
	    // "00001010".
	    BigInteger intVal = getModuleValue(module, param, BigInteger.class, useDefault);
            int width = param.getWidth();
            value = constantValue(intVal, '"', width);
            break;

        case STRING:
            if (! useDefault) {
	        value = module.getValueString(paramName);
            } else {
	        value = param.getDefaultValueString();
            }
	    value = quoteString(value);
	    break;
        }
        return value;
    }

    static String quoteString(String value) {
	// VHDL escapes a double quote inside a string literal by doubling it, so a"b becomes "a""b".
	return "\"" + value.replaceAll("\"", "\"\"") + "\"";
    }

    @Override
    public String getConstantValue(BigInteger constant, VhdlType vhdlType, int width) {
        // std_logic constants use character-literal quotes ('1'); every other type uses a
        // bit-string literal in double quotes.
        char quote = vhdlType == IPort.VhdlType.STD_LOGIC ? '\'' : '"';
        return constantValue(constant, quote, width);
    }

    /**
     * Writes the value in binary, keeping only the low width bits or left-padding with zeros. For
     * example, 5 with width 4 gives 0101, and 18 (10010) with width 4 gives 0010.
     */
    private static String constantValue(BigInteger constant, char quote, int width) {
	StringBuffer sb = new StringBuffer(width + 8);
	sb.append(quote);

        String value = constant.toString(2);
        if (value.length() > width) {
            value = value.substring(value.length() - width);
        } else if (value.length() < width) {
            for (int i = value.length(); i < width; i++) {
                sb.append('0');
            }
        }
	sb.append(value);
        sb.append(quote);
        return sb.toString();
    }
}
