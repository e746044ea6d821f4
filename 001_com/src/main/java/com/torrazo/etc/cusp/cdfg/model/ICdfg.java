package com.torrazo.etc.cusp.cdfg.model;

import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;

import java.util.Collection;

/**
 * Container for a Control Data Flow Graph.  
 * A Cdfg corresponds to a cusp application and may be made 
 * of several modules.
 *
 */
public interface ICdfg 
{
	/**
	 * A graph can hold several modules, and each module reaches back to its graph through
	 * ICdfgModule.getCdfg.
	 */
	ICdfgModule newModule(Location location);
	ICdfgModule[] getModules();
	String getName();
	void setName(String s);
	String getId();
	void setId(String s);
	/**
	 * One symbol table per graph. Modules and functions expose their part of it through getScope.
	 */
	SymbolTable getSymbolTable();
	void setSymbolTable(SymbolTable s);
	Collection getDeadCodeList();
	/**
	 * Dead code is recorded only as source locations.
	 */
	void addDeadCodeLocation(Location location);
	void selectModule(ICdfgModule module);
}
