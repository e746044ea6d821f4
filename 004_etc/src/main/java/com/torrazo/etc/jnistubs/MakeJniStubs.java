/*
 * Generates C++ JNI glue from annotated Java classes during annotation processing. process reads
 * the options, then analyseClass keeps each class that has a JniCMember, a JniStubRequest member
 * or a native method, and records it as a StubbedClass. sortClasses then pulls in superclasses and
 * orders the classes so that each superclass comes first. Output follows in a fixed sequence into
 * prefix+"jnistubs.h" and ".cpp": forward declarations, enums, extern C declarations,
 * register_natives, enum stubs and class stubs. The bundled jnibase files are copied last.
 * StubbedClass and StubbedEnum call back through getClass, getEnum, addInclude, getDeclaredType
 * and getExceptionPolicy.
 */
package com.torrazo.etc.jnistubs;

import com.sun.mirror.apt.AnnotationProcessor;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.declaration.ClassDeclaration;
import com.sun.mirror.declaration.ConstructorDeclaration;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.FieldDeclaration;
import com.sun.mirror.declaration.MethodDeclaration;
import com.sun.mirror.declaration.Modifier;
import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.type.DeclaredType;
import com.sun.mirror.type.EnumType;
import com.sun.mirror.type.TypeMirror;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

public class MakeJniStubs implements AnnotationProcessor {

	/**
	 * Set by the -Aparanoid option and reported through debugMode.
	 */
	private boolean paranoid = false;

	/**
	 * Sorted by qualified name, so sortClasses starts from classes in alphabetical order.
	 */
	Map<String, StubbedClass> stubbedClasses = new TreeMap<String, StubbedClass>();
	private Map<String, StubbedEnum> stubbedEnums = new TreeMap<String, StubbedEnum>();
	/**
	 * Filled by makeSorted with each superclass ahead of its subclasses; every output loop walks
	 * this list.
	 */
	List<StubbedClass> orderedClasses = new LinkedList<StubbedClass>();

	private AnnotationProcessorEnvironment env;
	/**
	 * Header includes added through addInclude and written verbatim, as opposed to cppIncludes,
	 * which come from JniInclude annotations and go into the C++ source.
	 */
	private Set<String> includes = new TreeSet<String>();
	private Set<String> cppIncludes = new TreeSet<String>();

	/**
	 * Kept unless an -Aexception option names another policy.
	 */
	private JniExceptionPolicy exceptionPolicy = JniExceptionPolicy.DECLARED;

	static final String TOP_LEVEL_NAMESPACE = "jni";

	public MakeJniStubs(AnnotationProcessorEnvironment ape) {
		super();
		this.env = ape;
	}

	public boolean debugMode() {
		return paranoid;
	}

	public void process() {

		Collection<TypeDeclaration> allTypes = env
				.getSpecifiedTypeDeclarations();

		// Get options

		Map<String, String> options = env.getOptions();
		// The value is read from the option key itself. For example, "-Aprefix=foo_" gives prefix
		// "foo_" (substring 9 skips the nine-character "-Aprefix="). "-Aexception=always" becomes
		// ALWAYS, and a name that is not a policy makes valueOf throw IllegalArgumentException.
		String prefix = "";
		for (String key : options.keySet()) {
			if (key.startsWith("-Aprefix=")) {
				prefix = key.substring(9);
			} else if (key.startsWith("-Aparanoid")) {
				paranoid = true;
			} else if (key.startsWith("-Aexception=")) {
				String exceptionOption = key.substring(12).toUpperCase();

				this.exceptionPolicy = JniExceptionPolicy
						.valueOf(exceptionOption);
			}
		}

		// The output directory is the -d option passed to the processing tool.
		String genName = options.get("-d");

		System.out.println("Make JNI stubs");

		System.out.println("Output files will be written to " + genName);

		// With prefix "foo_" the generated files are foo_jnistubs.h and foo_jnistubs.cpp, and they
		// include foo_jnibase.h.
		String stubFile = prefix + "jnistubs";

		File genDir = new File(genName);

		PrettyPrintStream header = new PrettyPrintStream(genDir, stubFile
				+ ".h");
		PrettyPrintStream source = new PrettyPrintStream(genDir, stubFile
				+ ".cpp");

		// Prepare classes

		for (TypeDeclaration td : allTypes) {
			// Interfaces and annotation types are skipped; only class declarations can need stubs.
			if (td instanceof ClassDeclaration) {
				analyseClass((ClassDeclaration) td);
			}
		}

		// Sort classes
		sortClasses();

		// makeFriends runs after sorting, so each class is handled after its superclass.
		for (StubbedClass sc : orderedClasses) {
			System.out.println("  + " + sc.td.getQualifiedName());
			sc.makeFriends();
		}

		header.println("#ifndef __JNISTUBS_H_INCLUDED");
		header.println("#define __JNISTUBS_H_INCLUDED");
		header.println();
		header.println("#include \"" + prefix + "jnibase.h\"");
		for (String include : includes) {
			header.println("#include " + include);
		}
		header.println();
		// Removes any VOID macro left by the included headers before the generated declarations
		// appear.
		header.println("#ifdef VOID");
		header.println("#undef VOID");
		header.println("#endif");
		header.println();

		for (String include : cppIncludes) {
			// Names already in angle brackets are kept as they are, and others are quoted; for
			// example, foo.h becomes "foo.h" while <vector> is unchanged.
			if (include.charAt(0) != '<') {
				include = '"' + include + '"';
			}
			source.println("#include " + include);
		}
		source.println("#include <jni.h>");
		source.println("#include \"" + stubFile + ".h\"");
		source.println();

		StubbedClass.printBigSeparator(header);
		header.println("// Forward declarations for classes");

		for (StubbedClass sc : orderedClasses) {
			sc.writeDeclarations(header);
		}
		header.println();

		// Write enum definitions
		for (StubbedEnum se : stubbedEnums.values()) {
			// The header declares only top-level enums, but every collected enum gets a stub in
			// the source below.
			if (se.isTopLevel()) {
				se.printHeader(header);
			}
		}
		header.println();

		// Write extern C declarations
		for (StubbedClass sc : orderedClasses) {
			sc.writeExternC(header);
		}
		header.println();

		StubbedClass.printBigSeparator(source);
		// Each class appends its own registration code, which is expected to clear ok when a
		// registration fails.
		source.println("bool jni_base::register_natives()");
		source.println("{");
		source.println("    bool ok = true;");
		for (StubbedClass sc : orderedClasses) {
			sc.writeRegisterNatives(source);
		}
		source.println("    return ok;");
		source.println("}");
		source.println();

		// Write enum outputs
		for (StubbedEnum se : stubbedEnums.values()) {
			se.writeStub(source);
		}

		// Write out native method stubs
		for (StubbedClass sc : orderedClasses) {
			sc.writeStub(header, source);
		}

		StubbedClass.printBigSeparator(header);
		header.println("#endif");

		StubbedClass.printBigSeparator(source);
		System.out.println();
		// Both generated files are closed before the base files are copied.
		header.close();
		source.close();

		WriteOnChangeStream baseHeader = new WriteOnChangeStream(genDir,
				prefix + "jnibase.h");
		WriteOnChangeStream baseSource = new WriteOnChangeStream(genDir,
				prefix + "jnibase.cpp");

		extractFile(baseHeader, "jnibase.h", prefix);
		extractFile(baseSource, "jnibase.cpp", prefix);

		baseHeader.close();
		baseSource.close();

		System.out.println("Done");

	}

	/**
	 * A class qualifies if it has a JniCMember, any member carrying JniStubRequest, or any native
	 * method; otherwise nothing is recorded. Headers from JniInclude are collected from the class
	 * and from all of its members, annotated or not. Each class is registered under its qualified
	 * name before its members are added.
	 */
	private void analyseClass(ClassDeclaration td) {
		String className = td.getQualifiedName();

		Collection<FieldDeclaration> fields = td.getFields();
		Collection<ConstructorDeclaration> constructors = td.getConstructors();
		Collection<MethodDeclaration> methods = td.getMethods();

		CMember[] cMembers = requestsMembers(td);

		boolean requestsJni = (cMembers != null);

		for (FieldDeclaration field : fields) {
			requestsJni |= requestsJniStub(field);
		}

		for (ConstructorDeclaration con : constructors) {
			requestsJni |= requestsJniStub(con);
		}

		for (MethodDeclaration method : methods) {
			requestsJni |= requestsJniStub(method);
			if (method.getModifiers().contains(Modifier.NATIVE)) {
				requestsJni = true;
			}
		}

		if (!requestsJni) {
			// Skip empty stubs
			return;
		}

		addCppIncludes(td);

		StubbedClass sc = new StubbedClass(this, td, cMembers);
		stubbedClasses.put(className, sc);

		for (ConstructorDeclaration con : constructors) {
			if (requestsJniStub(con)) {
				sc.addConstructor(con);
			}

			addCppIncludes(con);
		}

		for (FieldDeclaration field : fields) {
			if (requestsJniStub(field)) {
				sc.addField(field);
			}
			if (isTracker(field)) {
				sc.setTracker(field);
			}

			addCppIncludes(field);
		}

		for (MethodDeclaration method : methods) {

			// A native method is recorded only as native, even when it also carries
			// JniStubRequest. Only a finalize() that has no parameters and is neither native nor
			// requested marks the class as finalized.
			if (method.getModifiers().contains(Modifier.NATIVE)) {
				sc.addNativeMethod(method);
			} else if (requestsJniStub(method)) {
				sc.addMethod(method);
			} else if (method.getSimpleName().equals("finalize")
					&& method.getParameters().isEmpty()) {
				sc.setFinalized();
			}

			addCppIncludes(method);
		}

		sc.userName = userClassName(td);

	}

	private static boolean requestsJniStub(Declaration dec) {
		return (dec.getAnnotation(JniStubRequest.class) != null);
	}

	private static boolean isTracker(Declaration dec) {
		return (dec.getAnnotation(JniCTracker.class) != null);
	}

	/**
	 * Yields at most one member, since a class carries at most one JniCMember. It returns null
	 * when the annotation is absent, which analyseClass treats as having no C members.
	 */
	private static CMember[] requestsMembers(ClassDeclaration dec) {
		JniCMember cmem = dec.getAnnotation(JniCMember.class);

		Collection<CMember> members = new Vector<CMember>();

		if (cmem != null) {
			members.add(new CMember(cmem.type(), cmem.name(), cmem.defValue()));
		}

		return members.isEmpty() ? null : members.toArray(new CMember[members
				.size()]);
	}

	private static String userClassName(ClassDeclaration dec) {
		JniClassName cmem = dec.getAnnotation(JniClassName.class);

		return (cmem == null) ? null : cmem.value();
	}

	private void sortClasses() {
		// Step 1 - make sure all super classes are available; repeat while
		// new classes keep being added
		boolean classAdded = false;
		// findSuper runs over a snapshot array because entries can be added to stubbedClasses
		// during a pass. The loop repeats until a pass leaves the size unchanged.
		do {
			StubbedClass[] classes = stubbedClasses.values().toArray(
					new StubbedClass[stubbedClasses.values().size()]);

			for (StubbedClass sc : classes) {
				sc.findSuper();
			}

			classAdded = (stubbedClasses.size() != classes.length);
		} while (classAdded);

		// Step 2 - Create a set of classes to sort.
		Set<StubbedClass> remain = new HashSet<StubbedClass>(stubbedClasses
				.values());

		// Step 3 - Sort classes
		for (StubbedClass sc : stubbedClasses.values()) {
			makeSorted(sc, remain);
		}
	}

	/**
	 * Depth-first, superclass first. If x.Apple extends x.Zebra, visiting Apple first adds Zebra
	 * and then Apple, and the later visit to Zebra returns at once because Zebra is no longer in
	 * remain.
	 */
	private void makeSorted(StubbedClass sc, Set<StubbedClass> remain) {
		if (!remain.contains(sc)) {
			return;
		}

		if (sc.superClass != null) {
			makeSorted(sc.superClass, remain);
		}

		orderedClasses.add(sc);
		remain.remove(sc);
	}

	/**
	 * Types that are not declared types, such as primitives or arrays, map to null. These lookups
	 * never create an entry.
	 */
	StubbedClass getClass(TypeMirror type) {
		if (type instanceof DeclaredType) {
			DeclaredType dType = (DeclaredType) type;
			return getClass(dType.getDeclaration());
		}
		return null;
	}

	StubbedClass getClass(TypeDeclaration dec) {
		if (dec instanceof ClassDeclaration) {
			return getClass((ClassDeclaration) dec, false);
		}
		return null;
	}

	/**
	 * Only this overload can create an entry, and it never does so for java.lang.Object, so
	 * superclass chains end below Object.
	 */
	StubbedClass getClass(ClassDeclaration cDec, boolean create) {
		if (cDec == null) {
			return null;
		}

		String className = cDec.getQualifiedName();

		StubbedClass sc = stubbedClasses.get(className);

		if ((sc == null) && create && (!className.equals("java.lang.Object"))) {
			sc = new StubbedClass(this, cDec, null);
			stubbedClasses.put(className, sc);
		}

		return sc;
	}

	/**
	 * Enums are keyed by qualified name and, when create is set, a StubbedEnum is made the first
	 * time one is requested.
	 */
	StubbedEnum getEnum(EnumType type, boolean create) {
		if (type == null) {
			return null;
		}

		String enumName = type.getDeclaration().getQualifiedName();

		StubbedEnum se = stubbedEnums.get(enumName);

		if ((se == null) && create) {
			se = new StubbedEnum(this, type);
			stubbedEnums.put(enumName, se);
		}

		return se;
	}

	/**
	 * Reads a resource next to this class, e.g. com/torrazo/etc/jnistubs/jnibase.h, and returns
	 * silently if the resource is absent. Each line starting with #include and a quote gets the
	 * prefix inserted after the quote, so with prefix foo_, #include "jnibase.h" becomes #include
	 * "foo_jnibase.h". An IOException is printed, and the lines already copied stay in the output.
	 */
	private static void extractFile(WriteOnChangeStream out, String name,
			String prefix) {
		String className = MakeJniStubs.class.getName();
		int lastDot = className.lastIndexOf('.') + 1;
		String resourceName = className.substring(0, lastDot).replace('.', '/')
				+ name;

		InputStream istream = MakeJniStubs.class.getClassLoader()
				.getResourceAsStream(resourceName);

		if (istream == null) {
			return;
		}

		BufferedReader pin = new BufferedReader(new InputStreamReader(istream));

		try {
			String line;
			do {
				line = pin.readLine();
				if (line != null) {
					if (line.startsWith("#include \"")) {
						line = line.substring(0, 10) + prefix
								+ line.substring(10);
					}
					out.println(line);
				}
			} while (line != null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the class's declared type with no type arguments.
	 */
	public DeclaredType getDeclaredType(ClassDeclaration td) {

		return env.getTypeUtils().getDeclaredType(td, new TypeMirror[0]);

	}

	/**
	 * Stored in a sorted set, so duplicates merge. The string is written verbatim after #include,
	 * so callers supply the quotes or brackets.
	 */
	public void addInclude(String string) {
		includes.add(string);
	}

	/**
	 * Headers from every JniInclude go into a sorted set, so a header named many times is included
	 * once.
	 */
	private void addCppIncludes(Declaration decl) {
		JniInclude include = decl.getAnnotation(JniInclude.class);
		if (include != null && include.value() != null) {
			for (String headerFile : include.value()) {
				cppIncludes.add(headerFile);
			}
		}
	}

	public JniExceptionPolicy getExceptionPolicy() {
		return exceptionPolicy;
	}

	String getTopLevelNamespace() {
		return TOP_LEVEL_NAMESPACE;
	}

}
