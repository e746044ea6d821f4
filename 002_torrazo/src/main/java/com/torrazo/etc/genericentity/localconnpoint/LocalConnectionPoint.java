/*
 * Holds one connection point made by its element class: a name, owning module, ports, string
 * parameter values and associated points grouped by type. Parameter values start from the class's
 * descriptor defaults, and setValueString also declares the name on the shared class, so points
 * created afterwards from that class begin with an empty-string entry for it. getValue parses the
 * stored string into the requested type.
 */
package com.torrazo.etc.genericentity.localconnpoint;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.connectionpointext.IConnectionPointAssociations;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class LocalConnectionPoint implements IMutableConnectionPoint, IConnectionPointAssociations {
  private LocalConnectionPointEC ec;
  private IModule module;
  private String name;
  private Map<String, String> properties = new HashMap<String, String>();

  /**
   * Only descriptors present at construction are copied; parameters added to the class later are
   * absent from this map until set here, and getValueString then returns null for them.
   */
  LocalConnectionPoint(LocalConnectionPointEC ec) {
    this.ec = ec;
    Collection<IParameterDescriptor> params = ec.getParameterDescriptors();
    if (params != null) {
      for (IParameterDescriptor<?> p : params) {
        properties.put(p.getName(), p.getDefaultValueString());
      }
    }
    module = null;
    name = null;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public IModule getModule() {
    return module;
  }

  public void setModule(IModule module) {
    this.module = module;
  }

  private Collection<IPort> ports = new Vector<IPort>();

  public void addPort(IPort newPort) {
    ports.add(newPort);

  }

  public void removePort(IPort oldPort) {
    ports.remove(oldPort);
  }

  public Collection<IPort> getPorts() {
    return ports;
  }
  public String getType() {
    return ec.getName();
  }
  public boolean isStart() {
    return ec.start;
  }
  
  public boolean isFannable() {
    return false;
  }

  private IConnectionPoint assocClockReset;

  private Map<String, Collection<IConnectionPoint>> assocCps = new HashMap<String, Collection<IConnectionPoint>>();

  /**
   * Points are grouped by their type string; a point of type "clock" is also kept as the single
   * clock association, replacing any earlier one. Adding the same point twice stores it twice in
   * its list.
   */
  public void addAssociatedConnectionPoint(IConnectionPoint cp) {
    if (cp == null)
      return;
    String type = cp.getType();
    if (type.equals("clock"))
      assocClockReset = cp;
    Collection<IConnectionPoint> cps = assocCps.get(type);
    if (cps == null) {
      cps = new ArrayList<IConnectionPoint>();
      assocCps.put(type, cps);
    }
    cps.add(cp);
  }

  /**
   * Lists that become empty are removed, so getAssociatedConnectionPoint returns null rather than
   * an empty collection once the last point of a type is gone.
   */
  public void removeAssociatedConnectionPoint(IConnectionPoint cp) {
    if (cp == null)
      return;
    if (assocClockReset == cp)
      assocClockReset = null;
    String type = cp.getType();
    Collection<IConnectionPoint> cps = assocCps.get(type);
    if (cps != null) {
      cps.remove(cp);
      if (cps.isEmpty())
        assocCps.remove(type);
    }

  }

  public Collection<IConnectionPoint> getAssociatedConnectionPoint(String type) {
    return assocCps.get(type);
  }

  @Deprecated
  public IConnectionPoint getAssociatedClockReset() {
    return assocClockReset;
  }

  public boolean isConnectable(IConnectionPoint farSide) {
    return true;
  }

  public IElementClass getElementClass() {
    return ec;
  }

  public Collection<IParameterDescriptor> getParameterDescriptors() {
    return ec.getParameterDescriptors();
  }

  public void setValue(String parameterName, Object parameterValue) {
    
  }

  public void setValueString(String parameterName, String parameterValue) {
    properties.put(parameterName, parameterValue);
    ec.addParameter(parameterName);
  }

  /**
   * Branches test whether the requested class can hold the parsed value, in the order Integer,
   * Long, String, Boolean, enum, so a request for Object or Number takes the Integer branch.
   * Boolean is false only for the exact strings "0" and "false", so "FALSE" or "no" read as true.
   * Enums match by constant name; other classes throw ClassCastException.
   */
  public <T> T getValue(String parameterName, Class<T> clazz) {
    String value = getValueString(parameterName);
    if (clazz.isAssignableFrom(Integer.class)) {
      return clazz.cast(Integer.parseInt(value));
    } else if (clazz.isAssignableFrom(Long.class)) {
      return clazz.cast(Long.parseLong(value));
    } else if (clazz.isAssignableFrom(String.class)) {
      return clazz.cast(value);
    } else if (clazz.isAssignableFrom(Boolean.class)) {
      return clazz.cast(!(value.equals("0") || value.equals("false")));
    } else if (clazz.isEnum()) {
      Class<? extends Enum> enumClass = clazz.asSubclass(Enum.class);
      Enum e = Enum.valueOf(enumClass, value);
      return clazz.cast(e);
    }
    throw new ClassCastException();
  }

  /**
   * A name with no stored value that the element class does not declare throws; a declared name
   * without a stored value returns null.
   */
  public String getValueString(String parameterName) {
    String value = properties.get(parameterName);
    if (value == null && !ec.hasParameter(parameterName))
      throw new IllegalArgumentException();
    return value;
  }
  
  public boolean validate(IMessageLogger logger) {
    return true;
  }

  public void addChangeListener(PropertyChangeListener listener) {
    
  }

  public void removeChangeListener(PropertyChangeListener listener) {
    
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
  @Override
  public String toString() {
    // Appends each port followed by a comma, then cuts the last comma, giving for example
    // "a(p1,p2)"; with no ports only the name is written.
    StringBuffer sb = new StringBuffer();
    sb.append(name);
    if (!ports.isEmpty()) {
      sb.append("(");
      for (IPort port : ports) {
        sb.append(port.toString());
        sb.append(",");
      }
      sb.setLength(sb.length() - 1);
      sb.append(")");
    }
    return sb.toString();
  }
}
