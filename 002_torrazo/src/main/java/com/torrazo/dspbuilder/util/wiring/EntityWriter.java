/*
 * Renders a module's interface as VHDL text, either as an entity declaration or as a component
 * declaration, and prints it to a stream. Both forms share one generic clause and one port clause.
 * The generic clause is built from the element class's parameter statics and the module's current
 * values. The port clause is built from the module's name-deduplicated ports, with direction and
 * width mapped to VHDL keywords. An empty clause collapses to an empty string, so no bare
 * generic() or port() is printed.
 */
package com.torrazo.dspbuilder.util.wiring;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLType;

import java.io.PrintStream;
import java.util.Collection;

public final class EntityWriter
{
    private EntityWriter() {}

    public static void writeEntityDeclaration(String name, IModule m, PrintStream out)
    {
        out.println(String.format("entity %s is %s %s \nend entity;", name, getGenerics(m), getPorts(m)));
    }

    /**
     * Takes the module first and the name second, the reverse order of writeEntityDeclaration.
     */
    public static void writeComponentDeclaration(IModule m, String name, PrintStream out)
    {
        out.println(String.format("component %s\n\t %s %s \nend component;", name, getGenerics(m), getPorts(m)));
    }

    private static String getPorts(IModule m)
    {
        // Ports come from ModuleSystemGenerator.getUniquePorts, so a name shared by several
        // connection points is declared only once, using the first port seen.
        Collection<IPort> uniquePorts = ModuleSystemGenerator.getUniquePorts(m);
        StringBuffer buffer = new StringBuffer();
        boolean first = true;

        for (IPort port : uniquePorts)
        {
            String name = port.getName();
            String dir = getDirectionString(port);
            String type = getTypeString(port);
            // The separator goes before every entry except the first, giving a;b;c with no
            // semicolon after the last port.
            if (first) first = false; else buffer.append(";");

            buffer.append(String.format("\n\t\t%s : %s %s", name, dir, type));
        }

        if (uniquePorts.isEmpty()) return "";

        return String.format("\n\tport(%s);", buffer.toString());
    }

    private static String getTypeString(IPort port)
    {
        String type = null;
        
        switch (port.getVhdlType())
        {
            case STD_LOGIC: type="STD_LOGIC";break;
            // Width becomes a descending range ending at 0, so a width of 8 gives
            // STD_LOGIC_VECTOR(7 downto 0).
            case STD_LOGIC_VECTOR: type =String.format("STD_LOGIC_VECTOR(%d downto %d)", port.getWidth()-1, 0);break;
            default: type="STD_LOGIC";break;
        }
        return type;
    }


    private static String getDirectionString(IPort port)
    {
        String dir = null;

        switch (port.getDirection())
        {
            // Any direction other than Input or Output falls through to inout.
            default:
            case Bidir:
                dir = "inout";
                break;
            case Input:
                dir = "in";
                break;
            case Output:
                dir = "out";
                break;
        }
        return dir;
    }

    private static String getGenerics( IModule m )
    {
        StringBuffer buffer = new StringBuffer();
        boolean first = true;

        IElementClass<IModule> elementClass = m.getElementClass();
        for (IParameterStatics<?> desc : elementClass.getParameterStatics())
        {
            if (first) first = false; else buffer.append(";");
            String value = m.getValueString(desc.getName());
            // A parameter without an HDL type extension is treated as a STRING generic.
            IParameterHDLType.VHDLGenericType paramType = IParameterHDLType.VHDLGenericType.STRING;


            if (desc.hasExtension(IParameterHDLType.class))
            {
                IParameterHDLType paramTypeExt = desc.getExtension(IParameterHDLType.class);
                paramType = paramTypeExt.getParameterHDLType();
            }

            // Quoted types wrap the value in double quotes, so a string parameter mode with value
            // fast yields mode : string := "fast".
            String formatString = paramType.isQuotedType() ? "\n\t\t\t%s : %s := \"%s\"" : "\n\t\t\t%s : %s := %s" ;
            Object[] args = {desc.getName(), paramType.toString().toLowerCase(),value};
            buffer.append(String.format(formatString,
                args));
        }
        if (buffer.length() == 0) return "";

        return String.format("generic (%s);", buffer.toString());
    }
}
