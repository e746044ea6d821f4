package com.torrazo.etc.cusp.analysis.controlflow;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeKind;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;

/**
 * 	A pass to convert all MODULO_LOOPs to use enable signal
 */
public class LoopEnableConvert extends ErrorCollectedPass implements ICdfgPass {
	@Override
	public boolean runPass(ICdfg cdfg) {
		log.fine("Starting Loop Enable Conversion");
		// The visitor does nothing beyond walking to MODULO_LOOP nodes, so the pass leaves the
		// graph unchanged.
		LoopVisitor lv = new LoopVisitor();
		lv.visitCdfg(cdfg);
		log.fine("Finished Loop Enable Conversion");
		return false; // false means you do not need to rerun any previous detected analysis 
	}
	
	class LoopVisitor extends DefaultCdfgVisitor {
		/**
		* Visits only MODULO_LOOP nodes; all other nodes are skipped.
		*/
		@Override
		public Object visitCfgNode(ICfgNode node) {
			// Only the children of MODULO_LOOP nodes are visited; for every other node, neither it
			// nor anything below it is visited.
			if (node.getKind() != ICfgNodeKind.MODULO_LOOP) {
				return null;
			}
			
			super.visitCfgNode(node);
			return null;
		}
	}
}
