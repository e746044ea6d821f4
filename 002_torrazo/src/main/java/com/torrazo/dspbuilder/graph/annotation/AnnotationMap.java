package com.torrazo.dspbuilder.graph.annotation;

import java.util.HashMap;
import java.util.Map;

/** Represents a set of annotations.
 * 
 * An AnnotationMap provides a hashmap of annotations, each registered typesafe
 * annotation.
 */
public class AnnotationMap implements IAnnotatable
{
	/**
	 * Created lazily and dropped again when emptied, so unannotated objects carry no HashMap.
	 */
	private volatile Map<IAnnotation<?>, Object> annotationMap = null;
	
	/** 
	 * Retrieves an annotation value associated with the annotation argument. The optional
	 * annotation type prevents genric typecasting errors that might occur, particularly
	 * with numeric annotations.
	 * 
	 * @param annotation
	 * @return The annotation value, or Null if none associated
	 */
	public synchronized <T> T getAnnotation(IAnnotation<T> annotation) 
	{
		T result = null;
		if (annotationMap != null)
		{
			Object value = annotationMap.get(annotation);
			// Class.cast accepts null, so an absent annotation yields null rather than an
			// exception.
			result = annotation.getType().cast(value);
		}
		return result;
	}

	/** 
	 * Sets the annotation associated with the IAnnotation argument.
	 * 
	 * @param annotation The annotation declaration
	 * @param value The annotation value
	 * @return The previously associated value, or Null if none
	 */
	public synchronized <T> T setAnnotation(IAnnotation<T> annotation, T value) 
	{
		if (annotationMap == null)
			annotationMap = new HashMap<IAnnotation<?>, Object>();
		Object prevValue = annotationMap.put(annotation , value);
		// Casts the value replaced by put; it is null when the annotation was not set before.
		return annotation.getType().cast(prevValue);
	}


	/** 
	 * Removes the annotation associated with the IAnnotation
	 * argument.
	 * 
	 * @param annotation
	 * @return The previously associated value, or Null if none
	 */
	public <T> T removeAnnotation(IAnnotation<T> annotation)
	{
		T result = null;
		if (annotationMap != null)
		{
			Object value = annotationMap.remove(annotation);
			result = annotation.getType().cast(value);
			// Restores the null state, so getAnnotation and setAnnotation treat an emptied map
			// like a new one.
			if (annotationMap.isEmpty())
				annotationMap = null;
		}
		return result;
	}

}
