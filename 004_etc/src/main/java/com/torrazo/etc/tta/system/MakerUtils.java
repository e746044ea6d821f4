/*
 * Provides protected helpers for subclasses that build module systems. They create FU modules by
 * entity name, create primitive connections between two points with their roles, find generics,
 * connection points and ports by name, and resolve connection element classes by bus type.
 * Connection element classes are cached per type in connEcs, so each type is resolved at most once
 * per instance. warnOnce keeps a set of the messages it has already logged. The find methods
 * return null instead of throwing when nothing matches.
 */
package com.torrazo.etc.tta.system;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.genericentity.localconnpoint.LocalConnection;
import com.torrazo.etc.genericentity.primitiveconnection.PrimitiveConnectionElementClass;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * MakerUtils - A low-level set of utilities to create and look up modules,
 * connections, connection points, ports and generics.
 */
public class MakerUtils {
  protected static final String PRIMITIVE = "@primitive";
  
  protected final ILibrarian librarian;
  protected CuspLogger log = CuspLogger.getLogger();
  
  /**
   * Maps each bus type name to its element class, including local fallbacks, so a type whose
   * lookup failed once is not sent to the librarian again.
   */
  private Map<String, IElementClass<IConnection>> connEcs =
    new HashMap<String, IElementClass<IConnection>>();

  private Set<String> loggedWarnings = new HashSet<String>();
  
  protected MakerUtils(ILibrarian librarian) {
    this.librarian = librarian;
  }

  // ----------------------------------------------------------------------
  // A series of low-level utility methods
  // ----------------------------------------------------------------------
  protected IModule instantiateModule(String entityName) {
    FUEntity entity = FUEntity.find(entityName);

    IElementClass<IModule> ec = entity.getGenericBlockElementClass();
    return ec.newInstance();
  }
  
  protected IConnection instantiatePrimConn(IConnectionPoint start, String startRole,
                                IConnectionPoint end, String endRole) {
    IElementClass<IConnection> primEc = getConnElementClass(PRIMITIVE);
    IConnection prim = primEc.newInstance();
    
    prim.setStart(start);
    prim.setEnd(end);
    prim.setValueString("startrole", startRole);
    prim.setValueString("endrole", endRole);
    return prim;
  }

  /**
   * A generic is read only if the module's element class declares it among its parameter statics;
   * an undeclared name returns null without asking the module.
   */
  protected String findGeneric(IModule child, String genericName) {
    Collection<IParameterStatics<?>> statics =
      child.getElementClass().getParameterStatics();
    for (IParameterStatics<?> param : statics) {
      if (param.getName().equals(genericName)) {
        return child.getValueString(param.getName());
      }
    }
    return null;
  }
  
  /**
   * Returns the first connection point whose name matches, or null if none does.
   */
  protected IConnectionPoint findConnectionPoint(IModule child, String cpName) {
    List<IConnectionPoint> cps = child.getConnectionPoints();
    for (IConnectionPoint cp : cps) {
      if (cp.getName().equals(cpName)) {
        return cp;
      }
    }
    return null;
  }
  
  /**
   * A null port collection is treated as having no ports, so the method returns null instead of
   * failing.
   */
  protected IPort findPort(IConnectionPoint cp, String role) {
    Collection<IPort> ports = cp.getPorts();
    if (ports != null) {
      for (IPort port : ports) {
        if (port.getRole().equals(role)) {
          return port;
        }
      }
    }
    return null;
  }
  
  protected IElementClass<IConnection> getConnElementClass(String type) {
    if (connEcs.containsKey(type)) { return connEcs.get(type); }

    IElementClass<IConnection> ec = null;
    if (type.equals(PRIMITIVE)) {
      // Okay, this is the primitive connection type. Create the ec locally.
      ec = new PrimitiveConnectionElementClass();
      connEcs.put(PRIMITIVE, ec);
      return ec;
    }
    
    // Ok, not a primitive connection. Look up the element class from the
    // librarian.
    try {
      ICatalogCard card = librarian.findCatalogCard(
          IElementClass.class, IConnection.class, type, null, log);
      if (card == null) { // Warn rather than throw; a local connection is used instead
        log.warning("Connection for bus type \"" + type + "\" not found");
      }
      else {
        ec = (IElementClass<IConnection>) card.getObject(IElementClass.class);
      }
    }
    catch (Throwable e) {
      log.warning("Failed to create connection of type \"" + type + "\"");
    }

    // A missing card and a failed lookup both end here, so this method never returns null. For
    // example, an unknown type "foo" gets LocalConnection.create("foo"), and that result is cached
    // like any other.
    if (ec == null) {
      ec = LocalConnection.create(type);
    }

    connEcs.put(type, ec);
    return ec;
  }

  /**
   * Logs each distinct message text only the first time on this instance; later calls with the
   * same text are dropped.
   */
  protected void warnOnce(String message) {
    if (!loggedWarnings.contains(message)) {
      log.warning(message);
      loggedWarnings.add(message);
    }
  }
  
}
