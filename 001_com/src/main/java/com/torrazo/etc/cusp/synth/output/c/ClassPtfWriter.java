/*
 * Turns a class template resource into a PTF description of one entity instance and writes it out.
 * The static output method wraps the caller's writer, runs a private instance, then flushes and
 * closes it. The template's #NAME, #VERSION and #DATE placeholders are filled and the text is
 * parsed with JPTF. Its MODULE_DEFAULTS section under CLASS plus the module name then receives
 * global port wiring, followed by one section per interface.
 */
package com.torrazo.etc.cusp.synth.output.c;

import com.torrazo.etc.cusp.language.symboltable.MiniEval;
import com.torrazo.etc.jptf.IJPTFNode;
import com.torrazo.etc.jptf.JPTF;
import com.torrazo.etc.jptf.JPTFUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * This class should read a template ptf file and replace details in that so as to
 * transform the template into a usable ptf.
 */

public class ClassPtfWriter {
	/**
	 * Instance being written, read for its module name, interfaces and global ports.
	 */
	ScEntityInstance inst;
	
	/** Writes the class PTF for the given instance to the writer and closes it.
	 */
	public static void output(Writer out, ScEntityInstance inst){
		PrintWriter pw = new PrintWriter(out);

		ClassPtfWriter writer = new ClassPtfWriter(inst);
		writer._output(pw);
		
		pw.flush();
		// Closing the PrintWriter also closes the caller's writer, and this happens even when no
		// template was found, leaving the output empty.
		pw.close();
	}

	
	private ClassPtfWriter(ScEntityInstance inst) {
		this.inst = inst;
	}

	private void _output(PrintWriter pw) {
		String classFileName = this.getClass().getName();
		final int lastDotIndex = classFileName.lastIndexOf('.') + 1;
		// Keeps the package prefix with its trailing dot, so
		// com.torrazo.etc.cusp.synth.output.c.ClassPtfWriter yields
		// com/torrazo/etc/cusp/synth/output/c/class.template.ptf, looked up through the class
		// loader.
		classFileName = classFileName.substring(0, lastDotIndex).replace('.', '/') + "class.template.ptf";
		InputStream in = getClass().getClassLoader().getResourceAsStream(classFileName);
		// We might not have a class template...
		if (in == null) return;
		BufferedReader bufr = new BufferedReader(new InputStreamReader(in));
		StringBuffer classText = new StringBuffer(16*1024);
		char[] content = new char[4096];
		int cnt;
		try {
			// read returns -1 at end of stream, ending the loop; a read failure abandons the whole
			// output.
			while ((cnt = bufr.read(content)) > 0) {
				classText.append(content, 0, cnt);
			}
		}
		catch (IOException e) {
			return;
		}
		Map<String, String> nameMap = new HashMap<String, String>();
		String modName = inst.getModuleName();
		nameMap.put("#NAME", modName);
		nameMap.put("#VERSION", "1.0");
		// Create a properly formatted date stamp.
		Calendar cal = new GregorianCalendar();
		cal.setTime(new Date());
		// Calendar months are zero-based, hence the +1; fields are not zero-padded, so minute 5
		// prints as 5.
		String now = cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH)+1) + "/" +
		             cal.get(Calendar.DAY_OF_MONTH) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" +
		             cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND);
		nameMap.put("#DATE", now);
		String ptfString = MiniEval.replace(classText.toString(), null, nameMap);
		IJPTFNode ptf = JPTF.readPTF(new StringReader(ptfString));
		IJPTFNode classSection = JPTF.getSection(ptf, "CLASS "+modName);
		IJPTFNode moduleDefauts = JPTF.getSection(classSection, "MODULE_DEFAULTS");
		ScEntityIface[] ifaces = inst.getIfaces();
		// Global clock/reset ports are wired as exports.
    	addPortWiring(moduleDefauts, inst.getGlobalPorts(), true);
		for (int i=0;i<ifaces.length;i++) {
			ScEntityIface iface = ifaces[i];
			// Each interface gets a section typed by its upper-cased direction and named after the
			// interface, holding builder info and its own port wiring.
			IJPTFNode ptfIface = JPTF.newSection(moduleDefauts, iface.getDirection().toUpperCase(), iface.getName());
			IJPTFNode sysBldr = JPTF.newSection(ptfIface, "SYSTEM_BUILDER_INFO", null);
			JPTF.newData(sysBldr, "Bus_Type", iface.getBusType());
			JPTF.newData(sysBldr, "Is_Enabled", "1");
			String[] props = iface.getProperties();
			for (int j=0;j<props.length;j++) {
				String prop = props[j];
				// A property such as a/b=1 gives value 1 and key a/b, then section a with entry b;
				// without '=' the index is -1, so key and value are both the whole string.
				int idx = prop.indexOf('=');
				String val = prop.substring(idx+1);
				if (idx >= 0) prop = prop.substring(0, idx);
				idx = prop.lastIndexOf('/');
				if (idx < 0) {
					JPTF.newData(sysBldr, prop, val);
				}
				else {
					IJPTFNode section = JPTF.getCreateSection(sysBldr, prop.substring(0, idx));
					JPTF.newData(section, prop.substring(idx+1), val);
				}
			}
	    	addPortWiring(ptfIface, iface.getPorts(), false);
		}
		JPTF.writePTF(ptf, pw);
	}

	/**
	 * Gets or creates PORT_WIRING and adds one input or output entry per port; with
	 * exportSlavesClkRst set, clk and reset types become export.
	 */
	private void addPortWiring(IJPTFNode ptfIface, ScEntityPort[] ports, boolean exportSlavesClkRst) {
		IJPTFNode wiring = JPTF.getCreateSection(ptfIface, "PORT_WIRING");
		for (int j=0;j<ports.length;j++) {
	    	ScEntityPort port = ports[j];
	    	String signal  = port.getName();
	    	int width      = port.getWidth();
	    	String iftype  = port.getType();
	    	if (exportSlavesClkRst) {
	    		if (iftype.equals("clk") || iftype.equals("reset")) {
	    			iftype = "export";
	    		}
	    	}
	    	if (port.isOutput()) {
	    		JPTFUtil.addOutputPort(wiring, signal, width, iftype);
	    	}  
	    	else {
	    		JPTFUtil.addInputPort(wiring, signal, width, iftype);
	    	}
		}		
	}
}
