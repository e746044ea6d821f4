package com.torrazo.dspbuilder.graph.annotation;

/**
 * A declaration of an annotation for an IAnnotatable.
 * 
 * An IAnnotation declares a property that can be attached to an IAnnotatable as well
 * as caching the corresponding Java type.  IAnnotations should be created only once and
 * used to register annotation values on IAnnotatables.
 * 
 * @param <T>
 */
public interface IAnnotation<T>
{
	/**
	 * Get the Java type class of the annotation value.
	 * @return
	 */
	public Class<T> getType();
}
