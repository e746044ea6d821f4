/*
 * STAND-IN for the apt tool (the JDK 5 annotation processing tool, which has left the JDK). It runs
 * com.sun.mirror annotation processors the way apt did: it reads apt's options (-d, -A<key>[=value],
 * -classpath), finds the processor factories registered in
 * META-INF/services/com.sun.mirror.apt.AnnotationProcessorFactory, hands each factory the annotation
 * types it supports that the given source files use, and calls process() on the processor it returns.
 * The declarations come from the JDK's own annotation processing (javax.tools.JavaCompiler with a
 * javax.annotation.processing.Processor), wrapped in com.sun.mirror adapters. Processing only: it does
 * not compile the sources afterwards (as apt -nocompile) and runs one round (no generated sources).
 */
package com.torrazo.etc.jnistubs.apt;

import com.sun.mirror.apt.AnnotationProcessorFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import javax.tools.JavaCompiler;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * Command line of the apt stand-in: {@code Apt [-d dir] [-A<key>[=value]...] [-classpath path]
 * files.java...}.
 */
public class Apt {

    private static final String USAGE = "Usage: apt [-d <directory>] [-A<key>[=<value>]] [-classpath <path>] <source files>";

    /**
     * Runs apt with the arguments and exits with its code when that is not 0.
     */
    public static void main(String[] args) {
        int rc = run(args);
        if (rc != 0) {
            System.exit(rc);
        }
    }

    /**
     * Runs apt with the arguments. Returns 0 when processing ran, 1 when the sources have errors, 2
     * for bad arguments, 3 when no compiler is available and 4 when a processor threw.
     */
    public static int run(String... args) {
        // Options as apt handed them to processors: "-d" maps to its value, and each -A option
        // is a key of its own, whole ("-Akey=value"), mapping to the same text.
        Map<String, String> options = new LinkedHashMap<String, String>();
        // Without -classpath this takes the running JVM's class path, where apt, like javac, took
        // the CLASSPATH variable or the current directory.
        String classpath = System.getProperty("java.class.path");
        List<File> files = new ArrayList<File>();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            boolean hasValue = i + 1 < args.length;
            if (arg.equals("-d") && hasValue) {
                options.put(arg, args[++i]);
            } else if (arg.equals("-classpath") && hasValue) {
                classpath = args[++i];
            } else if (arg.startsWith("-A")) {
                options.put(arg, arg);
            } else if (arg.startsWith("-")) {
                System.err.println("apt: invalid option: " + arg);
                System.err.println(USAGE);
                return 2;
            } else {
                files.add(new File(arg));
            }
        }
        if (files.isEmpty()) {
            System.err.println(USAGE);
            return 2;
        }
        String dir = options.get("-d");
        if (dir != null && !new File(dir).isDirectory()) {
            System.err.println("apt: directory not found: " + dir);
            return 2;
        }

        List<AnnotationProcessorFactory> factories = new ArrayList<AnnotationProcessorFactory>();
        for (AnnotationProcessorFactory factory : ServiceLoader.load(AnnotationProcessorFactory.class)) {
            factories.add(factory);
        }
        if (factories.isEmpty()) {
            System.err.println("apt: no annotation processor factory found");
        }

        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        if (javac == null) {
            System.err.println("apt: this Java runtime has no compiler (a JDK is needed)");
            return 3;
        }
        StandardJavaFileManager fileManager = javac.getStandardFileManager(null, null, null);
        try {
            JavaCompiler.CompilationTask task = javac.getTask(null, fileManager, null,
                    Arrays.asList("-proc:only", "-classpath", classpath), null,
                    fileManager.getJavaFileObjectsFromFiles(files));
            task.setProcessors(Arrays.asList(new AptProcessor(options, factories)));
            return task.call() ? 0 : 1;
        } catch (RuntimeException e) {
            System.err.println("Problem encountered during annotation processing; see stacktrace below for more information.");
            (e.getCause() != null ? e.getCause() : e).printStackTrace();
            return 4;
        } finally {
            try {
                fileManager.close();
            } catch (IOException e) {
                // nothing was written through it
            }
        }
    }
}
