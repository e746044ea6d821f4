/*
 * STAND-IN for the native C++ front end (the EDG library cusp90_parser, not here): declarations
 * and statements of the SystemC subset read by the Java stand-in front end.
 */
package com.torrazo.etc.cusp.edg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Parses the tokens of a translation unit and builds its tree into the ParsedFile, the way the
 * macros and headers would have made it: SC_MODULE classes with their fields (ports, function
 * units, variables), member functions with bodies, the constructor (SC_CTOR or written out, with
 * parameters and defaults) whose body initialises the sc_module base and registers each
 * SC_THREAD, and named constants (static const members). Outside the classes only definitions of
 * their member functions are read; other functions and variables there (such as a test bench's
 * sc_main), typedefs and constructors defined outside their class are reported as unsupported.
 * <p>
 * It works in three passes, as a compiler must for C++ classes: the declarations are read first
 * (function bodies are only skipped), then every function gets its ParsedMethod (so that bodies
 * can call functions declared after them), then the bodies are read.
 */
final class StandInParser {
    private static final Set<String> SIMPLE_TYPE_WORDS = new HashSet<String>();
    private static final Set<String> OTHER_SYSTEMC_TYPES = new HashSet<String>();
    static {
        for (String w : new String[] { "const", "volatile", "unsigned", "signed", "void", "bool", "char", "short",
                                       "int", "long", "float", "double" }) {
            SIMPLE_TYPE_WORDS.add(w);
        }
        for (String w : new String[] { "sc_bigint", "sc_biguint", "sc_bv", "sc_lv", "sc_fixed", "sc_ufixed", "sc_fix",
                                       "sc_ufix", "sc_signal", "sc_clock", "sc_event", "sc_port", "sc_export", "sc_fifo",
                                       "sc_fifo_in", "sc_fifo_out", "sc_logic", "sc_bit", "sc_time", "sc_signed",
                                       "sc_unsigned", "sc_module", "sc_interface", "sc_channel", "sc_prim_channel" }) {
            OTHER_SYSTEMC_TYPES.add(w);
        }
    }

    /** A class of the translation unit (always an SC_MODULE in the subset). */
    private static final class ClassInfo {
        final String name;
        final ClassStructType cls;
        /** The data members as declared: name token and type, in order. */
        final Map<String, Type> fieldTypes = new LinkedHashMap<String, Type>();
        final Map<String, StandInToken> fieldNames = new HashMap<String, StandInToken>();
        /** The data members, made once the constructor is known (see parse). */
        final Map<String, Field> fields = new LinkedHashMap<String, Field>();
        /** The data members the constructor writes: the front end marks them initialised. */
        final Set<String> constructorWrites = new HashSet<String>();
        final Map<String, MethodDecl> methods = new HashMap<String, MethodDecl>();
        final Map<String, IntConstantExpr> constants = new HashMap<String, IntConstantExpr>();
        final Set<String> threads = new HashSet<String>();
        MethodDecl ctor;

        ClassInfo(String name, ClassStructType cls) {
            this.name = name;
            this.cls = cls;
        }
    }

    /** A parameter as declared. */
    private static final class Param {
        final StandInToken at;
        final String name;
        final Type type;
        final Expr defValue;

        Param(StandInToken at, String name, Type type, Expr defValue) {
            this.at = at;
            this.name = name;
            this.type = type;
            this.defValue = defValue;
        }
    }

    /** A function as declared, and where its definition's body starts. */
    private static final class MethodDecl {
        final StandInToken at;
        final String name;
        final ClassInfo owner;
        final ParsedMethod.Kind kind;
        final int flags;
        final int routineFlags;
        final Type returnType;
        final List<Param> params;
        /** Index of the body's '{' (or of the ':' of a constructor's initialisers); -1 if none. */
        int bodyPos = -1;
        /** The parameters as named in an out-of-class definition. */
        List<Param> definitionParams;
        StandInToken definitionAt;
        ParsedMethod method;

        MethodDecl(StandInToken at, String name, ClassInfo owner, ParsedMethod.Kind kind, int flags, int routineFlags,
                   Type returnType, List<Param> params) {
            this.at = at;
            this.name = name;
            this.owner = owner;
            this.kind = kind;
            this.flags = flags;
            this.routineFlags = routineFlags;
            this.returnType = returnType;
            this.params = params;
        }

        String qualifiedName() {
            return owner == null ? name : owner.name + "::" + name;
        }

        boolean isMember() {
            return (routineFlags & RoutineType.MEMBER_FUNCTION) != 0;
        }
    }

    /** The labels a break or continue in a loop jumps to, made when first used. */
    private static final class Loop {
        final StandInToken at;
        LabelStmt breakLabel;
        LabelStmt continueLabel;

        Loop(StandInToken at) {
            this.at = at;
        }
    }

    private final List<StandInToken> toks = new ArrayList<StandInToken>();
    private final TreeMap<Integer, String> synthPragmas = new TreeMap<Integer, String>();
    private int pos = 0;
    private final StandInLibrary lib;
    private final StandInExprs exprs;
    private final ParsedFile parsedFile;

    private final Map<String, ClassInfo> classes = new LinkedHashMap<String, ClassInfo>();
    private final List<MethodDecl> allDecls = new ArrayList<MethodDecl>();
    private int synthFlags = 0;

    // The function whose body is being read
    private ClassInfo curClass;
    private MethodDecl curFunc;
    private Variable thisVar;
    private final LinkedList<Map<String, Variable>> scopes = new LinkedList<Map<String, Variable>>();
    private final LinkedList<Loop> loops = new LinkedList<Loop>();

    StandInParser(List<StandInToken> tokens, ParsedFile parsedFile) {
        for (StandInToken t : tokens) {
            if (t.kind == StandInToken.Kind.PRAGMA) {
                synthPragmas.put(toks.size(), t.text);
            }
            else {
                toks.add(t);
            }
        }
        this.parsedFile = parsedFile;
        this.lib = new StandInLibrary();
        this.exprs = new StandInExprs(this, lib);
    }

    /**
     * Reads the translation unit and puts its modules into the parsed file. A data member is
     * marked initialised when the constructor writes it, so each constructor is read once with
     * provisional data members to find those it writes before the members are made.
     */
    void parse() {
        translationUnit();
        for (MethodDecl d : allDecls) {
            makeMethod(d);
        }
        for (ClassInfo ci : classes.values()) {
            makeFields(ci, false);
            if (ci.ctor != null && ci.ctor.bodyPos >= 0) {
                functionBody(ci.ctor);
            }
            makeFields(ci, true);
        }
        for (MethodDecl d : allDecls) {
            if (d.bodyPos >= 0) {
                functionBody(d);
            }
        }
    }

    private void makeFields(ClassInfo ci, boolean real) {
        ci.fields.clear();
        for (Map.Entry<String, Type> e : ci.fieldTypes.entrySet()) {
            StandInToken at = ci.fieldNames.get(e.getKey());
            boolean initialised = real && ci.constructorWrites.contains(e.getKey());
            Field field = new Field(at.seq, at.column, e.getKey(), e.getValue(), null, null, null, initialised);
            if (real) {
                ci.cls.addField(field);
            }
            ci.fields.put(e.getKey(), field);
        }
    }

    /** Notes the data member an assignment in the constructor writes (the target's base). */
    void noteWrite(Expr target) {
        while (target instanceof OperationExpr && ((OperationExpr) target).getKind() == OperationExpr.Kind.SUBSCRIPT) {
            target = ((OperationExpr) target).getOperands()[0];
        }
        if (curFunc != null && curFunc.kind == ParsedMethod.Kind.CONSTRUCTOR && target instanceof OperationExpr
            && ((OperationExpr) target).getKind() == OperationExpr.Kind.FIELD) {
            curClass.constructorWrites.add(((StoragePlaceExpr) ((OperationExpr) target).getOperands()[1]).getName());
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Tokens

    StandInToken peek() {
        return peek(0);
    }

    StandInToken peek(int offset) {
        return toks.get(Math.min(pos + offset, toks.size() - 1));
    }

    StandInToken next() {
        StandInToken t = peek();
        if (pos < toks.size() - 1) {
            pos++;
        }
        return t;
    }

    boolean accept(String text) {
        if (peek().is(text)) {
            next();
            return true;
        }
        return false;
    }

    StandInToken expect(String text) {
        if (!peek().is(text)) {
            throw new StandInError(peek(), "expected a \"" + text + "\"");
        }
        return next();
    }

    StandInToken expectIdent() {
        if (!peek().isIdent()) {
            throw new StandInError(peek(), "expected an identifier");
        }
        return next();
    }

    /** Consumes a '>' closing a template argument list; a '>>' closes two lists. */
    private void expectCloseAngle() {
        StandInToken t = peek();
        if (t.is(">>")) {
            toks.set(pos, new StandInToken(StandInToken.Kind.PUNCT, ">", t.seq, t.column + 1, t.file, t.line));
            return;
        }
        expect(">");
    }

    /** Skips a block from its '{' to the matching '}'. */
    private void skipBlock() {
        StandInToken open = expect("{");
        int level = 1;
        while (level > 0) {
            StandInToken t = next();
            if (t.kind == StandInToken.Kind.EOF) {
                throw new StandInError(open, "expected a \"}\" for this \"{\"");
            }
            if (t.is("{")) {
                level++;
            }
            else if (t.is("}")) {
                level--;
            }
        }
    }

    private void unsupported(StandInToken at, String what) {
        throw new StandInError(at, what + " not supported by this front end");
    }

    private void applyPragmas() {
        while (!synthPragmas.isEmpty() && synthPragmas.firstKey() <= pos) {
            String state = synthPragmas.remove(synthPragmas.firstKey());
            synthFlags = state.equals("on") ? ClassStructType.SYNTHESISE
                         : state.equals("never") ? ClassStructType.NEVER_SYNTH : 0;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Types

    /** The token after any leading <code>::</code> and sc_core::, sc_dt:: or std:: qualifiers. */
    private int afterQualifiers(int offset) {
        if (peek(offset).is("::")) {
            offset++;
        }
        while ((peek(offset).is("sc_core") || peek(offset).is("sc_dt") || peek(offset).is("std")) && peek(offset + 1).is("::")) {
            offset += 2;
        }
        return offset;
    }

    /** Consumes the qualifiers of a name and returns the name. */
    StandInToken qualifiedName() {
        pos += afterQualifiers(0);
        return expectIdent();
    }

    /** Whether a type starts at the given token. */
    boolean isTypeStart(int offset) {
        StandInToken t = peek(afterQualifiers(offset));
        if (!t.isIdent()) {
            return false;
        }
        String s = t.text;
        return SIMPLE_TYPE_WORDS.contains(s) || s.equals("sc_in") || s.equals("sc_out")
               || s.equals("sc_inout") || s.equals("sc_int") || s.equals("sc_uint") || s.equals("sc_module_name")
               || OTHER_SYSTEMC_TYPES.contains(s) || (s.startsWith("ALT_") && !s.equals("ALT_CUSP_SYNTH")) || classes.containsKey(s);
    }

    /**
     * Reads a type: C++ integer types, sc_int&lt;W&gt;, sc_uint&lt;W&gt;, the ports
     * sc_in/sc_out/sc_inout&lt;T&gt;, sc_module_name, ALT_* function units and module names, with
     * const and volatile.
     */
    Type parseType() {
        int qual = 0;
        StandInToken start = peek();
        while (peek().is("const") || peek().is("volatile")) {
            qual |= next().is("const") ? TyperefType.IS_CONST : TyperefType.IS_VOLATILE;
        }
        Type base;
        if (SIMPLE_TYPE_WORDS.contains(peek().text) && peek().isIdent()) {
            base = simpleType();
        }
        else {
            StandInToken name = qualifiedName();
            String s = name.text;
            if (s.equals("sc_in") || s.equals("sc_out") || s.equals("sc_inout")) {
                expect("<");
                StandInToken at = peek();
                Type value = parseType();
                Type plain = StandInExprs.strip(value);
                if (!StandInExprs.isIntegral(plain) && !StandInLibrary.isScInt(plain)) {
                    throw new StandInError(at, "ports of type \"" + StandInExprs.typeName(value) + "\" are not supported by this front end");
                }
                expectCloseAngle();
                base = lib.port(s, value);
            }
            else if (s.equals("sc_int") || s.equals("sc_uint")) {
                expect("<");
                StandInToken at = peek();
                long width = exprs.templateConstant().getLongValue();
                expectCloseAngle();
                if (width < 1 || width > 64) {
                    throw new StandInError(at, "the width of " + s + " must be between 1 and 64");
                }
                base = lib.scInt(s.equals("sc_uint"), (int) width);
            }
            else if (s.equals("sc_module_name")) {
                base = lib.scModuleName;
            }
            else if (s.startsWith("ALT_")) {
                List<TemplateArg> args = new ArrayList<TemplateArg>();
                if (accept("<")) {
                    if (!peek().is(">")) {
                        do {
                            StandInToken at = peek();
                            if (isTypeStart(0)) {
                                args.add(new TypeTemplateArg(at.seq, at.column, parseType()));
                            }
                            else {
                                args.add(new ConstantTemplateArg(at.seq, at.column, exprs.templateConstant()));
                            }
                        } while (accept(","));
                    }
                    expectCloseAngle();
                }
                base = lib.functionUnit(s, args.toArray(new TemplateArg[args.size()]));
            }
            else if (classes.containsKey(s)) {
                base = classes.get(s).cls;
            }
            else if (OTHER_SYSTEMC_TYPES.contains(s)) {
                throw new StandInError(name, "type " + s + " is not supported by this front end");
            }
            else {
                throw new StandInError(name, "identifier \"" + s + "\" is undefined");
            }
        }
        while (peek().is("const") || peek().is("volatile")) {
            qual |= next().is("const") ? TyperefType.IS_CONST : TyperefType.IS_VOLATILE;
        }
        return qual == 0 ? base : new TyperefType(start.seq, start.column, base, qual);
    }

    private SimpleType simpleType() {
        StandInToken start = peek();
        int unsigned = 0;
        int signed = 0;
        int shorts = 0;
        int longs = 0;
        String base = null;
        while (peek().isIdent() && SIMPLE_TYPE_WORDS.contains(peek().text) && !peek().is("const") && !peek().is("volatile")) {
            StandInToken w = next();
            if (w.is("unsigned")) {
                unsigned++;
            }
            else if (w.is("signed")) {
                signed++;
            }
            else if (w.is("short")) {
                shorts++;
            }
            else if (w.is("long")) {
                longs++;
            }
            else if (base == null) {
                base = w.text;
            }
            else {
                throw new StandInError(w, "invalid combination of type specifiers");
            }
        }
        if (base != null && (base.equals("float") || base.equals("double"))) {
            throw new StandInError(start, "floating point types are not supported by this front end");
        }
        if (unsigned + signed > 1 || shorts + longs > 2 || (shorts > 0 && longs > 0)
            || (base != null && !base.equals("int") && (shorts + longs > 0 || ((unsigned + signed) > 0 && !base.equals("char"))))) {
            throw new StandInError(start, "invalid combination of type specifiers");
        }
        SimpleType.Kind kind;
        if (base != null && base.equals("void")) {
            kind = SimpleType.Kind.VOID;
        }
        else if (base != null && base.equals("bool")) {
            kind = SimpleType.Kind.BOOL;
        }
        else if (base != null && base.equals("char")) {
            kind = unsigned > 0 ? SimpleType.Kind.UCHAR : signed > 0 ? SimpleType.Kind.SCHAR : SimpleType.Kind.CHAR;
        }
        else if (shorts > 0) {
            kind = unsigned > 0 ? SimpleType.Kind.USHORT : SimpleType.Kind.SHORT;
        }
        else if (longs == 1) {
            kind = unsigned > 0 ? SimpleType.Kind.ULONG : SimpleType.Kind.LONG;
        }
        else if (longs == 2) {
            kind = unsigned > 0 ? SimpleType.Kind.ULONGLONG : SimpleType.Kind.LONGLONG;
        }
        else {
            kind = unsigned > 0 ? SimpleType.Kind.UINT : SimpleType.Kind.INT;
        }
        return lib.simple(kind);
    }

    /** Array dimensions after a declarator's name. */
    private Type arrayDims(Type type) {
        List<IntConstantExpr> dims = new ArrayList<IntConstantExpr>();
        List<StandInToken> at = new ArrayList<StandInToken>();
        while (peek().is("[")) {
            at.add(next());
            IntConstantExpr size = exprs.constant();
            if (size.getLongValue() <= 0) {
                throw new StandInError(at.get(at.size() - 1), "the size of an array must be greater than zero");
            }
            dims.add(size);
            expect("]");
        }
        for (int i = dims.size() - 1; i >= 0; i--) {
            type = new ArrayType(at.get(i).seq, at.get(i).column, type, dims.get(i), 0);
        }
        return type;
    }

    private static Type element(Type type) {
        Type t = StandInExprs.strip(type);
        while (t instanceof ArrayType) {
            t = StandInExprs.strip(((ArrayType) t).getComponent());
        }
        return t;
    }

    private boolean isCharPointerBase(Type type) {
        Type t = StandInExprs.strip(type);
        return t instanceof SimpleType && (((SimpleType) t).getKind() == SimpleType.Kind.CHAR
                                           || ((SimpleType) t).getKind() == SimpleType.Kind.SCHAR
                                           || ((SimpleType) t).getKind() == SimpleType.Kind.UCHAR);
    }

    /** The pointer or reference declarator operators before a name. */
    private Type declaratorPrefix(Type type, boolean referenceAllowed) {
        StandInToken t = peek();
        if (accept("*")) {
            if (!isCharPointerBase(type) || peek().is("*")) {
                throw new StandInError(t, "pointers other than char * are not supported by this front end");
            }
            return new PointerType(t.seq, t.column, type, false);
        }
        if (peek().is("&")) {
            if (!referenceAllowed) {
                unsupported(t, "references are");
            }
            next();
            return new PointerType(t.seq, t.column, type, true);
        }
        return type;
    }

    // ---------------------------------------------------------------------------------------------
    // Declarations

    private void translationUnit() {
        while (peek().kind != StandInToken.Kind.EOF) {
            applyPragmas();
            StandInToken t = peek();
            if (accept(";")) {
                continue;
            }
            if (t.is("using")) {
                while (!peek().is(";") && peek().kind != StandInToken.Kind.EOF) {
                    next();
                }
                expect(";");
            }
            else if (t.is("SC_MODULE")) {
                next();
                expect("(");
                StandInToken name = expectIdent();
                expect(")");
                classDefinition(name, ClassStructType.Kind.STRUCT);
            }
            else if (t.is("struct") || t.is("class")) {
                next();
                StandInToken name = expectIdent();
                if (accept(";")) {
                    continue;
                }
                if (!peek().is(":")) {
                    unsupported(t, "classes that are not derived from sc_module are");
                }
                next();
                while (peek().is("public") || peek().is("private") || peek().is("protected") || peek().is("virtual")) {
                    next();
                }
                StandInToken base = qualifiedName();
                if (!base.is("sc_module")) {
                    unsupported(base, "base classes other than sc_module are");
                }
                classDefinition(name, t.is("struct") ? ClassStructType.Kind.STRUCT : ClassStructType.Kind.CLASS);
            }
            else if (t.is("template") || t.is("namespace") || t.is("enum") || t.is("union") || t.is("extern")
                     || t.is("operator") || t.is("asm") || t.is("typedef")) {
                unsupported(t, "\"" + t.text + "\" is");
            }
            else if (t.isIdent() && classes.containsKey(t.text) && peek(1).is("::") && peek(2).is(t.text)) {
                unsupported(t, "constructors defined outside the class are");
            }
            else {
                globalDeclaration();
            }
        }
    }

    private void classDefinition(StandInToken name, ClassStructType.Kind kind) {
        if (classes.containsKey(name.text)) {
            throw new StandInError(name, "class \"" + name.text + "\" has already been defined");
        }
        int open = pos;
        skipBlock();
        StandInToken close = toks.get(pos - 1);
        pos = open;
        ClassStructType cls = new ClassStructType(name.seq, name.column, close.seq, name.text, kind,
                                                  ClassStructType.IS_SCMODULE | synthFlags, 0,
                                                  new ClassStructType[] { lib.scModule }, null);
        cls.setTemplate(null, new TemplateArg[0]);
        cls.setFile(parsedFile);
        ClassInfo ci = new ClassInfo(name.text, cls);
        classes.put(name.text, ci);

        expect("{");
        boolean isPublic = kind == ClassStructType.Kind.STRUCT;
        while (!peek().is("}")) {
            StandInToken t = peek();
            if (t.is("public") || t.is("private") || t.is("protected")) {
                next();
                expect(":");
                isPublic = t.is("public");
            }
            else {
                member(ci, isPublic);
            }
        }
        expect("}");
        expect(";");
        curClass = null;
    }

    private int methodFlags(boolean isPublic, boolean isInline, boolean isVirtual) {
        return (isPublic ? ParsedMethod.IS_PUBLIC : 0) | (isInline ? ParsedMethod.IS_INLINE : 0)
               | (isVirtual ? ParsedMethod.IS_VIRTUAL : 0);
    }

    private void member(ClassInfo ci, boolean isPublic) {
        curClass = ci;
        StandInToken t = peek();
        if (accept(";")) {
            return;
        }
        if (t.is("SC_HAS_PROCESS")) {
            next();
            expect("(");
            StandInToken name = expectIdent();
            if (!name.is(ci.name)) {
                throw new StandInError(name, "SC_HAS_PROCESS must name its own module \"" + ci.name + "\"");
            }
            expect(")");
            return;
        }
        if (t.is("SC_CTOR")) {
            next();
            expect("(");
            StandInToken name = expectIdent();
            if (!name.is(ci.name)) {
                throw new StandInError(name, "SC_CTOR must name its own module \"" + ci.name + "\"");
            }
            expect(")");
            List<Param> params = new ArrayList<Param>();
            params.add(new Param(name, null, lib.scModuleName, null));
            constructorRest(ci, name, params, isPublic);
            return;
        }
        if (t.is("~") || t.is("enum") || t.is("struct") || t.is("class") || t.is("union") || t.is("template")
            || t.is("friend") || t.is("using") || t.is("operator") || t.is("SC_METHOD") || t.is("SC_THREAD")
            || t.is("SC_CTHREAD") || t.is("typedef")) {
            unsupported(t, "\"" + t.text + "\" is");
        }
        boolean isStatic = false;
        boolean isInline = false;
        boolean isVirtual = false;
        while (peek().is("static") || peek().is("inline") || peek().is("virtual") || peek().is("explicit")) {
            StandInToken s = next();
            isStatic |= s.is("static");
            isInline |= s.is("inline");
            isVirtual |= s.is("virtual");
        }
        if (peek().is(ci.name) && peek(1).is("(")) {
            StandInToken name = next();
            constructorRest(ci, name, parameters(), isPublic);
            return;
        }
        Type type = parseType();
        while (true) {
            StandInToken declAt = peek();
            Type declType = declaratorPrefix(type, false);
            StandInToken name = expectIdent();
            if (peek().is("(")) {
                if (declType != type && !(declType instanceof PointerType)) {
                    unsupported(declAt, "this return type is");
                }
                List<Param> params = parameters();
                int routineFlags = isStatic ? 0 : RoutineType.MEMBER_FUNCTION;
                if (accept("const")) {
                    routineFlags |= RoutineType.IS_CONST;
                }
                MethodDecl d = declare(new MethodDecl(name, name.text, ci, ParsedMethod.Kind.NORMAL,
                                                      methodFlags(isPublic, isInline, isVirtual), routineFlags, declType, params));
                if (peek().is("{")) {
                    d.bodyPos = pos;
                    skipBlock();
                }
                else if (peek().is("=")) {
                    unsupported(peek(), "pure virtual functions are");
                }
                else {
                    expect(";");
                }
                return;
            }
            if (declType != type) {
                unsupported(declAt, "pointer data members are");
            }
            Type fieldType = arrayDims(declType);
            if (isStatic) {
                StandInToken eq = expect("=");
                if (!(declType instanceof TyperefType) || !((TyperefType) declType).isConst() || !StandInExprs.isIntegral(declType)) {
                    unsupported(name, "static data members other than integer constants are");
                }
                ci.constants.put(name.text, (IntConstantExpr) exprs.convert(exprs.constant(), declType, eq));
                ci.cls.setFlag(ClassStructType.HAS_STATICS);
            }
            else {
                if (peek().is("=")) {
                    unsupported(peek(), "initialisers of data members are");
                }
                Type elem = element(fieldType);
                if (elem instanceof ClassStructType && ((ClassStructType) elem).isScModule()) {
                    unsupported(name, "instances of child modules are");
                }
                if (!StandInExprs.isIntegral(elem) && !StandInLibrary.isScInt(elem) && !StandInLibrary.isPort(elem)
                    && !StandInLibrary.isFunctionUnit(elem)) {
                    unsupported(name, "data members of type \"" + StandInExprs.typeName(fieldType) + "\" are");
                }
                if (ci.fieldTypes.containsKey(name.text) || ci.methods.containsKey(name.text)) {
                    throw new StandInError(name, "\"" + name.text + "\" has already been declared in the current scope");
                }
                ci.fieldTypes.put(name.text, fieldType);
                ci.fieldNames.put(name.text, name);
            }
            if (!accept(",")) {
                expect(";");
                return;
            }
        }
    }

    private void constructorRest(ClassInfo ci, StandInToken name, List<Param> params, boolean isPublic) {
        if (ci.ctor != null) {
            unsupported(name, "more than one constructor is");
        }
        MethodDecl d = declare(new MethodDecl(name, ci.name, ci, ParsedMethod.Kind.CONSTRUCTOR,
                                              methodFlags(isPublic, false, false),
                                              RoutineType.MEMBER_FUNCTION | RoutineType.IS_CTOR, lib.voidType, params));
        ci.ctor = d;
        if (peek().is(":") || peek().is("{")) {
            d.bodyPos = pos;
            skipConstructorBody(ci);
        }
        else {
            expect(";");
        }
    }

    /** Skips initialisers and body, noting the functions the body starts as threads. */
    private void skipConstructorBody(ClassInfo ci) {
        while (!peek().is("{")) {
            if (peek().kind == StandInToken.Kind.EOF) {
                expect("{");
            }
            next();
        }
        int start = pos;
        skipBlock();
        for (int i = start; i < pos - 3; i++) {
            if (toks.get(i).is("SC_THREAD") && toks.get(i + 1).is("(") && toks.get(i + 2).isIdent()) {
                ci.threads.add(toks.get(i + 2).text);
            }
        }
    }

    private MethodDecl declare(MethodDecl d) {
        if (d.kind != ParsedMethod.Kind.CONSTRUCTOR) {
            if (d.owner.methods.containsKey(d.name) || d.owner.fieldTypes.containsKey(d.name)) {
                unsupported(d.at, "overloaded functions are");
            }
            d.owner.methods.put(d.name, d);
        }
        allDecls.add(d);
        return d;
    }

    /** A parameter list, with default values. */
    private List<Param> parameters() {
        expect("(");
        List<Param> params = new ArrayList<Param>();
        if (accept(")")) {
            return params;
        }
        if (peek().is("void") && peek(1).is(")")) {
            next();
            next();
            return params;
        }
        while (true) {
            StandInToken at = peek();
            if (!isTypeStart(0)) {
                throw new StandInError(at, "expected a type specifier");
            }
            Type type = declaratorPrefix(parseType(), true);
            StandInToken name = peek().isIdent() ? next() : null;
            if (peek().is("[")) {
                unsupported(peek(), "array parameters are");
            }
            Type plain = StandInExprs.strip(type);
            if (!StandInExprs.isIntegral(plain) && !StandInLibrary.isScInt(plain) && plain != lib.scModuleName
                && !(type instanceof PointerType && !((PointerType) type).isReference())) {
                unsupported(at, "parameters of type \"" + StandInExprs.typeName(type) + "\" are");
            }
            Expr def = null;
            if (peek().is("=")) {
                StandInToken eq = next();
                if (peek().kind == StandInToken.Kind.STRING) {
                    def = exprs.expression();
                    if (!(type instanceof PointerType) || !(def instanceof StringConstantExpr)) {
                        throw new StandInError(eq, "a string is no default value for type \"" + StandInExprs.typeName(type) + "\"");
                    }
                }
                else {
                    def = exprs.convert(exprs.constant(), type, eq);
                }
            }
            params.add(new Param(name != null ? name : at, name != null ? name.text : null, type, def));
            if (!accept(",")) {
                expect(")");
                return params;
            }
        }
    }

    private void globalDeclaration() {
        StandInToken start = peek();
        while (peek().is("static") || peek().is("inline")) {
            next();
        }
        if (!isTypeStart(0)) {
            throw new StandInError(peek(), peek().isIdent() ? "identifier \"" + peek().text + "\" is undefined"
                                                            : "expected a declaration");
        }
        declaratorPrefix(parseType(), false);
        if (peek().isIdent() && classes.containsKey(peek().text) && peek(1).is("::")) {
            methodDefinition(classes.get(next().text));
            return;
        }
        unsupported(start, "functions and variables outside the SC_MODULE are");
    }

    /** <code>T Module::name(...) { ... }</code> after the class and the "::". */
    private void methodDefinition(ClassInfo ci) {
        expect("::");
        StandInToken name = expectIdent();
        MethodDecl d = ci.methods.get(name.text);
        if (d == null) {
            throw new StandInError(name, "class \"" + ci.name + "\" has no member \"" + name.text + "\"");
        }
        curClass = ci;
        List<Param> params = parameters();
        curClass = null;
        accept("const");
        if (d.params.size() != params.size() || d.bodyPos >= 0) {
            throw new StandInError(name, d.bodyPos >= 0 ? "function \"" + d.qualifiedName() + "\" has already been defined"
                                                        : "declaration is incompatible with \"" + d.qualifiedName() + "\"");
        }
        d.definitionParams = params;
        d.definitionAt = name;
        d.bodyPos = pos;
        skipBlock();
    }

    /** Makes the ParsedMethod of a declared function (and its arguments). */
    private void makeMethod(MethodDecl d) {
        MethodArg[] args = new MethodArg[d.params.size()];
        for (int i = 0; i < args.length; i++) {
            Param p = d.params.get(i);
            Param def = d.definitionParams != null ? d.definitionParams.get(i) : p;
            String name = def.name != null ? def.name : p.name;
            args[i] = new MethodArg(def.at.seq, def.at.column, name, p.type, p.defValue);
        }
        StandInToken at = d.definitionAt != null ? d.definitionAt : d.at;
        int flags = d.flags;
        if (d.owner != null && d.owner.threads.contains(d.name)) {
            flags |= ParsedMethod.IS_ADDRESS_TAKEN;
        }
        d.method = new ParsedMethod(at.seq, at.column, d.qualifiedName(), d.kind, flags,
                                    d.bodyPos >= 0 ? ParsedMethod.SynthMode.INLINE : ParsedMethod.SynthMode.CALL,
                                    new RoutineType(at.seq, at.column, d.routineFlags, d.returnType, args));
        d.method.setModule(d.owner.cls);
    }

    // ---------------------------------------------------------------------------------------------
    // Function bodies

    Variable thisVariable() {
        return thisVar;
    }

    /** The function of this name callable here, or null. */
    ParsedMethod findFunction(String name) {
        if (curClass != null && curClass.methods.containsKey(name)) {
            return curClass.methods.get(name).method;
        }
        return null;
    }

    /** <code>this-&gt;field</code> of the current class, or null. */
    Expr member(StandInToken name) {
        if (curClass == null || !curClass.fields.containsKey(name.text)) {
            return null;
        }
        if (thisVar == null) {
            throw new StandInError(name, "a nonstatic member reference must be relative to a specific object");
        }
        Field field = curClass.fields.get(name.text);
        Expr self = new OperationExpr(name.seq, name.column, OperationExpr.Kind.DEREF, curClass.cls,
                                      new Expr[] { new StoragePlaceExpr(name.seq, name.column, thisVar, false) });
        return new OperationExpr(name.seq, name.column, OperationExpr.Kind.FIELD, field.getType(),
                                 new Expr[] { self, new StoragePlaceExpr(name.seq, name.column, field, false) });
    }

    /** The value a name stands for here: a variable, a field or a constant; null if none. */
    Expr lookup(StandInToken name) {
        for (Map<String, Variable> scope : scopes) {
            Variable v = scope.get(name.text);
            if (v != null) {
                return new StoragePlaceExpr(name.seq, name.column, v, false);
            }
        }
        Expr field = member(name);
        if (field != null) {
            return field;
        }
        IntConstantExpr c = curClass != null ? curClass.constants.get(name.text) : null;
        return c == null ? null : new IntConstantExpr(name.seq, name.column, c.getLongValue(), c.getType());
    }

    private void functionBody(MethodDecl d) {
        pos = d.bodyPos;
        curClass = d.owner;
        curFunc = d;
        scopes.clear();
        loops.clear();
        scopes.push(new HashMap<String, Variable>());
        StandInToken at = d.definitionAt != null ? d.definitionAt : d.at;
        thisVar = d.owner != null && d.isMember()
                  ? new Variable(at.seq, at.column, "this", Variable.THISPARAM, new PointerType(at.seq, at.column, d.owner.cls, false), null, null)
                  : null;
        MethodArg[] args = d.method.getType().getArgs();
        for (int i = 0; i < args.length; i++) {
            MethodArg arg = args[i];
            StandInToken argAt = (d.definitionParams != null ? d.definitionParams : d.params).get(i).at;
            Variable v = new Variable(argAt.seq, argAt.column, arg.getName(), Variable.ISPARAM, arg.getType(), null, arg);
            if (arg.getName() != null) {
                scopes.peek().put(arg.getName(), v);
            }
        }
        List<Stmt> pre = new ArrayList<Stmt>();
        if (d.kind == ParsedMethod.Kind.CONSTRUCTOR) {
            constructorInitialisers(d, at, pre);
        }
        d.method.setBody(compound(pre));
        curFunc = null;
        thisVar = null;
        curClass = null;
    }

    /** The base class and field initialisers of a constructor. */
    private void constructorInitialisers(MethodDecl d, StandInToken at, List<Stmt> pre) {
        Expr base = null;
        List<Stmt> fieldInits = new ArrayList<Stmt>();
        if (accept(":")) {
            do {
                StandInToken name = qualifiedName();
                StandInToken open = peek();
                if (name.is("sc_module")) {
                    expect("(");
                    List<Expr> args = new ArrayList<Expr>();
                    if (!peek().is(")")) {
                        args.add(exprs.expression());
                    }
                    expect(")");
                    if (!args.isEmpty() && StandInExprs.strip(args.get(0).getType()) != lib.scModuleName) {
                        throw new StandInError(open, "sc_module must be initialised with the sc_module_name parameter");
                    }
                    ParsedMethod ctor = lib.scModuleConstructor(!args.isEmpty());
                    base = new CallExpr(name.seq, name.column, CallExpr.Kind.CALL, lib.scModule,
                                        new RoutineExpr(name.seq, name.column, ctor), null, args.toArray(new Expr[args.size()]));
                }
                else if (curClass.fields.containsKey(name.text)) {
                    Field field = curClass.fields.get(name.text);
                    expect("(");
                    Expr value = exprs.expression();
                    expect(")");
                    Expr target = member(name);
                    fieldInits.add(new InitFieldStmt(name.seq, name.column, field,
                                                     exprs.assign(open, OperationExpr.Kind.ASSIGN, target, value, true)));
                }
                else {
                    throw new StandInError(name, "\"" + name.text + "\" is not a nonstatic data member or base class of class \""
                                                 + curClass.name + "\"");
                }
            } while (accept(","));
        }
        if (base == null) {
            base = new CallExpr(at.seq, at.column, CallExpr.Kind.CALL, lib.scModule,
                                new RoutineExpr(at.seq, at.column, lib.scModuleConstructor(false)), null, new Expr[0]);
        }
        pre.add(new InitBaseClassStmt(at.seq, at.column, lib.scModule, base, 0));
        pre.addAll(fieldInits);
    }

    private BlockStmt compound(List<Stmt> pre) {
        StandInToken open = expect("{");
        scopes.push(new HashMap<String, Variable>());
        List<Stmt> list = new ArrayList<Stmt>();
        if (pre != null) {
            list.addAll(pre);
        }
        while (!peek().is("}")) {
            if (peek().kind == StandInToken.Kind.EOF) {
                throw new StandInError(open, "expected a \"}\" for this \"{\"");
            }
            Stmt s = statement();
            if (s != null) {
                list.add(s);
            }
        }
        next();
        scopes.pop();
        return new BlockStmt(open.seq, open.column, list.toArray(new Stmt[list.size()]));
    }

    private static Stmt orEmpty(Stmt s, StandInToken at) {
        return s != null ? s : new BlockStmt(at.seq, at.column, new Stmt[0]);
    }

    private Stmt statement() {
        StandInToken t = peek();
        if (t.is("{")) {
            return compound(null);
        }
        if (accept(";")) {
            return null;
        }
        if (t.is("if")) {
            next();
            expect("(");
            Expr test = exprs.condition(exprs.expression(), t);
            expect(")");
            Stmt thenStmt = orEmpty(subStatement(), t);
            Stmt elseStmt = accept("else") ? orEmpty(subStatement(), t) : null;
            return new IfThenStmt(t.seq, t.column, test, thenStmt, elseStmt);
        }
        if (t.is("while")) {
            next();
            expect("(");
            Expr test = exprs.condition(exprs.expression(), t);
            expect(")");
            Loop loop = new Loop(t);
            loops.push(loop);
            Stmt body = orEmpty(subStatement(), t);
            loops.pop();
            return afterLoop(new LoopStmt(t.seq, t.column, LoopStmt.Kind.WHILE_LOOP, null, test, null, withContinue(body, loop)), loop);
        }
        if (t.is("do")) {
            next();
            Loop loop = new Loop(t);
            loops.push(loop);
            Stmt body = orEmpty(subStatement(), t);
            loops.pop();
            StandInToken w = expect("while");
            expect("(");
            Expr test = exprs.condition(exprs.expression(), w);
            expect(")");
            expect(";");
            return afterLoop(new LoopStmt(t.seq, t.column, LoopStmt.Kind.DO_LOOP, null, test, null, withContinue(body, loop)), loop);
        }
        if (t.is("for")) {
            next();
            expect("(");
            scopes.push(new HashMap<String, Variable>());
            Stmt init = null;
            if (!accept(";")) {
                if (isDeclarationStart()) {
                    init = localDeclaration();
                }
                else {
                    StandInToken at = peek();
                    init = new ExprStmt(at.seq, at.column, exprs.expression());
                    expect(";");
                }
            }
            Expr test = peek().is(";") ? null : exprs.condition(exprs.expression(), t);
            expect(";");
            Expr incr = peek().is(")") ? null : exprs.expression();
            expect(")");
            Loop loop = new Loop(t);
            loops.push(loop);
            Stmt body = orEmpty(subStatement(), t);
            loops.pop();
            scopes.pop();
            return afterLoop(new LoopStmt(t.seq, t.column, LoopStmt.Kind.FOR_LOOP, init, test, incr, withContinue(body, loop)), loop);
        }
        if (t.is("break") || t.is("continue")) {
            next();
            expect(";");
            if (loops.isEmpty()) {
                throw new StandInError(t, "a " + t.text + " statement may only be used within a loop");
            }
            Loop loop = loops.peek();
            if (t.is("break")) {
                if (loop.breakLabel == null) {
                    loop.breakLabel = new LabelStmt(loop.at.seq, loop.at.column, null, LabelStmt.BREAK);
                }
                return new GotoStmt(t.seq, t.column, loop.breakLabel);
            }
            if (loop.continueLabel == null) {
                loop.continueLabel = new LabelStmt(loop.at.seq, loop.at.column, null, LabelStmt.CONTINUE);
            }
            return new GotoStmt(t.seq, t.column, loop.continueLabel);
        }
        if (t.is("return")) {
            next();
            Expr value = peek().is(";") ? null : exprs.expression();
            expect(";");
            Type ret = curFunc.returnType;
            if (StandInExprs.strip(ret) == lib.voidType) {
                if (value != null) {
                    throw new StandInError(t, "return value type does not match the function type");
                }
                return new ReturnStmt(t.seq, t.column, null);
            }
            if (value == null) {
                throw new StandInError(t, "return value expected");
            }
            return new ReturnStmt(t.seq, t.column, exprs.convert(value, ret, t));
        }
        if (t.is("SC_THREAD")) {
            return thread();
        }
        if (t.is("switch") || t.is("case") || t.is("default") || t.is("goto") || t.is("try") || t.is("throw")
            || t.is("asm") || t.is("SC_METHOD") || t.is("SC_CTHREAD") || t.is("sensitive") || t.is("sensitive_pos")
            || t.is("sensitive_neg") || t.is("dont_initialize") || t.is("static")) {
            unsupported(t, "\"" + t.text + "\" is");
        }
        if (isDeclarationStart()) {
            return localDeclaration();
        }
        Expr e = exprs.expression();
        expect(";");
        return new ExprStmt(t.seq, t.column, e);
    }

    /** The body of an if or a loop, in a scope of its own. */
    private Stmt subStatement() {
        scopes.push(new HashMap<String, Variable>());
        Stmt s = statement();
        scopes.pop();
        return s;
    }

    private static Stmt withContinue(Stmt body, Loop loop) {
        if (loop.continueLabel == null) {
            return body;
        }
        return new BlockStmt(loop.at.seq, loop.at.column, new Stmt[] { body, loop.continueLabel });
    }

    private static Stmt afterLoop(LoopStmt stmt, Loop loop) {
        if (loop.breakLabel == null) {
            return stmt;
        }
        return new BlockStmt(loop.at.seq, loop.at.column, new Stmt[] { stmt, loop.breakLabel });
    }

    private boolean isDeclarationStart() {
        return isTypeStart(0);
    }

    /** A declaration of local variables; their initialisers become assignments. */
    private Stmt localDeclaration() {
        StandInToken start = peek();
        Type type = parseType();
        List<Stmt> inits = new ArrayList<Stmt>();
        while (true) {
            if (peek().is("*") || peek().is("&")) {
                unsupported(peek(), "pointers and references are");
            }
            StandInToken name = expectIdent();
            Type varType = arrayDims(type);
            Type elem = element(varType);
            if (!StandInExprs.isIntegral(elem) && !StandInLibrary.isScInt(elem)) {
                unsupported(name, "local variables of type \"" + StandInExprs.typeName(varType) + "\" are");
            }
            if (scopes.peek().containsKey(name.text)) {
                throw new StandInError(name, "\"" + name.text + "\" has already been declared in the current scope");
            }
            boolean init = peek().is("=");
            Variable v = new Variable(name.seq, name.column, name.text, init ? Variable.INIT : 0, varType, null, null);
            scopes.peek().put(name.text, v);
            if (init) {
                StandInToken eq = next();
                if (peek().is("{")) {
                    unsupported(peek(), "aggregate initialisers are");
                }
                if (varType instanceof ArrayType) {
                    unsupported(eq, "initialised arrays are");
                }
                Expr value = exprs.assignment();
                Expr target = new StoragePlaceExpr(name.seq, name.column, v, false);
                inits.add(new ExprStmt(name.seq, name.column, exprs.assign(eq, OperationExpr.Kind.ASSIGN, target, value, true)));
            }
            if (!accept(",")) {
                expect(";");
                break;
            }
        }
        if (inits.isEmpty()) {
            return null;
        }
        return inits.size() == 1 ? inits.get(0) : new BlockStmt(start.seq, start.column, inits.toArray(new Stmt[inits.size()]));
    }

    /** SC_THREAD(function) in a constructor: registers the member function as a thread. */
    private Stmt thread() {
        StandInToken t = next();
        if (curFunc.kind != ParsedMethod.Kind.CONSTRUCTOR) {
            throw new StandInError(t, "SC_THREAD may only be used in the constructor of a module");
        }
        expect("(");
        StandInToken fn = expectIdent();
        expect(")");
        accept(";");
        MethodDecl d = curClass.methods.get(fn.text);
        if (d == null || !d.isMember() || !d.params.isEmpty() || StandInExprs.strip(d.returnType) != lib.voidType) {
            throw new StandInError(fn, "SC_THREAD needs a member function of \"" + curClass.name
                                       + "\" without parameters returning void");
        }
        ParsedMethod simcontext = lib.simcontext();
        Expr self = new StoragePlaceExpr(t.seq, t.column, thisVar, false);
        Expr context = new CallExpr(t.seq, t.column, CallExpr.Kind.CALL, simcontext.getType().getReturnType(),
                                    new RoutineExpr(t.seq, t.column, simcontext),
                                    new OperationExpr(t.seq, t.column, OperationExpr.Kind.BASE_CLASS_CAST,
                                                      new PointerType(0, 0, lib.scObject, false), new Expr[] { self }),
                                    new Expr[0]);
        ParsedMethod register = lib.registerThreadProcess();
        Expr[] args = {
            new StringConstantExpr(fn.seq, fn.column, (fn.text + "\0").getBytes(StandInSource.BYTES), lib.constCharPointer),
            new PointMemberRoutineExpr(fn.seq, fn.column, d.method),
            new OperationExpr(t.seq, t.column, OperationExpr.Kind.BASE_CLASS_CAST, new PointerType(0, 0, lib.scProcessHost, false),
                              new Expr[] { new StoragePlaceExpr(t.seq, t.column, thisVar, false) }) };
        return new ExprStmt(t.seq, t.column, new CallExpr(t.seq, t.column, CallExpr.Kind.CALL, register.getType().getReturnType(),
                                                          new RoutineExpr(t.seq, t.column, register), context, args));
    }
}
