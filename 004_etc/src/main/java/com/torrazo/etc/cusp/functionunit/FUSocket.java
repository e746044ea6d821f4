/*
 * Builds a socket description from an FUInterface by keying its ports by recognised role, taking
 * the width from the DATA port, and reading settings from the interface properties. The getters
 * expose these values. compareTo orders sockets by name, direction, width, the port name for each
 * role, and the idle flag.
 */
package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.cusp.socket.SocketHold;
import com.torrazo.etc.tta.model.ESocketRole;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

public class FUSocket implements Comparable<FUSocket> {
  private String _socketName;
  private boolean _isStart;

  /**
   * EnumMap iterates in role declaration order and holds one port per role, so a later port with
   * the same role replaces an earlier one.
   */
  private Map<ESocketRole, FUExtPort> ports = new EnumMap<ESocketRole, FUExtPort>(ESocketRole.class);

  private String _width;
  private boolean _canIdle;

  private String constantExpr;
  private boolean isField;
  private String countExpr;
  private SocketHold hold;
  private int stallDelay;

  public FUSocket(FUInterface aIFace) {
    _socketName = aIFace.getName();
    _isStart = aIFace.isStart();
    FUExtPort[] ifacePorts = aIFace.getPorts();

    for(FUExtPort port : ifacePorts) {
      try {
        // Role strings that match no ESocketRole constant after upper-casing are silently skipped.
        ESocketRole role = ESocketRole.valueOf(port.getRole().toUpperCase());
        ports.put(role, port);
      } catch (IllegalArgumentException e) { }
    }
    
    FUExtPort dataPort = ports.get(ESocketRole.DATA);
    _width = dataPort != null ? dataPort.getWidth() : null;

    // Idle defaults to whether a trigger port exists; an "idle" property overrides this, and any
    // value other than "false" enables it.
    _canIdle = isTrigger();

    constantExpr = null;
    isField = false;
    hold = SocketHold.HOLD;
    stallDelay = 0;

    for(FUIfProperty prop : aIFace.getProperties()) {
      String propName = prop.getName();
      String propValue = prop.getValue();

      if (propName.equals("idle"))
        _canIdle = !propValue.equals("false");

      // An empty constant value leaves constantExpr null.
      if (propName.equals("constant") && propValue.length() > 0)
        constantExpr = propValue;

      if (propName.equals("field")) 
        isField = propValue.equals("true");

      if (propName.equals("hold")) {
        try {
          // An unrecognised hold value keeps the HOLD default.
          hold = SocketHold.valueOf(propValue.toUpperCase());
        } catch (IllegalArgumentException e) { }
      }

      // A non-numeric value makes parseInt throw NumberFormatException out of the constructor.
      if (propName.equals("stallDelay"))
        stallDelay = Integer.parseInt(propValue);
    }

    countExpr = aIFace.getCount();
  }

  public String getSocketName() {
    return _socketName;
  }

  public boolean isOutput() {
    return _isStart;
  }

  public Collection<FUExtPort> getPorts() {
    return ports.values();
  }

  public String getPortName(ESocketRole role) {
    FUExtPort port = ports.get(role);
    if (port == null)
      return null;
    else
      return port.getName();
  }

  public boolean isTrigger() {
    return getTriggerName() != null;
  }

  public String getTriggerName() {
    return getPortName(ESocketRole.TRIGGER);
  }

  public String getEnableName() {
    return getPortName(ESocketRole.ENABLE);
  }

  public String getStallName() {
    return getPortName(ESocketRole.STALL);
  }

  public String getWidth() {
    return _width;
  }

  public boolean canIdle() {
    return _canIdle;
  }

  public String getConstantExpr() {
    return constantExpr;
  }

  public SocketHold getHold() {
    return hold;
  }

  public boolean isField() {
    return isField;
  }

  public int getStallDelay() {
    return stallDelay;
  }

  public String getCountExpr() {
    return countExpr;
  }

  public int compareTo(FUSocket other){
    int rc;

    rc = _socketName.compareTo(other._socketName);
    // Output sockets sort after input sockets with the same name.
    if (rc == 0) rc = (_isStart ? 1 : 0) - (other._isStart ? 1 : 0);
    // A null width sorts after any non-null width, which also guards the compareTo call below.
    if (rc == 0) rc = (_width == null ? 1 : 0) - (other._width == null ? 1 : 0);
    if (rc == 0 && _width != null) rc = _width.compareTo(other._width);

    if (rc == 0) {
      for(ESocketRole role : ESocketRole.values()) {
        FUExtPort localPort = ports.get(role);
        FUExtPort otherPort = other.ports.get(role);

        // Roles are checked in declaration order, and a socket lacking a role's port sorts after
        // one that has it; e.g. if only this socket has ENABLE, rc = 0 - 1 = -1. The first
        // differing port name decides otherwise.
        rc = (localPort == null ? 1 : 0) - (otherPort == null ? 1 : 0);
        if (rc != 0) break;

        if (localPort != null) {
          rc = localPort.getName().compareTo(otherPort.getName());
          if (rc != 0) break;
        }
      }
    }

    // Where all else is equal, a socket that can idle sorts last.
    if (rc == 0) rc = (_canIdle ? 1 : 0) - (other._canIdle ? 1 : 0);

    return rc;
  }
}
