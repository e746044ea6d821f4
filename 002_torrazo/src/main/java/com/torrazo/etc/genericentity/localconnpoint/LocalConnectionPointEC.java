/*
 * Describes one side, start or end, of a connection type and acts as the factory for its points
 * through newInstance. It owns the set of declared parameter names, each backed by a string-only
 * descriptor; points read these descriptors for their defaults and add names here when values are
 * set on them. Catalog metadata methods return the type name or null.
 */
package com.torrazo.etc.genericentity.localconnpoint;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class LocalConnectionPointEC implements IElementClass<IMutableConnectionPoint> {
  String name;
  boolean start;
  /**
   * TreeMap keeps descriptors ordered by parameter name, and getParameterDescriptors returns its
   * live values view, so names added later show up in collections already handed out.
   */
  private Map<String, IParameterDescriptor> parameters = new TreeMap<String, IParameterDescriptor>();

  LocalConnectionPointEC(String name, boolean start) {
    this.name = name;
    this.start = start;
  }

  public Collection<IParameterStatics> getParameterStatics() {
    return Collections.unmodifiableCollection(getParameterDescriptors());
  }

  public Collection<IParameterDescriptor> getParameterDescriptors() {
    return parameters.values();
  }

  public IMutableConnectionPoint newInstance() {
    return new LocalConnectionPoint(this);
  }

  public Collection<String> getCategories() {
    return null;
  }

  public String getDescription() {
    return name;
  }

  public String getDisplayName() {
    return name;
  }

  public String getName() {
    return name;
  }

  public <T> T getObject(Class<T> clazz) {
    return null;
  }

  public Collection<File> getSourceFiles() {
    return null;
  }

  public Class<?> getSubtype() {
    return IConnectionPoint.class;
  }

  public String getTag(ECatalogCardTag key) {
    return null;
  }

  public Class<?> getType() {
    return IElementClass.class;
  }

  public IVersion getVersion() {
    return null;
  }

  public boolean hasExtension(Class clazz) {
    return clazz.isInstance(this);
  }

  public <T> T getExtension(Class<T> clazz) {
    if (clazz.isInstance(this))
      return clazz.cast(this);
    else
      return null;
  }

  /**
   * True for LocalConnectionPoint itself and any class or interface it extends or implements,
   * since newInstance only creates that class.
   */
  public boolean instanceHasExtension(Class<?> clazz) {
    if (clazz.isAssignableFrom(LocalConnectionPoint.class))
      return true;
    return false;
  }

  /**
   * Repeated names keep the first descriptor.
   */
  public void addParameter(String name) {
    if (parameters.containsKey(name))
      return;
    parameters.put(name, new LocalParameterDescriptor(name));
  }

  public boolean hasParameter(String name) {
    return parameters.containsKey(name);
  }

}
