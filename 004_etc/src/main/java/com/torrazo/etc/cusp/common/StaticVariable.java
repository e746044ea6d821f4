package com.torrazo.etc.cusp.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-level marker annotation for static variables.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface StaticVariable {}
