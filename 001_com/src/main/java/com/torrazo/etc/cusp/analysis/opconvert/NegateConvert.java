package com.torrazo.etc.cusp.analysis.opconvert;

import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableBasicTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;

/**
 * converts the Negate operator into a subtract operator (0 - x)
 * special care needs to be taken because this involves adding an edge
 */
public class NegateConvert extends ErrorCollectedPass {
	
	public NegateConvert() {
		super("com.torrazo.etc.cusp.analysis");
	}

	public void convert(ICdfg cdfg) {
		log.fine("Starting Negate Conversion");

		NegateConvertVisitor ncv = new NegateConvertVisitor();
		ncv.visitCdfg(cdfg);

		log.fine("Finished Negate Conversion");

		reportState("Negate Conversion");

	}

	class NegateConvertVisitor extends DefaultCdfgVisitor {

		public Object visitCdfgOp(ICdfgOp op) {
			if (op.getString().equals("(-)")) {
				SymbolTable st = op.getStmt().getNode().getFunc().getModule()
						.getCdfg().getSymbolTable();
				ICdfgEdge negEdge = op.getInEdges()[0];

				// get the input variable type
				SymbolTableTypeEntry inType = (op.getMethod().getType()
						.getArg(0));
				// Only basic types can build a typed zero constant; other operand types leave the
				// negate unconverted.
				if (!(inType instanceof SymbolTableBasicTypeEntry))
					return null;

				// get the out variable type
				SymbolTableTypeEntry outType = (op.getMethod().getType()
						.getSubType());

				// create a 0 var entry of the specific type
				SymbolTableVarEntry zero = new SymbolTableVarEntry();
				zero.setConstant(true);
				zero
						.setValue(new VariantNumber(new BasicType(
								((SymbolTableBasicTypeEntry) inType)
										.getBasicType())));
				// The zero constant takes the operand's own basic type so the subtract sees two
				// arguments of the same type.
				zero.getValue().setLong(0);
				zero.setVarType(inType);
				st.add(zero);
				ICdfgEdge zEdge = new CdfgEdge();
				zEdge.setType(0);
				zEdge.setValue(zero);
				zEdge.setConstantValue(zero.getValue());
				zEdge.setConsumer(op);
				zEdge.setLocation(op.getLocation());
				// The zero edge is added first and the original operand is removed and re-added
				// after it, so the in-edge order becomes (0, x), giving 0 - x rather than x - 0.
				op.addInEdge(zEdge);
				op.removeInEdge(negEdge);
				op.addInEdge(negEdge);

				negEdge.setConsumer(op);
				op.setString("-");

				// create the sub method entry and stick it in
				SymbolTableFUTypeEntry fu = op.getMethod().getType().getFU();
				// The subtract is looked up on the same FU type with both arguments of the operand
				// type; a null result is reported as severe.
				op
						.setMethod(fu.getMethod("-", new SymbolTableTypeEntry[] {
								inType, inType }));
				if (op.getMethod() == null) {
					severe("Could not create a method for a subtract operation",op.getLocation());
					return null;
				}
				SymbolTableTypeEntry fromType=(op.getMethod().getType().getSubType());

				// fake this rebinding process - force out cast to be what it was
				if (fromType!= outType){
					ICdfgEdge[] outEdges = op.getOutEdges();
					for (int i = 0; i < outEdges.length; i++)
						op.getStmt().insertCast(outEdges[i], fromType,outType,st);

				}

				// make sure all inputs are properly cast
				ICdfgEdge[] inEdges = op.getInEdges();
				// Casts each input whose declared argument type differs from the operand type,
				// covering both the zero edge and the original operand.
				for (int i = 0; i < inEdges.length; i++) {
					if (op.getMethod().getType().getArg(i) !=inType) {
						op.getStmt().insertCast(inEdges[i], inType,
								op.getMethod().getType().getArg(i), st);
					}
				}
			}
			return null;
		}
	}
}
