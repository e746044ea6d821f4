/*
 * Describes a parameter known only by name: its type is String, its display name equals the name,
 * and its default is the empty string, which LocalConnectionPoint copies as the starting value
 * when a point is created. It reports itself valid, enabled, visible and not derived, with no
 * ranges, units or extensions.
 */
package com.torrazo.etc.genericentity.localconnpoint;

import com.torrazo.entityinterfaces.IParameterDescriptor;

import java.util.List;

public class LocalParameterDescriptor implements IParameterDescriptor {
  private String name;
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
  public String getDisplayName() {
    return name;
  }

  @Override
  public List getLegalRanges() {
    return null;
  }

  @Override
  public EUnits getUnits() {
    return null;
  }

  @Override
  public boolean isCurrentlyValid() {
    return true;
  }

  @Override
  public boolean isDerived() {
    return false;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public boolean isRelatedToError() {
    return false;
  }

  @Override
  public boolean isVisible() {
    return true;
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
  public Object getDefaultValue() {
    return "";
  }
  @Override
  public String getDefaultValueString() {
    return "";
  }
}
