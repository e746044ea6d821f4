/*
 * Lets an object return an adapter for a given request object.
 */
package com.torrazo.etc.tta.base;

public interface IAdaptable {

	public Object getAdapter(Object adapter);

}
