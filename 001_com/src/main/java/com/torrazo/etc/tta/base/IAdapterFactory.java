/*
 * Creates an adapter of a requested class for a given adaptable object.
 */
package com.torrazo.etc.tta.base;

public interface IAdapterFactory {

	public Object newAdapter(Class<?> adapterClazz, Object adaptableObject);

}
