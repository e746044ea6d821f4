package com.torrazo.etc.jnistubs;

/**
 * Controls when the generated stubs catch and propagate exceptions.
 */
public enum JniExceptionPolicy {

	ALWAYS, /* Always generate code to catch & propagate exceptions */
	NEVER, /* Never generate code */
	DECLARED /* Generate code only if exceptions are declared in the method. */
}
