/*
 * Declares a lookup that returns an object viewed as a requested class.
 */
package com.torrazo.etc.tta.base;

public interface IAdaptable {

	<T> T getAdapter( Class<T> clazz );

}
