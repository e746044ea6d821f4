/*
 * Runs a parsed program on the machine's IMachine_Sim adapter one basic block at a time, walking
 * the block AST with a TTAAsmGrammar_Sim that issues the moves and sets. After each instruction
 * the PC socket is read. Null means fall through, HOLD_PC means repeat the block, and any other
 * string is a label looked up in the symbol-to-block map. endFile runs in a finally block once the
 * run has begun.
 */
package com.torrazo.etc.tta.sim;

import antlr.ANTLRException;
import antlr.collections.AST;

import com.torrazo.etc.tta.Program;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.parse.AddressedASTNode;
import com.torrazo.etc.tta.parse.TTAAsmGrammar_Sim;

import java.util.Map;
import java.util.logging.Logger;

/**
 * Takes a program, and runs it against the currently attached
 * machine simulator.
 * 
 */
public class Sim {

 /**
  * Counts every block run, including repeats of a held block, so a program that never ends stops
  * with an Error after 500.
  */
 public final int MAX_BB_PER_RUN = 500;
 
	private Logger _log = Logger.getLogger("com.torrazo.etc.tta");
	
	public boolean simulateFunctional(
			Program p,boolean trace) {
		
		IMachine m = p.getMachine();
		
		IMachine_Sim sm = (IMachine_Sim)m.getAdapter(IMachine_Sim.class);
		
		Map labeltoBB = p.getSymbolToBBMap();
		
		if (trace) {

			_log.fine("SYMTAB"+labeltoBB);
			
		}
		
		
		TTAAsmGrammar_Sim simWalker = new TTAAsmGrammar_Sim();
		
		simWalker.setMachineSim(sm,m);
		
		boolean simSuccessFull = true;
		if (p.getSubPrograms().length != 1) {
			simSuccessFull=false;
			_log.severe("Cannot perform functional simulate when multiple program in machine ("+
					p.getSubPrograms().length+")");
		}
		
		
		AST subProgAST = p.getBBAST().getFirstChild();
		
		// Takes the fourth child of the sub-program node, then that node's second child, as the
		// first basic block; this fixed navigation assumes that child layout.
		AST overlayAST = subProgAST.getFirstChild().getNextSibling().getNextSibling().getNextSibling();
		
		
		AST bbAST = overlayAST.getFirstChild().getNextSibling();
	
		
		if (simSuccessFull) {
			try {
				sm.startFile();
				
				// run the program
	
				int numberBBExecuted = 0;
	
				// The trace logger is attached after startFile, so the START event is never
				// logged.
				if (trace ) sm.addObserver(new SimTraceLogger());
				
				while (bbAST != null) {
					String bb = bbAST.getFirstChild().getFirstChild().getText();
					
					AddressedASTNode op_decl = 
						(AddressedASTNode)bbAST.getFirstChild().getNextSibling();
	
					String nextBB = null;
					String next = null;
	
	
					if (op_decl==null) {
						// block has no operations
						_log.warning("Jump to block  "+bb+" as this has no operations"+
								" ... do not bother reading nextBB again");
						// still walk the block so the simulator sees it
						simWalker.basic_block(bbAST);
						nextBB=null;
	
					} else {
	
						int i = 0;
						// execute the instructions until one sets a jump target
						while (op_decl != null && next == null) {
							_log.fine("Execute instruction "+bb+":"+(i)+" <#"+
									op_decl.address+">");
							i++;
							// execute the op
							simWalker.op_decl(op_decl);
							// the program counter is read after every instruction
							next = (String)sm.getPC();
							op_decl = (AddressedASTNode)op_decl.getNextSibling();
						}
						// Nothing runs between this and the last read of next, so this is the same
						// value; it is null when no instruction set a jump target.
						nextBB = (String)sm.getPC();
					}
					
					numberBBExecuted++;
	
					if (nextBB==null) {
						// no jump - fall through to the next block
						_log.fine("Continue");
						bbAST = bbAST.getNextSibling();
	
					} else if (nextBB==IMachine_Sim.HOLD_PC) {
						// repeat the same block - it must only contain the hold operation
						_log.fine("Hold PC (repeat basic block)");
						// A held block must have exactly two children, the label node and one
						// operation. bbAST is left unchanged, so the same block runs again.
						if (bbAST.getNumberOfChildren() != 2) {
							String errorMessage = "Basic Block "+bb+" has multiple operations - "+
							"should only contain 1 hold operation";
							throw new Error(errorMessage);
						}
					} else {
						if (trace	) {
							_log.fine("JMP "+nextBB);
						}
						bbAST = (AST)labeltoBB.get(nextBB);
						if (bbAST==null) {
							throw new Error("JMP target not found");
						}
					}
					
					if (numberBBExecuted >= MAX_BB_PER_RUN) throw new Error("Execution limit reached after "
							+MAX_BB_PER_RUN+" basic blocks");
				}
				_log.fine("Simulation ends as end of program reached");
			} catch (IMachine_Sim.SimulationExitException e) {
	
				_log.fine("Simulation ends (returnCode = "+e.returnCode+")");
	
				// Only return code 0 counts as success; an exit with code 1, for example, makes
				// the method return false.
				simSuccessFull = e.returnCode == 0;
			} catch (IMachine_Sim.SimulationException e) {
				_log.severe("Unhandled exception during simulation  ("+e+")");
				simSuccessFull=false;
			} catch (ANTLRException e) {
				String message = "Simulation failed: "+e;
				_log.severe(message);
				throw new Error(message);
			} finally {
				try {
					// This also runs when an Error leaves the loop; a failure here becomes an
					// Error that replaces any result computed above.
					sm.endFile();
				} catch (IMachine_Sim.SimulationException e) {
					String message = "Exception during simulation clean up: "+e;
					_log.severe(message);
					throw new Error(message);
				}
			}
		}
		return simSuccessFull;	
	}
	
}
