/*
 * Describes a plain string parameter known only by its name, which also serves as its display
 * name. Every other property answers a fixed value: visible, enabled and valid, never derived or
 * in error, with no extensions, units or legal ranges, and an empty default.
 */
package com.torrazo.etc.genericentity.localconnpoint;

import com.torrazo.entityinterfaces.IParameterDescriptor;

import java.util.List;

public class LocalParameterDescriptor implements IParameterDescriptor {

	private String name;
	
	/**
	 * Package-private, so descriptors are created only from within this package.
	 */
	LocalParameterDescriptor(String name) {
		this.name = name;
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public Class getType() {
		return String.class;
	}

	@Override
	public boolean hasExtension(Class clazz) {
		return false;
	}

	@Override
	public <T> T getExtension(Class<T> clazz) {
		return null;
	}

	@Override
	public String getDisplayName() {
		return name;
	}

	@Override
	public List getLegalRanges() {
		return null;
	}

	public EUnits getUnits() {
		return null;
	}

	public boolean isCurrentlyValid() {
		return true;
	}

	public boolean isDerived() {
		return false;
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean isRelatedToError() {
		return false;
	}

	public boolean isVisible() {
		return true;
	}

	public Object getDefaultValue() {
		return "";
	}

	@Override
	public String getDefaultValueString() {
		return "";
	}

}
