/*
 * Named string attributes that ICdfgEdge and ICdfgOp inherit, read and copied by name.
 */
package com.torrazo.etc.cusp.cdfg.model;

import java.util.Map;

public interface ICdfgAttributed 
{
	String getAttrib(String name);
	void setAttrib(String name, String value);
	void copyAttribs(Map aMap);
	Map getAttribs();
}
