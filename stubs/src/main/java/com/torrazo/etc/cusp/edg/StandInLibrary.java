/*
 * STAND-IN for the native C++ front end (the EDG library cusp90_parser, not here): the classes and
 * functions the headers alt_cusp.h and systemc.h declare, as the front end's tree holds them.
 */
package com.torrazo.etc.cusp.edg;

import java.util.HashMap;
import java.util.Map;

/**
 * The library part of the tree: the C++ built-in types and the SystemC and CusP classes and
 * methods a module of the subset uses (sc_module, sc_module_name, the ports sc_in, sc_out and
 * sc_inout, the data types sc_int and sc_uint, the ALT_* function-unit classes, the loop
 * directives of ALT_CUSP_SYNTH, wait and the thread registration the SC_THREAD macro expands
 * to). The headers' own text is not read (their placeholders are empty); these objects stand for
 * what it declares. They have no source place (sequence number 0). One library is made per parse.
 */
final class StandInLibrary {
    private final Map<SimpleType.Kind, SimpleType> simple = new HashMap<SimpleType.Kind, SimpleType>();
    private final Map<String, ClassStructType> instances = new HashMap<String, ClassStructType>();
    private final Map<String, ParsedMethod> methods = new HashMap<String, ParsedMethod>();

    final SimpleType voidType;
    final SimpleType boolType;
    final SimpleType intType;
    final SimpleType longLongType;
    final SimpleType ulongLongType;
    /** <code>char const *</code>, the type of string literals and of the info-string functions. */
    final PointerType constCharPointer;

    final ClassStructType scObject;
    final ClassStructType scModule;
    final ClassStructType scModuleName;
    final ClassStructType scSimcontext;
    final ClassStructType scThreadProcess;
    final ClassStructType scProcessHost;
    /** The class of the static synthesis directives alt_cusp.h declares. */
    final ClassStructType altCuspSynth;

    StandInLibrary() {
        int[] widths = { 0, 0, 1, 8, 8, 8, 16, 16, 32, 32, 32, 32, 64, 64, 32, 64, 64 };
        for (SimpleType.Kind kind : SimpleType.Kind.values()) {
            simple.put(kind, new SimpleType(0, 0, kind, widths[kind.ordinal()]));
        }
        voidType = simple.get(SimpleType.Kind.VOID);
        boolType = simple.get(SimpleType.Kind.BOOL);
        intType = simple.get(SimpleType.Kind.INT);
        longLongType = simple.get(SimpleType.Kind.LONGLONG);
        ulongLongType = simple.get(SimpleType.Kind.ULONGLONG);
        constCharPointer = new PointerType(0, 0, new TyperefType(0, 0, simple.get(SimpleType.Kind.CHAR), TyperefType.IS_CONST), false);

        scObject = libraryClass("sc_core::sc_object", null);
        scProcessHost = libraryClass("sc_core::sc_process_host", null);
        scModule = libraryClass("sc_core::sc_module", new ClassStructType[] { scObject, scProcessHost });
        scModuleName = libraryClass("sc_core::sc_module_name", null);
        scSimcontext = libraryClass("sc_core::sc_simcontext", null);
        scThreadProcess = libraryClass("sc_core::sc_thread_process", null);
        altCuspSynth = libraryClass("ALT_CUSP_SYNTH", null);
    }

    SimpleType simple(SimpleType.Kind kind) {
        return simple.get(kind);
    }

    private ClassStructType libraryClass(String name, ClassStructType[] bases) {
        return libraryClass(name, bases, null, new TemplateArg[0]);
    }

    private ClassStructType libraryClass(String name, ClassStructType[] bases, String fuTags, TemplateArg[] args) {
        ClassStructType cls = new ClassStructType(0, 0, 0, name, ClassStructType.Kind.CLASS, 0, 1, bases, fuTags);
        cls.setTemplate(null, args);
        return cls;
    }

    /** The text of a type as a key, e.g. for one instance of a class template per argument list. */
    static String key(Type type) {
        return type.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // Class template instances

    /** sc_core::sc_in&lt;T&gt;, sc_core::sc_out&lt;T&gt; or sc_core::sc_inout&lt;T&gt;. */
    ClassStructType port(String which, Type valueType) {
        String name = "sc_core::" + which;
        String k = name + "<" + key(valueType) + ">";
        ClassStructType cls = instances.get(k);
        if (cls == null) {
            ClassStructType[] bases = which.equals("sc_out") ? new ClassStructType[] { port("sc_inout", valueType) } : null;
            cls = libraryClass(name, bases, "fu:" + which, new TemplateArg[] { new TypeTemplateArg(0, 0, valueType) });
            instances.put(k, cls);
        }
        return cls;
    }

    /** The type of the values a port class carries. */
    static Type portValueType(ClassStructType port) {
        return ((TypeTemplateArg) port.getTemplateArgs()[0]).getType();
    }

    static boolean isPort(Type type) {
        if (!(type instanceof ClassStructType)) {
            return false;
        }
        String name = ((ClassStructType) type).getName();
        return name.equals("sc_core::sc_in") || name.equals("sc_core::sc_out") || name.equals("sc_core::sc_inout");
    }

    /** sc_dt::sc_int&lt;W&gt; or sc_dt::sc_uint&lt;W&gt;. */
    ClassStructType scInt(boolean unsigned, int width) {
        String name = unsigned ? "sc_dt::sc_uint" : "sc_dt::sc_int";
        String k = name + "<" + width + ">";
        ClassStructType cls = instances.get(k);
        if (cls == null) {
            ClassStructType base = instances.get(name + "_base");
            if (base == null) {
                base = libraryClass(name + "_base", null);
                instances.put(name + "_base", base);
            }
            cls = libraryClass(name, new ClassStructType[] { base }, null,
                               new TemplateArg[] { new ConstantTemplateArg(0, 0, new IntConstantExpr(0, 0, width, intType)) });
            instances.put(k, cls);
        }
        return cls;
    }

    static boolean isScInt(Type type) {
        return type instanceof ClassStructType && (((ClassStructType) type).getName().equals("sc_dt::sc_int")
                                                   || ((ClassStructType) type).getName().equals("sc_dt::sc_uint"));
    }

    static boolean isScUint(Type type) {
        return isScInt(type) && ((ClassStructType) type).getName().equals("sc_dt::sc_uint");
    }

    /**
     * A CusP function-unit class such as ALT_AU&lt;32&gt;: the class of that name in the global
     * namespace, tagged with the function unit of the lower-case name (fu:alt_au).
     */
    ClassStructType functionUnit(String name, TemplateArg[] args) {
        StringBuffer k = new StringBuffer(name).append('<');
        for (TemplateArg arg : args) {
            k.append(arg.toString()).append(',');
        }
        ClassStructType cls = instances.get(k.toString());
        if (cls == null) {
            cls = libraryClass(name, null, "fu:" + name.toLowerCase(), args);
            instances.put(k.toString(), cls);
        }
        return cls;
    }

    static boolean isFunctionUnit(Type type) {
        return type instanceof ClassStructType && ((ClassStructType) type).getFuTags() != null;
    }

    // ---------------------------------------------------------------------------------------------
    // Library methods (declared only, so they have no body)

    /**
     * The method of a library class, made once per class and signature.
     *
     * @param owner the class holding the method
     * @param name the qualified name, e.g. sc_core::sc_inout::write
     * @param flags RoutineType flags
     */
    ParsedMethod method(ClassStructType owner, String name, int flags, Type returnType, Type... argTypes) {
        StringBuffer k = new StringBuffer(name).append('@').append(System.identityHashCode(owner)).append('(');
        for (Type t : argTypes) {
            k.append(key(t)).append(',');
        }
        ParsedMethod method = methods.get(k.toString());
        if (method == null) {
            MethodArg[] args = new MethodArg[argTypes.length];
            for (int i = 0; i < args.length; i++) {
                args[i] = new MethodArg(0, 0, null, argTypes[i], null);
            }
            boolean ctor = (flags & RoutineType.IS_CTOR) != 0;
            method = new ParsedMethod(0, 0, name, ctor ? ParsedMethod.Kind.CONSTRUCTOR : ParsedMethod.Kind.NORMAL,
                                      ParsedMethod.IS_PUBLIC, ParsedMethod.SynthMode.CALL,
                                      new RoutineType(0, 0, flags, returnType, args));
            method.setModule(owner);
            methods.put(k.toString(), method);
        }
        return method;
    }

    /** <code>sc_core::sc_object::simcontext()</code>. */
    ParsedMethod simcontext() {
        return method(scObject, "sc_core::sc_object::simcontext", RoutineType.MEMBER_FUNCTION | RoutineType.IS_CONST,
                      new PointerType(0, 0, scSimcontext, false));
    }

    /** <code>sc_core::sc_simcontext::register_thread_process(name, function, host)</code>. */
    ParsedMethod registerThreadProcess() {
        Type entry = new PointerToMemberType(0, 0, scProcessHost, new RoutineType(0, 0, RoutineType.MEMBER_FUNCTION, voidType, new MethodArg[0]));
        return method(scSimcontext, "sc_core::sc_simcontext::register_thread_process", RoutineType.MEMBER_FUNCTION,
                      new PointerType(0, 0, scThreadProcess, false), constCharPointer, entry,
                      new PointerType(0, 0, scProcessHost, false));
    }

    /** A loop directive: static <code>void ALT_CUSP_SYNTH::loop_&lt;attr&gt;(char const *)</code>. */
    ParsedMethod loopDirective(String name) {
        return method(altCuspSynth, "ALT_CUSP_SYNTH::" + name, 0, voidType, constCharPointer);
    }

    /** <code>sc_core::sc_module::wait()</code> or <code>wait(int)</code>. */
    ParsedMethod waitMethod(boolean withCycles) {
        return withCycles ? method(scModule, "sc_core::sc_module::wait", RoutineType.MEMBER_FUNCTION, voidType, intType)
                          : method(scModule, "sc_core::sc_module::wait", RoutineType.MEMBER_FUNCTION, voidType);
    }

    /** The constructor of sc_module the module's constructor calls to initialise its base. */
    ParsedMethod scModuleConstructor(boolean withName) {
        int flags = RoutineType.MEMBER_FUNCTION | RoutineType.IS_CTOR;
        return withName ? method(scModule, "sc_core::sc_module::sc_module", flags, voidType,
                                 new PointerType(0, 0, new TyperefType(0, 0, scModuleName, TyperefType.IS_CONST), true))
                        : method(scModule, "sc_core::sc_module::sc_module", flags, voidType);
    }

    /**
     * <code>read()</code> of a port: sc_in has its own; sc_out inherits it, with write, from
     * sc_inout.
     */
    ParsedMethod portRead(ClassStructType port) {
        ClassStructType owner = port.getName().equals("sc_core::sc_out") ? port.getBaseClasses()[0] : port;
        String name = owner.getName().equals("sc_core::sc_in") ? "sc_core::sc_in::read" : "sc_core::sc_inout::read";
        return method(owner, name, RoutineType.MEMBER_FUNCTION | RoutineType.IS_CONST, portValueType(port));
    }

    /** <code>sc_core::sc_inout::write(T const &amp;)</code>. */
    ParsedMethod portWrite(ClassStructType port) {
        ClassStructType owner = port.getName().equals("sc_core::sc_out") ? port.getBaseClasses()[0] : port;
        Type value = portValueType(port);
        return method(owner, "sc_core::sc_inout::write", RoutineType.MEMBER_FUNCTION, voidType,
                      new PointerType(0, 0, new TyperefType(0, 0, value, TyperefType.IS_CONST), true));
    }

    /**
     * The conversion of an sc_int or sc_uint to its C++ value: <code>operator long long</code>
     * of sc_int_base (or <code>operator unsigned long long</code> of sc_uint_base).
     */
    ParsedMethod scIntValue(ClassStructType scInt) {
        boolean unsigned = isScUint(scInt);
        Type value = unsigned ? ulongLongType : longLongType;
        return method(scInt.getBaseClasses()[0], scInt.getBaseClasses()[0].getName() + "::operator " + value,
                      RoutineType.MEMBER_FUNCTION | RoutineType.IS_CONST, value);
    }

    /** An operator of sc_int or sc_uint such as <code>operator=</code> or <code>operator+=</code>. */
    ParsedMethod scIntOperator(ClassStructType scInt, String op, Type... argTypes) {
        return method(scInt, scInt.getName() + "::operator" + op, RoutineType.MEMBER_FUNCTION,
                      new PointerType(0, 0, scInt, true), argTypes);
    }
}
