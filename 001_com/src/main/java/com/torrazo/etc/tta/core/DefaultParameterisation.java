/*
 * Describes one parameter: its position, one or more names where the first is the main name and
 * the rest are synonyms, its VHDL generic names, a default value, and the sockets whose width it
 * controls. getDescription turns these into an indented block of text. The single-value
 * constructors wrap their arguments in one-element arrays and turn a null VHDL name or port into
 * an empty array, while the array constructor stores its arrays as given.
 */
package com.torrazo.etc.tta.core;

import com.torrazo.etc.tta.model.ISocketInstance;

public class DefaultParameterisation implements IParameterisation
{
    public int getPosition()
    {        
        return _position;
    }
    //----------------------
    public String[] getNames()
    {
        return _names;
    }
    //----------------------
    public boolean matchName(String name)
    {
	String[] names = getNames();
	for (int i = 0; i < names.length; i++) {
	    // Compares against every name, synonyms included, ignoring case.
	    if (name.compareToIgnoreCase(names[i]) == 0) return true;
	}
	return false;
    }
    //----------------------
    public String getDescription(String prefix)
    {
	StringBuffer sb = new StringBuffer();
	
	String[] names = getNames();
	String prefixTAB = prefix + "\t";
	
	// names must hold at least one entry, because the first one is printed as the main name.
	sb.append(prefix + "Parameter: " + names[0] + "\n");
	sb.append(prefix + "Position: " + getPosition() + "\n");
	// The synonyms line appears only when there is more than one name.
	if (names.length != 1)
	{
	    sb.append(prefixTAB + "Synonyms:");
	    for (int i = 1; i < names.length; i++)
	    {
		sb.append(" " + names[i]);
	    }
	    sb.append("\n");
	}
	
	String[] vhdlNames = getVHDLNames();
	// The VHDL generics line is always written, even when there are no generics.
	sb.append(prefixTAB + "VHDL generics:");
	for (int i = 0; i < vhdlNames.length; i++)
	{
	    sb.append(" " + vhdlNames[i]);
	}
	sb.append("\n");

	sb.append(prefixTAB + "Default value: " + getDefaultValue() + "\n");
	ISocketInstance[] ports = getSockets();
	// The "Controls Width Of" line is left out when no socket is linked.
	if (ports.length != 0)
	{
	    sb.append(prefixTAB + "Controls Width Of:");
	    for (int i = 0; i < ports.length; i++)
	    {
		sb.append(" " + ports[i].getName());
	    }
	    sb.append("\n");
	}
	// The functional description is appended as is, without the prefix; the constructors set it to
	// an empty string.
	sb.append(getFunctionalDescription());
	return sb.toString();
    }
    //----------------------
    public String[] getVHDLNames()
    {
        return _VHDLNames;
    }
    //----------------------
    public Object getDefaultValue()
    {
        return _defaultValue;
    }
    //----------------------
    public ISocketInstance[] getSockets()
    {
        return _ports;
    }
    //----------------------
    protected String getFunctionalDescription()
    {
	return _functionalDescription;
    }
    //----------------------
    public DefaultParameterisation(int position
				   , String name
				   , String vhdlName
				   , int defaultValue
				   , ISocketInstance port)
    {
	// An int default value is boxed as a Long, so 8 becomes Long 8.
	this(position, name, vhdlName, new Long(defaultValue), port);
    }
    //----------------------
    public DefaultParameterisation(int position
				   , String name
				   , String vhdlName
				   , Object defaultValue
				   , ISocketInstance port)
    {
        _position = position;
        _names = new String[] {name};
        // A null VHDL name leaves the parameter with no generics rather than a null entry.
        if (vhdlName != null) {
            _VHDLNames = new String[] {vhdlName};
        } else {
            _VHDLNames = new String[0];
        }
        _defaultValue = defaultValue;
        // A null port leaves the parameter controlling no socket widths.
        if (port == null)
        {
            _ports = new ISocketInstance[0];
        } else
        {
            _ports = new ISocketInstance[] {port};
        }
	_functionalDescription = "";
    }
    //----------------------
    public DefaultParameterisation(int position
				   , String[] names
				   , String[] VHDLNames
				   , Object defaultValue
				   , ISocketInstance[] ports)
    {
	_position = position;
        // The arrays are kept as given, without copying or replacing nulls.
        _names = names;
        _VHDLNames = VHDLNames;
        _defaultValue = defaultValue;
        _ports = ports;
	_functionalDescription = "";
    }
    private int _position;
    private String[] _names;
    private String[] _VHDLNames;
    private Object _defaultValue;
    private ISocketInstance[] _ports;
    private String _functionalDescription;
}
