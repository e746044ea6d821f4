/*
 * Default getAdapter logic: it returns this object if it already is the requested type. Otherwise
 * it asks newAdapter when this object is also an adapter factory, and returns null if neither
 * applies.
 */
package com.torrazo.etc.tta.base;

public class DefaultAdaptable implements IAdaptable {

    @SuppressWarnings("unchecked")
    public <T> T getAdapter( Class<T> clazz ) {

        if ( clazz.isInstance(this) ) {
            return clazz.cast( this );
        }

        if ( this instanceof IAdapterFactory ) {
            return ((IAdapterFactory)this).newAdapter( clazz, this );
        }

        return null;
    }
    
}
