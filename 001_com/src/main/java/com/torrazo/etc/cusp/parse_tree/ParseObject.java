/*
 * Base class for parse-tree nodes: subclasses implement visit to call their matching visitor
 * method, and the location accessors read and write this node's own Location.
 */
package com.torrazo.etc.cusp.parse_tree;

import com.torrazo.etc.cusp.common.Location;

public abstract class ParseObject 
{
	public abstract Object visit(IParseTreeVisitor visitor);

	public String getFileName()
	{
		return this.location.fileName;
	}
	public int getLine()
	{
		return this.location.line;
	}
	public int getColumn()
	{
		return this.location.column;
	}
	public void setFileName(String fileName)
	{
		this.location.fileName = fileName;
	}
	public void setLine(int line)
	{
		this.location.line = line;
	}
	public void setColumn(int column)
	{
		this.location.column = column;
	}
	
	public Location location = new Location();
}
