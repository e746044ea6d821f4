package com.torrazo.etc.cusp.helper;

import com.torrazo.entityinterfaces.IModule;

import java.beans.PropertyChangeListener;
import java.util.Collection;

/**
 * This interface describes additional functionality for CUSP entities, beyond
 * that described in the entity interfaces library.
 */
public interface ICuspModule extends IModule {
	
	/**
	 * Checks the connection points of this module.
	 */
	public void checkConnectionPoints();
	
	/**
	 * Restricts the property change listeners of this module to the given ones.
	 */
	public void restrictChangeListeners(Collection<PropertyChangeListener> listeners);
}
