/*
 * The two style choices, STANDARDC and STLVECTOR, carried by the JniStyle annotation.
 */
package com.torrazo.etc.jnistubs;

public enum JniStylePolicy {
	STANDARDC,
	STLVECTOR
}
