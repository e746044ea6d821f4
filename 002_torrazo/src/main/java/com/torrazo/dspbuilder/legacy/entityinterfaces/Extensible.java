package com.torrazo.dspbuilder.legacy.entityinterfaces;

import com.torrazo.librarianinterfaces.IExtensible;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * an Extensible is basically like an implementation of the Dependent Template pattern
 * except that we predetermine the types of classes we support
 * 
 *
 */

public abstract class Extensible implements IExtensible {

	/**
	 * Shared instance reporting no extensions; getExtension always answers null.
	 */
	public static final IExtensible NULL = new IExtensible(){
		public boolean hasExtension(Class clazz) {
			return false;
		}
		
		public <T> T getExtension(Class<T> clazz) {
			return null;
		}};
		
		private Object parent = null;
		private Set<Class<?>> extentions = null;
	
	/**
	 * Every class passed here makes hasExtension true; duplicates collapse in the set.
	 */
	public Extensible(Object parent, Class<?>...classes){
		this.parent = parent;
		extentions = new HashSet<Class<?>>(classes.length);
		Collections.addAll(extentions, classes);
	}
	
	public boolean hasExtension(Class clazz){
		return extentions.contains(clazz);
	}
	
	abstract public <T> T getExtension(Class<T> clazz);
	
	/**
	 * Casts the stored parent, so a parent not of the requested type throws ClassCastException.
	 */
	protected <T> T getExtentionThis(Class<T> clazz){
		return clazz.cast(parent);
	}
	

}
