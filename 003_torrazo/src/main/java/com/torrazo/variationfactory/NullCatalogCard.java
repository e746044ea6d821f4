/*
 * Stands in as the catalog card for a file that yields no usable entry, so the file is still
 * recorded. Its type is INullCatalogEntry and its only real data is the one source file. Every
 * other getter answers null, including categories, tags and object lookups.
 */
package com.torrazo.variationfactory;

import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.INullCatalogEntry;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.util.Collection;
import java.util.Collections;

public class NullCatalogCard implements ICatalogCard {

	private File sourceFile;
	
	/**
	 * Package-private; VariationFactory creates one whenever its analysis of a file returns
	 * nothing.
	 */
	NullCatalogCard(File sourceFile) {
		this.sourceFile = sourceFile;
	}
	
	public Class<?> getType() {
		// Return a null catalog entry type 
		return INullCatalogEntry.class;
	}

	public Class<?> getSubtype() {
		return null;
	}

	public String getName() {
		return null;
	}

	public IVersion getVersion() {
		return null;
	}

	public String getDisplayName() {
		return null;
	}

	public String getDescription() {
		return null;
	}

	public Collection<String> getCategories() {
		return null;
	}

	public Collection<File> getSourceFiles() {
		return Collections.singleton(sourceFile);
	}

	public String getTag(ECatalogCardTag key) {
		return null;
	}

	@Override
	public <T> T getObject(Class<T> clazz) {
		return null;
	}

}
