/*
 * Adapts the delay entity for VHDL generation. newAdapter hands out an inner adapter that writes
 * no component declaration. Instead it emits an inline clocked process that copies the data port
 * onto q. When the machine has no q port, it emits a single VHDL comment line instead.
 */
package com.torrazo.etc.tta.fulib;

import antlr.collections.AST;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.vhdl.DefaultMachine_VHDL;
import com.torrazo.etc.tta.vhdl.EntityInfo;
import com.torrazo.etc.tta.vhdl.IFUInstance_VHDL;
import com.torrazo.etc.tta.vhdl.SignalInfo;

/**
 * Instance wrapper of the delay entity.
 * 
 * An instance of this entity generates inline VHDL which registers the data
 * input onto the q output on each rising clock edge.
 */
public class DelayInstance extends ParameterisedFUInstance {
	public static final String DELAY = "@delay";

	public static final String WIDTH = "WIDTH";

	public static final String DATA = "data";
	public static final String Q = "q";

	private CuspLogger _log = CuspLogger.getLogger();

	public DelayInstance(FUEntity e) {
		super(e);
	}

	/**
	 * Only a request for exactly IFUInstance_VHDL gets the inline adapter; any other class,
	 * including a subtype or supertype of it, falls through to the parent's adapters.
	 */
	public <T> T newAdapter(Class<T> c, Object context) {
		if (c == IFUInstance_VHDL.class)
			return c.cast(new FU_VHDL(this));
		return super.newAdapter(c, context);
	}

	private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {
		public FU_VHDL(IFUInstance fu) {
			super(fu);
		}

		@Override
		public void addComponentDeclaration(AST entityAst, String entityMap) {
			// Dud.  No need for declaration for inline
		}

		@Override
		public String writeInlineVhdl(DefaultMachine_VHDL machine, EntityInfo entityInfo) {
			StringBuffer sb = new StringBuffer();
			String fuName = machine.decorate(_fu.getName() + "[inst]");

			SignalInfo port_q = entityInfo.getPort(Q);
			// A missing q port means this machine does not use the entity, so a VHDL comment line
			// replaces the process. The data port is looked up only after q is known to exist.
			if (port_q == null)
			{
				_log.fine("Delay entity " + fuName + " is not used");
				return "  -- " + fuName + " is not used by this machine";
			}

			String q = machine.decorate(port_q.getName());
			String data = machine.decorate(entityInfo.getPort(DATA).getName());
			// Reset is in the sensitivity list and is tested before the clock edge, so it acts
			// asynchronously. On reset every bit of q is set to '1'; otherwise q takes data on
			// each rising clock edge.
			sb.append("  ").append(fuName).append(" : process (clock, reset)\n");
			sb.append("  begin\n");
			sb.append("    if reset = '1' then\n");
			sb.append("      " + q + " <= (others => '1');\n");							// FIXME: Check Reset Value on TTA
			sb.append("    elsif clock'EVENT and clock = '1' then\n");
			sb.append("      " + q + " <= " + data + ";\n");
			sb.append("    end if;\n");
			sb.append("  end process;\n");
			return sb.toString();
		}
	}
}
