/*
 * Describes a parameter by name alone. Its value type is String, it is shown under the same name,
 * and its default is empty. It has no legal ranges or units (both null). Its flags are fixed:
 * valid, enabled, visible, not derived and not tied to an error. It offers no extensions, and only
 * same-package code can construct it.
 */
package com.torrazo.etc.genericentity.localconnpoint;

import com.torrazo.entityinterfaces.IParameterDescriptor;

import java.util.List;

public class LocalParameterDescriptor implements IParameterDescriptor {
	private String name;

	LocalParameterDescriptor(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Class getType() {
		return String.class;
	}

	public String getDisplayName() {
		return name;
	}

	public List getLegalRanges() {
		return null;
	}

	public IParameterDescriptor.EUnits getUnits() {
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

	public String getDefaultValueString() {
		return "";
	}

	public boolean hasExtension(Class clazz) {
		return false;
	}

	public <T> T getExtension(Class<T> clazz) {
		return null;
	}
}
