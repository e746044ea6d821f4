package com.torrazo.etc.cusp.analysis.consteval;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.fromedg.TypeHelper;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;

/**
 * Pass that removes arithmetic with an identity operand: x + 0, 0 + x, x - 0, x * 1, 1 * x,
 * x / 1, x << 0, x >> 0, x | 0, 0 | x, x ^ 0 and 0 ^ x all become x (cast to the type of the
 * removed operation where that differs).
 */
public class ArithmeticSimplification extends ErrorCollectedPass implements ICdfgPass {

	private static final VariantNumber ZERO = VariantNumber.fromLong(0);
	private static final VariantNumber ONE = VariantNumber.fromLong(1);

	public boolean runPass(ICdfg cdfg) {
		log.fine("Starting Arithmetic Simplification");
		SimplifyVisitor visitor = new SimplifyVisitor();
		visitor.visitCdfg(cdfg);
		log.fine("Finished Arithmetic Simplification");
		// One walk only; the result tells the caller whether any op was collapsed.
		return visitor.changed;
	}

	/**
	 * The identity operand of an operation: the value that leaves the other operand unchanged
	 */
	private static VariantNumber _identity(ClangOpKind kind) {
		switch (kind) {
		case ADD:
		case SUB:
		case LSHIFT:
		case RSHIFT:
		case BOR:
		case BXOR:
			return ZERO;
		case MULT:
		case DIV:
			return ONE;
		default:
			return null;
		}
	}

	/**
	 * Operations where the identity may also stand on the left
	 */
	private static boolean _commutes(ClangOpKind kind) {
		// SUB, DIV and the shifts are left out because 0 - x, 1 / x and 0 << x are not x.
		return kind == ClangOpKind.ADD || kind == ClangOpKind.MULT || kind == ClangOpKind.BOR
			|| kind == ClangOpKind.BXOR;
	}

	private static boolean _isIdentity(ICdfgEdge edge, VariantNumber identity) {
		VariantNumber v = edge.getConstantValue();
		// Only a literal with no producing op counts; arrays, strings and function values never
		// count as the identity.
		return edge.getProducer() == null && v != null && !v.isArray() && !v.isString()
			&& !v.isFunction() && v.compareTo(identity) == 0;
	}

	class SimplifyVisitor extends DefaultCdfgVisitor {
		boolean changed = false;

		public Object visitCdfgOp(ICdfgOp op) {
			VariantNumber identity = _identity(op.getClangOp());
			ICdfgStmt stmt = op.getStmt();
			SymbolTableFunctionEntry method = op.getMethod();
			// Only a value inside a statement's tree: a root op or one writing a variable stays
			if (identity == null || method == null || stmt.getRootOp() == op || op.getTargets().length != 0) {
				return null;
			}
			// Exactly two data inputs are needed; any other edge kind or count leaves the op as it
			// is.
			ICdfgEdge[] in = op.getInEdges();
			if (in.length != 2 || in[0].getKind() != ICdfgEdgeKind.TDATA || in[1].getKind() != ICdfgEdgeKind.TDATA) {
				return null;
			}

			int kept;
			// Both operands constant is left alone; ConstEvaluator folds that case. The identity
			// on the right is tried first.
			if (in[0].getConstantValue() == null && _isIdentity(in[1], identity)) {
				kept = 0;
			} else if (in[1].getConstantValue() == null && _commutes(op.getClangOp()) && _isIdentity(in[0], identity)) {
				kept = 1;
			} else {
				return null;
			}

			// The method's argument type for the kept operand; ops with non-basic types are
			// skipped rather than cast.
			CdfgType fromType = method.getArgType(kept);
			CdfgType toType = method.getReturnType();
			if (!(fromType instanceof BasicType) || !(toType instanceof BasicType)) {
				return null;
			}
			if (!fromType.equals(toType)) {
				// The value keeps the type the operation gave it
				TypeHelper.makeCast(stmt, in[kept], fromType, toType);
			}
			in[1 - kept].remove();
			// The op now has the kept operand as its only input and is replaced by it
			stmt.collapseOp(op);
			// Set only after the graph has changed, so runPass reports true only when an op was
			// collapsed.
			changed = true;
			return null;
		}
	}
}
