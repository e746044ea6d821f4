/*
 * Represents a named struct type whose field types are looked up by field name. Creation goes
 * through a cache keyed on the string "struct " plus the name, so a name that is already known
 * returns the existing type.
 */
package com.torrazo.etc.cusp.language;

import com.torrazo.etc.cusp.language.symboltable.CdfgType;

import java.util.Collections;
import java.util.Map;

public class CdfgStructType extends CdfgType {
	/**
	 * Any non-null result of CdfgType.create for the key is returned as is, even when its fields
	 * differ from fieldMap; only a null result builds a new instance and registers it.
	 */
	public static CdfgType create(String name, Map<String, CdfgType> fieldMap) {
		String key = "struct " + name;
		CdfgType newType = CdfgType.create(key);
		if (newType == null) {
			newType = new CdfgStructType(name, fieldMap);
			registerTypeName(newType);
		}
		return newType;
	}

	private CdfgStructType(String name, Map<String, CdfgType> fieldMap) {
		this.name = name;
		// The wrapper is read-only but is a view, so later changes to the caller's map still show
		// through here.
		this.fieldMap = Collections.unmodifiableMap(fieldMap);
	}

	private String name;
	private Map<String, CdfgType> fieldMap;

	public String getName() {
		return name;
	}

	public Map<String, CdfgType> getMembers() {
		return fieldMap;
	}
	@Override
	public String toString() {
		return "struct " + name;
	}

}
