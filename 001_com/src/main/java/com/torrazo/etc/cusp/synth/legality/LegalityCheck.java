package com.torrazo.etc.cusp.synth.legality;

import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;

/**
 * Checks CFG edge consistency and LOAD-op legality, and counts every error. Errors are logged one
 * by one and end the run only once every node has been checked.
 */
public class LegalityCheck {
	private CuspLogger _log = CuspLogger.getLogger("com.torrazo.etc.cusp.analysis");
	
	private SymbolTable _st;
	private int _errorCount;
public LegalityCheck() {}

/* check()
 * Perform basic legality checks on the Cdfg module
 */

public void check(ICdfg cdfg) {
	// The count restarts on every call, so results from an earlier check never carry over.
	_errorCount = 0;

	_st = cdfg.getSymbolTable();
	
	ICdfgModule[] mod = cdfg.getModules();

	for (int m=0; m<mod.length; m++) {
		// Scopes are pushed per module and function and popped in the reverse order, which keeps
		// the symbol table stack balanced.
		_st.pushScope(mod[m].getName());
		
		ICdfgFunc[] func = mod[m].getFuncs();
		
		for (int f=0; f<func.length; f++) {
			_st.pushScope(func[f].getName());
			
			ICfgNode[] node = func[f].getCfgNodes();
			for (int n=0; n<node.length; n++) {
				_checkNode(node[n]);
			}
			
			_st.popScope();
	
		}
	
		_st.popScope();

	}

	if (_errorCount>0) {
		// Aborts once after the full walk, reporting the total count.
		_log.die(_errorCount+" errors encountered in Legality Check stage");
	}


}


private void _checkNode(ICfgNode node) {
	ICdfgStmt[] stmt = node.getStmts();
	
	for (int s=0; s<stmt.length; s++) {
		ICdfgOp[] ops = stmt[s].getOps();

		for (int o=0; o<ops.length; o++) {
				_checkOp(ops[o]);
		}
	}
		
	// The edges are checked once per node, after its statements, so a bad edge is counted once
	// and a node with no statements has its edges checked too.
	ICfgEdge[] edg = node.getInEdges();
		for (int i=0; i<edg.length; i++) {
				//form of the edge is bidirectional stored data structures
				//we make sure what we think of as the consumer and what it
				//thinks is the consumer are the same thing.
				//we also make sure that we are also stored as "out edge" in
				//the producer data structure if we are an "in edge" in the
				//consumer data structure.
		
			if (edg[i].getConsumer()!=node) {
				_errorCount++;
				_log.severe("(internal) Consumer on in-edge is not correct");
			}
			// The edge must appear, by identity, in the producer's out-edge list.
			ICfgEdge[] ed = edg[i].getProducer().getOutEdges();
			boolean ok=false; 
			for (int j=0; j< ed.length; j++) {
				if (ed[j]==edg[i]) 
					ok=true;
			}
			if (!ok) {
				_errorCount++;
				_log.severe("(internal) Producer on in-edge is not correct");
			}
		}
		edg = node.getOutEdges();
		for (int i=0; i<edg.length; i++) {
			if (edg[i].getProducer()!=node) {
				_errorCount++;
				_log.severe("(internal) Producer on out-edge is not correct");
			}
			// Out-edges must likewise appear in the consumer's in-edge list.
			ICfgEdge[] ed = edg[i].getConsumer().getInEdges();
			boolean ok=false; 
			for (int j=0; j< ed.length; j++) {
				if (ed[j]==edg[i]) 
					ok=true;
			}
			if (!ok) {
				_errorCount++;
				_log.severe("(internal) Consumer on out-edge is not correct");
			}
		}
	
}


private void _checkOp(ICdfgOp op) {
	/* If we are a LOAD, then check the following:
	 * - Our target Variable is bound to an FU
	 * - If we have a dataflow string specified that the FU
	 *    supports this action.
	 * - The number of data inputs matches what the FU method requires.
	 * - If we support conditionals, check that no more than one
	 *   conditional is present.
	 */
	
	// type 0 is a LOAD operation
	if (op.getType() == 0) {

		// A LOAD without a target is legal only when the op itself is bound to an FU.
		if (op.getTarget()==null) {
			// a special case - there is no target for this operation 
			
			// if there is a bound FU then this might be legal, but if there is not
			// than this is not.
			if (op.getBoundFU()==null) {
				// not a legal operation
				_errorCount++;
				_log.severe("LOAD Operation doesn't have a target or bound FU assigned ("+op.getString()+")",op.getLocation());
			}
		} else {
		
			if (op.getTarget().getBoundFU() == null) {
				_errorCount++;
				_log.severe("LOAD Operation on Variable which isn't bound to an FU "+op.getTarget().getEntryName(),op.getLocation());
			} else {
				// The op and its target variable must be bound to the same FU instance.
				if (op.getTarget().getBoundFU()!=op.getBoundFU()) {
					_errorCount++;
					_log.severe("Bound FU on Op and Op's Variable don't match",op.getLocation());
				}
		
				FUMethod fum = op.getTarget().getBoundFU().getFU().findMethod(op.getString());
				if (fum == null) {
					// FU doesn't support this operation
					_errorCount++;
					_log.severe("FU "+op.getTarget().getBoundFU().getFU().getTypeName()+" is unable to support the operation '"+op.getString()+"'",op.getLocation());
				} else {
					// Check that the number of inputs supplied is correct.
					ICdfgEdge[] edges = op.getInEdges();
					int tdata_count=0, cond_count=0;
	
					// edge type 0 carries data, edge type 9 carries a conditional
					for (int i=0; i < edges.length; i++) {
						if (edges[i].getType() == 0)
							tdata_count++;
						else if (edges[i].getType() == 9)
							cond_count++;
					}
		
					int minOpInputs = fum.getMethodInputs();

					// Data inputs must equal the method's input count exactly, not just reach it.
					if (tdata_count != minOpInputs) {
						_errorCount++;
						_log.severe("Number of arguments supplied to op '"+op.getString()+
										"' ("+tdata_count+") differs from those required ("+minOpInputs+")",op.getLocation());
					}
		
					// Any conditional on a method that does not support them is one error;
					// otherwise more than one conditional is an error.
					if (cond_count > 0 && !fum.supportsConditional()) {
						_errorCount++;
						_log.severe("Conditionals supplied to op '"+op.getString()+"' which does not support them",op.getLocation());
					} else if (cond_count > 1) {
						_errorCount++;
						_log.severe("Too many conditionals supplied to op '"+op.getString()+"'",op.getLocation());
					}


				}
			}
		}
	}

	
	
}


}
