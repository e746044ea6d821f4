/*
 * Source-only class annotation; MakeJniStubs turns it into one CMember, with defValue defaulting
 * to "0".
 */
package com.torrazo.etc.jnistubs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface JniCMember {

	String type();

	String name();

	String defValue() default "0";

}
