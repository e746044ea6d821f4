package com.torrazo.etc.minieval2.dataflow;

/**
 * Kinds of the operations of an expression's dataflow graph.
 */
public enum OPERATOR {
    /** a + b */
    ADD,
    /** a - b */
    MINUS,
    /** a * b */
    MULTIPLY,
    /** a / b */
    DIVIDE,
    /** a % b */
    MOD,
    /** a &amp; b */
    BIT_AND,
    /** a | b */
    BIT_OR,
    /** a ^ b */
    BIT_XOR,
    /** a &lt;&lt; b */
    SHIFTLEFT,
    /** a &gt;&gt; b */
    SHIFTRIGHT,
    /** a == b (as text) */
    EQUALS,
    /** a != b (as text) */
    NOTEQUALS,
    /** a &lt; b */
    LESSTHAN,
    /** a &lt;= b */
    LESSTHANEQUAL,
    /** a &gt; b */
    GREATERTHAN,
    /** a &gt;= b */
    GREATERTHANEQUAL,
    /** c ? a : b, inputs c, a, b */
    TERNARY,
    /** -a */
    UMINUS,
    /** a . b (text concatenation) */
    CONCAT,
    /** value of the variable whose name is the constant input */
    LOOKUP,
    /** function call: the first input is the constant function name, the rest the arguments */
    CALL
}
