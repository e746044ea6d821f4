/*
 * STAND-IN for the apt tool (its processor environment). Only the members that the jnistubs
 * processor calls work: getOptions, getSpecifiedTypeDeclarations, getTypeUtils and its
 * getDeclaredType(TypeDeclaration). The other members of these interfaces (Messager, Filer, listeners,
 * declaration look-ups and the other type utilities) are never called; they throw
 * UnsupportedOperationException.
 */
package com.torrazo.etc.jnistubs.apt;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.apt.AnnotationProcessorListener;
import com.sun.mirror.apt.Filer;
import com.sun.mirror.apt.Messager;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.PackageDeclaration;
import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.declaration.TypeParameterDeclaration;
import com.sun.mirror.type.ArrayType;
import com.sun.mirror.type.DeclaredType;
import com.sun.mirror.type.PrimitiveType;
import com.sun.mirror.type.ReferenceType;
import com.sun.mirror.type.TypeMirror;
import com.sun.mirror.type.TypeVariable;
import com.sun.mirror.type.VoidType;
import com.sun.mirror.type.WildcardType;
import com.sun.mirror.util.Declarations;
import com.sun.mirror.util.Types;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.annotation.processing.ProcessingEnvironment;

/**
 * The environment apt gives a processor: the tool's options and the types named on its command line.
 */
class AptEnvironment implements AnnotationProcessorEnvironment {

    private final ProcessingEnvironment env;
    private final Map<String, String> options;
    private final Collection<TypeDeclaration> specified;

    AptEnvironment(ProcessingEnvironment env, Map<String, String> options, Collection<TypeDeclaration> specified) {
        this.env = env;
        this.options = Collections.unmodifiableMap(options);
        this.specified = Collections.unmodifiableCollection(specified);
    }

    public Map<String, String> getOptions() {
        return options;
    }

    public Collection<TypeDeclaration> getSpecifiedTypeDeclarations() {
        return specified;
    }

    public Types getTypeUtils() {
        return new TypeUtils();
    }

    public Messager getMessager() { throw new UnsupportedOperationException(); }
    public Filer getFiler() { throw new UnsupportedOperationException(); }
    public PackageDeclaration getPackage(String name) { throw new UnsupportedOperationException(); }
    public TypeDeclaration getTypeDeclaration(String name) { throw new UnsupportedOperationException(); }
    public Collection<TypeDeclaration> getTypeDeclarations() { throw new UnsupportedOperationException(); }
    public Collection<Declaration> getDeclarationsAnnotatedWith(AnnotationTypeDeclaration a) { throw new UnsupportedOperationException(); }
    public Declarations getDeclarationUtils() { throw new UnsupportedOperationException(); }
    public void addListener(AnnotationProcessorListener listener) { throw new UnsupportedOperationException(); }
    public void removeListener(AnnotationProcessorListener listener) { throw new UnsupportedOperationException(); }

    /**
     * The type utilities; only the declared type of a type declaration without type arguments.
     */
    private class TypeUtils implements Types {

        public DeclaredType getDeclaredType(TypeDeclaration decl, TypeMirror... typeArgs) {
            // Type arguments are refused here, while apt's Types.getDeclaredType builds the
            // parameterized type from them; with none given, both return the declared type of the
            // declaration itself.
            if (typeArgs.length != 0) {
                throw new UnsupportedOperationException("type arguments");
            }
            // Only declarations built by DeclarationAdapters pass this cast, so any other
            // TypeDeclaration fails with ClassCastException.
            DeclarationAdapters.TypeDecl type = (DeclarationAdapters.TypeDecl) decl;
            return (DeclaredType) TypeAdapters.of(env, env.getTypeUtils().getDeclaredType(type.element));
        }

        public boolean isSubtype(TypeMirror t1, TypeMirror t2) { throw new UnsupportedOperationException(); }
        public boolean isAssignable(TypeMirror t1, TypeMirror t2) { throw new UnsupportedOperationException(); }
        public TypeMirror getErasure(TypeMirror t) { throw new UnsupportedOperationException(); }
        public PrimitiveType getPrimitiveType(PrimitiveType.Kind kind) { throw new UnsupportedOperationException(); }
        public VoidType getVoidType() { throw new UnsupportedOperationException(); }
        public ArrayType getArrayType(TypeMirror componentType) { throw new UnsupportedOperationException(); }
        public TypeVariable getTypeVariable(TypeParameterDeclaration tparam) { throw new UnsupportedOperationException(); }
        public WildcardType getWildcardType(Collection<ReferenceType> upper, Collection<ReferenceType> lower) { throw new UnsupportedOperationException(); }
        public DeclaredType getDeclaredType(DeclaredType containing, TypeDeclaration decl, TypeMirror... typeArgs) { throw new UnsupportedOperationException(); }
    }
}
