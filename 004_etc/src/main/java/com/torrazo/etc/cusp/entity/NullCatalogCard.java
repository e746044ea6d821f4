/*
 * Supplies a placeholder catalog card of type INullCatalogEntry that carries only a
 * caller-supplied collection of source files and the current CuspVersion. Its name is a fixed
 * string, and the other descriptive queries answer null.
 */
package com.torrazo.etc.cusp.entity;

import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.INullCatalogEntry;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.util.Collection;

public class NullCatalogCard implements ICatalogCard {

  private Collection<File> sourceFiles;
  
  /**
   * The collection reference is stored directly and returned unchanged by getSourceFiles.
   */
  NullCatalogCard(Collection<File> sourceFiles) {
    this.sourceFiles = sourceFiles;
  }
  
  @Override
  public Class<?> getType() {
    return INullCatalogEntry.class;
  }

  @Override
  public Class<?> getSubtype() {
    return null;
  }

  @Override
  public String getName() {
    return "nullcatalogcard";
  }

  @Override
  public IVersion getVersion() {
    return CuspVersion.currentVersion();
  }

  @Override
  public String getDisplayName() {
    return null;
  }

  @Override
  public String getDescription() {
    return null;
  }

  @Override
  public Collection<String> getCategories() {
    return null;
  }

  @Override
  public Collection<File> getSourceFiles() {
    return sourceFiles;
  }

  @Override
  public String getTag(ECatalogCardTag type) {
    return null;
  }

  /**
   * Answers null for any requested element type, so this card yields no backing object.
   */
  @Override
  public <T> T getObject(Class<T> elementType) {
    return null;
  }

}
