/*
 * Declares an empty package-private class that has no fields, constructors or methods.
 */
package com.torrazo.etc.tta.core;

class DefaultMachine$1
{
}
