/*
 * Represents one internal VHDL signal: a single driving port, the ports it feeds, and a type and
 * width copied from the driver. toString renders the declaration line with a trailing comment
 * naming the source and its destinations. Subclasses can replace that comment and emit an
 * assignment statement. A signal's identity is its name alone.
 */
package com.torrazo.dspbuilder.util.wiring;

import com.torrazo.entityinterfaces.IPort;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;

class HDLSignal implements ISignal
{
    private String name;
    private IPort.VhdlType type;
    private int width;
    private HDLPort start;
    /**
     * Filled by addEndPort as connections from the same start port arrive, so a start port feeding
     * three inputs ends up with three entries.
     */
    private Collection<HDLPort> ends = new ArrayList<HDLPort>();

    HDLSignal(HDLPort start, String name)
    {
        this.name = name;
        this.type = start.getVhdlType();
        this.width = start.getWidth();
        this.start = start;
    }

    public void addEndPort(HDLPort end)
    {
        getEnds().add(end);
    }


    @Override
    public String toString()
    {
        return String.format("signal %s : %s; %s", getName(), typeToString(),
                generateComment());
    }

    protected String generateComment()
    {
        return String.format("-- %s -> %s",
                getStart(),
                toString(getEnds()));
    }

    private String toString(Collection<HDLPort> ports)
    {
        String str = "[";
        for (HDLPort port : ports)
        {
            str+= " "+port+",";
        }
        // Drops the last character, which is the comma after the final port.
        str = str.substring(0, str.length()-1);

        return str + "]";
    }

    private String typeToString()
    {
        switch (getType())
        {
            case STD_LOGIC: return getType().toString();
            // The upper bound is width minus one, so a 16-bit signal prints as STD_LOGIC_VECTOR(15
            // downto 0).
            case STD_LOGIC_VECTOR: return String.format("%s(%d downto 0)",getType().toString(),getWidth()-1);
        }
        return "error";
    }


    private static int uid=0;

    private static String getUniqueSignalName()
    {
        return "s"+(uid++);
    }

    public String getName()
    {
        return name;
    }

    IPort.VhdlType getType()
    {
        return type;
    }

    int getWidth()
    {
        return width;
    }

    public HDLPort getStart()
    {
        return start;
    }

    public Collection<HDLPort> getEnds()
    {
        return ends;
    }

    /**
     * Plain signals write nothing here and only appear in declarations and port maps; NotHDLSignal
     * overrides this method to emit its assignment.
     */
    public void writeSignalAssignment(PrintStream out)
    {

    }

    @Override
    public int hashCode()
    {
        return getName().hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this) return true;
        if (obj instanceof HDLSignal)
        {
            HDLSignal other = (HDLSignal)obj;
            return other.getName().equals(getName());
        }
        return super.equals(obj);
    }
}
