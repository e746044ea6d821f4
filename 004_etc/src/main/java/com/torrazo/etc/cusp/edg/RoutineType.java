package com.torrazo.etc.cusp.edg;

/**
 * A C++ function type
 */
public class RoutineType extends Type {
	public static final int HAS_ELLIPSIS       = 0x1; /**< Function supports variable arguments */
	public static final int NO_RETURN          = 0x2; /**< Attribute to describe a function that will not return */
	public static final int MEMBER_FUNCTION    = 0x4; /**< Method: probably redundant */
	public static final int IS_CONST           = 0x8; /**< Method marked as constant (doesn't change "this") */
	public static final int IS_CTOR            = 0x10; /**< Method is a constructor */
	public static final int IS_DTOR            = 0x20; /**< Method is a destructor */

	private int flags;
	private Type returnType;
	private MethodArg[] args;

	RoutineType(final int seq, final int column, final int flags, final Type returnType, final MethodArg[] args) {
		super(seq, column);
		this.flags = flags;
		this.returnType = returnType;
		this.args = args;
	}

	public String toString() {
		// With no name given, it prints as an unnamed pointer form, e.g. int *(char).
		return toString("*");
	}

	public String toString(final String name) {
		final StringBuffer proto = new StringBuffer();
		// Constructors and destructors print with no return type.
		if ((flags & (IS_CTOR | IS_DTOR)) == 0) {
			proto.append(returnType.toString() + " ");
		}
		proto.append(name + "(");
		// Arguments are joined with ", "; the trailing separator is kept when "..." follows, e.g.
		// f(int, ...).
		for (MethodArg arg : args) {
			proto.append(arg.getType().toString() + ", ");
		}
		if (hasEllipsis()) {
			proto.append("...");
		} else if (args.length > 0) {
			proto.setLength(proto.length() - 2);
		} else {
			// An empty argument list without ellipsis prints as "(void)" in C style, unlike
			// getDecoratedName, which prints "()".
			proto.append("void");
		}
		proto.append(")");
		return proto.toString();
	}

	public Type getReturnType() {
		return returnType;
	}

	public MethodArg[] getArgs() {
		return args;
	}

	public boolean hasEllipsis() {
		return (flags & HAS_ELLIPSIS) != 0;
	}

	public boolean isNoReturn() {
		return (flags & NO_RETURN) != 0;
	}

	public boolean isMember() {
		return (flags & MEMBER_FUNCTION) != 0;
	}

	public boolean isConst() {
		return (flags & IS_CONST) != 0;
	}
}
