/*
 * Supplies an inline VHDL generator for simple logic gate modules. The gate kind is read from the
 * module's element class name and mapped onto GateType, which gives the VHDL operator and whether
 * the result is negated. writeInlineHDL then prints one concurrent assignment that combines the
 * signals on ports data0 to data(INPUTS-1) into q. NOR and NAND reuse or/and inside not ( ... ).
 */
package com.torrazo.etc.cusp.modules;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.etcprivate.IModuleGenerateInline;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.extensions.IEntityExtensionProvider;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GateExtensions implements IEntityExtensionProvider {
	
	public GateExtensions() {
	}

	@Override
	public <T> T createModuleExtension(Class<T> extension, IMutableModule module) {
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
	
	public enum GateType {
		OR("or", false),
		AND("and", false),
		NOR("or", true),
		NAND("and", true);
		
		private GateType(String vhdlOp, boolean invert) {
			this.vhdlOp = vhdlOp;
			this.invert = invert;
		}
		
		/**
		 * vhdlOp is placed between the operands; invert wraps the whole expression in not (...).
		 */
		private final String vhdlOp;
		private final boolean invert;
	}

	static class GateInline extends CuspInliner implements IModuleGenerateInline {
	
		public GateInline(IMutableModule module) {
			super(module);
		}
	
		@Override
		public boolean writeInlineHDL(PrintWriter pw, FileType language, WriterHelper helper) {
			GateType type;
			try {
				// The element class name, with its first character dropped and then uppercased,
				// must equal a GateType constant, e.g. "_nor" becomes "NOR"; any other name
				// returns false so nothing is written.
				type = GateType.valueOf(module.getElementClass().getName().substring(1).toUpperCase());
			} catch (IllegalArgumentException e) {
				return false;
			}
			
			IPort qPort = getPortByName ("q");
			ISignal qSignal = helper.getSignalForPort (qPort);
			if (qSignal == null)
				return false;
			// Wire mode starts on if q is scalar, turns on if any input is scalar, and is forced
			// off when q is wider than one bit; in wire mode each vector operand or target is
			// indexed with (0).
			boolean asWire = (qSignal.getVHDLType() == IPort.VhdlType.STD_LOGIC);
			
			int inputs = module.getValue("INPUTS", Integer.class);
			
			// Keyed by signal name in port order; two ports bound to the same signal collapse into
			// one operand because put replaces the earlier entry.
			Map<String, ISignal> inSignals = new LinkedHashMap<String, ISignal>(inputs);
			for (int i = 0; i < inputs; i++) {
				IPort dPort = getPortByName ("data" + i);
				ISignal dSignal = helper.getSignalForPort (dPort);
				inSignals.put (dSignal.getName(), dSignal);
				if (dSignal.getVHDLType() == IPort.VhdlType.STD_LOGIC)
					asWire = true;
			}
			if (qSignal.getWidth() > 1)
				asWire = false;
			
			
			StringBuffer sb = new StringBuffer();
			
			sb.append("\t");
			sb.append(qSignal.getName());
			if (asWire && (qSignal.getVHDLType() == IPort.VhdlType.STD_LOGIC_VECTOR))
				sb.append("(0)");
			sb.append(" <= ");
			if (type.invert)
				sb.append ("not (");
			if (!inSignals.isEmpty()) {
				for (Map.Entry<String, ISignal> entry: inSignals.entrySet()) {
					sb.append(entry.getKey());
					if (asWire && (entry.getValue().getVHDLType() == IPort.VhdlType.STD_LOGIC_VECTOR))
						sb.append("(0)");
					sb.append(" ").append(type.vhdlOp).append(" ");
				}
				// Drops the trailing operator and its two spaces, e.g. "a and b and " loses 5
				// characters and becomes "a and b".
				sb.setLength(sb.length() - type.vhdlOp.length() - 2);
			} else {
				// With INPUTS of zero the expression is the constant '0'.
				sb.append("'0'");
			}
			if (type.invert)
				sb.append (")");
			sb.append(";");

			pw.println(sb.toString());
			return true;
		}
	}
}
