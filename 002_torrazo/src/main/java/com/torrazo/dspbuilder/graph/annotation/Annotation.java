package com.torrazo.dspbuilder.graph.annotation;

/** Basic concrete implementation of IAnnotation. 
 * 
 * @param <T> The type of annotation value to be associated.
 */
public class Annotation<T> implements IAnnotation<T>
{
	/**
	 * Used to cast stored values, so a value of the wrong type fails with ClassCastException
	 * instead of surfacing later.
	 */
	private Class<T> type;
	
	public Annotation(Class<T> type)
	{
		this.type = type;
	}
	
	public Class<T> getType() 
	{
		return type;
	}
	
}
