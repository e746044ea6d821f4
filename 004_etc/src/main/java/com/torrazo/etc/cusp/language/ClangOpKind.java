/*
 * Lists the built-in operations with a printable name, an argument count and an op style; fromName
 * maps a name back to its constant. Names that are not registered and start with "[" are read as
 * array accesses. The is* predicates group constants by fixed switch lists.
 */
package com.torrazo.etc.cusp.language;

import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;

import java.util.HashMap;
import java.util.Map;

/**
 * ClangOpKind is an enum that describes the built in operations (operators, intrinsics, etc).
 * All operations have a name (used for printing and looked up by fromName), the number of arguments
 * required by the operation, and a style of op.
 */
public enum ClangOpKind {
    /**
     * Constants built with the name-only constructor get argc 0 and style LOAD.
     */
    ASSIGN("="),
    SCALAR_INIT("@scalar_init", 1),
    NE("!=", 2), EQ("==", 2), LT("<", 2), GT(">", 2), LTE("<=", 2), GTE(">=", 2),
    /**
     * LAND and LOR use the name-only constructor, so they report argc 0 and style LOAD, while LNOT
     * takes three arguments and is a WIRE op.
     */
    LAND("&&"), LOR("||"), LNOT("!", 1, ICdfgOpStyle.WIRE),
    BAND("&", 2, ICdfgOpStyle.WIRE), BOR("|", 2, ICdfgOpStyle.WIRE), BNOT("~", 1, ICdfgOpStyle.WIRE), BXOR("^", 2, ICdfgOpStyle.WIRE),
    ADD("+", 2), SUB("-", 2), MULT("*", 2), DIV("/", 2), MOD("%", 2), LSHIFT("<<", 2, ICdfgOpStyle.WIRE), RSHIFT(">>", 2, ICdfgOpStyle.WIRE),
    COMMA(",", 2),
	CONCAT("@concat", 2, ICdfgOpStyle.WIRE), TERNARY("?:", 3, ICdfgOpStyle.WIRE),
    NEGATE("(-)", 1), 
    SIN("sin", 1), COS("cos", 1), TAN("tan", 1), 
    POW("pow", 2),
    RANGE("range", 3, ICdfgOpStyle.WIRE),
    BIT("bit", 2, ICdfgOpStyle.WIRE), LROTATE("lrotate", 2, ICdfgOpStyle.WIRE), RROTATE("rrotate", 2, ICdfgOpStyle.WIRE), REVERSE("reverse", 1, ICdfgOpStyle.WIRE),
    /**
     * A null name keeps this constant out of fromNameMap, so fromName can never return it; the
     * same holds for METHOD, FUNC_CALL and CTOR_CALL.
     */
    CAST_BY_NAME(null, 1, ICdfgOpStyle.WIRE),
    CAST_OP_NAME(CLANG.CAST_OP_NAME, 1, ICdfgOpStyle.WIRE), CAST_SILENT(CLANG.CAST_SILENT, 1, ICdfgOpStyle.WIRE),
    CAST_NOTZERO(CLANG.CAST_NOTZERO, 1, ICdfgOpStyle.WIRE), CAST_ZEROMASK(CLANG.CAST_ZEROMASK, 2, ICdfgOpStyle.WIRE),
    CAST_SIGNMASK(CLANG.CAST_SIGNMASK, 2, ICdfgOpStyle.WIRE),
    PROMOTE_USUAL("@promote_usual", 1), PROMOTE_LEFT("@promote_left", 1),
    ASSERT("@assert", 1),  // Assertion directive
    COMPACT("@compact", 1, ICdfgOpStyle.WIRE),
    PARAMETER("@param", 0), ADD_IFACE("@add_iface", 6), ADD_PORT("@add_port", 6), SET_PARAM("@set_param", 4),
    ASSOCIATE("@associate", 3),
    SET_TYPE_WIDTH("@set_type_width", 1),
	TEST_OP_NAME("bit_test", 1, ICdfgOpStyle.CONTROL),
	SWITCH_TEST_OP("@switch_test", 1, ICdfgOpStyle.CONTROL),
    METHOD(null), FUNC_CALL(null, 0, ICdfgOpStyle.FUNC_CALL), CTOR_CALL(null, 0, ICdfgOpStyle.FUNC_CALL), CALL_THROUGH_POINTER("call#through#ptr", 0, ICdfgOpStyle.FUNC_CALL),
    ARRAY_ASSIGN("@array_assign"), ARRAY_READ("@array_read"), ARRAY_INIT("@array_init"),
    INCREMENT_PRE("++", 1), INCREMENT_POST("post++", 1), DECREMENT_PRE("--", 1), DECREMENT_POST("post--", 1),

    MIN("@min", 2), MAX("@max", 2), LOG2CEIL("@log2ceil", 1),

    SUBSTRING("@substring", 2), PROCESS_FU_SUFFIX("@process_fu_suffix", 3),

    ADD_ASSIGN("+=", 2),
    SUBTRACT_ASSIGN("-=", 2),
    MULTIPLY_ASSIGN("*=", 2),
    DIVIDE_ASSIGN("/=", 2),
    REMAINDER_ASSIGN("%=", 2),
    SHIFTL_ASSIGN("<<=", 2),
    SHIFTR_ASSIGN(">>=", 2),
    AND_ASSIGN("&=", 2),
    OR_ASSIGN("|=", 2),
    XOR_ASSIGN("^=", 2),

    PHI("phi", 0, ICdfgOpStyle.PHI),
    VALUE("value", 0, ICdfgOpStyle.VALUE),
    REG_READ_OP("@reg_read", 0, ICdfgOpStyle.READ),
    REG_WRITE_OP("@reg_assign"), // used for writing to registers
    RESET_ASSIGN("@reset"),
    OP_GOTO("@goto"), OP_GOTO_IF("@goto_if"), OP_GOTO_INDIRECT("@goto_indirect"),
    OP_HOLD("@hold"), OP_HALT("@halt"),
    OP_CALL("@call"), OP_RETURN("@return"),
    BARRIER0("@barrier0", 0, ICdfgOpStyle.BARRIER0), BARRIER1("@barrier1", 0, ICdfgOpStyle.BARRIER1),
MODULOBARRIER("@modulobarrier",0,ICdfgOpStyle.MODULOBARRIER),

    WIRE_A("wire_a", 1, ICdfgOpStyle.WIRE),
    WIRE_AB("wire_ab", 2, ICdfgOpStyle.WIRE),
    WIRE_ABC("wire_abc", 3, ICdfgOpStyle.WIRE),
    WIRE_ABCD("wire_abcd", 4, ICdfgOpStyle.WIRE),

    VOLATILE_READ("@volatile_read"), // represents a volatile read
    ;

    /**
     * Filled once by the static block and only read afterwards.
     */
    private static final Map<String, ClangOpKind> fromNameMap = new HashMap<String, ClangOpKind>();

    /**
     * Enum constants are created before this block runs, so values() already holds every constant
     * when the map is filled.
     */
    static
    {
        for (ClangOpKind op: ClangOpKind.values())
        	if (op.getName() != null)
        		fromNameMap.put(op.getName(), op);
    }

    // names starting with "[" that are not registered are array accesses
    public static ClangOpKind fromName(String name) {
    	// A name that is in the map wins, even if it begins with "[".
    	ClangOpKind kind = fromNameMap.get(name);
    	// Example: "[]=" is not registered, starts with "[" and contains "=", so it gives
    	// ARRAY_ASSIGN; "[]" gives ARRAY_READ; "foo" falls through and returns null. A null name
    	// misses the map, then reaches startsWith and throws NullPointerException.
    	if (kind == null && name.startsWith("["))
    		kind = name.contains("=") ? ARRAY_ASSIGN : ARRAY_READ;
    	return kind;
    }

    /**
     * Printing and lookup name; null for constants that fromName must not find.
     */
    private String name;
    /**
     * Number of arguments the constructor was given; 0 is also the default for constants built
     * with the name-only constructor.
     */
    private int argc;
    private ICdfgOpStyle style;

    /**
     * Delegates with argc 0, which in turn picks style LOAD.
     */
    ClangOpKind(String name) {
        this(name, 0);
    }

    /**
     * Every constant without an explicit style ends up with ICdfgOpStyle.LOAD.
     */
    ClangOpKind(String name, int argc) {
        this(name, argc, ICdfgOpStyle.LOAD);
    }

    ClangOpKind(String name, int argc, ICdfgOpStyle style) {
        this.name = name;
        this.argc = argc;
        this.style = style;
    }

    public String getName() {
        return name;
    }

    public int getArgCount() {
        return argc;
    }

    public ICdfgOpStyle getStyle() {
        return style;
    }

    /**
     * ARRAY_INIT is counted here even though fromName only ever infers ARRAY_ASSIGN or ARRAY_READ
     * from "[" names.
     */
    public boolean isArray() {
    	switch (this) {
    	case ARRAY_ASSIGN:
    	case ARRAY_READ:
    	case ARRAY_INIT:
    		return true;
		default:
			return false;
    	}
    }

    /**
     * CAST_BY_NAME is not in this list, so it returns false although it is a cast-style WIRE op.
     */
    public boolean isCast() {
    	switch (this) {
    	case CAST_OP_NAME:
    	case CAST_SILENT:
    	case CAST_NOTZERO:
    	case CAST_ZEROMASK:
    	case CAST_SIGNMASK:
    		return true;
    	default:
    		return false;
    	}
    }

    public boolean isWireOp() {
    	switch (this) {
    	case WIRE_A:
    	case WIRE_AB:
    	case WIRE_ABC:
    	case WIRE_ABCD:
    		return true;
    	default:
    		return false;
    	}
    }

    public boolean isControlFlowTestOp() {
    	switch (this) {
    	case TEST_OP_NAME:
    	case SWITCH_TEST_OP:
    		return true;
    	default:
    		return false;
    	}
    }
}
