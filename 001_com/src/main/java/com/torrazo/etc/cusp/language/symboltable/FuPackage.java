/*
 * Declares an empty final class with no fields or methods.
 */
package com.torrazo.etc.cusp.language.symboltable;

public final class FuPackage {
}
