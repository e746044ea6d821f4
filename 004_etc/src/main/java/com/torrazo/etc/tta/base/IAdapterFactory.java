/*
 * Declares creation of an adapter of a given class for an adaptable object.
 */
package com.torrazo.etc.tta.base;

public interface IAdapterFactory {

	<T> T newAdapter( Class<T> clazz, Object adaptable );

}
