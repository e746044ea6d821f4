/*
 * Source-only annotation carrying a single JniExceptionPolicy value for the annotation processor.
 */
package com.torrazo.etc.jnistubs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface JniThrows {
	JniExceptionPolicy value();
}
