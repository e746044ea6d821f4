/*
 * STAND-IN for the apt tool (its types): com.sun.mirror types over the JDK's javax.lang.model
 * types, one adapter per kind that the jnistubs processor tells apart with instanceof (void,
 * primitive, array, class, enum, interface; any other kind, such as a type variable, is a plain
 * reference type). Only the members that jnistubs calls work: toString, PrimitiveType.getKind,
 * ArrayType.getComponentType, DeclaredType.getDeclaration and getContainingType. The other members
 * of these interfaces are never called; they throw UnsupportedOperationException.
 */
package com.torrazo.etc.jnistubs.apt;

import com.sun.mirror.declaration.ClassDeclaration;
import com.sun.mirror.declaration.EnumDeclaration;
import com.sun.mirror.declaration.InterfaceDeclaration;
import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.type.ArrayType;
import com.sun.mirror.type.ClassType;
import com.sun.mirror.type.DeclaredType;
import com.sun.mirror.type.EnumType;
import com.sun.mirror.type.InterfaceType;
import com.sun.mirror.type.PrimitiveType;
import com.sun.mirror.type.ReferenceType;
import com.sun.mirror.type.TypeMirror;
import com.sun.mirror.type.VoidType;
import com.sun.mirror.util.TypeVisitor;

import java.util.Collection;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;

/**
 * Wraps javax.lang.model types as the com.sun.mirror type of their kind.
 */
final class TypeAdapters {

    private TypeAdapters() {
    }

    /** Returns the mirror type for the type. */
    static TypeMirror of(ProcessingEnvironment env, javax.lang.model.type.TypeMirror type) {
        if (type.getKind().isPrimitive()) {
            return new Primitive(env, type);
        }
        switch (type.getKind()) {
        case VOID:
            return new Void(env, type);
        case ARRAY:
            return new Array(env, type);
        case DECLARED:
            switch (((javax.lang.model.type.DeclaredType) type).asElement().getKind()) {
            case CLASS:
                return new Clazz(env, type);
            case ENUM:
                return new Enum(env, type);
            default:
                // Annotation types get this plain interface adapter rather than apt's
                // AnnotationType, so instanceof AnnotationType is false for them here.
                return new Interface(env, type);
            }
        default:
            return new Reference(env, type);
        }
    }

    /**
     * Base of all types, and the type of the kinds that jnistubs does not tell apart.
     */
    static class Reference implements ReferenceType {
        final ProcessingEnvironment env;
        final javax.lang.model.type.TypeMirror type;

        Reference(ProcessingEnvironment env, javax.lang.model.type.TypeMirror type) {
            this.env = env;
            this.type = type;
        }

        @Override
        public String toString() {
            return type.toString();
        }

        public void accept(TypeVisitor visitor) { throw new UnsupportedOperationException(); }
    }

    /** A primitive type. */
    static class Primitive extends Reference implements PrimitiveType {
        Primitive(ProcessingEnvironment env, javax.lang.model.type.TypeMirror type) {
            super(env, type);
        }

        public Kind getKind() {
            return Kind.valueOf(type.getKind().name());
        }
    }

    /** The void type. */
    static class Void extends Reference implements VoidType {
        Void(ProcessingEnvironment env, javax.lang.model.type.TypeMirror type) {
            super(env, type);
        }
    }

    /** An array type. */
    static class Array extends Reference implements ArrayType {
        Array(ProcessingEnvironment env, javax.lang.model.type.TypeMirror type) {
            super(env, type);
        }

        public TypeMirror getComponentType() {
            return of(env, ((javax.lang.model.type.ArrayType) type).getComponentType());
        }
    }

    /** A class, enum or interface type. */
    abstract static class Declared extends Reference implements DeclaredType {
        Declared(ProcessingEnvironment env, javax.lang.model.type.TypeMirror type) {
            super(env, type);
        }

        public TypeDeclaration getDeclaration() {
            return (TypeDeclaration) DeclarationAdapters.of(env, ((javax.lang.model.type.DeclaredType) type).asElement());
        }

        /** The type this one is a member of (static members too, as apt had it), or null. */
        public DeclaredType getContainingType() {
            Element enclosing = ((javax.lang.model.type.DeclaredType) type).asElement().getEnclosingElement();
            if (!(enclosing instanceof TypeElement)) {
                return null;
            }
            return (DeclaredType) of(env, env.getTypeUtils().erasure(enclosing.asType()));
        }

        public Collection<TypeMirror> getActualTypeArguments() { throw new UnsupportedOperationException(); }
        public Collection<InterfaceType> getSuperinterfaces() { throw new UnsupportedOperationException(); }
    }

    /** A class type. */
    static class Clazz extends Declared implements ClassType {
        Clazz(ProcessingEnvironment env, javax.lang.model.type.TypeMirror type) {
            super(env, type);
        }

        @Override
        public ClassDeclaration getDeclaration() {
            return (ClassDeclaration) super.getDeclaration();
        }

        public ClassType getSuperclass() { throw new UnsupportedOperationException(); }
    }

    /** An enum type. */
    static class Enum extends Clazz implements EnumType {
        Enum(ProcessingEnvironment env, javax.lang.model.type.TypeMirror type) {
            super(env, type);
        }

        @Override
        public EnumDeclaration getDeclaration() {
            return (EnumDeclaration) super.getDeclaration();
        }
    }

    /** An interface or annotation type. */
    static class Interface extends Declared implements InterfaceType {
        Interface(ProcessingEnvironment env, javax.lang.model.type.TypeMirror type) {
            super(env, type);
        }

        @Override
        public InterfaceDeclaration getDeclaration() {
            return (InterfaceDeclaration) super.getDeclaration();
        }
    }
}
