package com.torrazo.etc.cusp.analysis.opconvert;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.language.ClangOpKind;

/**
 * Pass that converts A = -B into A = 0 - B
 */
public class NegateConvert extends ErrorCollectedPass implements ICdfgPass {

	@Override
	public boolean runPass(ICdfg cdfg)
	{
		log.fine("Starting Negate Conversion");
		NegateConvertVisitor ncv = new NegateConvertVisitor();
		ncv.visitCdfg(cdfg);
		log.fine("Finished Negate Conversion");
		return ncv.changed;
	}
	
	class NegateConvertVisitor extends DefaultCdfgVisitor {
		boolean changed = false;
		
		public NegateConvertVisitor() {
			super();
		}
		
		public Object visitCdfgOp(ICdfgOp op)
		{
			// ops with the unary - operator are NEGATE ops
			if (op.getClangOp() == ClangOpKind.NEGATE) {
				ICdfgEdge negEdge = op.getInEdges()[0];
				
				// add a constant zero operand, then move the negated operand after it
				new CdfgEdge(VariantNumber.fromLong(0L), op, op.getLocation());
				
				// Reattaching the original operand moves it after the zero, so SUB computes 0 - B
				// rather than B - 0.
				negEdge.changeConsumer(op);
				op.setClangOp(ClangOpKind.SUB);
				changed = true;
			}
			
			return null;
		}
		
	}
	
}
