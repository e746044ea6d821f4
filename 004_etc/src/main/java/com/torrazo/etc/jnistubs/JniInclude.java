/*
 * Source-only annotation; MakeJniStubs adds each listed header to the includes of the generated
 * C++ source.
 */
package com.torrazo.etc.jnistubs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface JniInclude {
	String[] value();
}
