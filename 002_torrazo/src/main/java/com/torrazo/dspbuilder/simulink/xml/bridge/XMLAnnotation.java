/*
 * Provides three fixed String-typed annotation keys. Each constant wraps one Annotation created
 * with the enum, so every use of a constant shares the same key object.
 */
package com.torrazo.dspbuilder.simulink.xml.bridge;

import com.torrazo.dspbuilder.graph.annotation.Annotation;
import com.torrazo.dspbuilder.graph.annotation.IAnnotation;

public enum XMLAnnotation {
    SYSTEMPORT(new Annotation<>(String.class)),
    KNOWNBLOCK(new Annotation<>(String.class)),
    IOFILE(new Annotation<>(String.class));

    private IAnnotation<String> ann;

    private XMLAnnotation(IAnnotation<String> ann) {
        this.ann = ann;
    }

    public IAnnotation<String> getAnnotation() {
        return ann;
    }
}
