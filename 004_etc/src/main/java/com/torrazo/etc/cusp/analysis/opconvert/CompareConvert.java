package com.torrazo.etc.cusp.analysis.opconvert;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.analysis.valuenumbering.ValueNumbering;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.cusp_asm.cdfg.CdfgTyper;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgFunctionType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;

public class CompareConvert extends ErrorCollectedPass implements ICdfgPass
{

	public CompareConvert()
	{
	}

	public boolean runPass(ICdfg cdfg)
	{
		log.fine("Starting Compare Conversion"); //$NON-NLS-1$

		ConvertVisitor cv = new ConvertVisitor();
		cv.typeInt = BasicType.create(BasicType.Kind.SINT, 32);
		cv.typeBool = BasicType.create(BasicType.Kind.BOOL);
		cv.st = cdfg.getSymbolTable();
		cv.typer = new CdfgTyper(cv.st.getBuiltinFu());
		cv.visitCdfg(cdfg);

		if (cv.changed)
		{
			(new ValueNumbering.NonSSA()).runPass(cdfg);
		}

		log.fine("Finished Compare Conversion"); //$NON-NLS-1$
		return cv.changed;
	}

	class ConvertVisitor extends DefaultCdfgVisitor
	{

		BasicType typeInt;
		BasicType typeBool;
		SymbolTable st;
		CdfgTyper typer;
		boolean changed = false;

		@Override
		public Object visitCdfgOp(ICdfgOp op)
		{
			ClangOpKind clangOp = op.getClangOp();
			// GT and LTE hold the constant on the left, LT and GTE on the right; swapEdges marks
			// the left-constant form, whose edge is reattached so the bit index follows the value.
			boolean isGTE = clangOp == ClangOpKind.GTE;
			boolean isGT = clangOp == ClangOpKind.GT;
			boolean isLTE = clangOp == ClangOpKind.LTE;
			boolean isLT = clangOp == ClangOpKind.LT;
			if ((isGT || isLTE || isLT || isGTE))
			{
				FunctionUnit fu = st.getBuiltinFu();
				ICdfgEdge[] inEdge = op.getInEdges();
				ICdfgEdge constEdge;
				BasicType inType;
				boolean swapEdges;
				if (isGT || isLTE)
				{
					constEdge = inEdge[0];
					inType = (BasicType) op.getMethod().getArgType(1);
					swapEdges = true;
				} else
				{
					constEdge = inEdge[1];
					inType = (BasicType) op.getMethod().getArgType(0);
					swapEdges = false;
				}
				BasicType bType = inType;
				if (!bType.getKind().isFloating())
				{
					boolean isZero = _isZero(constEdge);
					int bitOfCompare = _getValueBitPosition(constEdge, inType);
					// Signed compare with 0 becomes a test of the sign bit; unsigned compare with
					// a constant whose lowest set bit is the MSB becomes a test of that bit.
					if (
							// Currently only converting x > 0 or x >= 0
							// For the case where x > 0 for unsigned compare,
							// the
							// carry bit is the result.
							// For the case where x >= 0 for unsigned compare,
							// this is always zero, don't need to do anything.
							// Can always convert GT/LTE if comparing with 0,
							(isZero && bType.getKind().isSigned()) ||
							// The other case to look for is
							// x > (1 << bitPosition)
							// For this case we can change it to:
							// RSHIFT x, bitPosition
							(bitOfCompare >= 0 && (!(bType.getKind().isSigned()) &&
									// RSHIFT not appropriate if comparing with
									// anything except the MSB
									(((bType.getBitWidth() - 1) == bitOfCompare)))))
					{
						// Example: signed x >= 0 has no set bit, so it is the negated sign bit;
						// unsigned x >= 0x80000000 for 32 bits is the MSB itself with no negate.
						if ((isLTE || isGTE) ^ (bitOfCompare >= 0))
						{
							_addNegateAfter(op, typeBool, fu);
						}

						// convert op to bit select
						op.setClangOp(ClangOpKind.BIT);
						constEdge.changeProducer(null);
						constEdge.setVariable(null);

						// The constant edge now carries the index of the MSB to select.
						constEdge.setConstantValue(VariantNumber.fromLong((inType.getBitWidth() - 1)));

						if (swapEdges)
						{
							constEdge.changeConsumer(op);
						}
						op.setMethod(null);
						typer.applyTypeToTree(op.getStmt().getRootOp());

						changed = true;
					}
				}
			}
			return null;
		}

	}

	/**
	 * @param valEdg
	 * @return true is the value of the value input edge is zero
	 */
	private boolean _isZero(ICdfgEdge valEdg)
	{
		VariantNumber constant = valEdg.getConstantValue();
		return ((constant != null) && (constant.isZero()));
	}

	/**
	 * Returns the lowest set bit of an integer constant within the type's integer width, or -1 for
	 * non-constant, floating, non-basic or zero values.
	 */
	private int _getValueBitPosition(ICdfgEdge valEdg, CdfgType type)

	{
		VariantNumber val = valEdg.getConstantValue();
		if (val == null)
		{
			return -1;
		}
		if (val.isFloating())
		{
			return -1;
		}
		if (!(type instanceof BasicType))
		{
			return -1;
		}
		BasicType bt = (BasicType) type;
	    int intWidth = bt.getIntWidth();
		for (int i = 0; i < intWidth; i++)
		{
			if (val.bitAsBool(i))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Inserts a logical NOT after prodOp and moves its out edges to the new op.
	 */
	private void _addNegateAfter(ICdfgOp prodOp, BasicType type, FunctionUnit fu)
	{
		ICdfgOp negOp = prodOp.getStmt().newOp();
		negOp.setLocation(prodOp.getLocation());
		negOp.setClangOp(ClangOpKind.LNOT);
		CdfgFunctionType ft = CdfgFunctionType.create(type, new CdfgType[] { type });
		SymbolTableFunctionEntry fe = new SymbolTableFunctionEntry(ft, true, ClangOpKind.LNOT.getName(), fu);
		fe = fu.addMethod(fe);
		negOp.setMethod(fe);

		// transfer all out edges from orig producer to not op
		ICdfgEdge[] outEdge = prodOp.getOutEdges();
		for (int i = 0; i < outEdge.length; i++)
		{
			outEdge[i].changeProducer(negOp);
		}
		// Created after the out edges move, so this new edge feeding the NOT stays with the
		// original op.
		ICdfgEdge negEdge = new CdfgEdge(prodOp, negOp, ICdfgEdgeKind.TDATA);
		negEdge.setLocation(prodOp.getLocation());
	}

}
