/*
 * Removes COMMA operators one statement at a time. The left operand's edge is detached, and if a
 * computation produces it, that computation moves into a new statement inserted just before. The
 * comma op is then collapsed in its own statement. The visitor's changed flag is what runPass
 * returns.
 */
package com.torrazo.etc.cusp.analysis.opconvert;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.language.ClangOpKind;

/************************************************************************************
 * Converts comma operator.
 * 
 */
public class CommaConvert extends ErrorCollectedPass implements ICdfgPass {

	public CommaConvert() {
	}

	public boolean runPass(ICdfg cdfg) 
	{
		log.fine("Starting Comma conversion"); //$NON-NLS-1$
		
		ConvertVisitor cv = new ConvertVisitor();
		cv.visitCdfg(cdfg);
		
		log.fine("Finished Comma conversion"); //$NON-NLS-1$
		return cv.changed;
	}
	
	class ConvertVisitor extends DefaultCdfgVisitor {
		
		boolean changed = false;
		
		@Override
		public Object visitCdfgStmt(ICdfgStmt stmt) 
		{
			int commaCount = 0;
			for( ICdfgOp op : stmt.getOpsIterable() ) {
				if( op.getClangOp() == ClangOpKind.COMMA ) {
					commaCount++;
				}
			}
			// Statements without a comma are left untouched; the count also sets how many rounds
			// the loop below runs.
			if( commaCount == 0 ) return null;
			
			// Each round rescans getOpsInOrder from the start and converts only the first comma
			// found, since converting changes the statement's ops. For two commas, this means two
			// rounds.
			do {
				for( ICdfgOp op : stmt.getOpsInOrder() ) {
					if( op.getClangOp() == ClangOpKind.COMMA ) {
						convertComma(stmt, op);
						changed = true;
						break;
					}
				}
			} while(--commaCount > 0);

			return null;
		}
	

		private void convertComma(ICdfgStmt stmt, ICdfgOp op) 
		{
			ICdfgEdge[] inEdges = op.getInEdges();
			// The precondition is exactly two TDATA inputs: left operand first, right second.
			if( inEdges.length != 2 || inEdges[0].getKind() != ICdfgEdgeKind.TDATA ||
					inEdges[1].getKind() != ICdfgEdgeKind.TDATA) {
				throw new CuspInternalError("Wrong input edges found on COMMA operation"); //$NON-NLS-1$
			}
			inEdges[0].changeConsumer(null);
			if( inEdges[0].getProducer() != null) {
				// Add move stmt before the statement containing op, and move op to new stmt
				ICfgNode node = stmt.getNode();
				ICdfgStmt newStmt = node.newStmtBefore(stmt, op.getLocation());
				// The forced delay moves to the new first statement, and the original statement's
				// delay drops to 0.
				newStmt.setForcedDelay(stmt.getForcedDelay());
				stmt.setForcedDelay(0);

				// Move computation of input into the new statement
				ICdfgOp beforeOp = inEdges[0].getProducer();

				// Only a single-output producer is moved, since moveTree takes its whole tree into
				// the new statement.
				if( beforeOp.getOutEdges().length != 1 ) {
					throw new CuspInternalError("First part of COMMA operator has more than one output edge"); //$NON-NLS-1$
				}
				inEdges[0].changeProducer(null);
				stmt.moveTree(beforeOp, newStmt);
			}
			// Runs whether or not the left operand had a producer.
			stmt.collapseOp(op);
		}
}
}
