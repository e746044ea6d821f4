/*
 * STAND-IN for the apt tool (its declarations): com.sun.mirror declarations over the JDK's
 * javax.lang.model elements. Only the members that the jnistubs processor (MakeJniStubs,
 * StubbedClass, StubbedEnum, JniAnnotationProcessorFactory) calls work: getAnnotation, getModifiers,
 * getSimpleName, equals/hashCode/toString; of types getQualifiedName, getFields, getMethods,
 * getConstructors, getSuperclass, getEnumConstants; of methods and constructors getParameters,
 * getThrownTypes, getReturnType; of fields and parameters getType, getConstantExpression. The other
 * members of these interfaces are never called; they throw UnsupportedOperationException.
 */
package com.torrazo.etc.jnistubs.apt;

import com.sun.mirror.declaration.AnnotationMirror;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;
import com.sun.mirror.declaration.AnnotationTypeElementDeclaration;
import com.sun.mirror.declaration.ClassDeclaration;
import com.sun.mirror.declaration.ConstructorDeclaration;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.EnumConstantDeclaration;
import com.sun.mirror.declaration.EnumDeclaration;
import com.sun.mirror.declaration.ExecutableDeclaration;
import com.sun.mirror.declaration.FieldDeclaration;
import com.sun.mirror.declaration.InterfaceDeclaration;
import com.sun.mirror.declaration.MemberDeclaration;
import com.sun.mirror.declaration.MethodDeclaration;
import com.sun.mirror.declaration.Modifier;
import com.sun.mirror.declaration.PackageDeclaration;
import com.sun.mirror.declaration.ParameterDeclaration;
import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.declaration.TypeParameterDeclaration;
import com.sun.mirror.type.ClassType;
import com.sun.mirror.type.InterfaceType;
import com.sun.mirror.type.ReferenceType;
import com.sun.mirror.type.TypeMirror;
import com.sun.mirror.util.DeclarationVisitor;
import com.sun.mirror.util.SourcePosition;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.TypeKind;
import javax.lang.model.util.ElementFilter;

/**
 * Wraps javax.lang.model elements as the com.sun.mirror declaration of their kind.
 */
final class DeclarationAdapters {

    private DeclarationAdapters() {
    }

    /**
     * Returns the declaration for the element: a class, enum, interface, annotation type, method,
     * constructor, field, enum constant or parameter.
     */
    static Declaration of(ProcessingEnvironment env, Element element) {
        switch (element.getKind()) {
        case CLASS:
            return new ClassDecl(env, (TypeElement) element);
        case ENUM:
            return new EnumDecl(env, (TypeElement) element);
        case INTERFACE:
            return new InterfaceDecl(env, (TypeElement) element);
        case ANNOTATION_TYPE:
            return new AnnotationTypeDecl(env, (TypeElement) element);
        case METHOD:
            return new MethodDecl(env, (ExecutableElement) element);
        case CONSTRUCTOR:
            return new ConstructorDecl(env, (ExecutableElement) element);
        case FIELD:
            return new FieldDecl(env, (VariableElement) element);
        case ENUM_CONSTANT:
            return new EnumConstantDecl(env, (VariableElement) element);
        case PARAMETER:
            return new ParameterDecl(env, (VariableElement) element);
        default:
            // Packages, type parameters and any other element kind throw here, while apt itself
            // gives them declarations such as PackageDeclaration and TypeParameterDeclaration.
            throw new UnsupportedOperationException(element.getKind() + " " + element);
        }
    }

    /** Wraps each element as a declaration of the given mirror type. */
    static <T extends Declaration> List<T> all(ProcessingEnvironment env, Collection<? extends Element> elements, Class<T> type) {
        List<T> result = new ArrayList<T>();
        for (Element element : elements) {
            result.add(type.cast(of(env, element)));
        }
        return result;
    }

    /**
     * Base of all declarations: equal when they wrap the same element.
     */
    abstract static class Decl<E extends Element> implements Declaration {
        final ProcessingEnvironment env;
        final E element;

        Decl(ProcessingEnvironment env, E element) {
            this.env = env;
            this.element = element;
        }

        public <A extends Annotation> A getAnnotation(Class<A> annotationType) {
            return element.getAnnotation(annotationType);
        }

        /** The modifiers that apt knows (the JDK's newer ones, such as default, are left out). */
        public Collection<Modifier> getModifiers() {
            Collection<Modifier> modifiers = EnumSet.noneOf(Modifier.class);
            for (javax.lang.model.element.Modifier modifier : element.getModifiers()) {
                for (Modifier known : Modifier.values()) {
                    if (known.name().equals(modifier.name())) {
                        modifiers.add(known);
                    }
                }
            }
            return modifiers;
        }

        public String getSimpleName() {
            return element.getSimpleName().toString();
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Decl && ((Decl<?>) other).element.equals(element);
        }

        @Override
        public int hashCode() {
            return element.hashCode();
        }

        @Override
        public String toString() {
            return element.toString();
        }

        /**
         * These four throw in this stub, unlike apt, where getDocComment gives the doc comment
         * text or null, getAnnotationMirrors the annotations, getPosition the source position and
         * accept dispatches to the visitor.
         */
        public String getDocComment() { throw new UnsupportedOperationException(); }
        public Collection<AnnotationMirror> getAnnotationMirrors() { throw new UnsupportedOperationException(); }
        public SourcePosition getPosition() { throw new UnsupportedOperationException(); }
        public void accept(DeclarationVisitor visitor) { throw new UnsupportedOperationException(); }
    }

    /** A member of a type. */
    abstract static class MemberDecl<E extends Element> extends Decl<E> implements MemberDeclaration {
        MemberDecl(ProcessingEnvironment env, E element) {
            super(env, element);
        }

        /**
         * Throws in this stub, while apt gives the type declaration that declares the member.
         */
        public TypeDeclaration getDeclaringType() { throw new UnsupportedOperationException(); }
    }

    /** A class, enum, interface or annotation type. */
    abstract static class TypeDecl extends MemberDecl<TypeElement> implements TypeDeclaration {
        TypeDecl(ProcessingEnvironment env, TypeElement element) {
            super(env, element);
        }

        public String getQualifiedName() {
            return element.getQualifiedName().toString();
        }

        /** The fields declared here, enum constants included. */
        public Collection<FieldDeclaration> getFields() {
            return all(env, ElementFilter.fieldsIn(element.getEnclosedElements()), FieldDeclaration.class);
        }

        /**
         * All four throw in this stub; apt gives the package, the type parameters, the direct
         * superinterfaces and the nested types.
         */
        public PackageDeclaration getPackage() { throw new UnsupportedOperationException(); }
        public Collection<TypeParameterDeclaration> getFormalTypeParameters() { throw new UnsupportedOperationException(); }
        public Collection<InterfaceType> getSuperinterfaces() { throw new UnsupportedOperationException(); }
        public Collection<TypeDeclaration> getNestedTypes() { throw new UnsupportedOperationException(); }
    }

    /** A class. */
    static class ClassDecl extends TypeDecl implements ClassDeclaration {
        ClassDecl(ProcessingEnvironment env, TypeElement element) {
            super(env, element);
        }

        /** Null for java.lang.Object. */
        public ClassType getSuperclass() {
            javax.lang.model.type.TypeMirror superclass = element.getSuperclass();
            return superclass.getKind() == TypeKind.NONE ? null : (ClassType) TypeAdapters.of(env, superclass);
        }

        public Collection<ConstructorDeclaration> getConstructors() {
            return all(env, ElementFilter.constructorsIn(element.getEnclosedElements()), ConstructorDeclaration.class);
        }

        public Collection<MethodDeclaration> getMethods() {
            return all(env, ElementFilter.methodsIn(element.getEnclosedElements()), MethodDeclaration.class);
        }
    }

    /** An enum. */
    static class EnumDecl extends ClassDecl implements EnumDeclaration {
        EnumDecl(ProcessingEnvironment env, TypeElement element) {
            super(env, element);
        }

        /** The constants in declaration order. */
        public Collection<EnumConstantDeclaration> getEnumConstants() {
            List<Element> constants = new ArrayList<Element>();
            for (Element member : element.getEnclosedElements()) {
                if (member.getKind() == ElementKind.ENUM_CONSTANT) {
                    constants.add(member);
                }
            }
            return all(env, constants, EnumConstantDeclaration.class);
        }
    }

    /** An interface. */
    static class InterfaceDecl extends TypeDecl implements InterfaceDeclaration {
        InterfaceDecl(ProcessingEnvironment env, TypeElement element) {
            super(env, element);
        }

        /**
         * Throws in this stub, while apt gives the interface's methods.
         */
        public Collection<? extends MethodDeclaration> getMethods() { throw new UnsupportedOperationException(); }
    }

    /** An annotation type (handed to the factories). */
    static class AnnotationTypeDecl extends TypeDecl implements AnnotationTypeDeclaration {
        AnnotationTypeDecl(ProcessingEnvironment env, TypeElement element) {
            super(env, element);
        }

        /**
         * Throws in this stub, while apt gives the annotation type's elements.
         */
        public Collection<AnnotationTypeElementDeclaration> getMethods() { throw new UnsupportedOperationException(); }
    }

    /** A method or constructor. */
    abstract static class ExecutableDecl extends MemberDecl<ExecutableElement> implements ExecutableDeclaration {
        ExecutableDecl(ProcessingEnvironment env, ExecutableElement element) {
            super(env, element);
        }

        public Collection<ParameterDeclaration> getParameters() {
            return all(env, element.getParameters(), ParameterDeclaration.class);
        }

        public Collection<ReferenceType> getThrownTypes() {
            List<ReferenceType> thrown = new ArrayList<ReferenceType>();
            for (javax.lang.model.type.TypeMirror type : element.getThrownTypes()) {
                thrown.add((ReferenceType) TypeAdapters.of(env, type));
            }
            return thrown;
        }

        /**
         * Both throw in this stub; in apt, isVarArgs tells whether the executable takes variable
         * arguments and getFormalTypeParameters gives its type parameters.
         */
        public boolean isVarArgs() { throw new UnsupportedOperationException(); }
        public Collection<TypeParameterDeclaration> getFormalTypeParameters() { throw new UnsupportedOperationException(); }
    }

    /** A method. */
    static class MethodDecl extends ExecutableDecl implements MethodDeclaration {
        MethodDecl(ProcessingEnvironment env, ExecutableElement element) {
            super(env, element);
        }

        public TypeMirror getReturnType() {
            return TypeAdapters.of(env, element.getReturnType());
        }
    }

    /** A constructor. */
    static class ConstructorDecl extends ExecutableDecl implements ConstructorDeclaration {
        ConstructorDecl(ProcessingEnvironment env, ExecutableElement element) {
            super(env, element);
        }
    }

    /** A field. */
    static class FieldDecl extends MemberDecl<VariableElement> implements FieldDeclaration {
        FieldDecl(ProcessingEnvironment env, VariableElement element) {
            super(env, element);
        }

        public TypeMirror getType() {
            return TypeAdapters.of(env, element.asType());
        }

        /** The constant value as Java source text, or null when the field is no constant. */
        public String getConstantExpression() {
            Object value = element.getConstantValue();
            return value == null ? null : env.getElementUtils().getConstantExpression(value);
        }

        /**
         * Throws in this stub, while apt gives the constant's value, or null when the field is not
         * a constant.
         */
        public Object getConstantValue() { throw new UnsupportedOperationException(); }
    }

    /** An enum constant; its toString is its name. */
    static class EnumConstantDecl extends FieldDecl implements EnumConstantDeclaration {
        EnumConstantDecl(ProcessingEnvironment env, VariableElement element) {
            super(env, element);
        }

        /**
         * Throws in this stub, while apt gives the enum that declares the constant.
         */
        @Override
        public EnumDeclaration getDeclaringType() { throw new UnsupportedOperationException(); }
    }

    /** A parameter of a method or constructor. */
    static class ParameterDecl extends Decl<VariableElement> implements ParameterDeclaration {
        ParameterDecl(ProcessingEnvironment env, VariableElement element) {
            super(env, element);
        }

        public TypeMirror getType() {
            return TypeAdapters.of(env, element.asType());
        }
    }
}
