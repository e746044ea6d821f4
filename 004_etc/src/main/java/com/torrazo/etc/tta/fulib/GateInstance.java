/*
 * Generates one concurrent VHDL assignment for an or, and, nor or nand gate. The constructor picks
 * the gate type from the entity name. The inline adapter joins the data0 to dataN-1 ports with
 * that type's operator and drives q with the result, wrapping it in not (...) for the inverting
 * types.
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
 * Instance wrapper of basic gate entities: or, and, nor, nand
 * 
 * An instance of these entity will generate inline VHDL to drive the output
 * port.
 */
public class GateInstance extends ParameterisedFUInstance
{
	public static final String WIRING = "@globalenable";
	public static final String INPUTS = "INPUTS";

	public static final String DATA = "data";
	public static final String Q = "q";

	/**
	 * NOR and NAND reuse the or and and operators and set invert, so the whole expression is
	 * negated once rather than each operator.
	 */
	public enum GateType
	{
		OR("or", false), AND("and", false), NOR("or", true), NAND("and", true);

		private final String vhdlOp;
		private final boolean invert;

		GateType(String vhdlOp, boolean invert)
		{
			this.vhdlOp = vhdlOp;
			this.invert = invert;
		}
	}

	private CuspLogger _log = CuspLogger.getLogger();
	private GateType type;

	public GateInstance(FUEntity e) {
		super(e);
		// Drops the first character of the entity name and upper-cases the rest, so "@nand" gives
		// NAND. A name with no matching constant makes valueOf throw IllegalArgumentException.
		type = GateType.valueOf(getEntityName().substring(1).toUpperCase());
	}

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
			if (port_q == null)
			{
				_log.fine("Wiring entity " + fuName + " is not used");
				return "  -- " + fuName + " is not used by this machine";
			}

			String q = machine.decorate(port_q.getName());

			sb.append("  ").append(fuName).append(": ");
			sb.append(q);
			sb.append(" <= ");

			if (type.invert)
				sb.append("not (");
			// For NAND with INPUTS = 3, the loop builds "not (d0 and d1 and d2 and ", and the
			// truncation removes the last operator with its two spaces, giving "not (d0 and d1 and
			// d2);". Here dN are the decorated signal names of ports data0 to data2. With no
			// inputs, q is driven by '0', negated as a whole for NOR and NAND.
			int inputs = getParameterIntValue(INPUTS);
			if (inputs > 0)
			{
				for (int i = 0; i < inputs; i++) {
					String data = machine.decorate(entityInfo.getPort(DATA + i).getName());
					sb.append(data).append(" ").append(type.vhdlOp).append(" ");
				}
				// Remove the final trailing operator.
				sb.setLength(sb.length() - type.vhdlOp.length() - 2);
			}
			else
				sb.append("'0'");
			if (type.invert)
				sb.append(")");
			sb.append(";");
			return sb.toString();
		}
	}
}
