/*
 * Wraps a library module so callers can read and write its parameters and find its connection
 * points through typed constants instead of raw names. Subclasses declare static Param and Point
 * constants and supply the library name. setModule must be called before any accessor, because
 * every getter and setter goes through the held module.
 */
package com.torrazo.dspbuilder.knownblocks;

import com.torrazo.dspbuilder.util.ModuleUtils;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.librarianinterfaces.IVersion;

public abstract class AbstractBlockType {

	/**
	 * Pairs a module parameter name with the Java class used to read its value back.
	 */
	public static class Param<T> {
        private final String name;
		private final Class<T> type;
		
		public Param(String name, Class<T> clazz) {
			this.type = clazz;
			this.name = name;
		}
		
		public String getName() {
			return name;
		}

		public Class<T> getType() {
			return type;
		}
	}
	
	public static class Point {
		private final String name;
		
		private final boolean optional;
		
		public Point(String name, boolean optional) {
			this.name = name;
			this.optional = optional;
		}
		
		public String getName() {
			return name;
		}
		
		public boolean isOptional() {
			return optional;
		}
	}
	
	private IModule module;
	
	public abstract String getLibraryName();
	
	public abstract IVersion getVersion();
	
	protected void setModule(IModule module) {
		this.module = module;
	}
	
	protected IModule getModule() {
		return module;
	}
	
	/**
	 * Reads with the parameter's declared class, so a Param<Integer> yields an Integer.
	 */
	protected <T> T getValue(Param<T> param) {
		return getModule().getValue(param.getName(), param.getType());
	}
	
	protected <T> void setValue(Param<T> param, T value) {
		getModule().setValue(param.getName(), value);
	}
	
	/**
	 * Looks the point up by name on the wrapped module through ModuleUtils.
	 */
	public IConnectionPoint getConnectionPoint(Point point) {
		return ModuleUtils.findConnectionPoint(getModule(), point.getName());
	}
}
