/*
 * Narrows SystemC add and subtract operations whose single result feeds a narrowing SystemC cast,
 * when each operand is a constant or a widening SystemC cast. reduce repeats a full visit of the
 * graph until a pass changes nothing, because each rewrite collapses casts and can expose another
 * match. On a match, the operation, its argument types, the widening casts and the constants are
 * retyped to the cast's output type. The narrowing cast and any straight-cast producers are then
 * collapsed.
 */
package com.torrazo.etc.cusp.analysis.opconvert;

import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableBasicTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableTypeEntry;

/**
 * Reduces the precision of SystemC add/subtract operations whose result is
 * immediately narrowed by a cast, so that the operation is done at the
 * cast's output type.
 * 
 * e.g. 
 * sc_uint<9> i1;
 * sc_uint<10> i2;
 * sc_uint<32> i4;
 * i4 = i1 + i2;
 */
public class WidthReducer extends ErrorCollectedPass {

	public WidthReducer() {
		super("com.torrazo.etc.cusp.analysis");
	}

	public void reduce(ICdfg cdfg) {
		log.fine("Starting Operation Width Reduction");
		resetCounters();

		WidthReducer.OpVisitor opVis = new WidthReducer.OpVisitor();
		do {
			opVis.changed = false;
			opVis.visitCdfg(cdfg);
		} while (opVis.changed);

		log.fine("Finished Operation Width Reduction");

		reportState("Operation Width Reduction");
	}

	class OpVisitor extends DefaultCdfgVisitor {

		/**
		 * Set when any cast in the current visit is rewritten; reduce clears it before each pass.
		 */
		boolean changed;

		public Object visitCdfgOp(ICdfgOp op) {
			if (op.getString().equals("cast"))
				changed |= _removeUnneededSystemCPrecision(op);
			return null;
		}
	}

	/*
	 * For a narrowing SystemC cast whose producer is an add/subtract of
	 * constants or widening SystemC casts, retypes the add/subtract to the
	 * cast's output type and removes the casts.
	 */
	private boolean _removeUnneededSystemCPrecision(ICdfgOp castOp) {
		// Only a SystemC cast whose output integer width is strictly less than its input
		// qualifies.
		if (!_isSystemCCast(castOp, _DOWN_CAST))
			return false;
		ICdfgOp producer = _getTDataEdge(castOp, 0).getProducer();
		if (producer == null)
			return false;
		// The producer's result must go only to this cast, since retyping it changes what every
		// consumer receives.
		if (producer.getOutEdges().length != 1) // generally true
			return false;
		if (producer.getBoundFU() != null) // true before FU allocation and binding
			return false;
		String opString = producer.getString();
		final boolean isAddSub = "+".equals(opString) || "-".equals(opString);
		if (isAddSub) {
			SymbolTableFunctionTypeEntry meth = producer.getMethod().getType();
			// Operands and result are expected to share one type; a mismatch only gives a warning,
			// and the rewrite still proceeds.
			if (!meth.getSubType().equals(meth.getArg(0)) || !meth.getSubType().equals(meth.getArg(1))) {
				// strange typing
				warning("Strangely typed operation (" + opString + ") that is not supported by Width Reducer. To compile properly, disable Width Reduction.", producer.getLocation());
			}
			ICdfgEdge arg0 = _getTDataEdge(producer, 0);
			ICdfgEdge arg1 = _getTDataEdge(producer, 1);
			// Each operand must be a constant or come from a SystemC cast that strictly widens;
			// e.g. a 4-bit to 12-bit cast qualifies, a 12-to-12 cast does not.
			if (!(_isConstant(arg0) || _isSystemCCast(arg0.getProducer(), _UP_CAST)))
				return false;
			if (!(_isConstant(arg1) || _isSystemCCast(arg1.getProducer(), _UP_CAST)))
				return false;
			// A widening cast that is retyped must feed only this operation.
			if (arg0.getProducer() != null && arg0.getProducer().getOutEdges().length != 1)
				return false;
			if (arg1.getProducer() != null && arg1.getProducer().getOutEdges().length != 1)
				return false;
			// Everything takes the narrowing cast's output type; e.g. for cast(12 to 8 bits) of
			// (cast(4 to 12) a) + 3, the add, the widening cast's result and the constant 3 all
			// become 8-bit.
			final SymbolTableTypeEntry returnType = castOp.getMethod().getType().getSubType();
			if (returnType instanceof SymbolTableBasicTypeEntry) {
				BasicType basicReturnType = ((SymbolTableBasicTypeEntry) returnType).getBasicType();
				basicReturnType.getBitWidth();
				if (isAddSub) {
					producer.changeReturnType(returnType);
					producer.changeArgType(returnType, 0);
					producer.changeArgType(returnType, 1);
					if (arg0.getProducer() != null) {
						arg0.getProducer().changeReturnType(returnType);
					} else {
						// retype the constant to the return type
						arg0.getValue().setVarType(returnType);
						// The stored constant value is also converted to the narrower basic type,
						// not only its declared type.
						arg0.getValue().setValue(arg0.getValue().getValue().cast(basicReturnType));
					}
					if (arg1.getProducer() != null) {
						arg1.getProducer().changeReturnType(returnType);
					} else {
						// retype the constant to the return type
						arg1.getValue().setVarType(returnType);
						arg1.getValue().setValue(arg1.getValue().getValue().cast(basicReturnType));
					}
					// The narrowing cast is now redundant; widening casts that became straight
					// casts after retyping are collapsed as well.
					castOp.getStmt().collapseOp(castOp);
					// collapse out the producer casts if they exist!
					if (arg0.getProducer() != null && arg0.getProducer().isStraightCast())
						arg0.getProducer().getStmt().collapseOp(arg0.getProducer());
					if (arg1.getProducer() != null && arg1.getProducer().isStraightCast())
						arg1.getProducer().getStmt().collapseOp(arg1.getProducer());
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * An edge counts as constant only when it carries a symbol value that is marked constant.
	 */
	private boolean _isConstant(ICdfgEdge edge) {
		if (edge.getValue() == null)
			return false;
		return edge.getValue().isConstant();
	}

	/**
	 * Modes for _isSystemCCast comparing output to input integer width: UP means wider, DOWN means
	 * narrower, and EQUAL also allows equal widths.
	 */
	private static final int _UP_EQUAL_CAST = 1;
	private static final int _UP_CAST = 2;
	private static final int _DOWN_CAST = 3;
	private static final int _DOWN_EQUAL_CAST = 4;

	/**
	 * False for null ops, non-cast ops and casts whose types are not both SystemC basic types;
	 * e.g. for input width 12 and output 8, _DOWN_CAST and _DOWN_EQUAL_CAST hold, and for equal
	 * widths only the two EQUAL modes hold.
	 */
	private boolean _isSystemCCast(ICdfgOp castOp, int direction) {
		if (castOp == null)
			return false;
		if (!("cast".equals(castOp.getString())))
			return false;
		SymbolTableTypeEntry castOutType = castOp.getMethod().getType().getSubType();
		SymbolTableTypeEntry castInType = castOp.getMethod().getType().getArg(0);
		if (!(castOutType instanceof SymbolTableBasicTypeEntry))
			return false;
		if (!(castInType instanceof SymbolTableBasicTypeEntry))
			return false;
		BasicType castOut = ((SymbolTableBasicTypeEntry) castOutType).getBasicType();
		BasicType castIn = ((SymbolTableBasicTypeEntry) castInType).getBasicType();
		if (!(castOut.isSystemC() && castIn.isSystemC()))
			return false;
		if (direction == _UP_CAST)
			return castOut.getIntWidth() > castIn.getIntWidth();
		else if (direction == _UP_EQUAL_CAST)
			return castOut.getIntWidth() >= castIn.getIntWidth();
		else if (direction == _DOWN_CAST)
			return castOut.getIntWidth() < castIn.getIntWidth();
		else if (direction == _DOWN_EQUAL_CAST)
			return castOut.getIntWidth() <= castIn.getIntWidth();
		else {
			log.upset("Unknown mode for cast checker - report this bug", castOp.getLocation());
			return false;
		}
	}

	/**
	 * Finds the position-th in-edge of type 0, skipping other edge types; e.g. for edge types [1,
	 * 0, 0], position 1 returns the third edge. It logs and returns null when there are too few.
	 */
	private ICdfgEdge _getTDataEdge(ICdfgOp op, int position) {
		ICdfgEdge[] inEdges = op.getInEdges();
		int count = 0;

		for (int i = 0; i < inEdges.length; i++) {
			if (inEdges[i].getType() == 0) {
				if (count == position)
					return inEdges[i];
				count++;
			}
		}
		log.upset("failed to find argument " + position + " to operation " + op.getString(), op.getLocation());
		return null;
	}
}
