package com.torrazo.etc.cusp.analysis.opconvert;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.language.ClangOpKind;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Pass that attempts to turn synthesisable logical and (&&) and or (||) 
 * operators into bitwise operators. 
 * 
 * It will only convert ops into bitwise ops when the second argument has no side
 * effects
 * 
 * eg, if the source is:
 * if (foo > 5 && superFastFunctionCall() > 12) { ...
 * 
 * We won't convert the && to a bitwise op, because it's possible that we don't 
 * want the call to be made if foo is < 5
 * 
 * If we have 
 * if (a > b || c > d) { ...
 * then we will convert the || to a bitwise or, since evaluating the second
 * condition has no side effects
 */
public class LogicalAndOrConvert extends ErrorCollectedPass implements ICdfgPass {

	@Override
	public boolean runPass(ICdfg cdfg)
	{
		log.fine("Starting And/Or conversion");
		ConvertVisitor cv = new ConvertVisitor();
		cv.visitCdfg(cdfg);
		log.fine("Finished And/Or conversion");
		return cv.changed;
	}
	
	/**
	 * Clears changed to false before walking.
	 */
	class ConvertVisitor extends DefaultCdfgVisitor {
		boolean changed; 
		
		public ConvertVisitor() {
			super();
			changed = false;
		}
		
		public Object visitCdfgStmt(ICdfgStmt stmt)
		{
			// Conversion starts at the root of each statement and works down through its operand
			// trees.
			ICdfgOp root = stmt.getRootOp();
			
			// Even if we start the conversion at the root, it's possible
			// for the fanin trees to go outside of the stmt. We should detect
			// that the tree traversal is going outside of the stmt and bail
			HashSet<ICdfgOp> opsInStmt = new HashSet<ICdfgOp>(Arrays.asList(stmt.getOps()));
			
			_convertLAndOr(stmt, opsInStmt, root);
			
			return null;
		}
		
		/**
		 * @return true if the subtree below and including op is "safe", that is
		 * its TDATA and TCOND operand trees contain no side-effect-having
		 * operations.
		 * 
		 * What this means is, for safe trees the ordering of either operation's
		 * tdata operands is free, but the conditions must be evaluated first.
		 * 
		 * So we can synthesise: (getT() > 5) && (getX() > 2) as safe because
		 * there are no side effects in getT or getX
		 * 
		 * BUT: 
			bool b = stream.get(idx);
				switch (board_a[idx])
				{
				case part1:
					b = b && inStream.get(t++);
					break;
			}
			
			is not synthesisable!
		 */
		private boolean _convertLAndOr(ICdfgStmt cStmt, HashSet<ICdfgOp> opsInStmt, ICdfgOp op)
		{
			boolean firstTdata = true;
			// A subtree counts as safe only if every TDATA and TCOND operand below it is safe.
			boolean allArgsSafe = true; // Starts out true so &= will work
			boolean laterArgsSafe = true;
			
			// visit children first to make sure that we process the &&/||
			// we're only going to allow conv to bitwise if the second dexp has 
			// no side effects
			for (ICdfgEdge inEdge : op.getInEdges()) {
				ICdfgEdgeKind edgeKind = inEdge.getKind();
				
				if (edgeKind == ICdfgEdgeKind.TDATA || edgeKind == ICdfgEdgeKind.TCOND) {
					boolean childSafe = true;
					
					ICdfgOp producer = inEdge.getProducer();
					if (producer != null) {

						// A producer from another statement is reported but still walked.
						if (!opsInStmt.contains(producer)) {
							// This is an error!!
							log.upset("Operation "+op+" fed from operation in other statement", op.getLocation());
						}
						
						childSafe = _convertLAndOr(cStmt, opsInStmt, producer);
					} 
					
					allArgsSafe &= childSafe;
					
					// The first TDATA operand is always evaluated, so only later operands decide
					// whether short-circuit evaluation can be dropped.
					if (edgeKind == ICdfgEdgeKind.TDATA && firstTdata) {
						firstTdata = false;
					} else {
						laterArgsSafe &= childSafe;
					}	
				}
			}
			
			ClangOpKind opKind = op.getClangOp();
			// Bitwise forms evaluate both sides, so the change is only made when later operands
			// have no side effects.
			if (opKind == ClangOpKind.LAND || opKind == ClangOpKind.LOR) {
				// tdata edges are always first
				
				if (!laterArgsSafe) {
					severe("Cannot convert logical and/or operation into bitwise operation because the second argument has side effects", op.getLocation());
				}
				else if (opKind == ClangOpKind.LAND){
					op.setClangOp(ClangOpKind.BAND);
					// The method is cleared so it no longer matches the new bitwise op.
					op.setMethod(null);
					
					changed = true;
					log.fine("Converted logical and to bitwise and", op.getLocation());
				}
				else if (opKind == ClangOpKind.LOR) {
					op.setClangOp(ClangOpKind.BOR);
					op.setMethod(null);

					changed = true;
					log.fine("Converted logical or to bitwise or", op.getLocation());
				}
			}
			else if (opKind == ClangOpKind.TERNARY) {
				// we need the second and third op to be safe to covert into
				// a mux.
				if (!laterArgsSafe) {
					severe("Cannot synthesise ?: operator as mux becuase at least one or the results has side effects", op.getLocation());
				}
			}
			
			
			// The op's own side effects count too: a call to an impure function, an assignment and
			// an increment, decrement or compound assignment.
			return allArgsSafe && (op.getMethod() == null || op.getMethod().isPure())
				&& op.getTargets().length == 0 && !PrePostFixConvert.assignOpMap.containsKey(opKind);
		}
		
	}
	
}
