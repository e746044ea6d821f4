/*
 * Empty class, used as the scope for CuspProperties lookups.
 */
package com.torrazo.etc.tta;

public class Vhdl
{
}
