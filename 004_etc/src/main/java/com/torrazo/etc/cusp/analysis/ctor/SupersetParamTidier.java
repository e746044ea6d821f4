package com.torrazo.etc.cusp.analysis.ctor;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.language.ClangOpKind;

import java.util.HashSet;
import java.util.Set;

/** A pass to tidy up the CDFG after the superset extraction */
public class SupersetParamTidier extends ErrorCollectedPass implements ICdfgPass {

	/**
	 * Removes interfaces, ports, parameter settings and associations whose last data input is the
	 * constant 0.
	 */
	public SupersetParamTidier() {
		super();
	}

	/** (non-Javadoc)
	 * @see com.torrazo.etc.cusp.analysis.ICdfgPass#runPass(com.torrazo.etc.cusp.cdfg.model.ICdfg)
	 */
	@Override
	public boolean runPass(ICdfg cdfg) {
		log.fine("Starting Superset Param Tidier");
		TidyVisitor tv = new TidyVisitor();
		tv.visitCdfg(cdfg);
		log.fine("Finished Superset Param Tidier");
		// Always reports no change.
		return false;
	}

	/** Visitor that walks the CDFG deleting junk that is conditional on false */
	class TidyVisitor extends DefaultCdfgVisitor {

		/** Stmts to remove for a given node */
		Set<ICdfgStmt> stmtToRemove = new HashSet<ICdfgStmt>();

		/** (non-Javadoc)
		 * @see com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor#visitCfgNode(com.torrazo.etc.cusp.cdfg.model.ICfgNode)
		 */
		@Override
		public Object visitCfgNode(ICfgNode node) {
			// Statements are collected per node and removed after the walk, so the node's
			// statement list is not changed while visited.
			stmtToRemove.clear();
			super.visitCfgNode(node);
			for (ICdfgStmt stmt : stmtToRemove) {
				removeStmt(stmt);
			}
			return null;
		}

		/** (non-Javadoc)
		 * @see com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor#visitCdfgStmt(com.torrazo.etc.cusp.cdfg.model.ICdfgStmt)
		 */
		@Override
		public Object visitCdfgStmt(ICdfgStmt stmt) {
			ICdfgOp op = stmt.getRootOp();
			ClangOpKind rootOpKind = op.getClangOp();
			switch (rootOpKind) {
				case ADD_IFACE:
				    if (isConditionFalse(op)) {
				    	// Deleting an interface also marks its directly connected ports,
				    	// parameters and associations.
				    	markInterfaceForDelete(op);
				    }
				    break;

				case ADD_PORT:
				case SET_PARAM:
				case ASSOCIATE:
				    if (isConditionFalse(op)) {
					stmtToRemove.add(op.getStmt());
				    }
				    break;
			}
			return null;
		}

		/** Remove all the parts of this interface */
		private void markInterfaceForDelete(ICdfgOp op) {
			// Flag the statement for deletion
			stmtToRemove.add(op.getStmt());
			// Every content operation connected to this op should also be delete
			for (ICdfgEdge edge : op.getOutEdges()) {
				ICdfgOp consumer = edge.getConsumer();
				// Only direct consumers are marked; other kinds of consumer keep their statements.
				switch (consumer.getClangOp()) {
					case ADD_PORT:
					case SET_PARAM:
					case ASSOCIATE:
						stmtToRemove.add(consumer.getStmt());
						break;
				}
			}
		}

		/** Remove a root statement from teh CDFG */
		private void removeStmt(ICdfgStmt stmt) {
			// Every edge is detached at both ends before removal so no remaining op refers to the
			// removed ops.
			for (ICdfgOp op : stmt.getOpsIterable()) {
				// Remove all connections
				for (ICdfgEdge edge : op.getInEdgesIterable()) {
					edge.changeProducer(null);
				}
				for (ICdfgEdge edge : op.getOutEdgesIterable()) {
					edge.changeConsumer(null);
				}
			}
			// Remove the statement
			stmt.getNode().removeStmt(stmt);
		}

	}

	/** Check to see if this op is conditionalal on a false value */
	private boolean isConditionFalse(ICdfgOp op) {
		// We eeep seeing patterns like this. Lets make it easy

		// If the last data input is false then we can return true;
		ICdfgEdge lastDataEdge = null;
		// The condition is taken as the last TDATA input; an op with no data input makes
		// lastDataEdge null and the next line throws.
		for (ICdfgEdge inEdge : op.getInEdgesIterable()) {
			if (inEdge.getKind() == ICdfgEdgeKind.TDATA) {
				lastDataEdge = inEdge;
			}
		}
		VariantNumber value = lastDataEdge.getConstantValue();
		// Only integer 0 counts as false; non-constant or non-integer conditions keep the op.
		if (value != null && value.isInteger() && value.longValue() == 0) {
			return true;
		}
		return false;
	}


}
