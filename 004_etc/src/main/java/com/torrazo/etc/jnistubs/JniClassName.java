/*
 * Source-only class annotation; MakeJniStubs stores its value as the stubbed class's userName.
 */
package com.torrazo.etc.jnistubs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface JniClassName {
	String value();
}
