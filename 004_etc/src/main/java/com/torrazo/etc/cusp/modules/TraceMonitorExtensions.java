package com.torrazo.etc.cusp.modules;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.etcprivate.IModuleGenerateInline;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.extensions.IEntityExtensionProvider;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.List;

public class TraceMonitorExtensions implements IEntityExtensionProvider {
	public TraceMonitorExtensions() {
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List<Class> getAvailableExtensions() {
		return Collections.singletonList((Class)IModuleGenerateInline.class);
	}

	@Override
	public <T> T createModuleExtension(Class<T> extension, IMutableModule module) {
		if (IModuleGenerateInline.class.isAssignableFrom(extension)) {
			WiringInline inliner = new WiringInline(module);
			return extension.cast(inliner);
		}
		return null;
	}

	static class WiringInline extends CuspInliner implements IModuleGenerateInline {

		public WiringInline(IMutableModule module) {
			super (module);
		}
		
		@Override
		public boolean writeInlineHDL(PrintWriter pw, FileType language, WriterHelper helper) {
			StringBuffer traceMonitor = new StringBuffer();
			//get parameters
			String description = module.getValue("DESCRIPTION", String.class);
			// PORTS sets how many data ports are sampled; the parts of the description, split on
			// commas, label those ports in order.
			int ports = module.getValue("PORTS", Integer.class);
			//get port names (these are pulled from the description)
			String[] internalPortNames = description.split("\\,");
			
			traceMonitor.append("\t-- synopsys synthesis_off\n");
			traceMonitor.append("\t"+module.getName()+" : process\n");
			traceMonitor.append("\t\tuse STD.TEXTIO.ALL;\n");
			traceMonitor.append("\t\tfile F: TEXT open WRITE_MODE is \"output_trace.csv\";\n");
			traceMonitor.append("\t\tvariable L: LINE;\n");
			traceMonitor.append("\t\tvariable N: INTEGER;\n");
			traceMonitor.append("\tbegin\n");
			// The description is written as the CSV header line exactly as given.
			traceMonitor.append("\t\tWRITE (L, string'(\""+description+"\"));\n");
			traceMonitor.append("\t\tWRITELINE(F, L);\n");
			
			// Sampling starts only after reset's falling edge, so values during reset are not
			// recorded.
			traceMonitor.append("\t\twait until Falling_edge(reset);\n");
			traceMonitor.append("\t\tN := 0;\n");
			traceMonitor.append("\t\twhile N < 100000 loop\n");
			traceMonitor.append("\t\t\twait until Rising_edge(clock);\n");
			
			//write all element values to the CSV file
			
			for(int i = 0; i<ports; i++) {
				
			//get the input signal.  
			IPort dataPort = getPortByName("data"+i);
			ISignal dataSignal = helper.getSignalForPort(dataPort);
			String dataName = dataSignal.getName();
			//get the internal port name
			String internalName = (i<internalPortNames.length) ? internalPortNames[i] : ""; // use i to get the port name from internalPortNames
			if(i>0) { //put a comma between vectors
				traceMonitor.append("\t\t\tWRITE (L, ',');\n");	
			}
			traceMonitor.append("\t\t\tWRITE (L, ");
			// Scalars go through To_Bit and vectors through To_Bitvector so that the TEXTIO WRITE
			// calls accept them; the internal name follows as a VHDL comment.
			if (dataSignal.getVHDLType() == IPort.VhdlType.STD_LOGIC) {
				traceMonitor.append("To_Bit(");
			} else {
				traceMonitor.append("To_Bitvector(");
			}
			traceMonitor.append(dataName+")); -- "+internalName+"\n");
			}
			
			// One line is written per clock edge, and then the sample counter advances toward the
			// cap.
			traceMonitor.append("\t\t\tWRITELINE(F, L);\n");
			
			traceMonitor.append("\t\t\tN := N + 1;\n");
			traceMonitor.append("\t\tend loop;\n");
			traceMonitor.append("\t\tWRITE(L, string'(\"OUTPUT CAPPED!\"));\n");
			traceMonitor.append("\t\tWRITELINE(F, L);\n");
			traceMonitor.append("\tend process;\n");
			traceMonitor.append("\t-- synopsys synthesis_on\n");
			pw.print(traceMonitor.toString());
			return true;
			}
	
	}
}
