package com.torrazo.etc.cusp.language.symboltable;

/**
 * Abstract class denoting any TypeEntry. A TypeEntry is any symbol table entry
 * that represents a data type, predefined and user definded.
 */
public abstract class SymbolTableTypeEntry extends SymbolTableEntry {

}
