package com.torrazo.etc.cusp.analysis.sequencing;

import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.io.ICdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.language.CLANG;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Looks at dependencies in the CDFG graph and adds edges.
 * Intended to create a data-dependency graph.
 *
 */
public class SequenceEdger {

	private CuspLogger _log = CuspLogger.getLogger("com.torrazo.etc.cusp.analysis");
	
	public SequenceEdger() {}

	/**
	 * Runs two independent passes over the whole graph: memory ops keyed by array variable, then
	 * IO ops keyed by bound function unit. Each visitor keeps its own tables, so memory and IO ops
	 * never get edges between each other.
	 */
	public void addSequenceEdges(ICdfg cdfg) {
		_log.fine("Starting adding memory sequencing edges");
		_MemEdgeVistor memEdger = new _MemEdgeVistor();
		memEdger.visitCdfg(cdfg);
		_log.fine("Finished adding memory sequencing edges");
		
		_log.fine("Starting adding IO sequencing edges");
		_IoEdgeVistor ioEdger = new _IoEdgeVistor();
		ioEdger.visitCdfg(cdfg);
		_log.fine("Finished adding IO sequencing edges");
	}
	

	/**
	 * Tracks, per state object, the last write and the reads seen since that write, and turns them
	 * into RAW, WAR and WAW edges. Subclasses supply only the edge typing and which ops count as
	 * reads or writes.
	 */
	private abstract class _EdgeVistor extends DefaultCdfgVisitor implements ICdfgVisitor {
	
		private boolean _isLoopPass;
	
		private Hashtable memToLastWrite	= new Hashtable();		
		private Hashtable memToOpenReads	= new Hashtable();
			
		//
		// Methods which must be implemented for particular types of sequence edges.
		//
		public abstract ICdfgEdge typeWawEdge(ICdfgEdge edge);
		public abstract ICdfgEdge typeWarEdge(ICdfgEdge edge);
		public abstract ICdfgEdge typeRawEdge(ICdfgEdge edge);
		
		/**
		 * Empties each open-read list in place instead of dropping the map entries, so lists
		 * already handed out by _getOpenReads stay the same objects.
		 */
		public void clearState() {
			memToLastWrite.clear();
			for (Iterator mems = memToOpenReads.entrySet().iterator(); mems.hasNext();) {
				List openReads = (List)((Map.Entry)mems.next()).getValue();
				openReads.clear();
			}
		}
		
		public _EdgeVistor() {
			_isLoopPass = false;
		}
	
		public void _processRead(ICdfgOp node, Object stateObject) {
	
			if (!canAddSequenceEdge(node)) {
				return;
			}
					
			// Reads stay open until the next write to the same state object, which consumes them
			// as WAR producers.
			ArrayList openReads 	= _getOpenReads(stateObject);
			//
			// We don't add anything to openReads in the loop pass because we already
			// have in the first pass.  We do it this way because the loop pass is the pass where
			// we propagate stuff from the end of one iteration to the beginning of the next.
			//
			if (!_isLoopPass) {
				openReads.add(node);	// add this op to the list of open reads.
			}
			// A read after a write yields a RAW edge from that write. With no earlier write, no
			// edge is added.
			ICdfgOp lastWrite = (ICdfgOp)memToLastWrite.get(stateObject);
			if (lastWrite != null) {
				ICdfgEdge rawEdge = _newEdge(lastWrite, node);
				rawEdge = typeRawEdge(rawEdge);
				_addEdge(rawEdge);
			}
		}
		
		private ICdfgEdge _newEdge(ICdfgOp from, ICdfgOp to) {
			ICdfgEdge edge = new CdfgEdge();
			edge.setProducer(from);
			edge.setConsumer(to);
			edge.setLocation(to.getLocation());
			return edge;
		}
		
		/**
		 * A null edge is skipped, so a typeXxxEdge override may return null to suppress an edge.
		 */
		private void _addEdge(ICdfgEdge edge) {
			if (edge == null) {
				return;
			}
			
			ICdfgOp producer = edge.getProducer();
			producer.addOutEdge(edge);
			
			ICdfgOp consumer = edge.getConsumer();
			consumer.addInEdge(edge);
		}
		
		public void _processWrite(ICdfgOp node, Object stateObject) {
	
			if (!canAddSequenceEdge(node)) {
				return;
			}
			
			//
			// WAW
			//
			ICdfgOp lastWrite = (ICdfgOp)memToLastWrite.get(stateObject);
			if (lastWrite != null) {
				ICdfgEdge wawEdge = _newEdge(lastWrite, node);
				wawEdge = typeWawEdge(wawEdge);
				_addEdge(wawEdge);
			}

			//
			// WAR
			// Grab the list of open reads.  Add edges.  Then clear the list.
			//
			ArrayList openReads = _getOpenReads(stateObject);
			for (Iterator read = openReads.iterator(); read.hasNext();) {
				ICdfgOp readOp = (ICdfgOp)read.next();
				ICdfgEdge warEdge = _newEdge(readOp, node);
				warEdge = typeWarEdge(warEdge);
				_addEdge(warEdge);
			}
			// Clearing here means a later write gets WAR edges only from reads after this write,
			// not from reads it already ordered.
			openReads.clear();
			
			//
			// Add in mapping from memory variable to writing op
			//
			if (_isLoopPass) {
				memToLastWrite.remove(stateObject);
			} else {
				memToLastWrite.put(stateObject, node);
			}
		}

		public Object visitCdfgStmt(ICdfgStmt node) {
			// Ops must be visited in program order, because the last-write and open-read state
			// depends on which op came first.
			ICdfgOp[]ops = node.getOpsInOrder();
			for (int i=0; i<ops.length; i++) {
				ICdfgOp op = ops[i];
				visitCdfgOp(op);
			}
			return null;
		}
		
		//
		// o is the state object the sequencing is keyed on, such as the symbol
		// table entry for the memory variable, or the bound IO function unit.
		//
		private ArrayList _getOpenReads(Object o) {
			Object openReads = memToOpenReads.get(o);
			if (openReads == null) {
				openReads = new ArrayList();
				memToOpenReads.put(o, openReads);
			}
			return (ArrayList)openReads;
		}
	
		public boolean isLoopPass() { 
			return _isLoopPass; 
		}
		
		public void setLoopPass(boolean isLoopPass) {
			_isLoopPass = isLoopPass;
		}
		
		/**
		 * Visits each CFG node twice with the same state. The first pass orders ops within one
		 * iteration. The second pass carries the state left at the end of the first pass into the
		 * top of the node again. Example: a read followed by a write gets a WAR edge in pass one;
		 * in pass two the read sees the write from the previous iteration and gets a RAW edge.
		 */
		public Object visitCfgNode(ICfgNode node) {
			// State is reset per node, so ordering is never carried from one CFG node into
			// another.
			clearState();
			
			//
			// First pass is so we can get state information into and over the
			// top of the loop.
			//
			setLoopPass(false);
			super.visitCfgNode(node);
	
			//
			// Second pass is so we see edges at the end of the loop and add sequence
			// edges at the top of the loop.  This is done by just running it through
			// again.  Since we kept the hashtable of "open" reads, it should just work.
			//
			setLoopPass(true);
			super.visitCfgNode(node);
			
			return null;
		}
		
		// Ops with attribute ALT_NOSEQUENCE set to "YES" get no sequence edges.
		public boolean canAddSequenceEdge(ICdfgOp op)
		{
			return !"YES".equals(op.getAttrib("ALT_NOSEQUENCE"));
		}
	}
	
	
	private class _MemEdgeVistor extends _EdgeVistor implements ICdfgVisitor {
	
		
		private _MemEdgeVistor() {
			super();
		}
		
		/**
		 * Edges from the first pass get minimum distance 1 and maximum 0. Edges from the loop
		 * pass, which cross an iteration boundary, get minimum 0 and maximum 1. The RAW and WAR
		 * typing below follows the same rule.
		 */
		public ICdfgEdge typeWawEdge(ICdfgEdge edge) {
			edge.setType(2);
			//
			// For waw edges, we want to be sure that our write always happens
			// after the previous write.  So on the first pass, always increment
			// the minimum iteration distance.  On the last pass, increment the
			// iteration distance instead.
			edge.setMinIniDist(isLoopPass() ? 0 : 1);
			edge.setMaxIterDist(isLoopPass() ? 1 : 0);
			return edge;
		}
		public ICdfgEdge typeWarEdge(ICdfgEdge edge) {
			edge.setType(3);
			edge.setMinIniDist(isLoopPass() ? 0 : 1);
			edge.setMaxIterDist(isLoopPass() ? 1 : 0);
			return edge;
		}
		public ICdfgEdge typeRawEdge(ICdfgEdge edge) {
			edge.setType(1);
			edge.setMinIniDist(isLoopPass() ? 0 : 1);
			edge.setMaxIterDist(isLoopPass() ? 1 : 0);
			return edge;
		}
		
		public Object visitCdfgOp(ICdfgOp node) {
			String opString = node.getString();
			if (CLANG.isArrayReadOp(opString)) {
				_processRead(node, _memVariable(node));
			} else if (CLANG.isArrayWriteOp(opString)) {
				_processWrite(node, _memVariable(node));
			}
			return null;
		}
		
		/**
		 * The state object is the value of the op's in-edge of type 7. An op without one stops the
		 * run through die; the return after it only satisfies the compiler.
		 */
		private SymbolTableVarEntry _memVariable(ICdfgOp node) {
			ICdfgEdge[] inEdges = node.getInEdges();
			for (int i=0; i<inEdges.length; i++) {
				ICdfgEdge edge = inEdges[i];
				// memory edge
				if (edge.getType() == 7) {
					return edge.getValue();
				}
			}
			_log.die("Memory operation has no memory edge ", node.getLocation());
			return null;
		}
	
	}
	
	
	private class _IoEdgeVistor extends _EdgeVistor implements ICdfgVisitor {
	
		/**
		 * IO edges of all three kinds share type 4. Only the iteration distances differ between
		 * the first and loop passes.
		 */
		public ICdfgEdge typeWawEdge(ICdfgEdge edge) {
			edge.setType(4);
			edge.setMinIniDist(isLoopPass() ? 0 : 1);
			edge.setMaxIterDist(isLoopPass() ? 1 : 0);
			return edge;
		}
		public ICdfgEdge typeWarEdge(ICdfgEdge edge) {
			edge.setType(4);
			edge.setMinIniDist(isLoopPass() ? 0 : 1);
			edge.setMaxIterDist(isLoopPass() ? 1 : 0);
			return edge;
		}
		public ICdfgEdge typeRawEdge(ICdfgEdge edge) {
			edge.setType(4);
			edge.setMinIniDist(isLoopPass() ? 0 : 1);
			edge.setMaxIterDist(isLoopPass() ? 1 : 0);
			return edge;
		}
		public _IoEdgeVistor() {
			super();
		}
		
		public Object visitCdfgOp(ICdfgOp node) {
			SymbolTableFUEntry fuEntry = node.getBoundFU();
			
			// Only ops bound to an IO function unit are ordered. Unbound ops are skipped.
			if (fuEntry == null || !fuEntry.getFuType().getFU().isIO()) {
				return null;
			}
			
			SymbolTableFunctionEntry method = node.getMethod();
			
			// Pure methods count as reads and others as writes, keyed on the bound unit. Two pure
			// calls on one unit therefore get no edge between them, but each is ordered against
			// every impure call on that unit.
			if (method.getType().isPure()) {
				//
				// Much of the differences between IO ops and memory ops should be
				// diffentiated at scheduling and binding time, not a CDFG annotation time.
				// So while it may be a pure read IO op, it still needs protection from other
				// IO ops (...a little night music...).. but maybe not from itself (...).
				//
				_processRead(node, fuEntry);
			} else {
				_processWrite(node, fuEntry);
			}	

			return null;
		}
	}
}
