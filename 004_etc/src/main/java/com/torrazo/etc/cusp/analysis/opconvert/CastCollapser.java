/*
 * Walks every op in the CDFG with a visitor; a cast op whose output feeds a non-cast consumer ends
 * a cast chain, and that out edge is handed to TypeHelper.collapseCasts. The visitor's changed
 * flag is what runPass returns.
 */
package com.torrazo.etc.cusp.analysis.opconvert;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.language.fromedg.TypeHelper;

/***********************************************************************
 * Merges chained cast operations to a single cast.
 * 
 */
public class CastCollapser extends ErrorCollectedPass implements ICdfgPass {

	private TypeHelper typeHelper = null;
	
	public CastCollapser() {
		typeHelper = new TypeHelper();
	}

	public boolean runPass(ICdfg cdfg) 
	{
		log.fine("Starting cast collapsing"); //$NON-NLS-1$
		
		CastCollapserVisitor visitor = new CastCollapserVisitor();
		visitor.visitCdfg(cdfg);
		
		log.fine("Finished cast collapsing"); //$NON-NLS-1$
		return visitor.changed;
	}
	
	class CastCollapserVisitor extends DefaultCdfgVisitor {
		
		boolean changed = false;
		
		@Override
		public Object visitCdfgOp(ICdfgOp op) 
		{
			if (op.getClangOp().isCast()) {
				// Edges into another cast are skipped, so each chain is handed over only from its
				// last cast, not from every cast in it.
				for (ICdfgEdge edge : op.getOutEdges()) {
					if( !edge.getConsumer().getClangOp().isCast() ) {
						TypeHelper.collapseCasts(edge);
						// Set for every such edge, whatever collapseCasts did with it.
						changed = true;
					}
				}
			}
			return null;
		}
	}
}
