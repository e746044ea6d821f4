/*
 * Holds two package constants: a debug flag, off, and a package name.
 */
package com.torrazo.etc.cusp.parse_tree;

public final class CPARSE_TREE
{
	public static final boolean DBG = false;
	public static final String	CPARSE_TREE_PKG	= "com.torrazo.etc.cusp.parse";
}
