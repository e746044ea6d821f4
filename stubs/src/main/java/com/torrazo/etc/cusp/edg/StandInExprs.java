/*
 * STAND-IN for the native C++ front end (the EDG library cusp90_parser, not here): expressions of
 * the SystemC subset read by the Java stand-in front end, typed and converted as C++ does.
 */
package com.torrazo.etc.cusp.edg;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses expressions and builds their tree: the usual arithmetic conversions as CAST operations,
 * conditions converted to bool, unary operators on constants folded (binary operators are not, so
 * a constant expression is a literal, maybe negated or complemented), fields reached through
 * <code>this</code>, calls of the module's own functions, of port and function-unit methods, of
 * wait() and of the loop directives of ALT_CUSP_SYNTH, and the conversions and operators of sc_int
 * and sc_uint as calls of their library members.
 */
final class StandInExprs {
    private final StandInParser p;
    private final StandInLibrary lib;
    /** Set while parsing a template argument, where '>' ends the argument. */
    private boolean templateArgument = false;

    StandInExprs(StandInParser parser, StandInLibrary lib) {
        this.p = parser;
        this.lib = lib;
    }

    // ---------------------------------------------------------------------------------------------
    // Types

    /** The type without typerefs (qualifiers, typedefs) and references. */
    static Type strip(Type type) {
        while (true) {
            if (type instanceof TyperefType) {
                type = ((TyperefType) type).getPointed();
            }
            else if (type instanceof PointerType && ((PointerType) type).isReference()) {
                type = ((PointerType) type).getPointed();
            }
            else {
                return type;
            }
        }
    }

    static boolean isIntegral(Type type) {
        Type t = strip(type);
        return t instanceof SimpleType && !((SimpleType) t).isFloating()
               && ((SimpleType) t).getKind() != SimpleType.Kind.VOID && ((SimpleType) t).getKind() != SimpleType.Kind.UNKNOWN;
    }

    private static int rank(SimpleType.Kind kind) {
        switch (kind) {
            case BOOL: return 0;
            case CHAR: case SCHAR: case UCHAR: return 1;
            case SHORT: case USHORT: return 2;
            case INT: case UINT: return 3;
            case LONG: case ULONG: return 4;
            default: return 5;
        }
    }

    static boolean isUnsigned(SimpleType.Kind kind) {
        return kind == SimpleType.Kind.UCHAR || kind == SimpleType.Kind.USHORT || kind == SimpleType.Kind.UINT
               || kind == SimpleType.Kind.ULONG || kind == SimpleType.Kind.ULONGLONG;
    }

    private SimpleType promote(SimpleType t) {
        return rank(t.getKind()) < 3 ? lib.intType : t;
    }

    /** The type both operands of an arithmetic operator are converted to. */
    private SimpleType common(SimpleType a, SimpleType b) {
        a = promote(a);
        b = promote(b);
        if (a.getKind() == b.getKind()) {
            return a;
        }
        SimpleType hi = rank(a.getKind()) > rank(b.getKind())
                        || (rank(a.getKind()) == rank(b.getKind()) && isUnsigned(a.getKind())) ? a : b;
        SimpleType lo = hi == a ? b : a;
        if (isUnsigned(hi.getKind()) || !isUnsigned(lo.getKind()) || lo.getWidth() < hi.getWidth()) {
            return hi;
        }
        switch (hi.getKind()) {
            case INT: return lib.simple(SimpleType.Kind.UINT);
            case LONG: return lib.simple(SimpleType.Kind.ULONG);
            default: return lib.simple(SimpleType.Kind.ULONGLONG);
        }
    }

    /** A value as the given integral type holds it. */
    static long truncate(long value, SimpleType type) {
        if (type.getKind() == SimpleType.Kind.BOOL) {
            return value != 0 ? 1 : 0;
        }
        int width = type.getWidth();
        if (width >= 64) {
            return value;
        }
        long masked = value & ((1L << width) - 1);
        if (!isUnsigned(type.getKind()) && (masked & (1L << (width - 1))) != 0) {
            masked |= -1L << width;
        }
        return masked;
    }

    static boolean isLvalue(Expr e) {
        if (e instanceof StoragePlaceExpr) {
            return true;
        }
        if (e instanceof OperationExpr) {
            OperationExpr.Kind k = ((OperationExpr) e).getKind();
            return k == OperationExpr.Kind.FIELD || k == OperationExpr.Kind.SUBSCRIPT || k == OperationExpr.Kind.DEREF;
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------------
    // Conversions

    /** The value of an expression: an sc_int or sc_uint is read through its conversion operator. */
    Expr rvalue(Expr e, StandInToken at) {
        Type t = strip(e.getType());
        if (StandInLibrary.isScInt(t)) {
            ParsedMethod value = lib.scIntValue((ClassStructType) t);
            return new CallExpr(at.seq, at.column, CallExpr.Kind.CALL, value.getType().getReturnType(),
                                new RoutineExpr(at.seq, at.column, value), e, new Expr[0]);
        }
        if (!isIntegral(t)) {
            throw new StandInError(at, "expression must have integral type (" + typeName(e.getType()) + ")");
        }
        return e;
    }

    /** The type as messages name it, e.g. sc_core::sc_in&lt;int&gt;. */
    static String typeName(Type type) {
        return type == null ? "void" : type.toString().replaceAll("(class|struct|union) ", "").trim();
    }

    /** The value converted to an integral type: a CAST, or a new constant for a constant. */
    Expr convert(Expr e, Type target, StandInToken at) {
        Type to = strip(target);
        if (StandInLibrary.isScInt(to)) {
            if (strip(e.getType()) == to) {
                return e;
            }
            return new OperationExpr(at.seq, at.column, OperationExpr.Kind.CAST, to, new Expr[] { rvalue(e, at) });
        }
        // A string literal is accepted for any pointer target type here without checking it, while
        // C++ converts a string literal only to a pointer to const char.
        if (to instanceof PointerType && e instanceof StringConstantExpr) {
            return e;
        }
        if (!isIntegral(to)) {
            throw new StandInError(at, "a value of type \"" + typeName(e.getType()) + "\" cannot be converted to type \""
                                       + typeName(target) + "\" in this front end");
        }
        e = rvalue(e, at);
        SimpleType toSimple = (SimpleType) to;
        if (e instanceof IntConstantExpr) {
            return new IntConstantExpr(at.seq, at.column, truncate(e.getLongValue(), toSimple), toSimple);
        }
        if (((SimpleType) strip(e.getType())).getKind() == toSimple.getKind()) {
            return e;
        }
        return new OperationExpr(at.seq, at.column, OperationExpr.Kind.CAST, toSimple, new Expr[] { e });
    }

    /** A condition, converted to bool. */
    Expr condition(Expr e, StandInToken at) {
        return convert(e, lib.boolType, at);
    }

    // ---------------------------------------------------------------------------------------------
    // Parsing

    Expr expression() {
        // The comma operator is not parsed here, so "a, b" is not read as one expression, while
        // C++ accepts it.
        return assignment();
    }

    /** A constant expression, folded to an integer constant. */
    IntConstantExpr constant() {
        StandInToken at = p.peek();
        Expr e = conditional();
        if (!(e instanceof IntConstantExpr)) {
            throw new StandInError(at, "expression must have a constant value");
        }
        return (IntConstantExpr) e;
    }

    /** A template argument value: a constant expression in which '>' ends the argument. */
    IntConstantExpr templateConstant() {
        boolean saved = templateArgument;
        templateArgument = true;
        try {
            return constant();
        }
        finally {
            templateArgument = saved;
        }
    }

    private static final String[] ASSIGN_OPS = { "=", "+=", "-=", "*=", "/=", "%=", "<<=", ">>=", "&=", "|=", "^=" };
    private static final OperationExpr.Kind[] ASSIGN_KINDS = { OperationExpr.Kind.ASSIGN, OperationExpr.Kind.IADD_ASSIGN,
        OperationExpr.Kind.ISUBTRACT_ASSIGN, OperationExpr.Kind.IMULTIPLY_ASSIGN, OperationExpr.Kind.IDIVIDE_ASSIGN,
        OperationExpr.Kind.REMAINDER_ASSIGN, OperationExpr.Kind.SHIFTL_ASSIGN, OperationExpr.Kind.SHIFTR_ASSIGN,
        OperationExpr.Kind.AND_ASSIGN, OperationExpr.Kind.OR_ASSIGN, OperationExpr.Kind.XOR_ASSIGN };

    Expr assignment() {
        Expr left = conditional();
        StandInToken op = p.peek();
        for (int i = 0; i < ASSIGN_OPS.length; i++) {
            if (op.kind == StandInToken.Kind.PUNCT && op.text.equals(ASSIGN_OPS[i])) {
                p.next();
                Expr right = assignment();
                return assign(op, ASSIGN_KINDS[i], left, right, false);
            }
        }
        return left;
    }

    /**
     * Builds <code>left op right</code> for an assignment operator; an initialisation may write a
     * const variable.
     */
    Expr assign(StandInToken op, OperationExpr.Kind kind, Expr left, Expr right, boolean initialising) {
        if (!isLvalue(left)) {
            throw new StandInError(op, "expression must be a modifiable lvalue");
        }
        p.noteWrite(left);
        Type lt = left.getType();
        if (!initialising && lt instanceof TyperefType && ((TyperefType) lt).isConst()) {
            throw new StandInError(op, "expression must be a modifiable lvalue");
        }
        Type target = strip(lt);
        if (StandInLibrary.isScInt(target)) {
            ClassStructType cls = (ClassStructType) target;
            Type value = StandInLibrary.isScUint(cls) ? lib.ulongLongType : lib.longLongType;
            Expr arg = convert(right, value, op);
            ParsedMethod m = lib.scIntOperator(cls, op.text, value);
            return new CallExpr(op.seq, op.column, CallExpr.Kind.CALL, m.getType().getReturnType(),
                                new RoutineExpr(op.seq, op.column, m), left, new Expr[] { arg });
        }
        if (!isIntegral(target)) {
            throw new StandInError(op, "expression must be a modifiable lvalue of integral type");
        }
        Expr value;
        if (kind == OperationExpr.Kind.SHIFTL_ASSIGN || kind == OperationExpr.Kind.SHIFTR_ASSIGN) {
            Expr r = rvalue(right, op);
            value = convert(r, promote((SimpleType) strip(r.getType())), op);
        }
        else {
            value = convert(right, target, op);
        }
        return new OperationExpr(op.seq, op.column, kind, target, new Expr[] { left, value });
    }

    private Expr conditional() {
        Expr c = binary(0);
        StandInToken q = p.peek();
        if (!q.is("?")) {
            return c;
        }
        p.next();
        Expr a = assignment();
        p.expect(":");
        Expr b = conditional();
        Expr test = condition(c, q);
        a = rvalue(a, q);
        b = rvalue(b, q);
        SimpleType t = common((SimpleType) strip(a.getType()), (SimpleType) strip(b.getType()));
        a = convert(a, t, q);
        b = convert(b, t, q);
        return new OperationExpr(q.seq, q.column, OperationExpr.Kind.QUESTION, t, new Expr[] { test, a, b });
    }

    private static final String[][] LEVELS = { { "||" }, { "&&" }, { "|" }, { "^" }, { "&" }, { "==", "!=" },
        { "<", ">", "<=", ">=" }, { "<<", ">>" }, { "+", "-" }, { "*", "/", "%" } };

    private Expr binary(int level) {
        if (level == LEVELS.length) {
            return unary();
        }
        Expr left = binary(level + 1);
        while (true) {
            StandInToken op = p.peek();
            String found = null;
            if (op.kind == StandInToken.Kind.PUNCT) {
                for (String o : LEVELS[level]) {
                    if (op.text.equals(o)) {
                        found = o;
                    }
                }
            }
            if (found == null || (templateArgument && (found.equals(">") || found.equals(">>")))) {
                return left;
            }
            p.next();
            Expr right = binary(level + 1);
            left = binaryOp(op, left, right);
        }
    }

    /** Builds a binary (non-assignment) operation. */
    Expr binaryOp(StandInToken op, Expr left, Expr right) {
        String o = op.text;
        if (o.equals("&&") || o.equals("||")) {
            Expr l = condition(left, op);
            Expr r = condition(right, op);
            return new OperationExpr(op.seq, op.column, o.equals("&&") ? OperationExpr.Kind.LAND : OperationExpr.Kind.LOR,
                                     lib.boolType, new Expr[] { l, r });
        }
        Expr l = rvalue(left, op);
        Expr r = rvalue(right, op);
        SimpleType operands;
        SimpleType result;
        if (o.equals("<<") || o.equals(">>")) {
            operands = promote((SimpleType) strip(l.getType()));
            r = convert(r, promote((SimpleType) strip(r.getType())), op);
            result = operands;
        }
        else {
            operands = common((SimpleType) strip(l.getType()), (SimpleType) strip(r.getType()));
            r = convert(r, operands, op);
            boolean compare = o.equals("==") || o.equals("!=") || o.equals("<") || o.equals(">") || o.equals("<=") || o.equals(">=");
            result = compare ? lib.boolType : operands;
        }
        l = convert(l, operands, op);
        return new OperationExpr(op.seq, op.column, kindOf(o), result, new Expr[] { l, r });
    }

    private static OperationExpr.Kind kindOf(String o) {
        if (o.equals("+")) return OperationExpr.Kind.IADD;
        if (o.equals("-")) return OperationExpr.Kind.ISUBTRACT;
        if (o.equals("*")) return OperationExpr.Kind.IMULTIPLY;
        if (o.equals("/")) return OperationExpr.Kind.IDIVIDE;
        if (o.equals("%")) return OperationExpr.Kind.REMAINDER;
        if (o.equals("<<")) return OperationExpr.Kind.SHIFTL;
        if (o.equals(">>")) return OperationExpr.Kind.SHIFTR;
        if (o.equals("&")) return OperationExpr.Kind.AND;
        if (o.equals("|")) return OperationExpr.Kind.OR;
        if (o.equals("^")) return OperationExpr.Kind.XOR;
        if (o.equals("==")) return OperationExpr.Kind.IEQ;
        if (o.equals("!=")) return OperationExpr.Kind.INE;
        if (o.equals("<")) return OperationExpr.Kind.ILT;
        if (o.equals(">")) return OperationExpr.Kind.IGT;
        if (o.equals("<=")) return OperationExpr.Kind.ILE;
        return OperationExpr.Kind.IGE;
    }

    private Expr unary() {
        StandInToken op = p.peek();
        if (op.kind == StandInToken.Kind.PUNCT) {
            if (op.is("-") || op.is("+") || op.is("~") || op.is("!")) {
                p.next();
                Expr e = unary();
                if (op.is("!")) {
                    Expr c = condition(e, op);
                    if (c instanceof IntConstantExpr) {
                        return new IntConstantExpr(op.seq, op.column, c.getLongValue() == 0 ? 1 : 0, lib.boolType);
                    }
                    return new OperationExpr(op.seq, op.column, OperationExpr.Kind.LNOT, lib.boolType, new Expr[] { c });
                }
                e = rvalue(e, op);
                SimpleType t = promote((SimpleType) strip(e.getType()));
                e = convert(e, t, op);
                if (op.is("+")) {
                    return e;
                }
                if (e instanceof IntConstantExpr) {
                    long v = op.is("-") ? -e.getLongValue() : ~e.getLongValue();
                    return new IntConstantExpr(op.seq, op.column, truncate(v, t), t);
                }
                return new OperationExpr(op.seq, op.column, op.is("-") ? OperationExpr.Kind.INEGATE : OperationExpr.Kind.COMPLEMENT,
                                         t, new Expr[] { e });
            }
            if (op.is("++") || op.is("--")) {
                p.next();
                return increment(op, unary(), true);
            }
            if (op.is("(") && p.isTypeStart(1)) {
                p.next();
                Type to = p.parseType();
                p.expect(")");
                return convert(unary(), to, op);
            }
            // Address-of and dereference are refused here, while C++ accepts both.
            if (op.is("&") || op.is("*")) {
                throw new StandInError(op, "pointers are not supported by this front end");
            }
        }
        // These four operators are refused here, while C++ accepts all of them in expressions.
        if (op.is("sizeof") || op.is("new") || op.is("delete") || op.is("throw")) {
            throw new StandInError(op, "\"" + op.text + "\" is not supported by this front end");
        }
        return postfix(primary());
    }

    private Expr increment(StandInToken op, Expr e, boolean pre) {
        if (!isLvalue(e)) {
            throw new StandInError(op, "expression must be a modifiable lvalue");
        }
        // Unlike assign(), this does not check for const, so ++ or -- on a const variable is
        // accepted here, while C++ rejects modifying a const object.
        p.noteWrite(e);
        Type t = strip(e.getType());
        if (StandInLibrary.isScInt(t)) {
            ParsedMethod m = pre ? lib.scIntOperator((ClassStructType) t, op.text)
                                 : lib.scIntOperator((ClassStructType) t, op.text, lib.intType);
            Expr[] args = pre ? new Expr[0] : new Expr[] { new IntConstantExpr(op.seq, op.column, 0, lib.intType) };
            return new CallExpr(op.seq, op.column, CallExpr.Kind.CALL, pre ? m.getType().getReturnType() : t,
                                new RoutineExpr(op.seq, op.column, m), e, args);
        }
        if (!isIntegral(t)) {
            throw new StandInError(op, "expression must be a modifiable lvalue of integral type");
        }
        OperationExpr.Kind kind = op.is("++") ? (pre ? OperationExpr.Kind.IPRE_INCR : OperationExpr.Kind.IPOST_INCR)
                                              : (pre ? OperationExpr.Kind.IPRE_DECR : OperationExpr.Kind.IPOST_DECR);
        return new OperationExpr(op.seq, op.column, kind, t, new Expr[] { e });
    }

    private Expr postfix(Expr e) {
        while (true) {
            StandInToken t = p.peek();
            if (t.is("[")) {
                p.next();
                Expr index = rvalue(expression(), t);
                p.expect("]");
                Type at = strip(e.getType());
                if (!(at instanceof ArrayType)) {
                    throw new StandInError(t, "expression must have array type");
                }
                index = convert(index, promote((SimpleType) strip(index.getType())), t);
                e = new OperationExpr(t.seq, t.column, OperationExpr.Kind.SUBSCRIPT, ((ArrayType) at).getComponent(),
                                      new Expr[] { e, index });
            }
            else if (t.is(".")) {
                p.next();
                StandInToken name = p.expectIdent();
                e = memberCall(e, name);
            }
            else if (t.is("++") || t.is("--")) {
                p.next();
                e = increment(t, e, false);
            }
            else if (t.is("->")) {
                throw new StandInError(t, "pointers are not supported by this front end");
            }
            else {
                return e;
            }
        }
    }

    private List<Expr> arguments() {
        p.expect("(");
        List<Expr> args = new ArrayList<Expr>();
        boolean saved = templateArgument;
        templateArgument = false;
        if (!p.peek().is(")")) {
            do {
                args.add(assignment());
            } while (p.accept(","));
        }
        templateArgument = saved;
        p.expect(")");
        return args;
    }

    /** <code>object.name(...)</code>: a method of a port or of a function unit. */
    private Expr memberCall(Expr object, StandInToken name) {
        Type t = strip(object.getType());
        // Only method calls are accepted after a dot; C++ also allows reading a data member as
        // object.field.
        if (!p.peek().is("(")) {
            throw new StandInError(name, "data members of classes are not supported by this front end");
        }
        StandInToken open = p.peek();
        List<Expr> args = arguments();
        if (StandInLibrary.isPort(t)) {
            ClassStructType port = (ClassStructType) t;
            boolean out = port.getName().equals("sc_core::sc_out");
            Expr that = out ? new OperationExpr(name.seq, name.column, OperationExpr.Kind.BASE_CLASS_CAST,
                                                port.getBaseClasses()[0], new Expr[] { object })
                            : object;
            if (name.is("read") && args.isEmpty()) {
                ParsedMethod read = lib.portRead(port);
                return new CallExpr(name.seq, name.column, CallExpr.Kind.CALL, read.getType().getReturnType(),
                                    new RoutineExpr(name.seq, name.column, read), that, new Expr[0]);
            }
            if (name.is("write") && args.size() == 1 && !port.getName().equals("sc_core::sc_in")) {
                ParsedMethod write = lib.portWrite(port);
                Expr value = convert(args.get(0), StandInLibrary.portValueType(port), open);
                return new CallExpr(name.seq, name.column, CallExpr.Kind.CALL, lib.voidType,
                                    new RoutineExpr(name.seq, name.column, write), that, new Expr[] { value });
            }
            throw new StandInError(name, "class \"" + typeName(t) + "\" has no member \"" + name.text
                                         + "\" with these arguments in this front end");
        }
        if (StandInLibrary.isFunctionUnit(t)) {
            ClassStructType fu = (ClassStructType) t;
            Type[] argTypes = new Type[args.size()];
            Expr[] values = new Expr[args.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = rvalue(args.get(i), open);
                argTypes[i] = strip(values[i].getType());
            }
            ParsedMethod m = lib.method(fu, fu.getName() + "::" + name.text, RoutineType.MEMBER_FUNCTION, lib.longLongType, argTypes);
            return new CallExpr(name.seq, name.column, CallExpr.Kind.CALL, lib.longLongType,
                                new RoutineExpr(name.seq, name.column, m), object, values);
        }
        throw new StandInError(name, "methods of \"" + typeName(object.getType()) + "\" are not supported by this front end");
    }

    private Expr primary() {
        StandInToken t = p.peek();
        switch (t.kind) {
            case NUMBER:
                p.next();
                return new IntConstantExpr(t.seq, t.column, t.value, literalType(t));
            case CHAR:
                p.next();
                return new IntConstantExpr(t.seq, t.column, t.value, lib.simple(SimpleType.Kind.CHAR));
            case STRING: {
                p.next();
                StringBuffer sb = new StringBuffer(new String(t.bytes, StandInSource.BYTES));
                while (p.peek().kind == StandInToken.Kind.STRING) {
                    sb.append(new String(p.next().bytes, StandInSource.BYTES));
                }
                byte[] bytes = (sb.toString() + "\0").getBytes(StandInSource.BYTES);
                return new StringConstantExpr(t.seq, t.column, bytes, lib.constCharPointer);
            }
            case PUNCT:
                if (t.is("(")) {
                    p.next();
                    boolean saved = templateArgument;
                    templateArgument = false;
                    Expr e = expression();
                    templateArgument = saved;
                    p.expect(")");
                    return e;
                }
                if (t.is("::")) {
                    break;
                }
                throw new StandInError(t, "expected an expression");
            case IDENT:
                break;
            default:
                throw new StandInError(t, "expected an expression");
        }
        if (t.is("true") || t.is("false")) {
            p.next();
            return new IntConstantExpr(t.seq, t.column, t.is("true") ? 1 : 0, lib.boolType);
        }
        if (t.is("this")) {
            p.next();
            p.expect("->");
            StandInToken name = p.expectIdent();
            Expr field = p.member(name);
            if (field == null) {
                throw new StandInError(name, "class has no data member \"" + name.text + "\"");
            }
            return field;
        }
        if (p.isTypeStart(0)) {
            // A functional cast such as int(x) or sc_uint<8>(x)
            Type to = p.parseType();
            StandInToken open = p.peek();
            List<Expr> args = arguments();
            if (args.size() != 1) {
                throw new StandInError(open, "expected one value to convert");
            }
            return convert(args.get(0), to, open);
        }
        if (t.is("ALT_CUSP_SYNTH") && p.peek(1).is("::")) {
            return loopDirective();
        }
        StandInToken name = p.qualifiedName();
        if (p.peek().is("(")) {
            return call(name);
        }
        Expr e = p.lookup(name);
        if (e == null) {
            throw new StandInError(name, "identifier \"" + name.text + "\" is undefined");
        }
        return e;
    }

    private Type literalType(StandInToken t) {
        boolean fits32 = (t.value >>> 31) == 0;
        boolean fitsU32 = (t.value >>> 32) == 0;
        boolean decimal = !t.text.startsWith("0") || t.text.equals("0") || t.text.length() == 1;
        if (t.unsigned) {
            if (t.longs >= 2 || !fitsU32) {
                return lib.ulongLongType;
            }
            return lib.simple(t.longs == 1 ? SimpleType.Kind.ULONG : SimpleType.Kind.UINT);
        }
        if (t.longs >= 2) {
            return t.value < 0 ? lib.ulongLongType : lib.longLongType;
        }
        if (fits32) {
            return lib.simple(t.longs == 1 ? SimpleType.Kind.LONG : SimpleType.Kind.INT);
        }
        if (fitsU32 && !decimal) {
            return lib.simple(t.longs == 1 ? SimpleType.Kind.ULONG : SimpleType.Kind.UINT);
        }
        return t.value < 0 ? lib.ulongLongType : lib.longLongType;
    }

    /** <code>ALT_CUSP_SYNTH::loop_&lt;attr&gt;("value")</code>: a static call the flow takes as a directive. */
    private Expr loopDirective() {
        p.next();
        p.expect("::");
        StandInToken name = p.expectIdent();
        if (!name.text.startsWith("loop_")) {
            throw new StandInError(name, "ALT_CUSP_SYNTH::" + name.text + " is not supported by this front end");
        }
        StandInToken open = p.peek();
        List<Expr> args = arguments();
        if (args.size() != 1 || !(args.get(0) instanceof StringConstantExpr)) {
            throw new StandInError(open, "ALT_CUSP_SYNTH::" + name.text + " takes one string literal");
        }
        ParsedMethod m = lib.loopDirective(name.text);
        return new CallExpr(name.seq, name.column, CallExpr.Kind.CALL, lib.voidType, new RoutineExpr(name.seq, name.column, m),
                            null, new Expr[] { args.get(0) });
    }

    /** <code>name(...)</code>: wait or a function of the module. */
    private Expr call(StandInToken name) {
        StandInToken open = p.peek();
        List<Expr> args = arguments();
        if (name.is("wait") && p.thisVariable() != null && p.findFunction(name.text) == null) {
            if (args.size() > 1) {
                throw new StandInError(open, "only wait() and wait(cycles) are supported by this front end");
            }
            ParsedMethod wait = lib.waitMethod(args.size() == 1);
            Expr[] values = args.isEmpty() ? new Expr[0] : new Expr[] { convert(args.get(0), lib.intType, open) };
            Expr that = new OperationExpr(name.seq, name.column, OperationExpr.Kind.BASE_CLASS_CAST,
                                          new PointerType(0, 0, lib.scModule, false),
                                          new Expr[] { new StoragePlaceExpr(name.seq, name.column, p.thisVariable(), false) });
            return new CallExpr(name.seq, name.column, CallExpr.Kind.CALL, lib.voidType,
                                new RoutineExpr(name.seq, name.column, wait), that, values);
        }
        ParsedMethod f = p.findFunction(name.text);
        if (f == null) {
            if (name.text.startsWith("SC_")) {
                throw new StandInError(name, name.text + " is not supported by this front end here");
            }
            throw new StandInError(name, "identifier \"" + name.text + "\" is undefined");
        }
        MethodArg[] params = f.getType().getArgs();
        if (params.length != args.size()) {
            throw new StandInError(open, (args.size() < params.length ? "too few" : "too many") + " arguments in function call");
        }
        Expr[] values = new Expr[params.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = convert(args.get(i), params[i].getType(), open);
        }
        Expr that = null;
        if (f.getType().isMember()) {
            if (p.thisVariable() == null) {
                throw new StandInError(name, "a nonstatic member reference must be relative to a specific object");
            }
            that = new StoragePlaceExpr(name.seq, name.column, p.thisVariable(), false);
        }
        return new CallExpr(name.seq, name.column, CallExpr.Kind.CALL, f.getType().getReturnType(),
                            new RoutineExpr(name.seq, name.column, f), that, values);
    }
}
