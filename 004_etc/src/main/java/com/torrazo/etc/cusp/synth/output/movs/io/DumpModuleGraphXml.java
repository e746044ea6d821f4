/*
 * Writes a module's wiring graph as XML: a digraph root holding one graph element per subgraph,
 * with nodes and links as self-closing elements and comments as XML comments. The static dump
 * builds an instance, passing whether the module has completed the SPLIT stage, and runs the
 * inherited doDump, which drives the hooks below. Indentation is fixed by element kind rather than
 * by nesting depth. The writer is closed afterwards even if the dump throws, and errors on close
 * are ignored.
 */
package com.torrazo.etc.cusp.synth.output.movs.io;

import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Map;

public class DumpModuleGraphXml extends DumpModuleWiring
{
	private PrintWriter pw;
	
	public static void dump(TtaModule module, Writer writer, String outputName)
	{
		dump(module, writer, outputName, null);
	}
	
	public static void dump(TtaModule module, Writer writer, String outputName, Map<TtaSocket, Integer> slackMap)
	{
		DumpModuleGraphXml dmx = new DumpModuleGraphXml(writer, slackMap, module.completedStage(TtaModule.Stage.SPLIT));
		try {
			dmx.doDump(module, outputName);
		} finally {
			try {
				writer.close();
			} catch (IOException e) {
				// Oh well    
			}
		}
	}
	
	private DumpModuleGraphXml(Writer writer, Map<TtaSocket, Integer> slackMap, boolean isSplit)
	{
		super(slackMap, isSplit);
		pw = new PrintWriter(writer);
	}

	@Override
	protected void startFile(String outputName)
	{
		// Only labels pass through xmlEscape. The output name and the ids, colours and styles
		// below are written as given inside single quotes.
		pw.println("<digraph id='" + outputName + "'>");
	}


	@Override
	protected void endFile()
	{
		pw.println("</digraph>");
		pw.flush();
	}

	@Override
	protected void startSubgraph(String id, String colour, String label)
	{
		pw.println("  <graph id='" + id + "' color='" + colour + "' label='" + xmlEscape(label)+ "'>");
	}

	@Override
    protected void printComment(String string)
    {
	    pw.println("    <!-- " + string + " -->");
    }

	@Override
	protected void endSubgraph() {
		pw.println("  </graph>");
	}

	@Override
	protected void addNode(String id, String shape, String style, String colour, String label,
			        String attract, String group)
	{
		final StringBuffer sb = new StringBuffer();
		sb.append("    <node id='").append(id);
		sb.append("' shape='" + shape + "' style='" + style + "' color='" + colour + "' label='");
		sb.append(xmlEscape(label));
		sb.append("' "); // End of escaped string
		// Unlike the dot output, this format keeps the attract value.
		if (attract != null) {
			sb.append("attract='").append(attract).append("' ");
		}
		if (group != null) {
			sb.append("group='").append(group).append("' ");
		}
		sb.append("/>");
		pw.println(sb.toString());
	}

	@Override
	protected void addLink(String sourceName, String targetName, String style, String colour, int weight,
			String label)
	{
		// Each attribute is followed by a space, so an element ends like "weight='3' />".
		final StringBuffer sb = new StringBuffer();
		sb.append("    <link from='");
		sb.append(sourceName);
		sb.append("' to='");
		sb.append(targetName);
		sb.append("' ");
		if (style != null) {
			sb.append("style='").append(style).append("' ");
		}
		if (colour != null) {
			sb.append("color='").append(colour).append("' ");
		}
		// A weight of 1 is left out, so a reader of this output must treat a missing weight as 1.
		if (weight != 1) {
			sb.append("weight='").append(weight).append("' ");
		}
		if (label != null) {
			sb.append("label='").append(xmlEscape(label)).append("' ");
		}
		sb.append("/>");
		pw.println(sb.toString());
	}

	/**
	 * Ampersand goes first so the entities added by later replacements are not escaped again; for
	 * example "a<b" becomes "a&lt;b", not "a&amp;lt;b". Double quotes are left as they are because
	 * every attribute uses single quotes. Null passes through and prints as "null".
	 */
	private String xmlEscape(String string)
	{
		if (string == null) {
			return null;
		}
		// replaceAll takes a regular expression, hence the backslashes. The replacement strings
		// hold no dollar sign or backslash, so they are inserted literally.
		string = string.replaceAll("\\&","&amp;");
		string = string.replaceAll("\\<","&lt;");
		string = string.replaceAll("\\>","&gt;");
		string = string.replaceAll("\\'","&apos;");
		return string;
	}
}
