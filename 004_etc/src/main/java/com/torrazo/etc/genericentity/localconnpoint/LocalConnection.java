package com.torrazo.etc.genericentity.localconnpoint;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.etc.genericentity.ConnectionImpl;
import com.torrazo.etc.genericentity.ElementClassImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Element class of the connections of one type, made locally when no librarian offers a
 * connection element class for that type (the connection counterpart of LocalConnectionKit).
 */
public class LocalConnection extends ElementClassImpl<IConnection> {
  /**
   * Registry keyed by type, so create() returns one shared element class per type string and
   * connections of the same type share their element class.
   */
  private static Map<String, LocalConnection> existing = new HashMap<String, LocalConnection>();

  /**
   * Synchronized because the map is a plain HashMap shared by all callers. Entries are never
   * removed, so each type keeps one element class from then on.
   */
  public static synchronized LocalConnection create(String type) {
    LocalConnection ec = existing.get(type);
    if (ec == null) {
      ec = new LocalConnection(type);
      existing.put(type, ec);
    }
    return ec;
  }

  /**
   * The name, display name and description are all the type string.
   */
  private LocalConnection(String type) {
    setName(type);
    setDisplayName(type);
    setDescription(type);
    setSubtype(IConnection.class);
  }

  /**
   * A new unconnected connection whose type is this class's name; it has no parameters.
   */
  @Override
  public IConnection newInstance() {
    ConnectionImpl connection = new ConnectionImpl();
    connection.setElementClass(this);
    connection.setType(getName());
    return connection;
  }
}
