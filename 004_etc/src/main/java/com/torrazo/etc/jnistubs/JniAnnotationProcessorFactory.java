/*
 * Annotation processor factory for the JNI stub generator, used by the apt tool. It names the nine
 * annotation types it handles and declares no options. getProcessorFor logs the declarations it
 * receives and returns a MakeJniStubs bound to the processing environment.
 */
package com.torrazo.etc.jnistubs;

import com.sun.mirror.apt.AnnotationProcessor;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.apt.AnnotationProcessorFactory;
import com.sun.mirror.apt.AnnotationProcessors;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class JniAnnotationProcessorFactory implements
		AnnotationProcessorFactory {

	public AnnotationProcessor getProcessorFor(
			Set<AnnotationTypeDeclaration> declarations,
			AnnotationProcessorEnvironment env) {

		System.out.println("Factory called: " + declarations.toString());

		AnnotationProcessor result;

		// With no supported annotation present in the sources, a no-op processor is returned, so
		// no stub files are written for that run.
		if (declarations.isEmpty()) {
			result = AnnotationProcessors.NO_OP;
		} else {
			result = new MakeJniStubs(env);
		}
		return result;
	}

	public Collection<String> supportedAnnotationTypes() {
		// These qualified names must match the annotation types declared in this package.
		String[] annotationTypes = new String[] {
				"com.torrazo.etc.jnistubs.JniClassName",
				"com.torrazo.etc.jnistubs.JniCMember",
				"com.torrazo.etc.jnistubs.JniCTracker",
				"com.torrazo.etc.jnistubs.JniInclude",
				"com.torrazo.etc.jnistubs.JniFinalize",
				"com.torrazo.etc.jnistubs.JniSafeReturn",
				"com.torrazo.etc.jnistubs.JniStubRequest",
				"com.torrazo.etc.jnistubs.JniStyle",
				"com.torrazo.etc.jnistubs.JniThrows" };

		return Arrays.asList(annotationTypes);
	}

	public Collection<String> supportedOptions() {
		// No options
		return Collections.emptyList();
	}
}
