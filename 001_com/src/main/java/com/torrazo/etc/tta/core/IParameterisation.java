package com.torrazo.etc.tta.core;

import com.torrazo.etc.tta.model.ISocketInstance;

/**
 * One named parameter of a functional unit, matched by name or by position, whose value is passed
 * to VHDL generics and may set socket widths.
 */
public interface IParameterisation {
    /**
     * Order in the argument list.
     */
    public int getPosition();
    /**
     * The names the parameter is called.
     */
    public String[] getNames();
    /**
     * Whether or not the given name applies to this parameter.
     */
    public boolean matchName(String name);
    /**
     * Documentation of the parameterisation indented as given by the 
     * argument.
     */
    public String getDescription(String prefix);
    /**
     * The VHDL generic names this parameter is assigned to.
     */
    public String[] getVHDLNames();
    /**
     * Initial value applied when the parameterisation is installed on an FU.
     */
    public Object getDefaultValue();
    /**
     * The sockets affected by this parameterisation.
     */
    public ISocketInstance[] getSockets();
}
