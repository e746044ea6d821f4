/*
 * Holds the editable data of one catalog card in plain fields: name, display name, description,
 * version, type and subtype classes, an attached object, lists of source files and categories, and
 * a map of tagged strings. Setters overwrite, the add methods keep their lists free of repeats,
 * and the authorship accessors read and write the same tag map as setTag and getTag.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.etc.genericentity.Mutable.IMutableCatalogCard;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CatalogCardImpl extends ExtensibleImpl implements IMutableCatalogCard {

	private String description;
	private Collection<File> files = new ArrayList<File>();
	private IVersion version;
	private Collection<String> categories = new ArrayList<String>();
	private String name;
	private String displayName;
	private Map<ECatalogCardTag, String> tags = new HashMap<ECatalogCardTag, String>();
	private Class<?> type, subtype;
	private Object cardObject;

	@Override
	public boolean addSourceFile(File f) {
		// The repeat check uses contains, so equal File objects count as the same; on a repeat it
		// returns false and leaves the list unchanged.
		if (!files.contains(f)) {
			files.add(f);
			return true;
		}
		return false;
	}

	@Override
	public boolean removeSourceFile(File f) {
		return files.remove(f);
	}

	@Override
	public Collection<File> getSourceFiles() {
		// Returns the backing list itself, so anything added through it skips the repeat check in
		// addSourceFile.
		return files;
	}

	@Override
	public void setVersion(IVersion version) {
		this.version = version;
	}

	@Override
	public IVersion getVersion() {
		return version;
	}

	@Override
	@Deprecated
	public void setAuthorship(String authorship) {
		// Stored under the AUTHORSHIP tag, so setTag(AUTHORSHIP, x) and setAuthorship(x) overwrite
		// each other.
		setTag(ECatalogCardTag.AUTHORSHIP, authorship);
	}

	@Override
	@Deprecated
	public String getAuthorship() {
		return getTag(ECatalogCardTag.AUTHORSHIP);
	}

	@Override
	public boolean addCategory(String cat) {
		if (!categories.contains(cat)) {
			categories.add(cat);
			return true;
		}
		return false;
	}

	@Override
	public boolean removeCategory(String cat) {
		return categories.remove(cat);
	}

	@Override
	public Collection<String> getCategories() {
		return categories;
	}

	@Override
	public void setDescription(String desc) {
		description = desc;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public <T> T getObject(Class<T> clazz) {
		// Class.cast throws ClassCastException when the stored object is not an instance of clazz;
		// a null object comes back as null.
		return clazz.cast(cardObject);
	}

	@Override
	public void setObject(Object o) {
		this.cardObject = o;
	}

	@Override
	public Class<?> getSubtype() {
		return subtype;
	}

	@Override
	public void setSubtype(Class<?> subtype) {
		this.subtype = subtype;
	}

	@Override
	public void setType(Class<?> type) {
		this.type = type;
	}

	@Override
	public Class<?> getType() {
		return type;
	}

	@Override
	public void setTag(ECatalogCardTag key, String value) {
		tags.put(key, value);
	}
	
	@Override
	public String getTag(ECatalogCardTag key) {
		// Returns null both for a key that was never set and for a key set to null.
		return tags.get(key);
	}

}
