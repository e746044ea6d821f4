/*
 * Writes a module's wiring graph as Graphviz dot text: one directed graph with nested subgraphs.
 * The static dump builds an instance, telling the base class whether the module has completed the
 * SPLIT stage, and runs the inherited doDump, which calls the start, node, link and end hooks
 * below. Every line passes through println, and its indent field is the only state the hooks
 * share. The writer is closed afterwards even when the dump fails, and a failure to close is
 * ignored.
 */
package com.torrazo.etc.cusp.synth.output.movs.io;

import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Map;

public class DumpModuleDotty extends DumpModuleWiring
{
	private static final String spaces = "          ";
	private PrintWriter pw;
	int indent;
	
	public static void dump(TtaModule module, Writer writer, String outputName)
	{
		dump(module, writer, outputName, null);
	}
	
	public static void dump(TtaModule module, Writer writer, String outputName, Map<TtaSocket, Integer> slackMap)
	{
		DumpModuleDotty dmd = new DumpModuleDotty(writer, slackMap, module.completedStage(TtaModule.Stage.SPLIT));
		try {
			dmd.doDump(module, outputName);
		} finally {
			try {
				writer.close();
			} catch (IOException e) {
				// Oh well    
			}
		}
	}
	
	private DumpModuleDotty(Writer writer, Map<TtaSocket, Integer> slackMap, boolean isSplit)
	{
		super(slackMap, isSplit);
		pw = new PrintWriter(writer);
		indent = 0;
	}

	@Override
	protected void startFile(String outputName)
	{
		println("digraph muxes {");
		println("label=\"" + outputName + "\";");
	}

	/**
	 * Keeps nesting visible. A line ending in '}' drops the indent by two before it is printed,
	 * and a line ending in '{' raises it by two after. So "digraph muxes {" prints at column 0, a
	 * following "subgraph s {" at 2, and its closing "}" back at 2. Empty lines are dropped.
	 */
	private void println(String line)
	{
		if (line.length() == 0) {
			return;
		}
		final char lastChar = line.charAt(line.length()-1);
		if (lastChar == '}') {
			// Preprocess
			if (indent > 0) {
				indent -= 2;
			}
		}
		pw.print(spaces.substring(0, indent));
		pw.println(line);
		if (lastChar == '{') {
			// Postprocess
			indent += 2;
		}		
	}
	
	@Override
	protected void endFile()
	{
		println("}");
		pw.flush();
	}

	@Override
	protected void startSubgraph(String id, String colour, String label)
	{
		println("subgraph " + id + " {");
		println("color=" + colour + ";");
		println("label=\"" + DottyDumper.dottyEscape(label)+ "\";");
	}

	@Override
    protected void printComment(String string)
    {
	    println("// " + string);
    }

	@Override
	protected void endSubgraph() {
		println("}");
	}

	@Override
	protected void addNode(String id, String shape, String style, String colour, String label,
			        String attract, String group)
	{
		final StringBuffer sb = new StringBuffer();
		sb.append(id);
		sb.append(" [shape=" + shape + ",style=\"" + style+ "\",color=" + colour + ",label=\"");
		sb.append(DottyDumper.dottyEscape(label));
		sb.append("\""); // End of escaped string
		// The attract argument is not written in this format, and group is added only when it is
		// given.
		if (group != null) {
			sb.append(",group=").append(group);
		}
		sb.append("];");
		println(sb.toString());
	}

	@Override
	protected void addLink(String sourceName, String targetName, String style, String colour, int weight,
			String label)
	{
		final StringBuffer sb = new StringBuffer();
		sb.append(sourceName);
		sb.append(" -> ");
		sb.append(targetName);
		sb.append(" [");
		if (style != null) {
			sb.append("style=\"").append(style).append("\",");
		}
		if (colour != null) {
			sb.append("color=").append(colour).append(",fontcolor=").append(colour).append(",");
		}
		// A weight of 1 is the Graphviz default, so it is left out.
		if (weight != 1) {
			sb.append("weight=").append(weight).append(",");
		}
		if (label != null) {
			sb.append("label=\"").append(DottyDumper.dottyEscape(label)).append("\",");
		}
		// Each attribute ends with a comma, so the last comma is trimmed. With no attributes at
		// all the line is "a -> b [];".
		if (sb.charAt(sb.length()-1) == ',') {
			sb.setLength(sb.length()-1);
		}
		sb.append("];");
		println(sb.toString());
	}
}
