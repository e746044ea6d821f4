package com.torrazo.etc.cusp.parse.parsers;

/**
 * Symbol table to hold names of variables, functions, typedefs etc
 */
public class CuspSymbolTable extends CSymbolTable
{
}
