package com.torrazo.dspbuilder.graph.annotation;

/** An interface for objects that can hold annotations.
 * 
 * Can be implemented directly by complex objects that need annotations, or used
 * by extending AnnotationMap to get an implementation for free.
 */
public interface IAnnotatable
{
	/**
	 * Retrieves an annotation value associated with the IAnnotation argument.
	 * 
	 * @param annotation
	 * @return The annotation value, or Null if none associated
	 */
	public <T> T getAnnotation(IAnnotation<T> annotation);

	/**
	 * Sets the annotation associated with the IAnnotation argument.
	 * 
	 * @param annotation
	 * @param value
	 * @return The previously associated value, or Null if none
	 */
	public <T> T setAnnotation(IAnnotation<T> annotation, T value);

	/**
	 * Removes the annotation associated with the IAnnotation argument.
	 * 
	 * @param annotation
	 * @return The previously associated value, or Null if none
	 */
	public <T> T removeAnnotation(IAnnotation<T> annotation);

}
