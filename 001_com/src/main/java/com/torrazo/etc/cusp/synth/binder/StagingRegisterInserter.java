package com.torrazo.etc.cusp.synth.binder;

import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableSSAEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Pass that inserts chains of "=" assignments (staging registers) so a value consumed N stages
 * after it is produced passes through N registers, each edge being fed from the register matching
 * its own stage number.
 */
public class StagingRegisterInserter extends ErrorCollectedPass {

	public StagingRegisterInserter() {
		super("com.torrazo.etc.cusp.synth");
	}

	public void addStagingRegisters(ICdfg cdfg) {

		// Create a visitor class to add staging registers
		PipelineStagerVistor psVisitor = new PipelineStagerVistor();
		psVisitor.st = cdfg.getSymbolTable();

		// Launch the visitor
		psVisitor.visitCdfg(cdfg);

	}

	private class PipelineStagerVistor extends DefaultCdfgVisitor {

		SymbolTable st;

		public Object visitCfgNode(ICfgNode node) {

			// Get list of all live in edges
			ICdfgEdge[] liveInEdges = node.getLiveInEdges();

			// Collect the live in edges that need staging registers
			List stagedLiveInEdges = new LinkedList();
			for (int i = 0; i < liveInEdges.length; i++) {
				// Only edges with a stage number of 1 or more need staging; 0 means the live-in
				// value is used directly.
				if (liveInEdges[i].getStageNumForValue() > 0) {
					stagedLiveInEdges.add(liveInEdges[i]);
				}
			}

			if (stagedLiveInEdges.size() > 0) {
				// The following Hashtable contains variables in the key-set
				// and the list of related edges with corresponding staging register
				// value in the value set.
				Hashtable stagedValToEdges = new Hashtable();

				// Add edges and variables to the hashtable
				Iterator itr = stagedLiveInEdges.iterator();
				// Groups edges by their variable so one chain per variable is shared by all its
				// edges, sized by the largest stage number among them.
				while (itr.hasNext()) {
					ICdfgEdge e = (ICdfgEdge) itr.next();

					List edgesList = null;

					// Does the variable already exist in the hashtable
					if (stagedValToEdges.containsKey(e.getValue())) {
						edgesList = (List) stagedValToEdges.get(e.getValue());
					} else {
						edgesList = new LinkedList();
						stagedValToEdges.put(e.getValue(), edgesList);
					}

					edgesList.add(e);
				}

				// Insert staging registers based on the information in the
				// hashtable
				itr = stagedValToEdges.keySet().iterator();
				while (itr.hasNext()) {
					// Get the variable
					SymbolTableVarEntry v = (SymbolTableVarEntry) itr.next();

					// Get list of edges for that variable
					ICdfgEdge[] edges = (ICdfgEdge[]) ((List) stagedValToEdges
							.get(v)).toArray(new ICdfgEdge[0]);

					// Get the largest staging register value amongst edges for
					// that variable
					// Insert one staging register for every unit up to
					// the largest value.
					int largestStageNum = _findReqNumOfStagingRegisters(edges);
					// The chain is inserted before the node's first statement; this assumes the
					// node has at least one statement.
					List stageStmts = _insertAssignments(node.getStmts()[0],
							true, edges[0].getValue(), largestStageNum);
					ICdfgEdge e;
					
					// Insert edges between the staging registers and point
					// to the correct "target" to re-create the data flow
					// Iterate to create staging registers
					for (int i = 0; i < largestStageNum; i++) {
						// Create staging edge between the current and previous
						// staging register.
						e = new CdfgEdge();

						ICdfgOp cons = ((ICdfgStmt) stageStmts.get(i))
								.getRootOp();
						// The first register has no producing op and is fed through a new live-in
						// edge carrying the original variable, SSA value and location.
						ICdfgOp prod = (i == 0 ? null : ((ICdfgStmt) stageStmts
								.get(i - 1)).getRootOp());

						// Setup the staging edge
						e.setType(0);
						e.setProducer(prod);
						e.setConsumer(cons);
						e.setValue(prod == null ? edges[0].getValue() : prod
								.getTarget());
						e.setSSAValue(prod == null ? edges[0].getSSAValue()
								: prod.getSSATarget());
						e.setLocation(prod == null ? edges[0].getLocation()
								: prod.getLocation());
						if (prod != null) {
							prod.addOutEdge(e);
						} else {
							node.addLiveInEdge(e);
						}
						cons.addInEdge(e);

					}

					// Re-direct edges to point from staging registers
					for (int i = 0; i < edges.length; i++) {
						// Get producer
						ICdfgOp prod = ((ICdfgStmt) stageStmts
								.get(edges[i].getStageNumForValue() - 1))
								.getRootOp();

						// Redirect edge to point from producer
						edges[i].setProducer(prod);
						prod.addOutEdge(edges[i]);

						// Redirect edge to point from target
						edges[i].setValue(prod.getTarget());
						edges[i].setSSAValue(prod.getSSATarget());

						// Do some cleanup
						node.removeLiveInEdge(edges[i]);
					}

				}
			}

			ICdfgStmt[] stmts = node.getStmts();

			// Walk through CdfgStmts in node
			for (int i = 0; i < stmts.length; i++) {
				ICdfgStmt stmt = stmts[i];
				// Statements are visited after the live-in registers are added, so the ops in
				// them, including the new registers, also get their out-edges staged.
				this.visitCdfgStmt(stmt);
			}

			return null;
		}

		/**
		 * Stages the op's own result: builds one register chain after its statement and moves each
		 * staged out-edge onto the register for its stage.
		 */
		public Object visitCdfgOp(ICdfgOp op) {

			// Get list of all output edges
			ICdfgEdge[] outEdges = op.getOutEdges();

			// Get largest staging register value amongst edges for this op
			int largestStageNum = _findReqNumOfStagingRegisters(outEdges);

			// Check if staging register is needed
			if (largestStageNum < 1)
				return null;

			// Get list of statements to insert staging registers at
			List stageStmts = _insertAssignments(op.getStmt(), false, op
					.getTarget(), largestStageNum);

			ICdfgEdge e;

			// Insert edges between the staging registers and point
			// to the correct "target" to re-create the data
			// flow
			// Iterate to create staging registers
			for (int i = 0; i < largestStageNum; i++) {
				// Create staging edge between the current and
				// previous
				// staging register.
				e = new CdfgEdge();

				ICdfgOp cons = ((ICdfgStmt) stageStmts.get(i)).getRootOp();
				// The first register reads directly from the op being staged.
				ICdfgOp prod = (i == 0 ? op : ((ICdfgStmt) stageStmts
						.get(i - 1)).getRootOp());

				// Setup the staging edge
				e.setType(0);
				e.setProducer(prod);
				e.setConsumer(cons);
				e.setValue(prod.getTarget());
				e.setSSAValue(prod.getSSATarget());
				prod.addOutEdge(e);
				cons.addInEdge(e);

			}

			// Re-direct edges to point from staging registers
			for (int i = 0; i < outEdges.length; i++) {
				int stageNum = outEdges[i].getStageNumForValue();

				// Unstaged edges stay on the original op.
				if (stageNum < 1)
					continue;

				// Unlink operation from consumer
				op.removeOutEdge(outEdges[i]);

				// Get producer from the matching staging register
				ICdfgOp prod = ((ICdfgStmt) stageStmts.get(stageNum - 1))
						.getRootOp();

				// Redirect edge to point from producer
				outEdges[i].setProducer(prod);

				// Add edge to outgoing edges of new producer
				prod.addOutEdge(outEdges[i]);

				// Redirect edge to point from target
				outEdges[i].setValue(prod.getTarget());
				outEdges[i].setSSAValue(prod.getSSATarget());
			}

			return null;
		}

		/**
		 * Returns the largest stage number among the edges, or 0 for an empty array or when no
		 * edge is staged.
		 */
		private int _findReqNumOfStagingRegisters(ICdfgEdge[] edges) {
			int largestStageNum = 0;
			for (int i = 0; i < edges.length; i++) {
				int stageNum = edges[i].getStageNumForValue();
				if (stageNum > largestStageNum) {
					largestStageNum = stageNum;
				}
			}
			return largestStageNum;
		}

		/**
		 * Creates numStages assignment statements in order and returns them so that index i holds
		 * stage i+1. Only the first is placed before insertAtStmt when insertBefore is set; each
		 * later one goes after the previous one, which keeps the chain in order.
		 */
		private List _insertAssignments(ICdfgStmt insertAtStmt,
				boolean insertBefore, SymbolTableVarEntry stagedVar,
				int numStages) {
			ICfgNode node = insertAtStmt.getNode();
			ICdfgStmt newStmt;
			ICdfgOp newOp;
			SymbolTableVarEntry target;

			List stageStmts = new ArrayList();

			for (int i = 0; i < numStages; i++) {

				if (insertBefore) {
					// Insert a new stmt before
					newStmt = node.newStmtBefore(insertAtStmt,
							insertAtStmt.getLocation());
				} else {
					// Insert a new stmt after
					newStmt = node.newStmtAfter(insertAtStmt, insertAtStmt
							.getLocation());
				}
				insertAtStmt = newStmt;
				insertBefore = false;

				// Insert a new staging register
				newOp = newStmt.newOp();
				newOp.setType(0);
				newStmt.setRootOp(newOp);
				newOp.setString("=");

				// Create the "target" for the staging register

				// Note how the name of the staged variable is constructed
				target = new SymbolTableVarEntry(stagedVar.getEntryName()
						+ "_stage_" + (i + 1), stagedVar.getVarType());
				target.setScope(stagedVar.getScope());

				// Insert the target for the new staging register
				newOp.setTarget(target);
				newOp.setSSATarget(new SymbolTableSSAEntry(target));

				SymbolTableFUTypeEntry builtInType = (SymbolTableFUTypeEntry) st
						.getRootScope().lookupScope("_BUILTIN");
				if (builtInType == null)
					log
							.upset("expected to find _BUILTIN Symbol table Entry but its not there");

				SymbolTableFunctionEntry f_ent;
				try {
					// The "=" method is looked up on _BUILTIN for the variable's type; a missing
					// _BUILTIN is only reported through upset before this call.
					f_ent = builtInType.getMethod(newOp.getString(),
							new SymbolTableTypeEntry[] { newOp.getTarget()
									.getVarType() });

				} catch (CuspInternalError e) {
					log.severe("Error while typing operation "
							+ newOp.getString(), newOp.getLocation());
					throw(e);
				}

				// Assign method to the op
				newOp.setMethod(f_ent);

				// Add the statement to the list of inserted statements
				stageStmts.add(i, newStmt);
			}

			return stageStmts;
		}
	}

}
