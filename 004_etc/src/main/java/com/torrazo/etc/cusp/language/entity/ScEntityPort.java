package com.torrazo.etc.cusp.language.entity;

import com.torrazo.entityinterfaces.IPort;
import com.torrazo.etc.cusp.entity.CuspPort;
import com.torrazo.etc.cusp.functionunit.FUExtPort;
import com.torrazo.etc.cusp.language.symboltable.CuspMiniEval;

import java.util.Map;

/**
 * An Entity Port represents a single port to a generic entity in SystemC form.
 * Ports are ordered by name.
 */
public class ScEntityPort implements Comparable
{
    /**
     * Shared by every builder of ports; a width expression of exactly "1" yields a single
     * STD_LOGIC, anything else a STD_LOGIC_VECTOR.
     */
    private static ScEntityPort construct(String name, int index,
                                          boolean isOutput,
                                          String widthExpr, int width,
                                          String role, ScEntityPort reset)
    {
        IPort.Direction dir = isOutput ? IPort.Direction.Output
                                       : IPort.Direction.Input;
        // widthExpr must be non-null here, or equals throws; both public creators only pass a
        // decimal string.
        IPort.VhdlType vhdlType = (widthExpr.equals("1") ? IPort.VhdlType.STD_LOGIC
                                                         : IPort.VhdlType.STD_LOGIC_VECTOR);
        CuspPort iport = new CuspPort(name, role, dir, widthExpr, width, vhdlType);
        return new ScEntityPort(iport, index, reset);
    }

    private CuspPort       iport;
    private int            _index;
    /**
     * Null when the port uses no reset; sharesReset then always answers false.
     */
    private ScEntityPort   _reset;       //They need to be able to ask if it shares a reset

    private ScEntityPort(CuspPort iport, int index, ScEntityPort reset)
    {
        this.iport = iport;
        this._index = index;
        this._reset = reset;
    }

    /**
     * Returns the CuspPort for this Port.
     */
    public CuspPort getIPort()
    {
        return iport;
    }

    /**
     * Gets the name of the port.
     * @return the name of the port.
     */
    public String getName()
    {
        return iport.getName();
    }

    /**
     * Returns the index for this port within the generic entity ports list.
     * @return the index within the original ports list.
     */
    public int getIndex()
    {
        return _index;
    }

    /**
     * Returns if this port is input or output.
     * @return true if output, false if input.
     */
    public boolean isOutput()
    {
        return iport.getDirection() == IPort.Direction.Output;
    }

    /**
     * Returns the width expression to use in VHDL.
     * @return the width of the port in expression form.
     */
    public String getWidthExpr()
    {
        return iport.getVhdlWidthExpression();
    }

    /**
     * Returns the numerical width of the port.
     * @return the actual width of the port.
     */
    public int getWidth()
    {
        return iport.getWidth();
    }

    public String getRole()
    {
        return iport.getRole();
    }

    /**
     * Checks if the reset names match. Ports that use no reset are not
     * considered sharing a reset.
     */
    public boolean sharesReset(String resetName)
    {
        // A port without a reset never shares one, even when resetName is also null.
        if(_reset == null)
        {
            return false;
        }
        return _reset.getName().equals(resetName);
    }

    /**
     * Orders by name alone, so two ports with equal names compare as equal whatever their index or
     * direction; throws ClassCastException for non-port arguments.
     */
    public int compareTo(Object o)
    {
        ScEntityPort other = (ScEntityPort)o;
        return this.getName().compareTo((other).getName());
    }

    private boolean _isClock;

    /**
     * Package-private so only code in this package decides which port gets the SystemC clock type;
     * defaults to false.
     */
    void setIsClock(boolean isClock)
    {
        _isClock = isClock;
    }

    /**
     * Check if this port is going to be explicitly assigned the SystemC clock
     * type.
     */
    public boolean isClock()
    {
        return _isClock;
    }

    /**
     * Returns the name of the port.
     * @return the name of the port.
     */
    public String toString()
    {
        return getName();
    }

    /**
     * This will create a new one bit input port given the name, role and index.
     * Returns null if the name is null or empty.
     */
    public static ScEntityPort create(String portName, String role, int index)
    {
        // Builds a one-bit input with no reset, width expression "1" and width 1.
        if(portName != null && portName.length() != 0)
        {
            return construct(portName, index, false, "1", 1, role, null);
        }
        return null;
    }

    /**
     * This will create a port in the requested state. It resolves any parameter
     * values. It will return null if the resolution resulted in zero width,
     * an unresolvable width or false condition.
     * 
     * @param forceName
     *            if this is null then it just uses the builtin name appended
     *            to the prefix, else it is the name of the port.
     */
    public static ScEntityPort create(FUExtPort fuPort, int index, 
                                      Map<String, String> genericMap,
                                      String forceName, String prefix,
                                      ScEntityPort reset, boolean superset)
    {
        //Check the condition
        String condition = fuPort.getCondition();
        // In superset mode the condition is skipped, so every conditional port is created
        // regardless of the generics.
        if(condition != null && !superset)
        {
            condition = CuspMiniEval.eval(condition, genericMap);
            // Only a condition that evaluates to exactly "0" drops the port; any other result,
            // including non-numeric text, keeps it.
            if(condition.equals("0"))
            {
                return null;
            }
        }

        // A forced name replaces the prefix as well, e.g. forceName "clk" gives "clk" even when
        // prefix is "u1_".
        String portName;
        if(forceName != null)
        {
            portName = forceName;
        }
        else
        {
            portName = prefix + fuPort.getName();
        }
        boolean isOutput = fuPort.isOutput();
        // Width is resolved against the generics, e.g. "W*2" with W=4 becomes "8".
        String widthStr = CuspMiniEval.eval(fuPort.getWidth(), genericMap);
        int width = -1;
        try
        {
            width = Integer.parseInt(widthStr);
            // A zero-width port is not created at all, returning null like a false condition.
            if(width == 0)
            {
                return null;
            }
        }
        catch(NumberFormatException e)
        {
            //the width did not resolve to a number, so no port is created
            return null;
        }
        String widthExpr = null;
        // A negative parsed width is unresolvable, so no port is created.
        if(width >= 0)
        {
            widthExpr = Integer.toString(width);
        }
        else
        {
            return null;
        }
        return construct(portName, index, isOutput,
                        widthExpr, width, fuPort.getRole(), reset);
    }

    /**
     * This does not perform any use-time condition evaluation, nor does it
     * resolve any width expressions.
     */
    public static ScEntityPort create(CuspPort iport, int index,
                                      ScEntityPort reset)
    {
        return new ScEntityPort(iport, index, reset);
    }
}
