/*
 * Emits the VHDL wiring for a socket bypass module; this class does not extend the shared inliner
 * base, so it has its own port lookup. In start mode it drives data from data_in. Otherwise it
 * drives data_out from data, and also drives enable_out and trigger_out from their inputs when the
 * HAS_ENABLE or HAS_TRIGGER flags are set.
 */
package com.torrazo.etc.cusp.modules;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.etcprivate.IModuleGenerateInline;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;

import java.io.PrintWriter;

class TriggerBypassInline implements IModuleGenerateInline {

	private IMutableModule module;
	
	public TriggerBypassInline(IMutableModule module) {
		this.module = module;
	}
	
	@Override
	public boolean writeInlineHDL(PrintWriter ps, FileType language, WriterHelper helper) {
		if (getBooleanParameter(SocketBypass.IS_START)) {
			connectPorts (ps, "data_in", "data", helper);
		} else {
			connectPorts (ps, "data", "data_out", helper);
			if (getBooleanParameter(SocketBypass.HAS_ENABLE)) {
				connectPorts (ps, "enable", "enable_out", helper);
			}
			if (getBooleanParameter(SocketBypass.HAS_TRIGGER)) {
				connectPorts (ps, "trigger", "trigger_out", helper);
			}
		}
		return true;
	}
	
	private boolean getBooleanParameter (String parameterName) {
		// The parameter's string value must parse as an integer; non-numeric text throws
		// NumberFormatException.
		return Integer.parseInt(module.getValueString(parameterName)) != 0;
	}
	
	private void connectPorts (PrintWriter ps, String in, String out, WriterHelper helper) {
		ISignal inSignal = helper.getSignalForPort(getPortByName(in));
		ISignal outSignal = helper.getSignalForPort(getPortByName(out));
		// If either side has no bound signal, this assignment is skipped with no output.
		if (inSignal == null || outSignal == null) {
			return;
		}
		
		String lhsSignal = outSignal.getName();
		String rhsSignal = inSignal.getName();
		
		IPort.VhdlType lhsType = outSignal.getVHDLType();
		IPort.VhdlType rhsType = inSignal.getVHDLType();
		
		// Differing types are handled as one scalar and one vector, so the vector side is indexed
		// with (0).
		if (lhsType == rhsType) {
			ps.println(lhsSignal + " <= " + rhsSignal + ";");
		} else {
			if (rhsType == IPort.VhdlType.STD_LOGIC_VECTOR) {
				ps.println(lhsSignal + " <= " + rhsSignal + "(0);");
			} else {
				ps.println(lhsSignal + "(0) <= " + rhsSignal + ";");
			}
		}
	}
	
	/**
	 * Scans each connection point's ports in order and returns the first port with a matching
	 * name, or null when none matches.
	 */
	private IPort getPortByName (String name) {
		for (IConnectionPoint point: module.getConnectionPoints()) {
			for (IPort port: point.getPorts()) {
				if (port.getName().equals(name)) {
					return port;
				}
			}
		}
		return null;
	}
}
