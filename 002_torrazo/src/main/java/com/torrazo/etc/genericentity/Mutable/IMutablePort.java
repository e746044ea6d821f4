/*
 * Sets up a port after creation: the connection point it belongs to, its direction, name, role and
 * VHDL type, and its width as a number, as expression text and by lower bound.
 */
package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IPort;

/**
 * A port whose properties are set after creation.
 */
public interface IMutablePort extends IPort {

    public void setConnectionPoint(IConnectionPoint connectionPoint);

    public void setDirection(Direction direction);

    public void setLowerBound(int lowerBound);

    public void setName(String name);

    public void setRole(String role);

    public void setVhdlType(VhdlType vhdlType);

    public void setVhdlWidthExpression(String vhdlWidthExpression);

    public void setWidth(int width);
}
