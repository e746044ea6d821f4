/*
 * Supplies an inline VHDL generator for a plain wire module. writeInlineHDL prints one concurrent
 * assignment that drives the signal on port q from the signal on the first of the ports d, sel or
 * value that exists.
 */
package com.torrazo.etc.cusp.modules;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.etcprivate.IModuleGenerateInline;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.extensions.IEntityExtensionProvider;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.List;

public class WireExtensions implements IEntityExtensionProvider {

	public WireExtensions() {
	}

	@Override
	public <T> T createModuleExtension(Class<T> extension, IMutableModule module) {
		if (IModuleGenerateInline.class.isAssignableFrom(extension)) {
			WireInline inliner = new WireInline(module);
			return extension.cast(inliner);
		}
		return null;
	}

	@Override
	public List<Class> getAvailableExtensions() {
		return Collections.singletonList((Class)IModuleGenerateInline.class);
	}

	static class WireInline extends CuspInliner implements IModuleGenerateInline {
		
		public WireInline(IMutableModule module) {
			super(module);
		}
		
		@Override
		public boolean writeInlineHDL(PrintWriter pw, FileType language, WriterHelper helper) {
			// The input may be named d, sel or value, and the first one found is used.
			IPort dPort = getPortByName ("d");
			if (dPort == null)
				dPort = getPortByName ("sel");
			if (dPort == null)
				dPort = getPortByName ("value");
			ISignal dSignal = helper.getSignalForPort (dPort);
			IPort qPort = getPortByName ("q");
			ISignal qSignal = helper.getSignalForPort (qPort);
			
			// Without both signals no assignment can be written, so false is returned.
			if ((dSignal == null) || (qSignal == null))
				return false;
			
			// Wire mode applies when either side is std_logic, but never when q is wider than one
			// bit; a vector side then gets (0), e.g. a std_logic q fed by a 1-bit vector d gives q
			// <= d(0).
			boolean asWire = (qSignal.getVHDLType() == IPort.VhdlType.STD_LOGIC);
			if (dSignal.getVHDLType() == IPort.VhdlType.STD_LOGIC)
				asWire = true;
			if (qSignal.getWidth() > 1)
				asWire = false;
			
			String qSignalName = qSignal.getName();
			if (asWire && (qSignal.getVHDLType() == IPort.VhdlType.STD_LOGIC_VECTOR))
				qSignalName = qSignalName + "(0)";
			
			String dSignalName = dSignal.getName();
			if (asWire && (dSignal.getVHDLType() == IPort.VhdlType.STD_LOGIC_VECTOR))
				dSignalName = dSignalName + "(0)";
			
			pw.println ("\t" + qSignalName + " <= " + dSignalName + ";");
			
			return true;
		}
	}

}
