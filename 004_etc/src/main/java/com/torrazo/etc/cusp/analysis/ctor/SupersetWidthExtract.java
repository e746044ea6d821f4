package com.torrazo.etc.cusp.analysis.ctor;

import com.torrazo.entityinterfaces.IPort;
import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.analysis.controlflow.SpecialFunction;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.entity.CuspPort;
import com.torrazo.etc.cusp.language.ClangOpKind;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the port superset from the constructor after SupersetCtorSimplifier has run.
 */
public class SupersetWidthExtract {

	public SupersetWidthExtract() {
	}

	/** Should only be after the constructor simplifier has been run */
	public Collection<IPort> getSuperset(ICdfg cdfg) {
		Collection<IPort> superset = null;
		// Only the first module is examined.
		ICdfgModule module = cdfg.getModules()[0];
		ICdfgFunc ctor = findFunction(module, SpecialFunction.CONSTRUCTOR);
		final ICfgNode[] nodes = ctor.getCfgNodes();
		// Returns null unless the constructor is a single CFG node; a missing constructor makes
		// ctor null and this throws.
		if (nodes.length == 1) {
			superset = extractFromNode(nodes[0]);
		}
		return superset;
	}

	/**
	 * Find a function with a special name
	 *
	 * @param module
	 * @param context
	 * @return a function or null
	 */
	private ICdfgFunc findFunction(ICdfgModule module, SpecialFunction context) {
		String name = context.getFuncName();
		for (ICdfgFunc func : module.getFuncs()) {
			if (func.getName().equals(name)) {
				return func;
			}
		}
		return null;
	}

	private Collection<IPort> extractFromNode(ICfgNode node) {
		try {
			// TreeMap keyed by port name gives name order, and a later port with the same name
			// replaces an earlier one.
			Map<String,IPort> superset = new TreeMap<String,IPort>();
			for (ICdfgStmt stmt : node.getStmts()) {
				for (ICdfgOp op : stmt.getOpsInOrder()) {
					if (op.getClangOp() == ClangOpKind.ADD_PORT) {
						extractSupersetPort(op, superset);
					}
				}
			}
			return new ArrayList<IPort>(superset.values());
		} catch (Exception e) {
			// Any failure in one port makes the whole result null.
			e.getStackTrace();
			return null;
		}
	}

	private void extractSupersetPort(ICdfgOp op, Map<String, IPort> superset) {
		final ICdfgEdge ifaceEdge = op.getInEdge(ICdfgEdgeKind.TDATA, 0);
		// The interface is found two producers up: port input 0 feeds from an op whose input 0 is
		// the interface.
		final ICdfgOp iface = ifaceEdge.getProducer().getInEdge(ICdfgEdgeKind.TDATA, 0).getProducer();
		if (isConditionFalse(iface)) {
			return;
		}
		final String name = getStringEdge(op, 1);
		final String role = getStringEdge(op, 2);
		// Any nonzero direction value means Output, zero means Input.
		final IPort.Direction dir = getIntegerEdge(op, 3) != 0 ? IPort.Direction.Output : IPort.Direction.Input;
		final String widthExpr = getExpressionEdge(op, 4);
		if (isConditionFalse(op)) {
			return;
		}

		// what about messy ports
		int width = -1;
		try {
			// Width stays -1 when the expression is not a plain integer, e.g. "(WIDTH + 1)".
			width = Integer.parseInt(widthExpr);
		} catch (NumberFormatException e) {
			// ignore this
		}
		// Only the exact text "1" gives STD_LOGIC; "(1)" or a parameter that is 1 gives a vector.
		IPort.VhdlType vhdlType = widthExpr.equals("1") ? IPort.VhdlType.STD_LOGIC : IPort.VhdlType.STD_LOGIC_VECTOR;
		superset.put(name, new CuspPort(name, role, dir, widthExpr, width, vhdlType));
	}

	private String getStringEdge(ICdfgOp op, int num) {
		ICdfgEdge edge = op.getInEdge(ICdfgEdgeKind.TDATA, num);
		VariantNumber value = edge.getConstantValue();
		if (value != null && value.isString()) {
			return value.stringValue();
		}
		throw new SupersetError("Expecting a string");
	}

	private int getIntegerEdge(ICdfgOp op, int num) {
		ICdfgEdge edge = op.getInEdge(ICdfgEdgeKind.TDATA, num);
		VariantNumber value = edge.getConstantValue();
		if (value != null && value.isInteger()) {
			// Long is narrowed to int; values outside int range wrap.
			return (int)value.longValue();
		}
		throw new SupersetError("Expecting an integer");
	}

	private String getExpressionEdge(ICdfgOp op, int num) {
		StringBuffer sb = new StringBuffer();
		addExpression(sb, op, num);
		return sb.toString();
	}

	/**
	 * Appends the VHDL text of the expression feeding data input num.
	 * <br/>
	 * Only a few operators are handled.
	 *
	 * @param sb
	 * @param op
	 * @param num
	 */
	private void addExpression(StringBuffer sb, ICdfgOp op, int num) {
		ICdfgEdge edge = op.getInEdge(ICdfgEdgeKind.TDATA, num);
		ICdfgOp prod;
		if (edge.getConstantValue() != null) {
			VariantNumber value = edge.getConstantValue();
			if (value.isInteger()) {
				sb.append(value.longValue());
				return;
			}
			throw new SupersetError("Only numeric constants can be converted to VHDL");
		}
		prod = edge.getProducer();
		switch (prod.getClangOp()) {
			case PARAMETER:
				// Splits the "PARAMETER;type;name" string from SupersetCtorSimplifier; parts[2] is
				// the parameter name, upper-cased to match.
				String[] parts = prod.getString().split("\\s*\\;\\s*");
				sb.append(parts[2].toUpperCase());
			    break;

			case ASSIGN:
				addExpression(sb, prod, 0);
				break;

			case CAST_SIGNMASK :
			case CAST_ZEROMASK :
			case CAST_SILENT :
				addExpression(sb, prod, 0);
				break;

			case MIN :
				// Check what the arguments are. We are only interested in a few cases
				try {
					// Size limits are too big so truncate
					if (getIntegerEdge(prod, 0) >= 512) {
						addExpression(sb, prod, 1);
						break;
					}
				} catch (Exception e) { /* this is ok, just not an integer */ }
				try {
					// Size limits are too big so truncate
					if (getIntegerEdge(prod, 1) >= 512) {
						addExpression(sb, prod, 0);
						break;
					}
				} catch (Exception e) { /* this is ok, just not an integer */ }
				// Reached when neither argument is an integer of at least 512.
				throw new SupersetError("Only a few operators can be converted to VHDL");

			case ADD :
				// Each binary op is fully parenthesised, so operator precedence in the output
				// never matters.
				sb.append("(");
				addExpression(sb, prod, 0);
				sb.append(" + ");
				addExpression(sb, prod, 1);
				sb.append(")");
				break;

			case SUB :
				sb.append("(");
				addExpression(sb, prod, 0);
				sb.append(" - ");
				addExpression(sb, prod, 1);
				sb.append(")");
				break;

			case MULT :
				sb.append("(");
				addExpression(sb, prod, 0);
				sb.append(" * ");
				addExpression(sb, prod, 1);
				sb.append(")");
				break;

			case DIV :
				sb.append("(");
				addExpression(sb, prod, 0);
				sb.append(" / ");
				addExpression(sb, prod, 1);
				sb.append(")");
				break;

			default:
				throw new SupersetError("Only a few operators can be converted to VHDL");
		}
	}

	/** Check to see if this op is conditionalal on a false value */
	private boolean isConditionFalse(ICdfgOp op) {
		// We eeep seeing patterns like this. Lets make it easy

		// If the last data input is false then we can return true;
		ICdfgEdge lastDataEdge = null;
		for (ICdfgEdge inEdge : op.getInEdgesIterable()) {
			if (inEdge.getKind() == ICdfgEdgeKind.TDATA) {
				lastDataEdge = inEdge;
			}
		}
		VariantNumber value = lastDataEdge.getConstantValue();
		if (value != null && value.isInteger() && value.longValue() == 0) {
			return true;
		}
		return false;
	}

	private static class SupersetError extends RuntimeException {

		private static final long serialVersionUID = 1L;

		SupersetError(String msg) {
			super(msg);
		}
	}

}
