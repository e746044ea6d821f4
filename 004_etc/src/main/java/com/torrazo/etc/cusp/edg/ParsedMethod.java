package com.torrazo.etc.cusp.edg;

import java.io.PrintWriter;

/**
 * Parse tree node relating to a class member function or a global function
 */
public class ParsedMethod extends ParseObject {

	public static final int IS_PUBLIC         = 0x01; /**< Is this function public */
	public static final int IS_ADDRESS_TAKEN  = 0x02; /**< Is this function's address taken */
	public static final int IS_PURE           = 0x04; /**< Is this function pure (no side-effects beyond return) */
	public static final int IS_INLINE         = 0x08; /**< Is this function inline */
	public static final int COMPILER_GENERATED= 0x10; /**< Is this function compiler generated */
	public static final int IS_VIRTUAL = 0x20; /**< Is this function declared as virtual */
	public static final int IS_PURE_VIRTUAL = 0x40; /**< Is this function pure virtual */

	enum Kind {
		NORMAL,			/**< Regular function */
		CONSTRUCTOR,	/**< Constructor */
		DESTRUCTOR,		/**< Destructor */
		CONVERSION,		/**< Conversion function (converting to another class) */
		OPERATOR		/**< Operator definition */
	}

	public enum SynthMode {
		INLINE,		/**< Full implementation, can be inlined into CUSP operates */
		CALL,		/**< The routine has only been declared, a CUSP connector can
						 call the routine (within a single partition) */
		IGNORE,		/**< Never expose this function to the CUSP-EC world */
		NATIVE      /**< Treat as a native routine */
	}

	private ClassStructType module = null; /**< Module containing this function or NULL if global */
	private String name;
	private Kind kind;
	private int flags;
	private SynthMode mode;
	private RoutineType type;
	private Stmt body;

	ParsedMethod(final int seq, final int column, final String name, final Kind kind, final int flags, final SynthMode mode, final Type type) {
		super(seq, column);
		this.name = name;
		this.kind = kind;
		this.flags = flags;
		this.mode = mode;
		// A type that is not a RoutineType is stored as null, after which getDecoratedName,
		// toString, isPure and isConst will fail.
		this.type = type instanceof RoutineType ? (RoutineType)type : null;
	}

	void setModule(final ClassStructType module) {
		// The identity check stops the same module from being given this method twice; a null
		// module here would throw when it is added to.
		if (this.module != module) {
			this.module = module;
			module.addMethod(this);
		}
	}

	void setBody(final Stmt body) {
		this.body = body;
	}

	public ClassStructType getModule() {
		return module;
	}

	public String getName() {
		return name;
	}

	public RoutineType getType() {
		return type;
	}

	public void dump(final ParsedFile file, final PrintWriter writer) {
		writer.println("  " + toString());
		if (body != null) {
			body.dump(file, writer, "    ");
		}
	}

	/***
	 * Build a decorated name of a parsed function that contains the name and
	 * the prototype
	 * @return
	 */
	public String getDecoratedName() {
		final StringBuffer proto = new StringBuffer();
		proto.append(name).append('(');
		// Arguments are joined with ',' and the trailing comma is dropped, unless "..." takes its
		// place after it, e.g. f(int,...).
		for (MethodArg arg : type.getArgs()) {
			proto.append(arg.getType().toString()).append(',');
		}
		if (type.hasEllipsis()) {
			proto.append("...");
		} else if (type.getArgs().length > 0) {
			proto.setLength(proto.length() - 1);
		}
		proto.append(')');

		/* Remove unneeded whitespace */
		for (int i=proto.length() - 1; i > 0; --i) {
			if (Character.isWhitespace(proto.charAt(i))) {
				final char before = proto.charAt(i - 1);
				// The last character is always ')', so a whitespace character can never be at the
				// end and i + 1 stays in range.
				final char after  = proto.charAt(i + 1);
				// Whitespace is kept only between two letters or digits, e.g. "unsigned int", or
				// between "> >" so nested template closers stay apart.
				if (!Character.isLetterOrDigit(before) || !Character.isLetterOrDigit(after)) { // allow "char **" case
					if (before != '>' || after != '>') { // allow vector<vector<int> >"
						proto.deleteCharAt(i);
					}
				}
			}
		}

		return proto.toString();
	}

	public String toString() {
		final StringBuffer proto = new StringBuffer();

		if ((flags & IS_VIRTUAL) != 0) {
			proto.append("virtual ");
		}
		if ((flags & IS_INLINE) != 0) {
			proto.append("inline ");
		}
		// Constructors and destructors have no return type to print.
		if (kind != Kind.CONSTRUCTOR && kind != Kind.DESTRUCTOR) {
			proto.append(type.getReturnType().toString() + " ");
		}
		proto.append(getDecoratedName());

		// The attribute list is built with a trailing ", " after each entry, removed once at the
		// end; at least one entry is always written.
		if ((flags & IS_PURE) != 0 || type.isConst() || type.isNoReturn()) {
			proto.append(" __attribute((");
			if (type.isNoReturn()) {
				proto.append("noreturn, ");
			}
			if ((flags & IS_PURE) != 0) {
				proto.append("pure, ");
			}
			if (isConst()) {
				proto.append("const, ");
			}
			proto.setLength(proto.length() - 2);
			proto.append("))");
		}

		if ((flags & IS_PURE_VIRTUAL) != 0) {
			proto.append(" = 0");
		}

		return proto.toString();
	}

	/***
	 * Return true if this function was declared to be a constructor. This does
	 * not distinguish between ordinary and copy constructors.
	 * @return
	 */
	public boolean isConstructor() {
		return kind == Kind.CONSTRUCTOR;
	}

	public boolean isPublic() {
		return (flags & IS_PUBLIC) != 0;
	}

	public boolean isAddressTaken() {
		return (flags & IS_ADDRESS_TAKEN) != 0;
	}

	/***
	 * Return true if this function has been marked as pure or const. Also,
	 * the absence of this attribute does not mean that it is not pure
	 * @return
	 */
	public boolean isPure() {
		return (flags & IS_PURE) != 0 || type.isConst();
	}

	public boolean isConst() {
		return type.isConst();
	}

	/***
	 * Return true if this function has been marked as inline.
	 * @return
	 */
	public boolean isInline() {
		return (flags & IS_INLINE) != 0;
	}

	/***
	 * Return true if this function has been declared to be virtual by the C++
	 * programmer.
	 * @return
	 */
	public boolean isVirtual() {
		return (flags & IS_VIRTUAL) != 0;
	}

	/***
	 * Return true if this function has been declared to be pure virtual by the C++programmer.
	 * @return
	 */
	public boolean isPureVirtual() {
		return (flags & IS_PURE_VIRTUAL) != 0;
	}

	/***
	 * Return true if this function was compiler generated.
	 * @return
	 */
	public boolean isCompilerGenerated() {
		return (flags & COMPILER_GENERATED) != 0;
	}

	public SynthMode getSynthMode() {
		return mode;
	}

	public Stmt getBody() {
		return body;
	}
}
