package com.torrazo.etc.jnistubs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class whose finalize should release the native reference.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface JniFinalize {
	// The reference to the Java object is automatically removed as soon as
	// finalize is called on the object.
}
