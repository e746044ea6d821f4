package com.torrazo.etc.cusp.analysis.controlflow;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgLoop;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeAttributes;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeKind;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;

/**
 * This doesn't change the CDFG structure but just labels the Modulo Nodes.
 *
 */
public class ModuloPrepare extends ErrorCollectedPass implements ICdfgPass{

	/*
	 * Searches for nodes that loop back to themselves and relabels those
	 * whose loop can be modulo scheduled.
	 */
	@Override
	public boolean runPass(ICdfg cdfg) {
		log.fine("Starting Modulo Loop Preparation");

		FindModuloVisitor fModulo = new FindModuloVisitor();

		fModulo.visitCdfg(cdfg);
		log.fine("Finished Modulo Loop Preparation");
		return false;
	}
	
	// this should only be called on cfg nodes with a loop
	private boolean canModuloSchedule(ICdfgLoop loop){
		boolean mod = loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MOD_SCHED) == ICfgNodeAttributes.ATTR_MOD_SCHED_ON || 
		loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MOD_SCHED) == ICfgNodeAttributes.ATTR_MOD_SCHED_ON_NOPROLOG;
		
		ICfgNode node = loop.getHeaderNode();
		
		log.fine("Found Node " + node.getId() + " (" + node.getKind() +") that might be Modulo Scheduleable. Node's tag says "
				+ (mod?"yes":"no"));
		return mod;
	}
	
	class FindModuloVisitor extends DefaultCdfgVisitor {
		@Override
		public Object visitCfgNode(ICfgNode node) {
			// Starting with only single loops, w/ 1 BB body,
			// Searching through true branches
			ICfgEdge[] outEdges = node.getOutEdges();
			ICfgEdge eTrue = findEdge(outEdges, ICfgEdgeKind.CTRLTRUE);
			ICfgEdge eAlways = findEdge(outEdges, ICfgEdgeKind.ALWAYS);
			
			ICdfgLoop loop = LoopGenerator.findTightMostLoop(node);

			// The info for loops of a single BB, not need to create a new BB.
			if(eTrue!=null && eTrue.getConsumer()==node && 
					loop!=null && canModuloSchedule(loop)){
				node.setKind(ICfgNodeKind.MODULO_LOOP);
				log.fine("Loop " + node.getId() + " already Moduloable, so just re-labelling", node.getLocation());
			}
			if(eAlways!=null && eAlways.getConsumer()==node && 
					loop!=null && canModuloSchedule(loop)){
				node.setKind(ICfgNodeKind.MODULO_LOOP);
				log.fine("Loop " + node.getId() + " already Moduloable, so just re-labelling", node.getLocation());
			}
			
			// A loop marked for modulo scheduling whose node was not relabelled does not have a
			// single-block body. This is fatal, and it is checked for every node inside such a
			// loop.
			if(loop != null && (loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MOD_SCHED)==ICfgNodeAttributes.ATTR_MOD_SCHED_ON || 
					loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MOD_SCHED)==ICfgNodeAttributes.ATTR_MOD_SCHED_ON_NOPROLOG) && 
					node.getKind() != ICfgNodeKind.MODULO_LOOP)
				log.die("Loop cannot be modulo scheduled because the loop body is not a single basic block",node.getLocation());
			
			return null;
		}
	}
	
	ICfgEdge findEdge(ICfgEdge[] edges, ICfgEdgeKind type){
		for(int i=0;i<edges.length;i++)
			if(edges[i].getKind()==type)
				return edges[i];
		return null;
	}


}
