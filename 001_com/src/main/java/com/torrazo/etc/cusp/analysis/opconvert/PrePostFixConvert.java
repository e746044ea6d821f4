/*
 * Rewrites increment, decrement, += and -= on a plain variable into a separate statement of the
 * form var = var op operand. convert builds a CdfgTyper from the graph's symbol table and walks
 * every statement. For each statement the visitor first counts these operators per target variable
 * and reports an error if any variable has more than one. Otherwise it converts them one at a
 * time. Postfix forms put the new statement after the original, prefix and compound forms put it
 * before, and the new tree is typed with the shared typer.
 */
package com.torrazo.etc.cusp.analysis.opconvert;

import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.io.SymbolTableCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.language.cusp_asm.cdfg.CdfgTyper;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableBasicTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;

import java.util.Hashtable;

public class PrePostFixConvert extends ErrorCollectedPass {
	
	public PrePostFixConvert() {
		super("com.torrazo.etc.cusp.analysis");
	}

	public void convert(ICdfg cdfg) {
		log.fine("Starting Pre/Postfix conversion");
		resetCounters();

		ConvertVisitor cv = new ConvertVisitor();
		cv.cType = new CdfgTyper(cdfg.getSymbolTable());
		cv.visitCdfg(cdfg);

		log.fine("Finished Pre/Postfix conversion");
		reportState("Pre/Postfix conversion");
	}

	class ConvertVisitor extends SymbolTableCdfgVisitor {

		/**
		 * Set by convert before visiting; types each newly built statement tree.
		 */
		CdfgTyper cType;

		public Object visitCdfgStmt(ICdfgStmt stmt) {
			ICdfgOp[] ops = stmt.getOpsInOrder();

			// check for more than one post/pre-fix op on the same variable
			Hashtable table = new Hashtable();
			// Largest per-variable count in this statement; e.g. x++ + x-- counts 1 then 2, so n
			// is 2 and the statement is rejected.
			int n = 0;
			for (int i = 0; i < ops.length; i++) {
				int m = checkPostFix(ops[i], table);
				n = m > n ? m : n;
			}

			if (n > 1) {
				severe("There is more than one post/pre-fix Op on the same variable in this statement",stmt.getRootOp().getLocation());
			} else {
				boolean done = true;
				// done records whether the last pass converted an op; the loop repeats until a
				// full pass over the statement converts nothing.
				while (done) {
					done = false;

					for (int i = 0; i < ops.length; i++) {
						done = done || removePostFix(ops[i]);
						// A conversion moves and removes ops, so the array is stale; stop scanning
						// and re-read the ops in order.
						if (done)
							break;
					}

					ops = stmt.getOpsInOrder();
				}
			}
			return null;
		}

		boolean removePostFix(ICdfgOp op) {
			ICdfgStmt opStmt = op.getStmt();
			boolean postFix = op.getString().equals("post++")
					|| op.getString().equals("post--");
			boolean preFix = op.getString().equals("++")
					|| op.getString().equals("--")
					|| op.getString().equals("+=")
					|| op.getString().equals("-=");
			// Only the ++ and -- forms use the constant 1; += and -= take their second operand
			// instead.
			boolean addOne = !(op.getString().equals("+=") || op.getString()
					.equals("-="));
			String opString = "???";
			if (op.getString().equals("post++") || op.getString().equals("++")
					|| op.getString().equals("+="))
				opString = "+";
			if (op.getString().equals("post--") || op.getString().equals("--")
					|| op.getString().equals("-="))
				opString = "-";

			if (postFix || preFix) {
				ICdfgEdge[] inEdge = op.getInEdges();
				// Only a bare variable operand (a value and no producing op) is rewritten;
				// anything else is left unchanged.
				if (inEdge[0].getValue() == null
						|| inEdge[0].getProducer() != null)
					return false;
				SymbolTableVarEntry val = inEdge[0].getValue();
				if (!(val.getVarType() instanceof SymbolTableBasicTypeEntry))
					return false;

				// make +1 statement
				ICdfgStmt stmt = null;
				// x++ must still read the old value, so its update goes after the statement; ++x,
				// x+=a and x-=a update before it, and that new statement takes over the original's
				// forced delay.
				if (postFix) {
					stmt = opStmt.getNode()
							.newStmtAfter(op.getStmt(), op.getLocation());
				 } else {
					stmt = opStmt.getNode().newStmtBefore(op.getStmt(),
							op.getLocation());
					 stmt.setForcedDelay(op.getStmt().getForcedDelay());
					op.getStmt().setForcedDelay(0);
				}
				stmt.setString(opStmt.getString()+((postFix ? "_post": "_pre")));
				// make = op
				ICdfgOp opEq = stmt.newOp();
				opEq.setType(0);
				opEq.setLocation(op.getLocation());
				opEq.setString("=");
				opEq.setTarget(val);
				// make +(<var>,1)
				ICdfgOp opOp = stmt.newOp();
				opOp.setType(0);
				opOp.setLocation(op.getLocation());
				opOp.setString(opString);
				// bind to op
				CdfgEdge e1 = new CdfgEdge(val, opOp);
				e1.setLocation(op.getLocation());
				
				if(addOne){
					//make var entry of the used variables type, with a value of 1
					VariantNumber oneVal = new VariantNumber();
					oneVal.setType(((SymbolTableBasicTypeEntry)val.getVarType()).getBasicType());
					oneVal.setLong(1);
					SymbolTableVarEntry one = new SymbolTableVarEntry(oneVal,val.getVarType());
					st.getRootScope().add(one);
					CdfgEdge ev = new CdfgEdge(one, opOp);
					ev.setLocation(op.getLocation());
				}else{
					//move x.<operand> to our math op
					if(inEdge[1].getProducer()!=null)
						inEdge[1].getProducer().getStmt().moveTree(inEdge[1].getProducer(),stmt);
					op.removeInEdge(inEdge[1]);
					inEdge[1].setConsumer(opOp);
					opOp.addInEdge(inEdge[1]);
				}
				// bind opOp to opEq
				CdfgEdge e2 = new CdfgEdge(opOp, opEq, 0);
				e2.setLocation(op.getLocation());

				// remove the original op from its statement
				opStmt.collapseOp(op);
				this.cType.applyTypeToTree(stmt, stmt.getRootOp());
				// fix up the stmt delays
				if (opStmt.getOps().length == 0) {
					opStmt.getNode().removeStmt(opStmt);
					if (postFix)
						stmt.setForcedDelay(opStmt.getForcedDelay());
				}
				return true;
			}
			return false;
		}

		/**
		 * Returns the running count for this op's variable, or 0 for ops outside the six update
		 * operators or whose operand comes from another op, which is reported as an error.
		 */
		int checkPostFix(ICdfgOp op, Hashtable table) {
			ICdfgEdge[] inEdge = op.getInEdges();

			int n = 0;

			if (op.getString().equals("post++") || op.getString().equals("post--") ||
						 op.getString().equals("++") || op.getString().equals("--")||
				 op.getString().equals("+=") || op.getString().equals("-="))
			 {
				if (inEdge[0].getProducer() != null)
					severe("You can currently only use post/pre-fix on a single variable",op.getLocation());
				else {
					if (inEdge[0].getValue() == null)
						log.upset("Edges into post/pre-fix must have a value", inEdge[0].getLocation());
					SymbolTableVarEntry var = inEdge[0].getValue();
					Object o = table.get(var);
					if (o == null) {
						n = 1;
						table.put(var, new Integer(n));
					} else {
						n = ((Integer) o).intValue() + 1;
						table.put(var, new Integer(n));
					}
				}
			}
			return n;
		}
	}
}
