/*
 * Source-only field marker; MakeJniStubs passes the annotated field to StubbedClass.setTracker.
 */
package com.torrazo.etc.jnistubs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface JniCTracker {

}
