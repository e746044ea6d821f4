/*
 * Stores string attributes keyed by the Kind enum, one value per key, and both setAttrib and
 * copyAttribs overwrite existing entries.
 */
package com.torrazo.etc.cusp.cdfg.core;

import com.torrazo.etc.cusp.cdfg.model.ICdfgAttributed;

import java.util.EnumMap;
import java.util.Map;

public class CdfgAttributed {
	private Map<ICdfgAttributed.Kind, String> _attribs = new EnumMap<ICdfgAttributed.Kind, String>(ICdfgAttributed.Kind.class);

	public String getAttrib(ICdfgAttributed.Kind key) {
		return _attribs.get(key);
	}
	public void setAttrib(ICdfgAttributed.Kind key, String value) {
		_attribs.put(key, value);
	}
	public void copyAttribs(Map<ICdfgAttributed.Kind, String> source) {
		_attribs.putAll(source);
	}
	public Map<ICdfgAttributed.Kind, String> getAttribs() {
		// Returns the live map, so changes made by the caller affect this object.
		return _attribs;
	}
}
