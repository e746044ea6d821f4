package com.torrazo.dspbuilder.graph.annotation;

import java.util.WeakHashMap;

/** A static utility class to manage the assignment of annotations to objects.
 * <p>
 * The class manages a WeakHashMap which associate objects with
 * IAnnotatable objects that hold their annotations.  This allows annotations
 * on objects in external third party libraries. 
 *
 */
public final class AnnotationManager
{
	/**
	 * Keys are held weakly, so an annotated object's annotations can be collected once the object
	 * itself is unreachable.
	 */
	private static WeakHashMap<Object, IAnnotatable> annotations = new WeakHashMap<Object, IAnnotatable>();
	
	private AnnotationManager()
	{
		// A static utility class can't be instanciated
	}
	
	/** 
	 * Gets the AnnotationMap for the object argument.
	 * 
	 * @param o The Object to associate with the IAnnotatable
	 * @return An IAnnotatable for the object argument.
	 */
	public static IAnnotatable getAnnotationMap(Object o)
	{
		IAnnotatable ann;
		// A missing entry is created and stored here, so repeated calls for the same object return
		// the same map and reads never return null.
		if (annotations.containsKey(o))
			ann = annotations.get(o);
		else
		{
			ann = new AnnotationMap();
			// Keys compare by equals and hashCode, so two equal objects share one set of
			// annotations.
			annotations.put(o, ann);
		}
		return ann;
	}
}
