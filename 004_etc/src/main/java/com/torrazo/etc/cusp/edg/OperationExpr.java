/*
 * An expression node that applies an operator, given by Kind, to an array of operand expressions
 * and carries a result type. The constructor rewrites a plain ASSIGN whose left operand is a
 * pointer-typed StoragePlaceExpr into PASSIGN, and fills in a missing result type from that
 * operand. toString prints the kind, an optional type in angle brackets and the operands in
 * parentheses, except base class casts, which print as their first operand.
 */
package com.torrazo.etc.cusp.edg;

public class OperationExpr extends OpExpr {
	/**
	 * Kinds from NEGATE onward carry no type prefix; ASSIGN is the only kind the constructor
	 * rewrites.
	 */
	public enum Kind {
		UNKNOWN,

		DEREF,
		INEGATE,
		FXNEGATE,
		FNEGATE,
		UNARYPLUS,
		LNOT,
		CAST,
		BASE_CLASS_CAST,
		EOK_DERIVED_CLASS_CAST,
		PM_BASE_CLASS_CAST,
		EOK_PM_DERIVED_CLASS_CAST,
		LVALUE_CAST,
		DYNAMIC_CAST,
		BOOL_CAST,
		COMPLEMENT,
		IPOST_INCR,
		IPOST_DECR,
		IPRE_INCR,
		IPRE_DECR,
		FXPOST_INCR,
		FXPOST_DECR,
		FXPRE_INCR,
		FXPRE_DECR,
		FPOST_INCR,
		FPOST_DECR,
		FPRE_INCR,
		FPRE_DECR,
		PPOST_INCR,
		PPOST_DECR,
		PPRE_INCR,
		PPRE_DECR,
		LVALUE_FROM_STRUCT_RVALUE,
		IADD,
		ISUBTRACT,
		IMULTIPLY,
		IDIVIDE,
		IEQ,
		INE,
		IGT,
		ILT,
		IGE,
		ILE,
		IGNU_MIN,
		IGNU_MAX,
		IASSIGN,
		FXADD,
		FXSUBTRACT,
		FXMULTIPLY,
		FXDIVIDE,
		FXSHIFTL,
		FXSHIFTR,
		FXEQ,
		FXNE,
		FXGT,
		FXLT,
		FXGE,
		FXLE,
		FXASSIGN,
		FADD,
		FSUBTRACT,
		FMULTIPLY,
		FDIVIDE,
		FEQ,
		FNE,
		FGT,
		FLT,
		FGE,
		FLE,
		FGNU_MIN,
		FGNU_MAX,
		FASSIGN,
		PADD,
		PSUBTRACT,
		PASSIGN,
		XADD,
		XSUBTRACT,
		XMULTIPLY,
		XDIVIDE,
		XEQ,
		XNE,
		XASSIGN,
		XADD_ASSIGN,
		XSUBTRACT_ASSIGN,
		XMULTIPLY_ASSIGN,
		XDIVIDE_ASSIGN,
		JMULTIPLY,
		JDIVIDE,
		FJADD,
		JFADD,
		FJSUBTRACT,
		JFSUBTRACT,
		XCONJ,
		REAL_PART,
		IMAG_PART,
		LVALUE_REAL_PART,
		LVALUE_IMAG_PART,
		REMAINDER,
		PADD_SUBSC,
		PDIFF,
		PEQ,
		PNE,
		PGT,
		PLT,
		PGE,
		PLE,
		PGNU_MIN,
		PGNU_MAX,
		PMEQ,
		PMNE,
		SASSIGN,
		BASSIGN,
		PMASSIGN,
		IADD_ASSIGN,
		ISUBTRACT_ASSIGN,
		IMULTIPLY_ASSIGN,
		IDIVIDE_ASSIGN,
		REMAINDER_ASSIGN,
		FXADD_ASSIGN,
		FXSUBTRACT_ASSIGN,
		FXMULTIPLY_ASSIGN,
		FXDIVIDE_ASSIGN,
		FXSHIFTL_ASSIGN,
		FXSHIFTR_ASSIGN,
		FADD_ASSIGN,
		FSUBTRACT_ASSIGN,
		FMULTIPLY_ASSIGN,
		FDIVIDE_ASSIGN,
		PADD_ASSIGN,
		PSUBTRACT_ASSIGN,
		SHIFTL_ASSIGN,
		SHIFTR_ASSIGN,
		AND_ASSIGN,
		OR_ASSIGN,
		XOR_ASSIGN,
		SUBSCRIPT,
		FIELD,
		VALUE_FIELD,
		BIT_FIELD,
		VALUE_BIT_FIELD,
		EXTRACT_BIT_FIELD,
		PM_FIELD,
		POINTS_TO_STATIC,
		LVALUE_DOT_STATIC,
		RVALUE_DOT_STATIC,
		SHIFTL,
		SHIFTR,
		AND,
		OR,
		XOR,
		COMMA,
		VIRTUAL_FUNCTION_PTR,
		VACUOUS_DESTRUCTOR_CALL,
		VALUE_VACUOUS_DESTRUCTOR_CALL,
		LAND,
		LOR,
		QUESTION,
		VA_START,
		VA_ARG,
		VA_END,
		VA_COPY,
		VA_START_SINGLE_OPERAND,

		NEGATE,
		POST_INCR,
		POST_DECR,
		PRE_INCR,
		PRE_DECR,
		ADD,
		SUBTRACT,
		MULTIPLY,
		DIVIDE,
		EQ,
		NE,
		GT,
		LT,
		GE,
		LE,
		GNU_MIN,
		GNU_MAX,
		ASSIGN,
		ADD_ASSIGN,
		SUBTRACT_ASSIGN,
		MULTIPLY_ASSIGN,
		DIVIDE_ASSIGN,
		ADDRESS,
		PM_DOT_FIELD,
		PM_ARROW_FIELD,
		STATIC_CAST,
		CONST_CAST,
		REINTERPRET_CAST,
		LVALUE,
		RVALUE,
		GENERIC_CALL,
		GENERIC_MEMBER_CALL,
		DYNINIT_CONSTANT,
		DYNINIT_CONSTRUCT,
		DYNINIT_AGGREGATE
	}

	/**
	 * May differ from the kind passed to the constructor, since ASSIGN can become PASSIGN.
	 */
	private Kind kind;
	/**
	 * Kept as the given array, and getOperands hands out that same array; elements may be null,
	 * which toString prints as "null".
	 */
	private Expr[] operands;

	OperationExpr(final int seq, final int column, Kind kind, final Type type, final Expr[] operands) {
		super(seq, column, type);
		// kind must not be null, because a switch on a null enum throws; ASSIGN also needs at
		// least one operand.
		switch (kind) {
		case ASSIGN:
			// Only a pointer-typed variable on the left changes the kind; any other assignment
			// stays ASSIGN.
			if (operands[0] instanceof StoragePlaceExpr) { // cast should be superfluous
				final StoragePlaceExpr var = (StoragePlaceExpr)operands[0];
				final Type varType = var.getType();

				if (varType instanceof PointerType) {
					kind = Kind.PASSIGN;

					// An explicit type wins, and only a null one is replaced, so a null-typed
					// assignment to an "int *" variable gets type "int *".
					if (type == null) {
						this.type = varType;
					}
				}
			} // if lhs is variable
			break;
		default:
			break;
		}
		// Stored after the switch so the rewritten kind is the one kept.
		this.kind = kind;
		this.operands = operands;
	}

	public Kind getKind() {
		return kind;
	}

	public Type getType() {
		return type;
	}

	public Expr[] getOperands() {
		return operands;
	}

	@Override
	public String toString() {
		// Needs at least one operand, otherwise operands[0] throws.
		if (kind == Kind.BASE_CLASS_CAST) {
			return operands[0].toString();
		}

		final StringBuffer sb = new StringBuffer();
		sb.append(kind);
		// For example, a CAST with type int and operand x prints as "CAST<int>(x)".
		switch(kind) {
			case CAST:
			case BASE_CLASS_CAST:
			case DYNINIT_CONSTRUCT:
				if (type != null) {
					sb.append("<" + type.toString() + ">");
				}
				break;
			default:
				break;
		}
		sb.append("(");
		for (Expr operand : operands) {
			if (operand == null) {
				sb.append("null");
			} else {
				sb.append(operand.toString());
			}
			sb.append(", ");
		}
		// Removes the trailing ", " after the last operand, so IADD with a and b prints "IADD(a,
		// b)"; with no operands the result is "IADD()".
		if (operands.length > 0) {
			sb.setLength(sb.length() - 2);
		}
		sb.append(")");
		return sb.toString();
	}
}
