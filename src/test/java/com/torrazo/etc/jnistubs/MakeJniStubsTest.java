/*
 * Writes a Java source into a temporary folder, runs apt over it with the stub factory on the
 * classpath and a t_ prefix, and reads the generated header and C++ file back as text. Each test
 * then checks fixed fragments of that text: class and enum declarations, constants, constructor
 * and callback stubs, the mangled native symbol, its registration entry and the id lookups in the
 * class setup code. The last test shows that the generator still writes declarations it cannot
 * handle, as #error lines in the C++ file, while apt itself returns 0.
 */
package com.torrazo.etc.jnistubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrazo.etc.jnistubs.apt.Apt;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The JNI stub generator run as apt runs it: the C++ stubs it writes for annotated classes. */
public class MakeJniStubsTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs apt with the registered factory over one source; returns the .h and .cpp text. */
    private String[] generate(String className, String source) throws Exception
    {
        // The file name must match the public class name for javac to accept the source.
        File src = new File(tmp.newFolder("src"), className + ".java");
        Files.write(src.toPath(), source.getBytes(StandardCharsets.UTF_8));
        // newFolder refuses an existing name, so generate can run only once per test.
        File out = tmp.newFolder("out");
        // Puts the jar or directory holding JniStubRequest on apt's classpath so the annotations
        // in the source resolve.
        String classpath = new File(JniStubRequest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // A return of 0 means apt finished without errors; -Aprefix=t_ gives each generated file
        // its t_ prefix, including the base header checked next.
        assertEquals(0, Apt.run("-d", out.getPath(), "-Aprefix=t_", "-classpath", classpath, src.getPath()));
        assertTrue(new File(out, "t_jnibase.h").isFile());
        return new String[] { read(new File(out, "t_jnistubs.h")), read(new File(out, "t_jnistubs.cpp")) };
    }

    private static String read(File file) throws IOException
    {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void writesAStubPerAnnotatedMember() throws Exception
    {
        String[] out = generate("Counter", "package demo;\n"
                + "import com.torrazo.etc.jnistubs.*;\n"
                + "public class Counter {\n"
                + "    public enum Direction { UP, DOWN }\n"
                + "    @JniStubRequest public static final int LIMIT = 100;\n"
                + "    @JniCTracker private int tracker;\n"
                + "    @JniStubRequest public Counter(String name) { }\n"
                + "    public native int step(Direction direction, int amount);\n"
                + "    @JniStubRequest public void reached(int value) { }\n"
                + "}\n");
        String h = out[0], cpp = out[1];
        assertTrue(h, h.contains("#include \"t_jnibase.h\""));
        assertTrue(h, h.contains("class jni_Counter_c : public jni_base_always_release"));
        // enum nested in its class, constant, constructor, callback and native method
        assertTrue(h, h.contains("enum Direction { UP = 0, DOWN = 1 };"));
        assertTrue(h, h.contains("static const int LIMIT = 100;"));
        assertTrue(h, h.contains("static jni_Counter create(const char * name);"));
        assertTrue(h, h.contains("void reached(int value);"));
        assertTrue(h, h.contains("int step(Direction direction, int amount);"));
        // JNI's long name appends the argument signature after a double underscore: _00024 stands
        // for the $ in the nested enum's name and _2 for the semicolon ending its type.
        String symbol = "Java_demo_Counter_step__Ldemo_Counter_00024Direction_2I";
        assertTrue(h, h.contains("extern \"C\" JNIEXPORT jint JNICALL " + symbol + "(JNIEnv * s_env, jobject obj_jj, jobject direction_j, jint amount_j);"));
        // The registration table pairs the Java name and signature with the same symbol.
        assertTrue(cpp, cpp.contains("{ \"step\", \"(Ldemo/Counter$Direction;I)I\", (void *)&" + symbol + " },"));
        assertTrue(cpp, cpp.contains("s_cid_ctor_1 = s_env->GetMethodID(clazz, \"<init>\", \"(Ljava/lang/String;)V\");"));
        assertTrue(cpp, cpp.contains("s_mid_reached_1 = s_env->GetMethodID(clazz, \"reached\", \"(I)V\");"));
        assertTrue(cpp, cpp.contains("s_fid_tracker = s_env->GetFieldID(clazz, \"tracker\", \"I\");"));
        assertTrue(cpp, cpp.contains("s_env->FindClass(\"demo/Counter$Direction\")"));
        // An enum argument arrives as a jobject and is turned into the C++ enum through its
        // fromJava helper.
        assertTrue(cpp, cpp.contains("Direction param1 = (Direction)jnie_demo_Counter_Direction::fromJava(param1_j);"));
        assertTrue(cpp, !cpp.contains("#error"));
    }

    @Test
    public void trackerFieldOfAnotherNameSetsTheDeclaredFieldId() throws Exception
    {
        // init_class looks the field up by its Java name into s_fid_tracker, the id declared
        String cpp = generate("Gauge", "public class Gauge {\n"
                + "    @com.torrazo.etc.jnistubs.JniCTracker private int index;\n"
                + "    public native int read();\n"
                + "}\n")[1];
        // Gauge has no package, so its generated names carry only the class name.
        assertTrue(cpp, cpp.contains("jfieldID  jni_Gauge_c::s_fid_tracker;"));
        assertTrue(cpp, cpp.contains("    s_fid_tracker = s_env->GetFieldID(clazz, \"index\", \"I\");"));
    }

    @Test
    public void rejectedDeclarationsStopTheCppBuild() throws Exception
    {
        // A static native method, and native methods without a tracker field.
        String cpp = generate("Bad", "public class Bad {\n"
                + "    public static native void reset();\n"
                + "    @com.torrazo.etc.jnistubs.JniStubRequest public void ping() { }\n"
                + "}\n")[1];
        // Apt still returned 0 inside generate; the rejection surfaces only when the C++ file is
        // compiled.
        assertTrue(cpp, cpp.contains("#error Unable to deal with static methods at present"));
        assertTrue(cpp, cpp.contains("#error class jni_Bad needs a tracker field to correctly link it with C++"));
    }
}
