/*
 * STAND-IN for the apt tool (its processing round): a javax.annotation.processing.Processor, run by
 * the JDK's compiler, that wraps the root types of the given sources as com.sun.mirror declarations
 * and gives each apt factory the annotation types it supports that those sources use, then runs the
 * processor the factory returns.
 */
package com.torrazo.etc.jnistubs.apt;

import com.sun.mirror.apt.AnnotationProcessorFactory;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;
import com.sun.mirror.declaration.TypeDeclaration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.Element;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;

/**
 * Runs the apt factories' processors once, in the first round, over the specified types.
 */
class AptProcessor extends AbstractProcessor {

    private final Map<String, String> options;
    private final List<AnnotationProcessorFactory> factories;
    private boolean done = false;

    AptProcessor(Map<String, String> options, List<AnnotationProcessorFactory> factories) {
        this.options = options;
        this.factories = factories;
    }

    @Override
    public Set<String> getSupportedAnnotationTypes() {
        return Collections.singleton("*");
    }

    @Override
    public SourceVersion getSupportedSourceVersion() {
        return SourceVersion.latestSupported();
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment round) {
        if (done) {
            return false;
        }
        done = true;
        List<TypeDeclaration> specified = new ArrayList<TypeDeclaration>();
        Set<String> present = new LinkedHashSet<String>();
        for (Element root : round.getRootElements()) {
            if (root instanceof TypeElement) {
                specified.add((TypeDeclaration) DeclarationAdapters.of(processingEnv, root));
                collectAnnotations(root, present);
            }
        }
        AptEnvironment env = new AptEnvironment(processingEnv, options, specified);
        for (AnnotationProcessorFactory factory : factories) {
            // As in apt, an annotation type given to one factory is not offered to the next.
            Set<AnnotationTypeDeclaration> declarations = new LinkedHashSet<AnnotationTypeDeclaration>();
            for (String name : new ArrayList<String>(present)) {
                // Names match only exactly, so a factory claiming "*" or "pkg.*", as apt allowed,
                // gets nothing here.
                if (factory.supportedAnnotationTypes().contains(name)) {
                    TypeElement annotation = processingEnv.getElementUtils().getTypeElement(name);
                    declarations.add((AnnotationTypeDeclaration) DeclarationAdapters.of(processingEnv, annotation));
                    present.remove(name);
                }
            }
            factory.getProcessorFor(declarations, env).process();
        }
        return false;
    }

    /** Adds the names of the annotation types used on the element, its members and parameters. */
    private static void collectAnnotations(Element element, Set<String> names) {
        for (AnnotationMirror mirror : element.getAnnotationMirrors()) {
            names.add(((TypeElement) mirror.getAnnotationType().asElement()).getQualifiedName().toString());
        }
        if (element instanceof ExecutableElement) {
            for (Element parameter : ((ExecutableElement) element).getParameters()) {
                collectAnnotations(parameter, names);
            }
        }
        for (Element member : element.getEnclosedElements()) {
            collectAnnotations(member, names);
        }
    }
}
