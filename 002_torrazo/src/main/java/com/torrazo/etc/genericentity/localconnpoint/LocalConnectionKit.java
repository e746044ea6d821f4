/*
 * Keeps one shared kit per connection type string in a static map, so create returns the same
 * instance for repeated calls with a type until clearAll empties the map. Each kit lazily builds
 * two element classes, one for the start side and one for the end side, and addParameter declares
 * a parameter name on the chosen side's class.
 */
package com.torrazo.etc.genericentity.localconnpoint;

import com.torrazo.entityinterfaces.IConnectionKit;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;

import java.util.HashMap;
import java.util.Map;

public class LocalConnectionKit implements IConnectionKit {
  static Map<String,LocalConnectionKit> existing = new HashMap<String,LocalConnectionKit>();
  
  private String type;
  public static void clearAll() {
    existing.clear();
  }
  public static LocalConnectionKit create(String type) {
    LocalConnectionKit kit = existing.get(type);
    if(kit == null) {
      kit = new LocalConnectionKit(type);
      existing.put(type, kit);
    }
    return kit;    
  }
  /**
   * Slot 0 holds the start-side class and slot 1 the end side; both stay null until first
   * requested.
   */
  private LocalConnectionPointEC[] ec = new LocalConnectionPointEC[2];
  private LocalConnectionKit(String type) {
    this.type = type;
  }
  
  public  LocalConnectionPointEC getLocalElementClass(boolean start) {
    int index = start ? 0 : 1;
    if(ec[index] == null)
      ec[index] = new LocalConnectionPointEC(type, start);
    return ec[index];
  }
  
  public IElementClass<IMutableConnectionPoint> getConnectionPoint(boolean start) {
    return getLocalElementClass(start);
  }
  public void addParameter(String parameter, boolean start) {
    LocalConnectionPointEC ec = getLocalElementClass(start);
    ec.addParameter(parameter);
  }
  @Override
  public <T> T getExtension(Class<T> clazz) {
    return null;
  }
  @Override
  public boolean hasExtension(Class clazz) {
    return false;
  }

}
