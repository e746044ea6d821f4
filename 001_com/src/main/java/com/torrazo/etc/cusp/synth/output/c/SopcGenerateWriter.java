/*
 * Writes a Perl generator script by filling a template resource with values taken from an
 * ScEntityInstance. output wraps the writer in a PrintWriter and builds replacement strings for
 * #NAME, #RESOURCE_LIST, #VHDL_PORT_LIST and #VHDL_PORT_MAP. It then copies the template line by
 * line through MiniEval.replace. The PrintWriter is closed at the end, which also closes the
 * caller's Writer, even when no template is found.
 */
package com.torrazo.etc.cusp.synth.output.c;

import com.torrazo.etc.cusp.language.symboltable.MiniEval;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class SopcGenerateWriter
{

	public static void output (Writer output, ScEntityInstance model, String[] resources)
		{
			PrintWriter pw = new PrintWriter(output);
			SopcGenerateWriter inst = new SopcGenerateWriter();
			inst._output(pw, model, resources);
			pw.flush();
			pw.close();
		}
	private void _output (PrintWriter pw, ScEntityInstance model, String[] resources)
		{
			// Set up.
			Map<String, String> replMap = new HashMap<String, String>();
			replMap.put("#NAME", model.getModuleName());
			// Generate the list of resources.
			StringBuffer resourceList = new StringBuffer(resources.length * 20);
			// Resources become tab-indented, single-quoted items joined by ",\n" with no trailing
			// comma, e.g. {"a","b"} gives "\t'a',\n\t'b'".
			for (int i = 0; i < resources.length; ++i) {
			  resourceList.append("\t'");
			  resourceList.append(resources[i]);
			  resourceList.append("'");
			  if (i+1 < resources.length) {
			        resourceList.append(",\n");
			  }
			}
			replMap.put("#RESOURCE_LIST", resourceList.toString());
			// Generate the port list for VHDL module.
			ScEntityPort[] ports = model.getPorts();
			StringBuffer vhdlPortList = new StringBuffer(ports.length * 64);
			for (int i = 0; i < ports.length; i++) {
				String portName = ports[i].getName();
				boolean output = ports[i].isOutput();
				int width = ports[i].getWidth();
				// Each port becomes one Perl print statement. An 8-bit input d gives: print
				// FILE_OUT "    d : in std_logic_vector(7 downto 0) := (others=>'0');\n"; Inputs
				// get a zero default and outputs get none. The escaped \\n leaves a literal \n for
				// Perl, and the last entry has no semicolon inside the string.
				vhdlPortList.append("print FILE_OUT \"    " + portName + " : ");
				vhdlPortList.append(output ? "out " : "in ");
				if (width == 1) {
					vhdlPortList.append("std_logic");
					if (!output) {
						vhdlPortList.append(" := '0'");
					}
				} else {
					vhdlPortList.append("std_logic_vector(" + (width - 1) + " downto 0)");
					if (!output) {
						vhdlPortList.append(" := (others=>'0')");
					}
				}
				if(i+1 < ports.length) {
					vhdlPortList.append(";\\n\";\n");
				} else {
			    vhdlPortList.append("\\n\";");
			  }
			}
			replMap.put("#VHDL_PORT_LIST", vhdlPortList.toString());
			// Generate the port mapping list for VHDL wrapper.
			StringBuffer vhdlPortMap = new StringBuffer(ports.length * 16);
			// Each port maps to a signal of the same name, e.g. "a=>a, b=>b".
			for (int i = 0; i < ports.length; ++i) {
			  String portName = ports[i].getName();
				vhdlPortMap.append(portName);
				vhdlPortMap.append("=>");
			  vhdlPortMap.append(portName);
			  if(i+1 < ports.length) {
					vhdlPortMap.append(", ");
			  }
			}
			replMap.put("#VHDL_PORT_MAP", vhdlPortMap.toString());
			// Generate the output.
			String thisClassName = getClass().getName();
			// The template is looked up beside this class, e.g.
			// com/torrazo/etc/cusp/synth/output/c/generate.template.pl. If it is missing, nothing
			// is written.
			int i = thisClassName.lastIndexOf('.') + 1;
			String templateName = thisClassName.substring(0, i).replace('.', '/');
			templateName = templateName+"generate.template.pl";
			InputStream istream = getClass().getClassLoader().getResourceAsStream(templateName);
			if (istream == null)
			  { return; }
			BufferedReader pin = new BufferedReader(new InputStreamReader(istream));
			String line;
			try {
			  do
			    {
			      line = pin.readLine();
			      if (line != null)
			        {
			          line = MiniEval.replace(line, null, replMap);
			          pw.println(line);
			        }
			    } while (line != null);
			} catch (IOException ioe) {
				// A read error stops the copy, and the lines already printed stay in the output.
				ioe.printStackTrace();
			}

		}
	ScEntityInstance inst;
}
