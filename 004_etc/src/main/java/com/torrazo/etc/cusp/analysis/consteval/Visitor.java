package com.torrazo.etc.cusp.analysis.consteval;

import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;

/**
 * Folds each op whose inputs evaluate to a constant, and sets changed so callers can repeat until
 * no more folding happens.
 */
class Visitor extends DefaultCdfgVisitor {
	boolean changed = false;

	public Object visitCdfgOp(ICdfgOp op) {
		ICdfgEdge[] edge = op.getInEdges();
		VariantNumber v = ConstEvaluator.getValueOfOp(op);

		if (v == null) {
			return null;
		}

		// First of all, get rid of any input edges into the operation
		for (ICdfgEdge element : edge) {
			// Inputs are detached before the op is collapsed, so no producer still feeds it.
			element.remove();
		}

		// find a non-null type in the output edge
		CdfgType type = null;
		for (ICdfgEdge outEdge : op.getOutEdgesIterable()) {
			type = outEdge.getType();
			if (type != null) {
				break;
			}
		}
		if (type == null) {
			// The value's own type is the fallback when no output edge has one.
			type = v.getType();
		}

		// Replace the op with a constant
		edge = op.getOutEdges();
		for (ICdfgEdge element : edge) {
			element.setConstantValue(v);
			// Each output edge keeps its constant and has its producer cleared before collapseOp
			// removes the op.
			element.changeProducer(null);
		}
		op.getStmt().collapseOp(op);

		changed = true;

		return null;
	}

}
