/*
 * Generates the C++ JNI glue for one Java class declaration read through the mirror API. The
 * header gets a wrapper class, and the source gets the function bodies that call Java constructors
 * and methods and implement the class's native methods. The maker first feeds members in through
 * the add/set methods, then calls findSuper and makeFriends, and finally calls the write methods
 * to emit text. makeFriends also sets friends, needInit, needAttach and trackObjects on other
 * instances, and writeStub reads those flags. So every instance's makeFriends has to run before
 * any writeStub if its effects are to show in the output. During writing, iDeclared is shared
 * across the helper methods: it records whether the generated function being written has already
 * declared its loop variable.
 */
package com.torrazo.etc.jnistubs;

import com.sun.mirror.declaration.ClassDeclaration;
import com.sun.mirror.declaration.ConstructorDeclaration;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.ExecutableDeclaration;
import com.sun.mirror.declaration.FieldDeclaration;
import com.sun.mirror.declaration.MethodDeclaration;
import com.sun.mirror.declaration.Modifier;
import com.sun.mirror.declaration.ParameterDeclaration;
import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.type.ArrayType;
import com.sun.mirror.type.DeclaredType;
import com.sun.mirror.type.EnumType;
import com.sun.mirror.type.PrimitiveType;
import com.sun.mirror.type.ReferenceType;
import com.sun.mirror.type.TypeMirror;
import com.sun.mirror.type.VoidType;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * One instance stands for one wrapped Java class. shortName() is the C++ handle type and
 * shortName() + "_c" is the wrapper class the handle points to, unless userName names a user
 * subclass instead.
 */
public class StubbedClass {
    /**
     * Source of every name the generator emits: class name, binary name, mangled native symbols
     * and superclass lookup.
     */
    ClassDeclaration td;
    /**
     * When set, the handle typedef and every object the generated code creates use this user class
     * in place of the generated wrapper.
     */
    String userName = null;
    /**
     * Set by makeFriends in another instance when an array of this type is passed, so the class
     * stays non-trivial and gets an init_class that loads its jclass.
     */
    boolean needInit = false;
    /**
     * When true, writeStub emits attach(), which turns a raw jobject into a handle. It is set by
     * addNativeMethod and whenever objects of this type travel from Java to C++.
     */
    boolean needAttach = false;
    private boolean finalized = false; // was a finalize method in the declaration found?
    /**
     * When true, set_tracker and makeCObject are emitted so a Java object maps back to the same
     * C++ handle. This requires trackerField, and writeStub emits #error lines when it is missing.
     */
    private boolean trackObjects = false;
    /**
     * Extra C++ members declared in the public section and initialised to their default values in
     * the protected constructor; null means none.
     */
    CMember[] cMembers;
    /**
     * Constructor ids are numbered s_cid_ctor_1.. by iteration order. writeStub walks this set
     * several times, so the numbers stay matched only because the set is not changed while
     * writing.
     */
    private Set<ConstructorDeclaration> constructors = new HashSet<ConstructorDeclaration>();
    private FieldDeclaration trackerField;
    /**
     * Holds only static final fields (see addField), emitted as static const members with their
     * constant expressions.
     */
    private Set<FieldDeclaration> constants = new HashSet<FieldDeclaration>();
    /**
     * Sorted by name through MethodComparator, so every pass over it in writeStub yields the same
     * s_mid numbering. The counter runs across all methods rather than per name: methods a, b, b
     * become s_mid_a_1, s_mid_b_2, s_mid_b_3.
     */
    private Set<MethodDeclaration> methods = new TreeSet<MethodDeclaration>(new MethodComparator());
    private Set<MethodDeclaration> nativeMethods = new TreeSet<MethodDeclaration>(new MethodComparator());
    /**
     * Names of C++ classes granted friend access. Other instances fill it from their own
     * makeFriends, and the TreeSet keeps the friend lines in sorted order.
     */
    private Set<String> friends = new TreeSet<String>();
    /**
     * The wrapped superclass set by findSuper, or null. It decides the C++ base class and which
     * init_class runs first.
     */
    StubbedClass superClass;
    /**
     * Filled by subclasses' findSuper calls; a non-empty set makes the generated attach() carry an
     * #error.
     */
    private Set<StubbedClass> subClasses = new HashSet<StubbedClass>();
    /**
     * Enums declared inside td, printed nested inside the wrapper class in the order makeFriends
     * met them.
     */
    private Set<StubbedEnum> localEnums = new LinkedHashSet<StubbedEnum>();
    /**
     * Reset to false before each generated function and set by declareI, so "unsigned int i;"
     * appears at most once per function however many array loops need it.
     */
    private boolean iDeclared;
    /**
     * The owning generator: lookups of other wrapped classes and enums, debug switch, default
     * exception policy and extra includes.
     */
    private MakeJniStubs maker;

    /**
     * Orders methods by simple name, then breaks ties between overloads with the difference of
     * their hash codes, so each overload gets its own place in the TreeSet.
     */
    class MethodComparator implements Comparator<MethodDeclaration> {
        @Override
        public int compare(MethodDeclaration o1, MethodDeclaration o2) {
            int rc = o1.getSimpleName().compareTo(o2.getSimpleName());
            if (rc != 0) return rc;
            
            // Methods sharing a simple name (overloads) are ordered by their
            // hash-codes.
            return o1.hashCode() - o2.hashCode();
        }
    }
    
    /**
     * cMembers may be null, which every later use checks for.
     */
    public StubbedClass(MakeJniStubs maker, ClassDeclaration td, CMember[] cMembers) {
        this.maker = maker;
        this.td = td;
        this.cMembers = cMembers;
    }
    
    /**
     * Asks the maker for the type mirror of td; it serves as the constructors' return type and as
     * the input to getBinaryName.
     */
    public DeclaredType declaredType() {
        return maker.getDeclaredType(td);
    }
    
    /**
     * Resolves td's superclass through the maker. Only a wrapped superclass is kept, and it then
     * records this class among its subclasses so attach() can warn about subclass conversion.
     */
    public void findSuper() {
        ClassDeclaration superClazz = td.getSuperclass().getDeclaration();
        superClass = maker.getClass(superClazz, true);
        if (superClass != null)
            superClass.subClasses.add(this);
    }

    /**
     * Write an entry in the <code>class_list</code> header file.
     * @param header
     */
    public void writeDeclarations(PrettyPrintStream header) {
        // For class Foo with no userName this prints "typedef class jni_Foo_c * jni_Foo;". With a
        // userName, the handle points at the user class.
        String name = getUserName();
        header.println("typedef class " + name + " * " + shortName() + ";");
    }

    private String getUserName() {
        return userName != null ? userName : shortName() + "_c";
    }

    /**
     * Write a set of extern "C" declarations for the JNI-mangled native
     * method symbols of this class.
     * 
     * @param header stream which will be contain the declarations
     */
    public void writeExternC(PrettyPrintStream header) {
        // One extern "C" declaration per native method, using the JNI-mangled symbol and the Java
        // parameter names.
        for (MethodDeclaration nativeMethod : nativeMethods) {
            header.println("extern \"C\" JNIEXPORT " + makeJniPrototype(nativeMethod, "JNICALL ", true, true) + ";");
        }
    }

    /**
     * Write the call to initialise any native methods.
     * @param source stream to contain the call
     */
    public void writeRegisterNatives(PrettyPrintStream source) {
        // Only classes with native methods need their init_class run at registration time; the
        // generated line ANDs its result into the caller's ok.
        if (!nativeMethods.isEmpty()) {
            source.println("    ok &= " + shortName() + "_c::init_class();");
        }
    }

    /**
     * Write the declarations for this class.
     * @param header
     * @param source
     */
    public void writeStub(PrettyPrintStream header, PrettyPrintStream source) {
        // Source output comes first: static member definitions, the native method table and
        // init_class, then the tracker and attach helpers. After that the header class is written,
        // with each constructor, method and native body emitted into source alongside its header
        // declaration.
        String cClass = shortName();
        int n;
        // A trivial class gets no static ids, no init_class and no jclass of its own, only the
        // header class.
        boolean trivial = isTrivial();
        printBigSeparator(header);
        boolean persistent = false;
        if (!trivial) {
            printBigSeparator(source);
            // Native methods switch on trackObjects, so a class with natives but no @JniCTracker
            // field gets #error lines here.
            if (trackObjects && trackerField == null) {
                source.println("#error class " + shortName() + " needs a tracker field to correctly link it with C++");
                source.println("#error You need to create an 'int' field and annotate it with @JniCTracker");
                source.println();
            } else if (trackerField != null) {
                // The tracker is written with Set<Type>Field and read back into an int, so a
                // warning is printed unless its C type maps to "int".
                if (!getCClassName(trackerField.getType(), this).equals("int")) {
                    source.println("#warning class " + shortName() + " tracker field should be an int");
                    source.println();
                }
                if (!trackerField.getModifiers().contains(Modifier.PRIVATE)) {
                    source.println("#warning class " + shortName() + " tracker field should be private");
                    source.println();
                }
            }
            // These definitions must match, name for name, the static declarations written later
            // in the header's private section; both come from the same sets in the same order.
            source.println("jni_class " + cClass + "_c::s_class;");
            for (int i = 1; i <= constructors.size(); i++) {
                source.println("jmethodID " + cClass + "_c::s_cid_ctor_" + i + ";");
            }
            n = 1;
            for (MethodDeclaration method : methods) {
                source.println("jmethodID " + cClass + "_c::s_mid_" + method.getSimpleName() + "_" + n++ + ";");
            }
            if (trackerField != null) {
                source.println("jfieldID  " + cClass + "_c::s_fid_tracker;");
                source.println("std::vector<" + cClass + "> " + cClass + "_c::s_objects;");
            }
            source.println();
            // Counts @JniFinalize natives. Exactly one makes the class persistent; more than one
            // is an #error.
            int disposes = 0;
            if (!nativeMethods.isEmpty()) {
                printSeparator(source);
                iDeclared = false;
                // Each entry holds the Java name, JNI signature and mangled function address. For
                // native void f(int) in class p.A: { "f", "(I)V", (void *)&Java_p_A_f__I }.
                source.println("const JNINativeMethod " + cClass + "_c::s_natives[] =");
                source.println("{");
                for (MethodDeclaration nativeMethod : nativeMethods) {
                    String methodName = nativeMethod.getSimpleName();
                    TypeMirror returnType = nativeMethod.getReturnType();
                    Collection<ParameterDeclaration> params = nativeMethod.getParameters();
                    if (nativeMethod.getAnnotation(JniFinalize.class) != null) {
                        disposes++;
                        // A finalize hook is called with no arguments; this holds only when
                        // assertions are enabled.
                        assert params.size() == 0;
                    }
                    StringBuffer sb = new StringBuffer();
                    sb.append("    { \"");
                    sb.append(methodName);
                    sb.append("\", \"");
                    appendMethodSignature(sb, returnType, params);
                    sb.append("\", (void *)&");
                    appendMangledName(sb, methodName, params);
                    sb.append(" },");
                    source.println(sb.toString());
                }
                source.println("};");
                source.println();
            }
            // persistent selects the jni_base_gc_release base and makes every Java call go through
            // a fresh local reference to m_object.
            persistent = disposes == 1;
            if (disposes == 1) {
                // Will now have to protect this class instance against garbage collection
                persistent = true;
                // finalized is only set by setFinalized, which the maker calls when td has a
                // finalize method.
                if (!finalized) {
                    source.println("#error @JniFinalize used to mark a method but no finalize method exists");
                }
            } else if (disposes > 1) {
                source.println("#error Only one method in a class can be annotated as @JniFinalize");
            }
            printSeparator(source);
            iDeclared = false;
            source.println("bool " + cClass + "_c::init_class()");
            source.println("{");
            // The generated init_class returns at once after the first success, so callers may
            // invoke it before every use.
            source.println("    if (s_class.is_init())");
            source.printlnWithIndent("        return true;");
            source.println();
            // Nested classes need binary names in FindClass: p.Outer.Inner becomes
            // "p/Outer$Inner".
            String binaryName = getBinaryName(declaredType());
            source.println("    jclass clazz = s_env->FindClass(\"" + binaryName + "\");");
            source.println("    if (clazz == NULL) {");
            if (maker.debugMode())
                source.println("        fprintf(stderr, \"Can't find class '" + binaryName + "'\");");
            source.println("        return false;");
            source.println("    }");
            source.println();
            // Initialise the nearest non-trivial superclass, if there is one
            StubbedClass ssc;
            // Trivial superclasses have no init_class, so the loop climbs to the nearest ancestor
            // that has one. Its result seeds ok, so a failure there makes this class fail too.
            for (ssc = superClass ; ssc != null && ssc.isTrivial() ; ssc = ssc.superClass)
                ;
            if (ssc == null) {
                source.println("    bool ok = true;");
            } else {
                source.println("    bool ok = " + ssc.shortName() + "_c::init_class();");
                source.println();
            }
            // Ids are looked up in the same set order used for their declarations, so s_cid_ctor_n
            // and s_mid_name_n line up with the definitions above.
            n = 1;
            for (ConstructorDeclaration con : constructors) {
                printIdSetup(source, 'c', "ctor", n++, null, con.getParameters());
            }
            n = 1;
            for (MethodDeclaration method : methods) {
                printIdSetup(source, 'm', method.getSimpleName(), n++, method.getReturnType(), method.getParameters());
            }
            if (trackerField != null) {
                // n = 0 suppresses the numeric suffix, giving s_fid_tracker, and null params give
                // a bare field signature such as "I".
                printIdSetup(source, 'f', trackerField.getSimpleName(), 0, trackerField.getType(), null);
            }
            if (!nativeMethods.isEmpty()) {
                source.println();
                // RegisterNatives returns 0 on success, hence the comparison.
                source.println("    ok &= s_env->RegisterNatives(clazz, s_natives, sizeof(s_natives)/sizeof(s_natives[0])) == 0;");
            }
            source.println();
            source.println("    if (ok) {");
            if (persistent) {
                source.println("        // Warning: this object will never be deleted, so it will");
                source.println("        // keep a global reference to the class object for ever.  If");
                source.println("        // this is a problem you need to enhance jnistubs to reference");
                source.println("        // count the objects and delete the class when the final object");
                source.println("        // has gone.");
            }
            // Only a fully set up class hands its local jclass to s_class; on failure the local
            // reference is deleted so a later call can retry from scratch.
            source.println("        s_class.connect(clazz);");
            source.println("        ok = s_class.is_init();");
            source.println("    } else {");
            source.println("        s_env->DeleteLocalRef(clazz);");
            source.println("    }");
            source.println();
            source.println("    return ok;");
            source.println("}");
            source.println();
        }
        
        // Each Java object's tracker field holds its 1-based index into s_objects, and 0 means not
        // yet wrapped. The first object pushed makes the size 1, so its field becomes 1, and
        // makeCObject later returns s_objects[0] for it.
        if (trackerField != null) {
            TypeMirror trackerType = trackerField.getType();
            printSeparator(source);
            iDeclared = false;
            source.println("void " + cClass + "_c::set_tracker(" + cClass + " obj)");
            source.println("{");
            source.println("    s_objects.push_back(obj);");
            // For an int tracker this becomes SetIntField(..., (jint)s_objects.size()), read after
            // push_back so the stored index is 1-based.
            source.println("    s_env->Set" + getFunctionType(trackerType) + "Field(obj->m_object, s_fid_tracker, (" + getJniTypeName(trackerType) + ")s_objects.size());");
            source.println("}");
            source.println();
            printSeparator(source);
            iDeclared = false;
            source.println(cClass + " " + cClass + "_c::makeCObject(jobject obj_j)");
            source.println("{");
            source.println("    int num = s_env->Get" + getFunctionType(trackerType) + "Field(obj_j, s_fid_tracker);");
            source.println("    if (num > 0)");
            source.printlnWithIndent("        return s_objects[num - 1];");
            source.println();
            source.println("    " + cClass + " obj = new " + getUserName() + "(obj_j);");
            source.println("    set_tracker(obj);");
            source.println();
            source.println("    return obj;");
            source.println("}");
            source.println();
        }
        
        // attach() loads the class on demand. With tracking it reuses any existing handle through
        // makeCObject; otherwise it allocates a new wrapper on every call.
        if (needAttach) {
            printSeparator(source);
            iDeclared = false;
            source.println(cClass + " " + cClass + "_c::attach(jobject object_j)");
            source.println("{");
            source.println("    if (!s_class.is_init() && !init_class())");
            source.printlnWithIndent("        return NULL;");
            source.println();
            StringBuffer sb = new StringBuffer();
            sb.append("    return ");
            if (trackObjects) {
                sb.append("makeCObject(object_j);");
            } else {
                sb.append("new " + getUserName() + "(object_j);");
            }
            source.println(sb.toString());
            source.println("}");
            source.println();
            // attach() always builds this class's own wrapper, so a Java object of a wrapped
            // subclass would not get its subclass wrapper.
            if (!subClasses.isEmpty()) {
                source.println("#error this attach function will not convert subclasses");
                source.println();
            }
        }
        
        // ----------------------------------------------------------
        // Now write out the header file.  This differs from the above
        // because the header has to be the appropriate selection of
        // above declarations, which will only be known once we've
        // processed all the native methods, etc. within a given
        // class.
        // ----------------------------------------------------------
        
        String baseName;
        // A wrapped superclass's wrapper always wins as base. Otherwise the base follows the
        // finalize choice made above.
        if (superClass != null)
            baseName = superClass.shortName() + "_c";
        else if (persistent)
            baseName = "jni_base_gc_release";
        else
            baseName = "jni_base_always_release";
        header.println("// Wrapper for " + td.getQualifiedName());
        header.println("class " + shortName() + "_c : public " + baseName);
        header.println("{");
        header.println("public:");
        // Declared in the public section and initialised through the protected constructor's
        // initialiser list further down.
        if (cMembers != null) {
            for (CMember cMember : cMembers) {
                header.println("    " + cMember.getType() + " " + cMember.getName() + ";");
            }
            header.println();
        }
        if (!localEnums.isEmpty()) {
            for (StubbedEnum se : localEnums)
                se.printHeader(header);
            header.println();
        }
        for (FieldDeclaration constant : constants) {
            TypeMirror type = constant.getType();
            String value = "/*unknown*/";
            try {
                value = constant.getConstantExpression();
            } catch (IllegalArgumentException e) {
                value = "/*illegalArg*/";
            }
            header.println("    static const " + getCClassName(type, this) + " " + constant.getSimpleName() + " = " + value + ";");
        }
        if (constants.size() > 0)
            header.println();
        // Each Java constructor becomes a static create(...) returning a handle. Its body returns
        // NULL when class loading, argument conversion or NewObject fails.
        n = 1;
        for (ConstructorDeclaration con : constructors) {
            Collection<ParameterDeclaration> params = con.getParameters();
            header.println("    static " + makePrototype(con, false) + ";");
            header.println();
            printSeparator(source);
            iDeclared = false;
            source.println(makePrototype(con, true));
            source.println("{");
            source.println("    if (!s_class.is_init() && !init_class())");
            source.printlnWithIndent("        return NULL;");
            source.println();
            // Called with expectObject and isStatic true, so NewObject is invoked on
            // s_class.get_class() with s_cid_ctor_n. The return value reports whether any argument
            // was a declared type, and only then does the generated test also check ok.
            boolean hasStrings = printCallFunction(source, con, declaredType(), true, "NewObject", "s_cid_ctor_" + n, true, params, false);
            source.println("    if (" + (hasStrings ? "!ok || " : "") + "rc_j == NULL)");
            source.printlnWithIndent("        return NULL;");
            source.println();
            // The new jobject is wrapped in the user class when userName is set; tracked classes
            // also record the object so later attach calls find it.
            source.println("    " + cClass + " obj = new " + getUserName() + "(rc_j);");
            if (trackObjects) {
                source.println("    set_tracker(obj);");
                source.println();
            }
            source.println("    return obj;");
            source.println("}");
            source.println();
            n++;
        }
        n = 1;
        // Each Java method becomes a member function that calls the Java method on m_object and
        // converts the result back to a C value.
        for (MethodDeclaration method : methods) {
            TypeMirror returnType = method.getReturnType();
            Collection<ParameterDeclaration> params = method.getParameters();
            header.println("    " + makePrototype(method, false) + ";");
            header.println();
            // A null return type is treated as void here and everywhere else, giving "V"
            // signatures and no rc variables.
            boolean voidReturn = returnType == null || returnType instanceof VoidType;
            printSeparator(source);
            iDeclared = false;
            // A static Java method still gets a body, but it carries an #error, since the
            // generated call always targets an object.
            if (method.getModifiers().contains(Modifier.STATIC)) {
                source.println("#error Unable to deal with static methods at present");
                source.println();
            }
            source.println(makePrototype(method, true));
            source.println("{");
            // The JNI call is chosen by return type: int gives CallIntMethod, void CallVoidMethod,
            // and every reference type CallObjectMethod.
            String functionName = "Call" + getFunctionType(returnType) + "Method";
            // Persistent classes pass true for weakReference, so the generated body takes a fresh
            // local reference to m_object before calling.
            printCallFunction(source, method, returnType, false, functionName, "s_mid_" + method.getSimpleName() + "_" + n, false, params, persistent);
            if (!voidReturn) {
                // Converts the rc_j declared by printCallFunction into the C value rc that the
                // function returns.
                makeCObject(source, "rc", returnType, JniStylePolicy.STANDARDC, false);
                source.println("    return rc;");
            }
            source.println("}");
            source.println();
            n++;
        }
        
        // Each native method yields a header declaration, an extern "C" JNI entry point, and a
        // static member that converts arguments, calls the C++ implementation and converts the
        // result back.
        for (MethodDeclaration nativeMethod : nativeMethods) {
            TypeMirror returnType = nativeMethod.getReturnType();
            Collection<ParameterDeclaration> params = nativeMethod.getParameters();
            boolean voidReturn = returnType == null || returnType instanceof VoidType;
            String cppProto = makePrototype(nativeMethod, false);
            String virtMod = userName != null ? "virtual " : "";
            String pureVirt = userName != null ? " = 0" : "";
            // @JniSafeReturn clears keepMemory for the return conversion, so no memory-leak #error
            // is emitted for an allocated return value.
            boolean wontLeak = nativeMethod.getAnnotation(JniSafeReturn.class) != null;
            boolean dispose = nativeMethod.getAnnotation(JniFinalize.class) != null;
            // A @JniFinalize native gets no user-facing declaration; its body below only releases
            // the C++ object.
            if (userName == null && !dispose) {
                // If we have a user name, then the user provides the implementation...
                // Finalizer methods can never be provided by users -- we implement the method
                header.println("    // native method: to be provided by user");
                header.println("    " + virtMod + cppProto + pureVirt + ";");
                header.println();
            }
            printSeparator(source);
            iDeclared = false;
            if (nativeMethod.getModifiers().contains(Modifier.STATIC)) {
                source.println("#error Unable to deal with static methods at present");
                source.println();
            }
            // The entry point only forwards to the private static member of the same name, which
            // the class's friend declaration lets it reach.
            source.println("extern \"C\" JNIEXPORT " + makeJniPrototype(nativeMethod, "JNICALL ", true, true) + ";");
            source.println();
            source.println(makeJniPrototype(nativeMethod, "JNICALL ", true, true));
            source.println("{");
            StringBuffer wrap = new StringBuffer();
            wrap.append("    ");
            if (!voidReturn)
                wrap.append("return ");
            wrap.append(cClass);
            wrap.append("_c::");
            wrap.append(nativeMethod.getSimpleName());
            // The argument list always starts with s_env and obj_jj, so there is always a trailing
            // ", " to strip after the loop.
            wrap.append("(s_env, obj_jj, ");
            for (ParameterDeclaration p : params) {
                wrap.append(p.getSimpleName() + "_j, ");
            }
            wrap.setLength(wrap.length() - 2);
            wrap.append(");");
            source.println(wrap.toString());
            source.println("}");
            source.println();
            // Defines the private static member with unmangled name and param1_j.. names, the form
            // the body below refers to.
            source.println(makeJniPrototype(nativeMethod, cClass + "_c::", false, false));
            source.println("{");
            // The non-persistent form sets up through jni_base_always_release.
            if (persistent) {
                source.println("    jni_base::setup(s_env);");
            } else {
                source.println("    jni_base_always_release::setup(s_env);");
            }
            // If attach cannot load the class or wrap the object, ok is false and the C++ call is
            // skipped.
            source.println("    " + cClass  + " obj = " + cClass + "_c::attach(obj_jj);");
            source.println("    bool ok = (obj != NULL);");
            source.println();
            if (!dispose) {
                int i = 1;
                for (ParameterDeclaration p : params) {
                    TypeMirror param = p.getType();
                    // Each Java argument becomes paramN; arrays also get paramN_n, holding the
                    // length.
                    makeCObject(source, "param" + i, param, getJniStylePolicy(p), false);
                    i++;
                }
                StringBuffer sb = new StringBuffer();
                if (!voidReturn) {
                    // rc starts at the type's fail value, so a skipped call still returns a
                    // defined value.
                    source.println("    " + getCClassName(returnType, this) + " rc = " + getFailValue(returnType) + ";");
                    sb.append("rc = ");
                }
                sb.append("obj->"); sb.append(nativeMethod.getSimpleName()); sb.append("(");
                i = 1;
                for (ParameterDeclaration p : params) {
                    TypeMirror param = p.getType();
                    sb.append("param" + i + ", ");
                    // Array arguments are passed to the C++ implementation as a pointer plus a
                    // length, matching the STANDARDC prototype.
                    if (param instanceof ArrayType)
                        sb.append("param" + i + "_n, ");
                    i++;
                }
                if (params.size() > 0)
                    sb.setLength(sb.length() - 2);
                sb.append(");");
                source.println("    if (ok)");
                source.printlnWithIndent("        " + sb.toString());
                source.println();
                if (!voidReturn) {
                    // Converts rc into rc_j. keepMemory is true unless @JniSafeReturn was given,
                    // so allocated results are flagged with an #error.
                    makeJavaObject(source, "rc", returnType, JniStylePolicy.STANDARDC, !wontLeak);
                    source.println();
                }
                // Frees the C copies made for strings and arrays of strings or primitives; the
                // flag only decides whether a blank line follows.
                boolean release = false;
                i = 1;
                for (ParameterDeclaration p : params) {
                    TypeMirror param = p.getType();
                    release |= releaseCObject(source, "param" + i, param);
                    i++;
                }
                if (release)
                    source.println();
                source.println("    jni_base_always_release::release_all();");
                if (!voidReturn) {
                    source.println();
                    source.println("    return rc_j;");
                }
            } else {
                // The finalize hook skips argument handling entirely and only releases the
                // attached C++ object.
                source.println("    if (ok)");
                source.printlnWithIndent("        obj->release();");
            }
            source.println("}");
            source.println();
        }
        // The constructor takes an existing jobject and hands it to the base class along with
        // defaults for any cMembers.
        header.println("protected:"); // Use 'protected' so that user classes can access the constructor
        header.print("    inline " + cClass + "_c(jobject object) : " + baseName + "(object)");
        if (cMembers != null) {
            for (CMember cMember : cMembers) {
                header.print(", " + cMember.getName() + "(" + cMember.getDefValue() + ")");
            }
        }
        header.println(" {}");
        // Declared only for non-trivial classes, matching the definition emitted in the source.
        if (!trivial)
            header.println("    static bool init_class();");
        if (trackObjects) {
            header.println("    static void set_tracker(" + cClass + " cobject);");
            header.println("    static " + cClass + " makeCObject(jobject object);");
        }
        if (needAttach) {
            header.println("    static " + cClass + " attach(jobject object_j);");
        }
        header.println();
        header.println("private:");
        for (MethodDeclaration nativeMethod : nativeMethods) {
            header.println("    static " + makeJniPrototype(nativeMethod, null, false, true) + ";");
        }
        if (!nativeMethods.isEmpty())
            header.println();
        // Declarations of the same statics defined at the start of writeStub, in the same order.
        if (!trivial) {
            header.println("    static jni_class s_class;");
            for (int i = 1; i <= constructors.size(); i++) {
                header.println("    static jmethodID s_cid_ctor_" + i + ";");
            }
            n = 1;
            for (MethodDeclaration method : methods) {
                header.println("    static jmethodID s_mid_" + method.getSimpleName() + "_" + n++ + ";");
            }
            if (trackerField != null) {
                header.println("    static jfieldID  s_fid_tracker;");
                header.println("    static std::vector<" + cClass + "> s_objects;");
            }
            if (!nativeMethods.isEmpty()) {
                header.println("    static const JNINativeMethod s_natives[];");
            }
        }
        // Classes with natives list jni_base as a friend through makeFriends, so this block is
        // written for them even when no other class asked for access.
        if (!friends.isEmpty() || !nativeMethods.isEmpty()) {
            header.println();
            for (String friend : friends) {
                header.println("    friend class " + friend + ";");
            }
            for (MethodDeclaration nativeMethod : nativeMethods) {
                // Lets the extern "C" JNI entry point call the private static member it forwards
                // to.
                header.println("    friend " + makeJniPrototype(nativeMethod, "JNICALL ", true, true) + ";");
            }
        }
        header.println("};");
        header.println();
    }
    
    /**
     * Marks the start of a class's output.
     */
    static void printBigSeparator(PrettyPrintStream stream) {
        stream.println("//==========================================================================");
        stream.println();
    }

    /**
     * Marks the start of a generated function.
     */
    static void printSeparator(PrettyPrintStream stream) {
        stream.println("//--------------------------------------------------------------------------");
        stream.println();
    }

    /**
     * Emits one id lookup into init_class. Style 'c' gives s_cid_ctor_n and looks up "<init>",
     * style 'm' gives s_mid_<name>_n, and style 'f' gives s_fid_tracker through GetFieldID. For
     * method int size() with n = 2: s_mid_size_2 = s_env->GetMethodID(clazz, "size", "()I");
     */
    private void printIdSetup(PrettyPrintStream source, char style, String name,  int n, TypeMirror returnType, Collection<ParameterDeclaration> params) {
        StringBuffer line = new StringBuffer();
        String id = "s_" + style + "id_" + (style == 'f' ? "tracker" : name);
        if (n > 0)
            id += "_" + n;
        line.append("    ");
        line.append(id);
        line.append(" = s_env->");
        line.append(style == 'f' ? "GetFieldID" : "GetMethodID");
        line.append("(clazz, \"");
        line.append(style == 'c' ? "<init>" : name);
        line.append("\", \"");
        // Constructors pass a null return type, which getSignature turns into "V", giving for
        // example "(I)V".
        appendMethodSignature(line, returnType, params);
        line.append("\");");
        source.println(line.toString());
        if (maker.debugMode())
            source.println("    if (" + id + " == NULL) fprintf(stderr, \"Can't find " + (style == 'f' ? "field" : "method") + " '" + name + "' in '" + td.getSimpleName() + "'\");");
        // Every lookup is ANDed into ok, so one missing member makes init_class fail.
        source.println("    ok &= (" + id + " != NULL);");
    }

    /**
     * With null params only the type signature is written, the form field lookups need; otherwise
     * the parameters are wrapped in parentheses before the return type.
     */
    private void appendMethodSignature(StringBuffer line, TypeMirror returnType, Collection<ParameterDeclaration> params) {
        if (params != null) {
            line.append("(");
            for (ParameterDeclaration param : params) {
                line.append(getSignature(param.getType()));
            }
            line.append(")");
        }
        line.append(getSignature(returnType));
    }    

    /**
     * Emits the body of a C++-to-Java call. It declares rc_j and ok, initialises the classes that
     * array elements need, converts each argument to paramN_j, makes the call, deletes argument
     * references, and optionally turns a pending Java exception into a C++ exception. It returns
     * whether any argument had a declared type.
     */
    private boolean printCallFunction(PrettyPrintStream source, ExecutableDeclaration method, TypeMirror returnType, boolean expectObject, String function, String id, boolean isStatic, Collection<ParameterDeclaration> params, boolean weakReference) {
        boolean allocatesMem = false;
        
        // Analyse the parameters to see what we need to do ...
        for (ParameterDeclaration p : params) {
            TypeMirror param = p.getType();
            if (param instanceof DeclaredType)
                allocatesMem = true;
        }
        boolean voidReturn = returnType == null || returnType instanceof VoidType;
        if (!voidReturn)
            source.println("    " + getJniTypeName(returnType) + " rc_j = " + getFailValue(returnType) + ";");
        source.println("    bool ok = true;");
        source.println();
        boolean needString = false;
        // NewObjectArray needs the element class up front. Arrays of wrapped classes therefore
        // initialise those classes, and arrays of String initialise jni_base's string class.
        Set<StubbedClass> classesNeeded = new HashSet<StubbedClass>();
        for (ParameterDeclaration p : params) {
            TypeMirror param = p.getType();
            if (param instanceof ArrayType) {
                ArrayType aParam = (ArrayType)param;
                TypeMirror aType = aParam.getComponentType();
                if (aType instanceof DeclaredType) {
                    DeclaredType dType = (DeclaredType)aType;
                    StubbedClass sc = maker.getClass(dType.getDeclaration());
                    if (sc != null) {
                        classesNeeded.add(sc);
                        continue;
                    }
                    if (dType.getDeclaration().getQualifiedName().equals("java.lang.String")) {
                        needString = true;
                        continue;
                    }
                }
            }
        }
        if (needString) {
            source.println("    jni_base::init_string();");
            source.println();
        }
        if (!classesNeeded.isEmpty()) {
            for (StubbedClass sc : classesNeeded) {
                source.println("    " + sc.shortName() + "_c::init_class();");
            }
            source.println();
        }
        // Conversions run in order and each is guarded by ok, so the first failure stops the rest
        // and skips the call.
        int n = 1;
        for (ParameterDeclaration p : params) {
            TypeMirror param = p.getType();
            makeJavaObject(source, "param" + n, param, getJniStylePolicy(p), false);
            n++;
        }
        source.println("    if (ok)");
        source.println("    {");
        StringBuffer line = new StringBuffer();
        line.setLength(0);
        line.append("        ");
        if (!voidReturn) {
            line.append("rc_j = ");
            // CallObjectMethod returns jobject, so a String result is cast to jstring for rc_j.
            if (isStringType(returnType))
                line.append("(jstring)");
        }
        line.append("s_env->");
        line.append(function);
        line.append("(");
        String callObject;
        // The strong local reference keeps the object alive for the call. If it is NULL the Java
        // object has been collected, and a std::runtime_error is thrown.
        if (weakReference) {
            source.println("        jobject strong_object = s_env->NewLocalRef(m_object);");
            source.println("        if(strong_object == NULL)");
            source.printlnWithIndent("            throw std::runtime_error(\"Attempt to call a method on an object that has been garbage collected\");");
            callObject = "strong_object";
        } else if (isStatic) {
            callObject = "s_class.get_class()";
        } else {
            callObject = "m_object";
        }
        line.append(callObject);
        line.append(", ");
        line.append(id);
        line.append(", ");
        // callObject and id always precede the arguments, so the final ", " strip always removes a
        // separator.
        for (int i = 1 ; i <= params.size(); i++) {
            line.append("param");
            line.append(i);
            line.append("_j, ");
        }
        line.setLength(line.length() - 2);
        line.append(");");
        source.println(line.toString());
        if (maker.debugMode())
            source.println("        if (s_env->ExceptionOccurred()) s_env->ExceptionDescribe();");
        // The extra local reference is dropped right after the call so it does not outlive this
        // function body.
        if (weakReference) {
            source.println("        s_env->DeleteLocalRef(strong_object);");
            callObject = "strong_object";
        }
        source.println("    }");
        source.println();
        // releaseJavaObject acts only on string and array arguments, deleting their local
        // references; other arguments are left alone.
        if (allocatesMem) {
            source.println();
            n = 1;
            for (ParameterDeclaration p : params) {
                TypeMirror param = p.getType();
                releaseJavaObject(source, "param" + n, param);
                n++;
            }
        }
        Collection<ReferenceType> thrownTypes = method.getThrownTypes();
        JniThrows throwAnn = method.getAnnotation(JniThrows.class);
        // @JniThrows on the method overrides the maker's default. ALWAYS always adds the handler,
        // DECLARED adds it only when the Java method has a throws clause, and any other policy
        // adds none.
        JniExceptionPolicy exceptionPolicy = throwAnn != null ? throwAnn.value() : maker.getExceptionPolicy();
        boolean createExceptionHandler;
        switch (exceptionPolicy) {
        case ALWAYS:
            createExceptionHandler = true;
            break;
        case DECLARED:
            createExceptionHandler = !thrownTypes.isEmpty();
            break;
        default:
            createExceptionHandler = false;
            break;
        }
        if (createExceptionHandler) {
            // The generated handler clears the pending Java exception and rethrows its toString()
            // text as std::logic_error.
            source.println("if (s_env->ExceptionCheck()) {");
            source.println("jthrowable exc = s_env->ExceptionOccurred();");
            source.println("s_env->ExceptionClear();");
            source.println("jclass cls = s_env->GetObjectClass(exc);");
            source.println("jmethodID mid = s_env->GetMethodID(cls, \"toString\", \"()Ljava/lang/String;\");");
            source.println("jstring excMessage = (jstring) s_env->CallObjectMethod(exc, mid);");
            source.println("const char *message = (const char *) s_env->GetStringUTFChars(excMessage, NULL);");
            source.println("std::string cExcText(\"Exception thrown by JniStubs : \");");
            source.println("cExcText += message;");
            source.println("s_env->ReleaseStringUTFChars(excMessage, message);");
            source.println("s_env->DeleteLocalRef(exc);");
            source.println("throw std::logic_error(cExcText);");
            source.println("}");
        }
        // Only enum and primitive results, and the object result of a constructor, are converted
        // without an #error marker.
        if (returnType != null) {
            if (isStringType(returnType)) {
                source.println("#error String return values not handled correctly yet");
            } else if (!expectObject && !voidReturn && returnType instanceof DeclaredType && !(returnType instanceof EnumType)) {
                source.println("#error Object return values not handled correctly yet");
            }
            if (returnType instanceof ArrayType) {
                source.println("#error Array return values not handled correctly yet");
            }
        }
        return allocatesMem;
    }
    
    /**
     * Declares paramName_j as the JNI form of the C value paramName. Strings and arrays may be
     * NULL and allocate Java memory; primitives are cast; enums use the enum's create(); wrapped
     * objects pass their m_object. For an int[] in STANDARDC style it emits NewIntArray(param1_n)
     * and then SetIntArrayRegion.
     */
    private void makeJavaObject(PrettyPrintStream source, String paramName, TypeMirror param, JniStylePolicy style, boolean keepMemory) {
        String javaName = paramName + "_j";
        StringBuffer line = new StringBuffer();
        String jniType = getJniTypeName(param);
        line.append(javaName);
        line.append(" = ");
        boolean checkMem = false;
        boolean couldBeNull = false;
        
        if (param instanceof ArrayType) {
            ArrayType aParam = (ArrayType)param;
            TypeMirror componentType = aParam.getComponentType();
            // Only STLVECTOR needs a length computed here; in STANDARDC style paramName_n is
            // already a function parameter.
            switch (style) {
            case STLVECTOR:
                source.println("    unsigned int " + paramName + "_n = (" + paramName + " != NULL) ? "+  paramName + "->size() : 0;");
                break;
            }
            if (componentType instanceof DeclaredType) {
                line.append("s_env->NewObjectArray(");
                line.append(paramName);
                line.append("_n, ");
                // The element class of a wrapped-class array comes from that wrapper's s_class,
                // which printCallFunction has already initialised.
                StubbedClass sc = maker.getClass(componentType);
                if (sc != null) {
                    String elementClass = sc.shortName();
                    line.append(elementClass + "_c::s_class.get_class()");
                } else if (isStringType(componentType)) {
                    line.append("jni_base::s_string.get_class()");
                } else {
                    source.println("#error Can't find class name for " + componentType);
                }
                line.append(", NULL)");
            } else if (componentType instanceof PrimitiveType) {
                line.append("s_env->New"); line.append(getFunctionType(componentType)); line.append("Array(");
                line.append(paramName);
                line.append("_n)");
            } else {
                source.println("#error Can't create arrays of " + componentType);
            }
            // Arrays and strings allocate Java objects, so the result is checked and a NULL C
            // input is allowed.
            checkMem = true;
            couldBeNull = true;
        } else if (isStringType(param)) {
            line.append("s_env->NewStringUTF(");
            line.append(paramName);
            line.append(")");
            checkMem = true;
            couldBeNull = true;
        } else if (param instanceof PrimitiveType) {
            line.append("(");
            line.append(jniType);
            line.append(")");
            line.append(paramName);
        } else if (param instanceof EnumType) {
            EnumType eType = (EnumType)param; 
            StubbedEnum se = maker.getEnum(eType, false);
            line.append(se.shortName() + "::create(" + paramName + ")");
        } else {
            line.append("(");
            line.append(paramName);
            line.append(" != NULL) ? ");
            line.append(paramName);
            line.append("->m_object : NULL");
        }
        line.append(";");
        // A NULL C value leaves paramName_j NULL without clearing ok; only a failed allocation for
        // a non-NULL value does.
        if (couldBeNull) {
            source.println("    " + jniType + " " + javaName + " = NULL;");
            source.println("    if (ok && " + paramName + " != NULL) {");
            source.println("        " + line.toString());
            source.println("        ok = (" + javaName + " != NULL);");
            source.println("    }");
        } else {
            source.println("    " + jniType + " " + line.toString());
            if (checkMem)
                source.println("    ok = (" + javaName + " != NULL);");
        }
        
        // keepMemory marks a value whose Java allocation is not released in this function, and
        // that case is flagged with an #error.
        if (checkMem && keepMemory) {
            source.println("#error Memory leak here...");
        }
        
        if (param instanceof ArrayType) {
            ArrayType aParam = (ArrayType)param;
            TypeMirror componentType = aParam.getComponentType();
            if (componentType instanceof DeclaredType) {
                // Object arrays are filled element by element; a NULL C element leaves the Java
                // slot NULL.
                declareI(source);
                source.println("    for (i = 0 ; i < " + paramName + "_n ; i++)");
                source.println("    {");
                switch (style) {
                case STANDARDC:
                    source.println("        " + getCClassName(componentType, this) + " elem = " + paramName + "[i];");
                    break;
                case STLVECTOR:
                    source.println("        " + getCClassName(componentType, this) + " elem = (*" + paramName + ")[i];");
                    break;
                }
                boolean stringArray = isStringType(componentType);
                source.println("        if (elem != NULL)");
                source.println("        {");
                if (!stringArray) {
                    source.println("            s_env->SetObjectArrayElement(" + javaName + ", i, elem->m_object);");
                } else {
                    source.println("            jobject string = s_env->NewStringUTF(elem);");
                    source.println("            s_env->SetObjectArrayElement(" + javaName + ", i, string);");
                    source.println("            s_env->DeleteLocalRef(string);");
                }
                if (maker.debugMode())
                    source.println("            if (s_env->ExceptionOccurred()) { fprintf(stderr, \"Can't initialise array\\n\"); s_env->ExceptionDescribe(); }");
                source.println("        }");
                source.println("    }");
            } else if (componentType instanceof PrimitiveType) {
                switch (style) {
                case STANDARDC:
                    String paramType = getJniTypeName(componentType);
                    source.println("    if (ok && " + paramName + " != NULL)");
                    source.println("        s_env->Set" + getFunctionType(componentType) + "ArrayRegion(" + javaName + ", 0, " + paramName + "_n, (" + paramType + "*)" + paramName + ");");
                    break;
                case STLVECTOR:
                    declareI(source);
                    source.println("    if (ok)");
                    // Vector elements are copied in blocks of 64 through a stack buffer: for
                    // paramName_n = 150 the blocks are 64, 64 and 22.
                    source.printlnWithIndent("        for (i = 0 ; i < " + paramName + "_n ; i += 64) {");
                    source.println("            " + getCClassName(componentType, this) + " elem[64];");
                    source.println("            unsigned int n = (i + 64 <= " + paramName + "_n) ? 64 : " + paramName + "_n - i;");
                    source.println("            for (unsigned int j = 0 ; j < n ; j++)");
                    source.println("                elem[j] = (*" + paramName + ")[i+j];");
                    source.println("            s_env->Set" + getFunctionType(componentType) + "ArrayRegion(" + javaName + ", i, n, elem);");
                    source.println("        }");
                    break;
                }
            } else {
                source.println("#error Can't convert arrays of " + getJniTypeName(componentType) + " to Java");
            }
        }
        source.println();
    }

    /**
     * JNI booleans are turned into bool by comparing with JNI_FALSE, so any nonzero jboolean
     * becomes true.
     */
    private String convertFromJavaPrimitive(String paramName, PrimitiveType type) {
        if (type.getKind() == PrimitiveType.Kind.BOOLEAN) {
            return "(" + paramName + " != JNI_FALSE)";
        } else {
            return paramName;
        }
    }

    /**
     * Declares the generated loop variable at most once per function; every function writer resets
     * iDeclared first.
     */
    private void declareI(PrettyPrintStream source) {
        if (!iDeclared) {
            source.println("    unsigned int i;");
            iDeclared = true;
        }
    }

    /**
     * Only strings and arrays got a local reference from makeJavaObject; the result tells the
     * caller whether anything was emitted.
     */
    private boolean releaseJavaObject(PrettyPrintStream source, String paramName, TypeMirror param) {
        if (!(param instanceof ArrayType || isStringType(param)))
            return false;
        source.println("    if (" + paramName + "_j != NULL)");
        source.printlnWithIndent("        s_env->DeleteLocalRef(" + paramName + "_j);");
        return true;
    }

    /**
     * The reverse of makeJavaObject: declares the C value paramName from paramName_j. Arrays get a
     * new[] buffer plus paramName_n, strings string_from_java, enums the enum's fromJava,
     * primitives a cast, and wrapped objects the wrapper's attach.
     */
    private void makeCObject(PrettyPrintStream source, String paramName, TypeMirror param, JniStylePolicy style, boolean keepMemory) {
        String javaName = paramName + "_j";
        StringBuffer line = new StringBuffer();
        String cppType = null;
        if (param instanceof ArrayType) {
            ArrayType aParam = (ArrayType)param;
            String cppComponentType = getCClassName(aParam.getComponentType(), this);
            switch (style) {
            case STANDARDC:
                cppType = cppComponentType + " *";
                break;
            case STLVECTOR:
                cppType = "std::vector<" + cppComponentType + " > *";
                break;
            }
        } else {
            cppType = getCClassName(param, this);
        }
        line.append(paramName);
        line.append(" = ");
        boolean checkMem = false;
        if (param instanceof ArrayType) {
            ArrayType aParam = (ArrayType)param;
            // A NULL Java array gives length 0.
            source.println("    unsigned int " + paramName + "_n = (" + javaName + " != NULL) ? s_env->GetArrayLength(" + javaName + ") : 0;");
            switch (style) {
            case STANDARDC:
                line.append("new " + getCClassName(aParam.getComponentType(), this) + " [" + paramName + "_n]");
                break;
            case STLVECTOR:
                line.append("new " + cppType);
                break;
            }
            checkMem = true;
        } else if (isStringType(param)) {
            line.append("string_from_java(");
            line.append(javaName);
            line.append(")");
            checkMem = true;
        } else if (param instanceof EnumType) {
            EnumType eType = (EnumType)param; 
            StubbedEnum se = maker.getEnum(eType, false);
            line.append("(");
            line.append(cppType);
            line.append(")");
            line.append(se.shortName() + "::fromJava(" + javaName + ")");
        } else if (param instanceof PrimitiveType) {
            PrimitiveType type = (PrimitiveType)param;
            line.append("(");
            line.append(cppType);
            line.append(")");
            line.append(convertFromJavaPrimitive(javaName, type));
        } else {
            line.append(cppType);
            line.append("_c::attach(");
            line.append(javaName);
            line.append(")");
            checkMem = true;
        }
        line.append(";");
        // Allocating conversions are skipped for a NULL Java value and clear ok when they yield
        // NULL.
        if (checkMem) {
            source.println("    " + cppType + " " + paramName + " = NULL;");
            source.println("    if (ok && " + javaName + " != NULL) {");
            source.println("        " + line.toString());
            source.println("        ok = (" + paramName + " != NULL);");
            source.println("    }");
        } else {
            source.println("    " + cppType + " " + line.toString());
        }
        
        if (checkMem && keepMemory) {
            source.println("#error Memory leak here");
        }
        
        source.println();
        // Arrays are cleared first so that the release step's delete[] loop meets NULL in every
        // slot not filled in.
        if (param instanceof ArrayType) {
            ArrayType aParam = (ArrayType)param;
            if (style == JniStylePolicy.STLVECTOR)
                source.println("#error STLVECTOR style not supported for arrays transferred from JAVA->C++");
            TypeMirror componentType = aParam.getComponentType();
            if (isStringType(componentType))
                declareI(source);
            source.println("    if (ok)");
            if (isStringType(componentType)) {
                source.printlnWithIndent("        for (i = 0 ; i < "+ paramName + "_n ; i++)");
                source.printlnWithIndent("            " + paramName + "[i] = NULL;");
            } else {
                source.printlnWithIndent("        memset(" + paramName + ", 0, " + paramName + "_n * sizeof(" + paramName + "[0]));");
            }
            source.println();
            if (isStringType(componentType)) {
                declareI(source);
                // The loop stops at the first string that fails to convert, and the local
                // reference is deleted even for NULL elements.
                source.println("    for (i = 0 ; i < "+ paramName + "_n && ok ; i++)");
                source.println("    {");
                source.println("        jstring arg_j = (jstring) s_env->GetObjectArrayElement(" + javaName + ", i);");
                source.println("        if (arg_j != NULL)");
                source.println("        {");
                source.println("            " + paramName + "[i] = string_from_java(arg_j);");
                source.println("            ok = (" + paramName + "[i] != NULL);");
                source.println("        }");
                source.println("        s_env->DeleteLocalRef(arg_j);");
                source.println("    }");
            } else if (componentType instanceof PrimitiveType) {
                switch (style) {
                case STANDARDC:
                    // Primitive arrays are copied in one GetArrayRegion call straight into the
                    // new[] buffer, cast to the JNI element pointer.
                    source.println("    if (ok && " + javaName + " != NULL)");
                    String cast = "(" + getJniTypeName(componentType) + " *)";
                    source.printlnWithIndent("        s_env->Get" + getFunctionType(componentType) + "ArrayRegion(" + javaName + ", 0, " + paramName + "_n, " + cast + paramName + ");");
                    break;
                default:
                    source.println("#error Style " + style + " not supported for arrays of " + getJniTypeName(componentType) + " from JAVA->C++");
                    break;
                }
            } else {
                source.println("#error Can't convert arrays of " + getJniTypeName(componentType) + " from JAVA->C++");
            }
            source.println();
        }
    }

    /**
     * Frees what makeCObject allocated for strings and for arrays of strings or primitives; it
     * returns true when it emitted a line.
     */
    private boolean releaseCObject(PrettyPrintStream source, String paramName, TypeMirror param) {
        if (param instanceof ArrayType) {
            ArrayType aParam = (ArrayType)param;
            TypeMirror componentType = aParam.getComponentType();
            if (isStringType(componentType)) {
                source.println("    if (" + paramName + " != NULL)");
                source.println("    {");
                declareI(source);
                source.println("        for (i = 0 ; i < " + paramName + "_n ; i++)");
                source.printlnWithIndent("            delete[] " + paramName + "[i];");
                source.println("        delete[] " + paramName + ";");
                source.println("    }");
                return true;
            } else if (componentType instanceof PrimitiveType) {
                source.println("    delete[] " + paramName + ";");
                return true;
            }
        } else if (isStringType(param)) {
            source.println("    delete (char *)" + paramName + ";");
            return true;
        }
        return false;
    }

    /**
     * Builds JNI type signatures: int gives "I", a String[] gives "[Ljava/lang/String;", a nested
     * class gives "Lp/Outer$Inner;". Unhandled kinds come back wrapped in "?" so they stand out in
     * the output.
     */
    private String getSignature(TypeMirror type) {
        if (type == null || (type instanceof VoidType))
            return "V";
        if (type instanceof PrimitiveType) {
            PrimitiveType pType = (PrimitiveType)type;
            switch (pType.getKind()) {
            case BOOLEAN:
                return "Z";
            case BYTE:
                return "B";
            case CHAR:
                return "C";
            case SHORT:
                return "S";
            case INT:
                return "I";
            case LONG:
                return "J";
            case FLOAT:
                return "F";
            case DOUBLE:
                return "D";
            }
        } else if (type instanceof ArrayType) {
            ArrayType aType = (ArrayType)type;
            TypeMirror component = aType.getComponentType();
            return "[" + getSignature(component);
        } else if (type instanceof DeclaredType) {
            DeclaredType dType = (DeclaredType)type;
            return "L" + getBinaryName(dType) + ";";
        }
        return "?" + type.toString() + "?";
    }

    /**
     * Walks up the containing types recursively, joining nested names with '$' onto the
     * slash-separated top-level name.
     */
    static String getBinaryName(DeclaredType type) {
        DeclaredType containing = type.getContainingType();
        TypeDeclaration declaration = type.getDeclaration();
        if (containing == null)
            return declaration.getQualifiedName().replace('.', '/');
        else
            return getBinaryName(containing) + "$" + declaration.getSimpleName();
    }
    
    /**
     * Supplies the <X> in Call<X>Method, New<X>Array, Get/Set<X>ArrayRegion and Get/Set<X>Field;
     * every non-primitive type maps to "Object".
     */
    private String getFunctionType(TypeMirror type) {
        if (type == null || (type instanceof VoidType))
            return "Void";
        if (type instanceof PrimitiveType) {
            PrimitiveType pType = (PrimitiveType)type;
            switch (pType.getKind()) {
            case BOOLEAN:
                return "Boolean";
            case BYTE:
                return "Byte";
            case CHAR:
                return "Char";
            case SHORT:
                return "Short";
            case INT:
                return "Int";
            case LONG:
                return "Long";
            case FLOAT:
                return "Float";
            case DOUBLE:
                return "Double";
            }
        }
        return "Object";
    }
    
    /**
     * int maps to jint and int[] to jintArray, while any array of declared types is jobjectArray
     * and String is jstring. Other declared types are jobject.
     */
    public String getJniTypeName(TypeMirror type) {
        if (type == null || (type instanceof VoidType))
            return "void";
        if (type instanceof PrimitiveType) {
            PrimitiveType pType = (PrimitiveType)type;
            switch (pType.getKind()) {
            case BOOLEAN:
                return "jboolean";
            case BYTE:
                return "jbyte";
            case CHAR:
                return "jchar";
            case SHORT:
                return "jshort";
            case INT:
                return "jint";
            case LONG:
                return "jlong";
            case FLOAT:
                return "jfloat";
            case DOUBLE:
                return "jdouble";
            }
        } else if (type instanceof ArrayType) {
            ArrayType aType = (ArrayType)type;
            TypeMirror component = aType.getComponentType();
            if (component instanceof DeclaredType)
                return "jobjectArray";
            return getJniTypeName(component) + "Array";
        } else if (type instanceof DeclaredType) {
            DeclaredType dType = (DeclaredType)type;
            TypeDeclaration td = dType.getDeclaration();
            if (td.getQualifiedName().equals("java.lang.String"))
                return "jstring";
            return "jobject";
        }
        return "/* " + type.toString() + " */";
    }
    
    /**
     * byte maps to char, char to unsigned short and long to jlong. String is const char * and
     * Class is jclass, and a wrapped class becomes its handle typedef. A null context gives enum
     * names as seen from outside any class. Unmapped types produce a comment naming the type and
     * its mirror class.
     */
    public String getCClassName(TypeMirror type, StubbedClass context) {
        if (type == null || (type instanceof VoidType))
            return "void";
        if (type instanceof PrimitiveType) {
            PrimitiveType pType = (PrimitiveType)type;
            switch (pType.getKind()) {
            case BOOLEAN:
                return "bool";
            case BYTE:
                return "char";
            case CHAR:
                return "unsigned short";
            case SHORT:
                return "short";
            case INT:
                return "int";
            case LONG:
                return "jlong";
            case FLOAT:
                return "float";
            case DOUBLE:
                return "double";
            }
        }
        if (type instanceof EnumType) {
            EnumType eType = (EnumType)type;
            StubbedEnum se = maker.getEnum(eType, false);
            if (se != null)
                return se.getQualifiedName(context);
        }
        if (type instanceof DeclaredType) {
            DeclaredType dType = (DeclaredType)type;
            TypeDeclaration td = dType.getDeclaration();
            String qualifiedName = td.getQualifiedName();
            if (qualifiedName.equals("java.lang.String"))
                return "const char *";
            if (qualifiedName.equals("java.lang.Class"))
                return "jclass";
            // Now see if the name is something that we're wrapping
            StubbedClass sc = maker.getClass(dType.getDeclaration());
            if (sc != null)
                return sc.shortName();
        }
        return "/*" + type.toString() + "(" + type.getClass().getCanonicalName() + ")*/";
    }
    
    /**
     * The value rc and rc_j start with before the call; void gives null, and no variable is
     * declared in that case.
     */
    public String getFailValue(TypeMirror type) {
        if (type == null || (type instanceof VoidType))
            return null;
        if (type instanceof PrimitiveType) {
            PrimitiveType pType = (PrimitiveType)type;
            switch (pType.getKind()) {
            case BOOLEAN:
                return "false";
            case BYTE:
            case SHORT:
            case INT:
                return "-1";
            case CHAR:
                return "0xFFFF";
            case LONG:
                return "-1ll";
            case FLOAT:
                return "0";
            case DOUBLE:
                return "0";
            }
        }
        return "NULL";
    }

    private boolean isStringType(TypeMirror type) {
        if (type != null && type instanceof DeclaredType) {
            DeclaredType dType = (DeclaredType)type;
            TypeDeclaration td = dType.getDeclaration();
            if (td.getQualifiedName().equals("java.lang.String"))
                return true;
        }
        return false;
    }

    /**
     * Constructors are exposed as create(...) returning this class's handle.
     */
    private String makePrototype(ConstructorDeclaration method, boolean forSource) {
        TypeMirror returnType = declaredType();
        return makePrototype(method, returnType, forSource, "create");
    }
    
    private String makePrototype(MethodDeclaration method, boolean forSource) {
        TypeMirror returnType = method.getReturnType();
        return makePrototype(method, returnType, forSource, method.getSimpleName());
    }

    /**
     * The header form keeps Java parameter names, adds "static" for static methods and resolves
     * enum names inside this class. The source form qualifies the name with the wrapper class and
     * uses param1... For int sum(int[] a) in STANDARDC style that gives "int sum(int * a, unsigned
     * int a_n)" and "int jni_X_c::sum(int * param1, unsigned int param1_n)". An empty list prints
     * "(void)".
     */
    private String makePrototype(ExecutableDeclaration method, TypeMirror returnType, boolean forSource, String name) {
        Collection<ParameterDeclaration> params = method.getParameters();
        Collection<Modifier> modifiers = method.getModifiers();
        StringBuffer decl = new StringBuffer();
        if (modifiers.contains(Modifier.STATIC) && !forSource)
            decl.append("static ");
        decl.append(getCClassName(returnType, forSource ? null : this));
        decl.append(" ");
        if (forSource) {
            decl.append(shortName());
            decl.append("_c::");
        }
        decl.append(name);
        decl.append("(");
        int n = 1;
        for (ParameterDeclaration p : params) {
            TypeMirror param = p.getType();
            String paramName = forSource ? "param" + n : p.getSimpleName();
            if (param instanceof ArrayType) {
                JniStylePolicy style = getJniStylePolicy(p);
                ArrayType aParam = (ArrayType)param;
                switch (style) {
                case STANDARDC:
                    decl.append(getCClassName(aParam.getComponentType(), this) + " * " + paramName + ", unsigned int " + paramName + "_n, ");
                    break;
                case STLVECTOR:
                    decl.append("std::vector<" + getCClassName(aParam.getComponentType(), this) + " > * " + paramName + ", ");
                    break;
                }
            } else {
                decl.append(getCClassName(param, this) + " " + paramName + ", ");
            }
            n++;
        }
        if (!params.isEmpty()) {
            decl.setLength(decl.length() - 2);
        } else {
            decl.append("void");
        }
        decl.append(")");
        return decl.toString();
    }
    
    private static JniStylePolicy getJniStylePolicy(Declaration p) {
        JniStyle jniStyle = p.getAnnotation(JniStyle.class);
        return jniStyle == null ? JniStylePolicy.STANDARDC : jniStyle.value();
    }

    /**
     * Builds a JNI-style signature. For native int f(int x) in p.A with prefix "JNICALL ",
     * mangling and user names on, this gives "jint JNICALL Java_p_A_f__I(JNIEnv * s_env, jobject
     * obj_jj, jint x_j)"; unmangled, unprefixed form gives "jint f(...)".
     */
    private String makeJniPrototype(MethodDeclaration nativeMethod, String prefix, boolean mangle, boolean userNames) {
        String name = nativeMethod.getSimpleName();
        TypeMirror returnType = nativeMethod.getReturnType();
        Collection<ParameterDeclaration> params = nativeMethod.getParameters();
        StringBuffer decl = new StringBuffer();
        decl.append(getJniTypeName(returnType));
        decl.append(" ");
        if (prefix != null)
            decl.append(prefix);
        if (mangle) {
            appendMangledName(decl, name, params);
        } else {
            decl.append(name);
        }
        decl.append("(JNIEnv * s_env, jobject obj_jj, ");
        int n = 1;
        for (ParameterDeclaration p : params) {
            String paramName = userNames ? p.getSimpleName() : "param" + n++;
            decl.append(getJniTypeName(p.getType()) + " " + paramName + "_j, ");
        }
        decl.setLength(decl.length() - 2); // lose 'comma space'
        decl.append(")");
        return decl.toString();
    }

    private void appendMangledName(StringBuffer decl, String name, Collection<ParameterDeclaration> params) {
        decl.append("Java_");
        appendMangledString(decl, td.getQualifiedName());
        decl.append("_");
        appendMangledString(decl, name);
        decl.append("__");
        for (ParameterDeclaration param : params) {
            appendMangledString(decl, getSignature(param.getType()).replace('/', '.'));
        }
    }

    /**
     * Escapes characters the way JNI symbol names require: '.' becomes "_", '_' becomes "_1", ';'
     * becomes "_2" and '[' becomes "_3". Any other non-alphanumeric character becomes "_0" plus
     * four lowercase hex digits, high nibble first, so '$' (0x24) becomes "_00024".
     */
    private void appendMangledString(StringBuffer decl, String name) {
        for (int i = 0 ; i < name.length() ; i++) {
            char c = name.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                decl.append(c);
            } else if (c == '.') {
                decl.append("_"); // To become a domain separator
            } else if (c == '_') {
                decl.append("_1"); // To become an underscore
            } else if (c == ';') {
                decl.append("_2");
            } else if (c == '[') {
                decl.append("_3");
            } else {
                decl.append("_0");
                for (int j = 12 ; j >= 0 ; j -= 4) {
                    int d = (c >> j) & 15;
                    decl.append((char)(d < 10 ? d + '0' : d - 10 + 'a'));
                }
            }
        }
    }

    private boolean isTrivial() {
        // Trivial means no Java constructor or method is called and no other class needs this one
        // initialised or attached.
        return !needInit && !needAttach && constructors.size() == 0 && methods.size() == 0;
    }
    
    /**
     * Only the text after the last dot is kept, prefixed with "jni_": Foo becomes jni_Foo.
     */
    String shortName() {
        String className = td.getSimpleName();
        int dot = className.lastIndexOf('.');
        String name = dot < 0 ? className : className.substring(dot + 1);
        return "jni_" + name;
    }

    void addConstructor(ConstructorDeclaration constructor) {
        constructors.add(constructor);
    }
    
    void addField(FieldDeclaration field) {
        Collection<Modifier> mods = field.getModifiers();
        // Only static final fields become C++ constants; any other field is ignored.
        if (mods.contains(Modifier.FINAL) && mods.contains(Modifier.STATIC)) {
            constants.add(field);
        }
    }

    void setTracker(FieldDeclaration field) {
        trackerField = field;
    }

    void addMethod(MethodDeclaration method) {
        methods.add(method);
    }

    void addNativeMethod(MethodDeclaration method) {
        // A native entry point converts obj_jj through attach and must find the same handle each
        // time, so attach and tracking are both switched on.
        nativeMethods.add(method);
        needAttach = true;
        trackObjects = true;
    }

    /**
     * Analyse all the use of types in this class to see which class's private
     * members this class needs access to.  The javaToC flag tells whether a
     * type is passed from Java to C++ (and so needs an 'attach' function) or
     * from C++ to Java.
     */
    public void makeFriends() {
        // Java method return values travel Java to C++ (javaToC true) and their arguments travel
        // C++ to Java. For native methods it is the reverse. Constructor arguments travel C++ to
        // Java.
        for (ConstructorDeclaration con : constructors) {
            makeFriends(con.getParameters(), false);
        }
        for (MethodDeclaration method : methods) {
            makeFriends(method.getReturnType(), true, false);
            makeFriends(method.getParameters(), false);
        }
        for (MethodDeclaration nativeMethod : nativeMethods) {
            makeFriends(nativeMethod.getReturnType(), false, false);
            makeFriends(nativeMethod.getParameters(), true);
        }
        // Generated code for native methods calls this class's private statics from jni_base,
        // which therefore needs friend access.
        if (!nativeMethods.isEmpty())
            friends.add("jni_base");
    }

    private void makeFriends(Collection<ParameterDeclaration> params, boolean javaToC) {
        if (params != null) {
            for (ParameterDeclaration param : params) {
                // STLVECTOR parameters make the generated header need <vector>.
                if (getJniStylePolicy(param) == JniStylePolicy.STLVECTOR)
                    maker.addInclude("<vector>");
                makeFriends(param.getType(), javaToC, false);
            }
        }
    }

    /**
     * Arrays recurse on their element type with requestInit set, because NewObjectArray needs the
     * element class loaded. A wrapped class gets this class as a friend and, as needed, init and
     * attach flags. Tracking is requested even for this class itself.
     */
    private void makeFriends(TypeMirror type, boolean javaToC, boolean requestInit) {
        if (type instanceof ArrayType) {
            ArrayType aType = (ArrayType)type;
            makeFriends(aType.getComponentType(), javaToC, true);
            return;
        }
        if (type instanceof DeclaredType) {
            DeclaredType dType = (DeclaredType)type;
            TypeDeclaration declaration = dType.getDeclaration();
            // A declared type without a declaration stops generation with an exception naming the
            // type.
            if (declaration == null)
                throw new RuntimeException("Cannot find declaration for type " + dType.toString());
            String qualifiedName = declaration.getQualifiedName();
            // String and Class map to built-in C types and need no wrapper access.
            if (qualifiedName.equals("java.lang.String"))
                return;
            if (qualifiedName.equals("java.lang.Class"))
                return;
            StubbedClass sc = maker.getClass(dType);
            if (sc != null) {
                String name = shortName();
                if (!name.equals(sc.shortName())) {
                    sc.friends.add(name + "_c");
                    if (requestInit)
                        sc.needInit = true;
                    if (javaToC)
                        sc.needAttach = true;
                }
                if (javaToC)
                    sc.trackObjects = true;
                return;
            }
        }
        else if (type instanceof PrimitiveType || type instanceof VoidType) {
            // We can ignore
            return;
        }
        // Enums declared inside td are nested in this wrapper. Every enum used here gets this
        // class as a friend and records which conversion directions it must support.
        if (type instanceof EnumType) {
            EnumType eType = (EnumType)type; 
            StubbedEnum se = maker.getEnum(eType, true);
            if (eType.getContainingType() != null && eType.getContainingType().getDeclaration().equals(td)) {
                se.setContainingClass(this);
                localEnums.add(se); // We want to make these nested
            }
            se.addFriend(this);
            if (javaToC)
                se.fromJavaUsed();
            else
                se.toJavaUsed();
        } else {
            // Types that match no case are only reported on standard output; generation carries
            // on.
            System.out.println(shortName() + " uses unknown type " + type.toString() + " (" + type.getClass().getCanonicalName() + ")");
        }
    }

    public void setFinalized() {
        finalized = true;
    }
}
