package com.torrazo.etc.cusp.analysis.opconvert;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.language.ClangOpKind;

public class AssertProcessor extends ErrorCollectedPass implements ICdfgPass {
	
	public AssertProcessor() {
	}

	public boolean runPass(ICdfg cdfg) {
		log.fine("Starting Assert processing"); //$NON-NLS-1$

		// Find all the assert operators
		ConvertVisitor cv = new ConvertVisitor();
		cv.visitCdfg(cdfg);

		log.fine("Finished Assert processing"); //$NON-NLS-1$
		return cv.changed;
	}

	/**
	 * Removes each statement holding at least one ASSERT op, together with everything else the
	 * statement computes.
	 */
	class ConvertVisitor extends DefaultCdfgVisitor {

		boolean changed = false;

		@Override
		public Object visitCdfgStmt(ICdfgStmt stmt) {
			int assertCount = 0;
			for (ICdfgOp op : stmt.getOpsIterable()) {
				if (op.getClangOp() == ClangOpKind.ASSERT) {
					assertCount++;
				}
			}
			if(assertCount==0){
				//no assert operator to process
				return null;
			}
			// Remove the statement containing the assert
			ICfgNode node = stmt.getNode(); 		
			// Records the removal so runPass reports the change.
			node.removeStmt(stmt);
			changed = true;
			return null;
		}
	}

}
