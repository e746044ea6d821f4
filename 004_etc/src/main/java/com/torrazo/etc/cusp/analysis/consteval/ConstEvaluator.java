package com.torrazo.etc.cusp.analysis.consteval;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;

import java.util.EnumSet;
import java.util.Set;

/**
 * Pass to evaluate constant expressions within the compiler: every op whose operands are all
 * constant is replaced by its value, repeatedly until nothing more folds. The static methods
 * evaluate single ops for the other passes and for the constructor runner.
 */
public class ConstEvaluator extends ErrorCollectedPass implements ICdfgPass {

	/**
	 * The operations that can be evaluated from constant operands
	 */
	private static final Set<ClangOpKind> evaluableOps = EnumSet.of(
		ClangOpKind.NE, ClangOpKind.EQ, ClangOpKind.LT, ClangOpKind.GT, ClangOpKind.LTE, ClangOpKind.GTE,
		ClangOpKind.LNOT, ClangOpKind.BAND, ClangOpKind.BOR, ClangOpKind.BNOT, ClangOpKind.BXOR,
		ClangOpKind.ADD, ClangOpKind.SUB, ClangOpKind.MULT, ClangOpKind.DIV, ClangOpKind.MOD,
		ClangOpKind.LSHIFT, ClangOpKind.RSHIFT, ClangOpKind.COMMA, ClangOpKind.CONCAT, ClangOpKind.TERNARY,
		ClangOpKind.NEGATE, ClangOpKind.SIN, ClangOpKind.COS, ClangOpKind.TAN, ClangOpKind.POW,
		ClangOpKind.RANGE, ClangOpKind.BIT,
		ClangOpKind.CAST_BY_NAME, ClangOpKind.CAST_OP_NAME, ClangOpKind.CAST_SILENT,
		ClangOpKind.CAST_NOTZERO, ClangOpKind.CAST_ZEROMASK, ClangOpKind.CAST_SIGNMASK,
		ClangOpKind.MIN, ClangOpKind.MAX, ClangOpKind.LOG2CEIL,
		ClangOpKind.SUBSTRING, ClangOpKind.PROCESS_FU_SUFFIX);

	public boolean runPass(ICdfg cdfg) {
		log.fine("Starting Constant Evaluation");

		// Ops are visited root first, so an op whose operands were folded in this round is folded
		// in the next one
		boolean changed = false;
		Visitor visitor;
		do {
			visitor = new Visitor();
			visitor.visitCdfg(cdfg);
			// Results accumulate across rounds; the loop ends after the first round that folds
			// nothing.
			changed |= visitor.changed;
		} while (visitor.changed);

		log.fine("Finished Constant Evaluation");
		return changed;
	}

	/**
	 * @param kind the kind of an op
	 * @return true if an op of this kind can be evaluated from constant operands
	 */
	public static boolean canEvaluate(ClangOpKind kind) {
		// A null kind is never evaluable.
		return kind != null && evaluableOps.contains(kind);
	}

	/**
	 * Constant evaluate an op, does not remove the operation.
	 *
	 * @param op - Operation to evaluate
	 * @return The value of the operation, or null if its operands are not all constant (or it is
	 *         predicated, or it is not an operation that can be evaluated)
	 */
	public static VariantNumber getValueOfOp(ICdfgOp op) {
		ClangOpKind kind = op.getClangOp();
		if (!canEvaluate(kind)) {
			return null;
		}
		// Sized by the kind's argument count; a surplus data edge or a non-constant one gives
		// null.
		VariantNumber[] args = new VariantNumber[kind.getArgCount()];
		int n = 0;
		for (ICdfgEdge edge : op.getInEdgesIterable()) {
			ICdfgEdgeKind edgeKind = edge.getKind();
			if (edgeKind == ICdfgEdgeKind.TDATA) {
				if (n == args.length || edge.getConstantValue() == null) {
					return null;
				}
				args[n++] = edge.getConstantValue();
			} else if (edgeKind == ICdfgEdgeKind.TCOND || edgeKind == ICdfgEdgeKind.MEM
					|| edgeKind == ICdfgEdgeKind.FU_NUMBER) {
				// An op with a condition, memory or FU-number edge is never folded; other non-data
				// edges are ignored.
				return null;
			}
		}
		// Fewer data edges than the kind takes, e.g. a ternary with two inputs, gives null.
		if (n != args.length) {
			return null;
		}
		return evaluate(op, kind, args);
	}

	/**
	 * Apply an operation to constant operands. The operands are first cast to the argument types
	 * of the op's method and the result to its return type.
	 *
	 * @param op - the operation (for its method's types)
	 * @param kind - the operation to apply, one that canEvaluate accepts
	 * @param args - the operands in edge order
	 * @return the value, or null if an operand is undefined or the result is not defined (for
	 *         example a division by zero)
	 */
	public static VariantNumber evaluate(ICdfgOp op, ClangOpKind kind, VariantNumber[] args) {
		SymbolTableFunctionEntry method = op.getMethod();
		VariantNumber[] a = new VariantNumber[args.length];
		for (int i = 0; i < args.length; i++) {
			if (args[i] == null) {
				return null;
			}
			// With no method, or past the method's declared arguments, the operand is used uncast.
			a[i] = (method != null && i < method.getArgs()) ? _cast(args[i], method.getArgType(i)) : args[i];
		}

		VariantNumber v;
		try {
			v = _apply(kind, a);
		} catch (ArithmeticException e) {
			return null;
		}
		if (v != null && method != null) {
			v = _cast(v, method.getReturnType());
		}
		return v;
	}

	private static VariantNumber _apply(ClangOpKind kind, VariantNumber[] a) {
		switch (kind) {
		case NE:       return VariantNumber.fromBoolean(a[0].compareTo(a[1]) != 0);
		case EQ:       return VariantNumber.fromBoolean(a[0].compareTo(a[1]) == 0);
		case LT:       return VariantNumber.fromBoolean(a[0].compareTo(a[1]) < 0);
		case GT:       return VariantNumber.fromBoolean(a[0].compareTo(a[1]) > 0);
		case LTE:      return VariantNumber.fromBoolean(a[0].compareTo(a[1]) <= 0);
		case GTE:      return VariantNumber.fromBoolean(a[0].compareTo(a[1]) >= 0);
		case LNOT:     return VariantNumber.fromBoolean(a[0].isZero());
		case BAND:     return a[0].band(a[1]);
		case BOR:      return a[0].bor(a[1]);
		case BNOT:     return a[0].not();
		case BXOR:     return a[0].bxor(a[1]);
		case ADD:      return a[0].add(a[1]);
		case SUB:      return a[0].sub(a[1]);
		case MULT:     return a[0].mul(a[1]);
		case DIV:      return a[0].div(a[1]);
		case MOD:      return a[0].mod(a[1]);
		case LSHIFT:   return a[0].shl(a[1]);
		case RSHIFT:   return a[0].shr(a[1]);
		// The comma operator yields its right operand
		case COMMA:    return a[1];
		case CONCAT:   return a[0].concat(a[1]);
		// a[0] is the condition, a[1] the value when it is non-zero, a[2] the value when it is
		// zero.
		case TERNARY:  return a[0].isZero() ? a[2] : a[1];
		case NEGATE:   return a[0].negate();
		case SIN:      return VariantNumber.fromDouble(Math.sin(a[0].doubleValue()));
		case COS:      return VariantNumber.fromDouble(Math.cos(a[0].doubleValue()));
		case TAN:      return VariantNumber.fromDouble(Math.tan(a[0].doubleValue()));
		case POW:      return VariantNumber.fromDouble(Math.pow(a[0].doubleValue(), a[1].doubleValue()));
		// range(value, hi, lo) and bit(value, bitnum)
		case RANGE:    return a[0].range((int) a[1].longValue(), (int) a[2].longValue());
		case BIT:      return a[0].bit(a[1]);
		// A plain cast is done by the cast to the return type
		case CAST_BY_NAME:
		case CAST_OP_NAME:
		case CAST_SILENT:
			return a[0];
		case CAST_NOTZERO:  return VariantNumber.fromBoolean(!a[0].isZero());
		case CAST_ZEROMASK: return a[0].mask(a[1], false);
		case CAST_SIGNMASK: return a[0].mask(a[1], true);
		case MIN:      return a[0].min(a[1]);
		case MAX:      return a[0].max(a[1]);
		case LOG2CEIL: return a[0].log2ceil();
		case SUBSTRING:         return _substring(a[0], a[1]);
		case PROCESS_FU_SUFFIX: return _processFuSuffix(a[0], a[1]);
		default:
			return null;
		}
	}

	/**
	 * The index-th field of a comma separated list (the value of an automatic parameter of an FU
	 * array holds one field per element): a number if it reads as one, otherwise a string, or null
	 * if there is no such field.
	 */
	private static VariantNumber _substring(VariantNumber list, VariantNumber index) {
		String s = list.stringValue();
		if (s == null) {
			return null;
		}
		// The -1 limit keeps empty trailing fields: "1,2," has three fields, not two.
		String[] fields = s.split(",", -1);
		long i = index.longValue();
		// A negative or past-the-end index gives null, e.g. index 2 of "4,5".
		if (i < 0 || i >= fields.length) {
			return null;
		}
		try {
			return VariantNumber.fromString(fields[(int) i]);
		} catch (NumberFormatException e) {
			return VariantNumber.fromStringConstant(fields[(int) i]);
		}
	}

	/**
	 * A name of an element of an FU array: the '#' that marks the index in the array's names is
	 * replaced by the element's index.
	 */
	private static VariantNumber _processFuSuffix(VariantNumber name, VariantNumber index) {
		String s = name.stringValue();
		if (s == null) {
			// A name that is not a string is returned unchanged.
			return name;
		}
		// Every '#' is replaced: "fu#_x#" with index 3 gives "fu3_x3".
		return VariantNumber.fromStringConstant(s.replace("#", Long.toString(index.longValue())));
	}

	/**
	 * Cast a value to a basic type of defined width; other types, arrays and function pointers
	 * leave the value as it is, and so do a string cast to a number and a number cast to a string
	 * (the number a field of @substring reads as).
	 */
	private static VariantNumber _cast(VariantNumber v, CdfgType type) {
		if (!(type instanceof BasicType) || v.isArray() || v.isFunction()) {
			return v;
		}
		BasicType bt = (BasicType) type;
		BasicType.Kind k = bt.getKind();
		if (!(k.isInteger() || k.isFixed() || k.isFloating() || k.isBitType() || k.isString())) {
			return v;
		}
		// Integer and bit kinds need a real width; 0, a negative width or Integer.MAX_VALUE mean
		// none, so the value is left as it is.
		if (!k.isFloating() && !k.isString() && (bt.getBitWidth() <= 0 || bt.getBitWidth() == Integer.MAX_VALUE)) {
			return v;
		}
		// A string is never cast to a number and a number never to a string.
		if (v.isString() != k.isString()) {
			return v;
		}
		return v.cast(bt);
	}
}
