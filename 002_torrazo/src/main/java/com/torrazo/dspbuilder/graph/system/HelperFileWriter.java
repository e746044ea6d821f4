/*
 * Writes helper output files for a generated module; at present that is one VHDL report file
 * showing how to instantiate the module. The example declares an entity with the module's own
 * ports, declares the module as a component and instantiates it with each port wired to the signal
 * of the same name. Ports come from every connection point of the module, reduced to one per port
 * name.
 */
package com.torrazo.dspbuilder.graph.system;

import com.torrazo.dspbuilder.util.wiring.EntityWriter;
import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class HelperFileWriter
{
	private HelperFileWriter()
	{
		// Static utility class cannot be instanciated
	}

	public static void writeHelperFiles(final IModule module, final IGenerateCallbacks reporter) throws IOException
	{
		// The only helper written here is the example instantiation.
		writeExampleInstantiation(module, reporter);
	}

	static void writeExampleInstantiation(final IModule module, final IGenerateCallbacks reporter)
			throws IOException
	{
		final String mdlName = module.getElementClass().getName();
		// For a module class named "fir", the file is "fir_example.vhd", the entity "fir_example"
		// and the instance label "fir_instance".
		final String name = mdlName + "_example";
		final String instanceName = mdlName + "_instance";
		final OutputStream out = reporter.getOutputStream(name + ".vhd", FileType.VHDL,
				IGenerateCallbacks.FileCategory.REPORT);
		// Closing this PrintStream at the end also closes the stream obtained from the reporter.
		final PrintStream ps = new PrintStream(out);
		ps.println("library IEEE;");
		ps.println("use IEEE.std_logic_1164.all;");
		ps.println("use IEEE.NUMERIC_STD.all;");
		// The example entity reuses the module's port list, so its ports line up one to one with
		// the component ports it maps below.
		EntityWriter.writeEntityDeclaration(name, module, ps);
		ps.println(String.format("architecture rtl of %s is", name));
		EntityWriter.writeComponentDeclaration(module, mdlName, ps);
		ps.println("begin");
		final String result = String.format("\t%s : \n" + "\t\tcomponent %s\n" + "\t\t\t%s;", instanceName,
				mdlName, getWireToSelfPortMap(module));
		ps.println(result);
		ps.println("end architecture rtl;");
		ps.close();
	}

	private static String getWireToSelfPortMap(final IModule module)
	{
		final StringBuffer buffer = new StringBuffer();
		boolean first = true;
		// A comma goes before every entry except the first, so no comma trails the list.
		for (final IPort port : getUniquePorts(module))
		{
			if (first)
				first = false;
			else
				buffer.append(",");
			// Ports "a" and "b" give "port map(" then "a => a", a comma, and "b => b" on separate
			// indented lines, then ")".
			buffer.append(String.format("\n\t\t\t\t%s => %s", port.getName(), port.getName()));
		}
		return String.format("port map(%s)", buffer.toString());
	}

	private static Collection<IPort> getUniquePorts(final IModule module)
	{
		// The first port seen for a name is kept and later ones with that name are skipped;
		// because this is a HashMap, the returned ports, and so the port map, come in no fixed
		// order.
		final Map<String, IPort> visited = new HashMap<String, IPort>();
		for (final IConnectionPoint point : module.getConnectionPoints())
			for (final IPort port : point.getPorts())
			{
				final String name = port.getName();
				if (visited.containsKey(name))
					continue;
				visited.put(name, port);
			}
		return visited.values();
	}
}
