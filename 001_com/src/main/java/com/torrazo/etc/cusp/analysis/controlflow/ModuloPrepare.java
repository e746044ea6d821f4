package com.torrazo.etc.cusp.analysis.controlflow;

import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdgeType;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;

/**
 * Changes the type of a single-node loop to type 12 (modulo loop) if the attrLoopModulo of the node allows modulo
 * scheduling.
 */
public class ModuloPrepare extends ErrorCollectedPass {

	/**
	 * Constructor
	 */

	public ModuloPrepare() {
		super("com.torrazo.etc.cusp.analysis");
	}

	/**
	 * Try to create loops that could be Modulo scheduleable
	 * 
	 * @param cdfg
	 *            the cdfg
	 */
	public void prepare(ICdfg cdfg) {
		resetCounters();
		log.fine("Starting Modulo Loop Preparation");
		FindModuloVisitor fModulo = new FindModuloVisitor();
		fModulo.visitCdfg(cdfg);
		log.fine("Finished Modulo Loop Preparation");
		reportState(" Modulo Loop Preparation");
	}

	/**
	 * Decides from the node's loop-modulo attribute whether the loop is
	 * moduloable.
	 * 
	 * @param node
	 *            the loop node
	 * @return true if the node may be modulo scheduled
	 */
	private boolean canModuloSchedule(ICfgNode node) {
		// Either -3 or -9 in the attribute allows modulo scheduling; every other value does not.
		boolean mod = node.getAttrLoopModulo() == -3;
		if( node.getAttrLoopModulo() == -9 )
		{
			mod = true;
		}
		log.fine("Found Node " + node.getId() + " (" + node.getType()
				+ ") that might be Modulo Scheduleable. Node's tag says "
				+ (mod ? "yes" : "no"));
		return mod;
	}

	/**
	 * Visitor that looks for loops that have the right "style" to be Moduloed
	 */
	class FindModuloVisitor extends DefaultCdfgVisitor implements ICfgEdgeType {
		/**
		 * Turn an existing loop into a modulo loop (by re-labelling the node)
		 * if the loop should be a modulo loop
		 */
		@Override
		public Object visitCfgNode(ICfgNode node) {
			// a true or always out-edge that points back into the node itself
			// marks a single-node loop
			ICfgEdge[] outEdges = node.getOutEdges();
			ICfgEdge eTrue = findEdge(outEdges, 0);
			ICfgEdge eAlways = findEdge(outEdges, 2);
			// Only a node whose true edge loops back onto itself is a single-node loop of this
			// kind.
			if (eTrue != null && eTrue.getConsumer() == node) {
				if (canModuloSchedule(node)) {
					node.setType(12);
					log.fine("Loop " + node.getId()
							+ " already Moduloable, so just re-labelling",
							node.getLocation());
				}
			}
			// An always edge back to itself also marks a single-node loop; both checks may match
			// and set type 12 twice, which does no harm.
			if (eAlways != null && eAlways.getConsumer() == node) {
				if (canModuloSchedule(node)) {
					node.setType(12);
					log.fine("Loop " + node.getId()
							+ " already Moduloable, so just re-labelling",
							node.getLocation());
				}
			}
			return null;
		}
	}

	/**
	 * find the edge of type t
	 * 
	 * @param edges
	 *            edges in a list
	 * @param t
	 *            the edge type
	 * 
	 * @return Return the edge of type t or null if none are found
	 */
	ICfgEdge findEdge(ICfgEdge[] edges, int t) {
		for (int i = 0; i < edges.length; i++)
			if (edges[i].getType() == t)
				return edges[i];
		return null;
    }
}
