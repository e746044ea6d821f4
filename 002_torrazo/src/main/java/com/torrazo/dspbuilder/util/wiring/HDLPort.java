/*
 * Captures a port's owning module, name, VHDL type and width when constructed, so the object can
 * serve as a map key for wiring lookups. Two instances are equal when their module names and port
 * names match. This lets separate IPort objects that describe the same port find the same map
 * entry. hashCode adds both names' hashes, which keeps it consistent with equals.
 */
package com.torrazo.dspbuilder.util.wiring;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;

public class HDLPort
{
    private IModule module;
    private String portname;
    private IPort.VhdlType type;
    private int width;

    public HDLPort(IPort port)
    {
        this.module = port.getConnectionPoint().getModule();
        this.portname = port.getName();
        this.type = port.getVhdlType();
        this.width = port.getWidth();
    }

    public String getName()
    {
        return portname;
    }

    public IModule getModule()
    {
        return module;
    }

    public IPort.VhdlType getVhdlType()
    {
        return type;
    }

    public int getWidth()
    {
        return width;
    }

    @Override
    public String toString()
    {
        return String.format("%s:%s", getModule().getName(), getName());
    }

    @Override
    public int hashCode()
    {
        return getName().hashCode() + module.getName().hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this) return true;
        if (obj instanceof HDLPort)
        {
            HDLPort p = (HDLPort)obj;
            return module.getName().equals(p.getModule().getName()) && portname.equals(p.getName());
        }
        return super.equals(obj);
    }
}
