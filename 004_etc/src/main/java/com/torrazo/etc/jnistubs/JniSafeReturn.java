/*
 * Source-only marker with no members, among the types claimed by the processor factory.
 */
package com.torrazo.etc.jnistubs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface JniSafeReturn {
}
