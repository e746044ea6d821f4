/*
 * Source-only marker; a field, constructor or method carrying it gets a generated stub.
 */
package com.torrazo.etc.jnistubs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface JniStubRequest {

}
