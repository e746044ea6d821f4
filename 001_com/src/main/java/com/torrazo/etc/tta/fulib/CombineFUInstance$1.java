/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.torrazo.etc.tta.fulib;

class CombineFUInstance$1 {
}
