/*
 * Generates the C++ side of a JNI bridge for one Java enum: an optional plain C++ enum for the
 * header, and a jnie_ wrapper class in the source that holds the constant names, cached Java enum
 * objects and conversion code in both directions. The constructor reads the JniClassName
 * annotation; callers then record friends, the containing class and which conversions are used,
 * all before writeStub, because those fields decide which members it emits. Without an annotation
 * the C++ value of a constant is its position in the declaration; with one, an s_value table maps
 * positions to the named C++ enum's constants.
 */
package com.torrazo.etc.jnistubs;

import com.sun.mirror.declaration.EnumConstantDeclaration;
import com.sun.mirror.declaration.EnumDeclaration;
import com.sun.mirror.type.EnumType;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This is a C++ stub of an Java enum class. 
 */
public class StubbedEnum {
    private MakeJniStubs maker;
    private EnumType type;
    private EnumDeclaration dec;
    /**
     * Set only by fromJavaUsed and toJavaUsed; each one adds a static method, a method ID and an
     * init_class lookup to the generated class.
     */
    private boolean fromJava = false;
    private boolean toJava = false;
    /**
     * Annotation value, or null; when set, printHeader emits nothing and writeDeclarations emits a
     * forward declaration of that C++ enum instead.
     */
    private String cClassName;
    /**
     * Duplicates are kept, so adding the same class twice emits two identical friend lines.
     */
    private Collection<StubbedClass> friends = new ArrayList();
    private StubbedClass containingClass = null;

    public StubbedEnum(MakeJniStubs maker, EnumType type) {
        this.maker = maker;
        this.type = type;
        dec = type.getDeclaration();
        JniClassName cname = dec.getAnnotation(JniClassName.class);
        cClassName = (cname != null) ? cname.value() : null;
    }

    public void addFriend(StubbedClass outer) {
        friends.add(outer);
    }

    public void fromJavaUsed() {
        fromJava = true;
    }

    public void toJavaUsed() {
        toJava = true;
    }

    /**
     * The annotation name wins; otherwise everything up to the first '$' is dropped, e.g.
     * "Outer$Color" gives "Color", while a name starting with '$' is kept whole since dollar must
     * be above 0.
     */
    public String getLeafName() {
        if (cClassName != null) {
            return cClassName;
        }
        String name = dec.getSimpleName();
        int dollar = name.indexOf('$');
        if (dollar > 0) {
            return name.substring(dollar + 1);
        }
        return name;
    }

    /**
     * Generated lines carry leading spaces, but PrettyPrintStream trims each line and indents from
     * its brace count instead.
     */
    public void printHeader(PrettyPrintStream header) {
        if (cClassName == null) {
            StringBuffer sb = new StringBuffer();
            String leafName = getLeafName();
            // Only top-level enums get their own namespace block; a nested enum is printed with no
            // wrapper, so its declaration lands wherever the caller is writing.
            if (containingClass == null) {
                header.println("namespace jni {");
            }
            sb.append("    enum " + leafName + " { ");
            Collection<EnumConstantDeclaration> constants = dec.getEnumConstants();
            int i = 0;
            for (EnumConstantDeclaration value : constants) {
                // Wraps once the buffer reaches 76 characters; continuation lines start with eight
                // spaces before trimming.
                if (sb.length() >= 76) {
                    header.println(sb.toString());
                    sb.setLength(0);
                    sb.append("        ");
                }
                // Values match declaration order, e.g. RED, GREEN becomes "RED = 0, GREEN = 1, ".
                sb.append(value.toString() + " = " + i + ", ");
                i++;
            }
            // Drops the ", " left after the last constant before closing the enum.
            sb.setLength(sb.length() - 2);
            sb.append(" };");
            header.println(sb.toString());
            if (containingClass == null) {
                header.println("};");
            }
        }
    }

    public void writeStub(PrettyPrintStream source) {
        Collection<EnumConstantDeclaration> constants = dec.getEnumConstants();
        int size = constants.size();
        StubbedClass.printBigSeparator(source);
        source.println("class " + shortName() + " : public jni_static");
        source.println("{");
        source.println("protected:");
        if (toJava) {
            source.println("    static jobject create(unsigned int value);");
        }
        if (fromJava) {
            source.println("    static unsigned int fromJava(jobject value_j);");
        }
        source.println("    static bool init_class();");
        source.println();
        source.println("private:");
        source.println("    static jni_class s_class;");
        if (toJava) {
            source.println("    static jmethodID s_mid_valueof;");
        }
        if (fromJava) {
            source.println("    static jmethodID s_mid_name;");
        }
        // One cached wrapper per constant, indexed by declaration position, filled lazily by
        // create.
        source.println("    static " + shortName() + " s_object[" + size + "];");
        source.println("    static const char * const s_name[" + size + "];");
        if (cClassName != null) {
            source.println("    static const unsigned int s_value[" + size + "];");
        }
        source.println();
        for (StubbedClass friend : friends) {
            source.println("    friend class " + friend.shortName() + "_c;");
        }
        source.println("};");
        source.println();
        StubbedClass.printSeparator(source);
        source.println("jni_class " + shortName() + "::s_class;");
        if (toJava) {
            source.println("jmethodID " + shortName() + "::s_mid_valueof;");
        }
        if (fromJava) {
            source.println("jmethodID " + shortName() + "::s_mid_name;");
        }
        source.println(shortName() + " " + shortName() + "::s_object[" + size + "];");
        source.println();
        source.println("const char * const " + shortName() + "::s_name[" + size + "] =");
        source.println("{");
        StringBuffer sb = new StringBuffer();
        sb.append("    ");
        for (EnumConstantDeclaration cd : constants) {
            String name = cd.getSimpleName();
            if (sb.length() >= 76) {
                source.println(sb.toString());
                sb.setLength(0);
                sb.append("    ");
            }
            // A null simple name becomes a NULL entry, which create treats as "no Java object" and
            // returns NULL for.
            if (name != null) {
                sb.append("\"" + name + "\", ");
            } else {
                sb.append("NULL, ");
            }
        }
        sb.setLength(sb.length() - 2);
        source.println(sb.toString());
        source.println("};");
        source.println();
        // Entries are written unquoted, so the C++ compiler resolves each Java constant name
        // against the annotated C++ enum; a null name becomes ~0u, the same value fromJava returns
        // on failure.
        if (cClassName != null) {
            source.println("const unsigned int " + shortName() + "::s_value[" + size + "] =");
            source.println("{");
            sb.setLength(0);
            sb.append("    ");
            for (EnumConstantDeclaration cd : constants) {
                String name = cd.getSimpleName();
                if (sb.length() >= 76) {
                    source.println(sb.toString());
                    sb.setLength(0);
                    sb.append("    ");
                }
                if (name != null) {
                    sb.append(name + ", ");
                } else {
                    sb.append("~0u, ");
                }
            }
            sb.setLength(sb.length() - 2);
            source.println(sb.toString());
            source.println("};");
            source.println();
        }
        String enumName = StubbedClass.getBinaryName(type);
        StubbedClass.printSeparator(source);
        source.println("bool " + shortName() + "::init_class()");
        source.println("{");
        // FindClass wants the slash form of the binary name, e.g. "a.b.Outer$Color" becomes
        // "a/b/Outer$Color".
        source.println("    jclass clazz = s_env->FindClass(\"" + enumName.replace('.', '/') + "\");");
        source.println("    if (clazz == NULL) {");
        if (maker.debugMode()) {
            source.println("        fprintf(stderr, \"Can't find class '" + enumName + "'\");");
        }
        source.println("        return false;");
        source.println("    }");
        source.println();
        String enumSig = enumName.replace('.', '/');
        source.println("    bool ok = true;");
        if (toJava) {
            // Signature is valueOf(String) returning the enum type itself.
            source.println("    s_mid_valueof = s_env->GetStaticMethodID(clazz, \"valueOf\", \"(Ljava/lang/String;)L" + enumSig + ";\");");
            if (maker.debugMode()) {
                source.println("    if (s_mid_valueof == NULL) fprintf(stderr, \"Can't find method 'valueOf' in '" + enumName + "'\");");
            }
            source.println("    ok &= (s_mid_valueof != NULL);");
        }
        if (fromJava) {
            source.println("    s_mid_name = s_env->GetMethodID(clazz, \"name\", \"()Ljava/lang/String;\");");
            if (maker.debugMode()) {
                source.println("    if (s_mid_name == NULL) fprintf(stderr, \"Can't find method 'name' in '" + enumName + "'\");");
            }
            source.println("    ok &= (s_mid_name != NULL);");
        }
        source.println();
        // On success the class reference is handed to s_class; on failure the local reference is
        // released so nothing leaks.
        source.println("    if (ok) {");
        source.println("        s_class.connect(clazz);");
        source.println("        return true;");
        source.println("    } else {");
        source.println("        s_env->DeleteLocalRef(clazz);");
        source.println("        return false;");
        source.println("    }");
        source.println("}");
        source.println();
        if (toJava) {
            StubbedClass.printSeparator(source);
            source.println("jobject " + shortName() + "::create(unsigned int value)");
            source.println("{");
            // Without an annotation the incoming value is used directly as the index; with one,
            // s_value is searched linearly and i ends at size when nothing matches.
            if (cClassName == null) {
                source.println("    unsigned int i = value;");
            } else {
                source.println("    unsigned int i;");
                source.println("    for (i = 0 ; i < " + size + " ; i++)");
                // printlnWithIndent adds one level for a brace-less body; a second consecutive
                // call adds another, because the indentation is only reset from the stack by the
                // next println.
                source.printlnWithIndent("        if (s_value[i] == value)");
                source.printlnWithIndent("            break;");
            }
            source.println("    if (i >= " + size + ")");
            source.printlnWithIndent("        return NULL;");
            source.println();
            // Lazily resolves each constant once: ensures the class is loaded, calls valueOf with
            // the stored name, and caches the result in s_object[i].
            source.println("    if (!s_object[i].is_init())");
            source.println("    {");
            source.println("        if (s_name[i] == NULL)");
            source.printlnWithIndent("            return NULL;");
            source.println();
            source.println("        if (!s_class.is_init() && !init_class())");
            source.printlnWithIndent("            return NULL;");
            source.println();
            source.println("        jobject name_j = s_env->NewStringUTF(s_name[i]);");
            source.println("        if (name_j == NULL)");
            source.printlnWithIndent("            return NULL;");
            source.println();
            source.println("        jobject rc_j = s_env->CallStaticObjectMethod(s_class.get_class(), s_mid_valueof, name_j);");
            source.println("        s_env->DeleteLocalRef(name_j);");
            source.println();
            source.println("        if (rc_j == NULL)");
            source.printlnWithIndent("            return NULL;");
            source.println();
            source.println("        s_object[i].connect(rc_j);");
            source.println("    }");
            source.println();
            source.println("    return s_object[i].m_object;");
            source.println("}");
            source.println();
        }
        // fromJava returns the index, or the s_value entry, for a Java enum object, and ~0u for
        // null or unknown input.
        if (fromJava) {
            StubbedClass.printSeparator(source);
            source.println("unsigned int " + shortName() + "::fromJava(jobject value_j)");
            source.println("{");
            source.println("    if (value_j == NULL)");
            source.printlnWithIndent("        return ~0u;");
            source.println();
            source.println("    unsigned int i;");
            source.println("    for (i = 0 ; i < " + size + " ; i++)");
            // First tries a cheap comparison against the cached objects from create, using jobject
            // equality rather than a JNI call.
            source.printlnWithIndent("        if (s_object[i].m_object == value_j)");            
            if (cClassName == null) {
                source.printlnWithIndent("            return i;");
            } else {
                source.printlnWithIndent("            return s_value[i];");
            }
            source.println();
            source.println("    if (!s_class.is_init() && !init_class())");
            source.printlnWithIndent("        return ~0u;");
            source.println();
            // Fallback path: asks Java for the constant's name() and matches it against s_name.
            source.println("    jstring name_j = (jstring) s_env->CallObjectMethod(value_j, s_mid_name);");
            source.println("    char * name = (char *) s_env->GetStringUTFChars(name_j, NULL);");            
            source.println("    unsigned int value = ~0u;");
            source.println();
            source.println("    for (i = 0 ; i < " + size + " ; i++)");
            // The trailing '{' makes PrettyPrintStream push a level, so the assignment and break
            // indent under it until the "}" line pops it.
            source.printlnWithIndent("        if (strcmp(name, s_name[i]) == 0) {");
            if (cClassName == null) {
                source.println("            value = i;");
            } else {
                source.println("            value = s_value[i];");
            }
            source.println("            break;");
            source.println("        }");
            source.println();
            source.println("    s_env->ReleaseStringUTFChars(name_j, name);");
            source.println();
            source.println("    return value;");
            source.println("}");
            source.println();
        }
    }

    /**
     * Dots in the qualified name become underscores, e.g. "a.b.Color" gives "jnie_a_b_Color".
     */
    public String shortName() {
        return "jnie_" + dec.getQualifiedName().replace('.', '_');
    }

    /**
     * Only annotated enums need a forward declaration; unannotated ones are fully defined by
     * printHeader.
     */
    public void writeDeclarations(PrettyPrintStream header) {
        if (cClassName != null) {
            header.println("enum " + cClassName + ";");
        }
    }

    public void setContainingClass(StubbedClass sc) {
        containingClass = sc;
    }

    public boolean isTopLevel() {
        return (containingClass == null);
    }

    /**
     * Annotated enums use their bare C++ name; otherwise the prefix is the top-level namespace,
     * nothing when referenced from inside the containing class, or the containing class's "_c"
     * name from anywhere else.
     */
    public String getQualifiedName(StubbedClass context) {
        String typePrefix;
        if (cClassName != null) {
            typePrefix = "";
        } else {
            if (containingClass == null) {
                typePrefix = maker.getTopLevelNamespace() + "::";
            } else if (containingClass == context) {
                typePrefix = "";
            } else {
                typePrefix = containingClass.shortName() + "_c::";
            }
        }
        return typePrefix + getLeafName();
    }
}
