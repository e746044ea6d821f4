/*
 * Describes one entity port: name, role, direction, bit width with the width expression it came
 * from, lower bound, VHDL type, default state, and a connection point that is attached later. A
 * port is built from explicit values, copied from another IPort under a new name, or derived from
 * a width expression. EntitySupersetBuilder uses the last form for every port it adds.
 */
package com.torrazo.etc.cusp.entity;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IPort;

public class CuspPort
    implements IPort
{
    private String name;
    private String role;
    private Direction dir;
    private int width;
    private String widthExpr;
    private int lowerBound;
    private VhdlType vhdlType;
    private boolean defaultState;
    
    private IConnectionPoint cp = null;
    
    public CuspPort (String name, String role, Direction dir, String widthExpr, 
        int width, VhdlType vhdlType)
    {
        this.name = name;
        this.role = role;
        this.dir = dir;
        this.width = width;
        this.widthExpr = widthExpr;
        lowerBound = 0;
        this.vhdlType = vhdlType;
    }

    /**
     * Copies every descriptive field of iport except the name. The default state stays false and
     * the connection point stays null, so neither carries over from iport.
     */
    public CuspPort (IPort iport, String name)
    {
        this.name = name;
        this.role = iport.getRole ();
        this.dir = iport.getDirection ();
        this.width = iport.getWidth ();
        this.widthExpr = iport.getVhdlWidthExpression ();
        this.lowerBound = iport.getLowerBound ();
        this.vhdlType = iport.getVhdlType ();
    }

    CuspPort (String name, String role, Direction dir, String widthExpr, int lowerBound, 
        boolean defaultState)
    {
        this.name = name;
        this.role = role;
        this.dir = dir;
        // Only the literal "1" is recognised. "1" gives width 1 and STD_LOGIC, while any other
        // text, even "8", gives width -1 and STD_LOGIC_VECTOR.
        width = widthExpr.equals ("1") ? 1 : -1; // -1 when the width is only known as an expression
        this.widthExpr = widthExpr;
        this.lowerBound = lowerBound;
        vhdlType = widthExpr.equals ("1") ? VhdlType.STD_LOGIC : VhdlType.STD_LOGIC_VECTOR;
        this.defaultState = defaultState;
    }

    public String getName ()
    {
        return name;
    }

    public Direction getDirection ()
    {
        return dir;
    }

    public int getWidth ()
    {
        return width;
    }

    public String getVhdlWidthExpression ()
    {
        return widthExpr;
    }

    public int getLowerBound ()
    {
        return lowerBound;
    }

    public VhdlType getVhdlType ()
    {
        return vhdlType;
    }

    public String getRole ()
    {
        return role;
    }

    /**
     * No constructor sets the connection point, so it is null until this is called.
     */
    public void setConnectionPoint (IConnectionPoint cp)
    {
        this.cp = cp;
    }

    public IConnectionPoint getConnectionPoint ()
    {
        return cp;
    }


    public boolean hasExtension (Class clazz)
    {
        return false;
    }

    public <T> T getExtension (Class<T> clazz)
    {
        return null;
    }

    public String toString ()
    {
        return name;
    }


    public boolean getDefaultState ()  {
        return defaultState;
    }

    /**
     * The width expression, default state and connection point are not compared. So ports built
     * from "8" and "WIDTH" both have width -1 and match on that field.
     */
    public static boolean equals (IPort one, IPort two)
    {
        if (!one.getName ().equals (two.getName ()))
            return false;
        if (!one.getRole ().equals (two.getRole ()))
            return false;
        if (one.getDirection () != two.getDirection ())
            return false;
        if (one.getWidth () != two.getWidth ())
            return false;
        if (one.getLowerBound () != two.getLowerBound ())
            return false;
        if (one.getVhdlType () != two.getVhdlType ())
            return false;

        return true;
    }

    /**
     * Lets a caller replace the VHDL type that a constructor derived.
     */
    public void setVhdlType (VhdlType vhdlType)
    {
        this.vhdlType = vhdlType;
    }


}
