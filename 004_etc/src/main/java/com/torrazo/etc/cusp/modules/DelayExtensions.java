/*
 * Supplies one extension, an inline VHDL generator, for a clocked register module.
 * createModuleExtension wraps the module in an inliner. Its writeInlineHDL looks up the signals
 * bound to the q, data, ena, clock and reset ports through the WriterHelper. It prints a process
 * that loads q with the reset value while reset is high, and otherwise copies data into q on a
 * rising clock edge when enable is high. Where a one-bit vector meets a scalar std_logic, the
 * vector is indexed with (0).
 */
package com.torrazo.etc.cusp.modules;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.etcprivate.IModuleGenerateInline;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.extensions.IEntityExtensionProvider;

import java.io.PrintWriter;
import java.math.BigInteger;
import java.util.Collections;
import java.util.List;

public class DelayExtensions implements IEntityExtensionProvider {
	public final static String WIDTH = "WIDTH";
	/**
	 * Parameter key whose integer value becomes the value q takes while reset is high.
	 */
	public final static String RESET_VALUE = "RESET_VALUE";
	
	@Override
	public <T> T createModuleExtension(Class<T> extension, IMutableModule module) {
		// Requests for IModuleGenerateInline, or a type assignable to it, get a new inliner bound
		// to this module; every other type yields null.
		if (IModuleGenerateInline.class.isAssignableFrom(extension)) {
			GateInline inliner = new GateInline(module);
			return extension.cast(inliner);
		}
		return null;
	}

	@Override
	public List<Class> getAvailableExtensions() {
		return Collections.singletonList((Class)IModuleGenerateInline.class);	
	}
	
	static class GateInline extends CuspInliner implements IModuleGenerateInline {

		public GateInline(IMutableModule module) {
			super(module);
		}

		@Override
		public boolean writeInlineHDL(PrintWriter pw, FileType language, WriterHelper helper) {
			StringBuffer sb = new StringBuffer();
			String fuName = module.getName();
			
			IPort qPort = getPortByName ("q");
			ISignal q = helper.getSignalForPort (qPort);
			// A q port with no bound signal leaves nothing to drive, so false tells the caller
			// that no HDL was written.
			if (q == null)
				return false;
			String qName = q.getName();
			
			ISignal data = getSignalForPort (helper, "data");
			String dataName = data.getName();
			
			ISignal enable = getSignalForPort (helper, "ena");
			String enableName = enable.getName();
			
			ISignal clock = getSignalForPort (helper, "clock");
			String clockName = clock.getName();
			
			ISignal reset = getSignalForPort (helper, "reset");
			String resetName = reset.getName();

			// The register is treated as a single wire when q is one bit wide and either q or data
			// is scalar std_logic; a vector side then gets (0) so both sides of each assignment
			// match, e.g. a 1-bit vector q fed by a std_logic data gives q(0) <= data.
			boolean asWire = ((q.getWidth() == 1) &&
					((q.getVHDLType() == IPort.VhdlType.STD_LOGIC) || (data.getVHDLType() == IPort.VhdlType.STD_LOGIC)));

			if (asWire && (q.getVHDLType() == IPort.VhdlType.STD_LOGIC_VECTOR))
				qName = qName + "(0)";
			if (asWire && (data.getVHDLType() == IPort.VhdlType.STD_LOGIC_VECTOR))
				dataName = dataName + "(0)";
			
			int resetParam = module.getValue(RESET_VALUE, Integer.class);
			String resetValue;
			// In wire mode a reset value of 0 gives '0' and any other value gives '1'; otherwise
			// the value is written as a double-quoted bit string from the inherited binary helper
			// at q's width.
			if (asWire)
				resetValue = (resetParam == 0) ? "'0'" : "'1'";
			else
				resetValue = "\"" + binary(BigInteger.valueOf(resetParam), q.getWidth()) + "\"";
			// The enable is compared with '1', so a vector enable is reduced to its bit 0.
			if (enable.getVHDLType() == IPort.VhdlType.STD_LOGIC_VECTOR)
				enableName = enableName + "(0)";
			
			sb.append("\t").append(fuName).append(" : process (" + clockName + ", " + resetName + ")\n");
			sb.append("\tbegin\n");
			// Reset is tested before the clock edge, so it acts asynchronously and takes priority
			// over both clock and enable.
			sb.append("\t\tif " + resetName + " = '1' then\n");
			sb.append("\t\t\t" + qName + " <= " + resetValue + ";\n");
			sb.append("\t\telsif " + clockName + "'EVENT and " + clockName + " = '1' and " + enableName + " = '1' ");
			sb.append("then\n");
			sb.append("\t\t\t" + qName + " <= " + dataName + ";\n");
			sb.append("\t\tend if;\n");
			sb.append("\tend process;\n");
			
			pw.print(sb.toString());
			return true;
		}

		private ISignal getSignalForPort(WriterHelper helper, String portName) {
			IPort port = getPortByName (portName);
			return helper.getSignalForPort(port);
		}
	}

}
