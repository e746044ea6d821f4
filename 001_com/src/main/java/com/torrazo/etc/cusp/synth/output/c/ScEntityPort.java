/*
 * Holds a single port. It is built either as a one-bit clock or reset input from a name, or from a
 * function-unit external port whose condition and width are resolved through the generic map. Both
 * factories return null for a port that should not exist, and callers drop it. Ports compare by
 * name alone, which is how the sets and maps in ScEntityInstance merge same-named ports. The index
 * records registration order, and the clock flag is set after all ports are known.
 */
package com.torrazo.etc.cusp.synth.output.c;

import com.torrazo.etc.cusp.functionunit.FUExtPort;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;

import java.util.Map;

class ScEntityPort implements Comparable
{
	public static ScEntityPort create (String portName, String portType/*clk OR reset*/, int portIndex)
		{
			if (portName == null || portName.length() == 0)
				{ return null; }
			return new ScEntityPort(portName, portIndex, /*output:*/ false, /*width:*/ 1, portType, null, null);
		}
	public static ScEntityPort create (FUExtPort extPort, int portIndex, FunctionUnit fu, Map<String,String> genericMap, 
		String forceName, String prefix, ScEntityPort resetPort)
		{
			String cond = extPort.getCondition();
			if (cond != null)
				{
					// A condition naming a generic is replaced by that generic's value. A result
					// of "0", literal or mapped, drops the port.
					if (genericMap.containsKey(cond))
						{ cond = genericMap.get(cond); }
					if (cond.equals("0"))
						{ return null; }
				}
			String portName = forceName != null ? forceName : prefix+extPort.getName();
			boolean output = extPort.isOutput();
			String wStr = extPort.getWidth();
			// The width is resolved the same way: a generic "W" mapped to "8" gives 8. A width of
			// 0 or a non-integer drops the port.
			if (genericMap.containsKey(wStr))
				{ wStr = genericMap.get(wStr); }
			int width = 0;
			try
				{
					width = Integer.parseInt(wStr);
					if (width == 0)
						{ return null; }
				}
			catch (NumberFormatException ex)
				{ return null; }
			return new ScEntityPort(portName, portIndex, output, width, extPort.getType(), resetPort, extPort.getResetState());
		}
	public ScEntityPort (String portName, int index, boolean output, int width, String portType, 
		ScEntityPort resetPort, String resetState)
		{
			_name = portName;
			_index = index;
			_isOutput = output;
			_width = width;
			_type = portType;
			_reset = resetPort;
			_resetState = resetState;
		}
	public String getName (){ return _name; }
	public int getIndex () { return _index; }
	public boolean isOutput (){ return _isOutput; }
	public int getWidth (){ return _width; }
	public String getType (){ return _type; }
	/**
	 * Matches on the reset port's name, not on the object.
	 */
	public boolean sharesReset (String name)
		{
			if (_reset == null)
				{ return false; }
			return _reset.getName().equals(name);
		}
	/// returns null if no reset state is needed
	public String getResetState ()
		{
			if (_resetState == null)
				{ return null; }
			if (_width == 1)
				{ return _resetState.equals("0") ? "false" : "true"; }
			return _resetState;
		}
	public int compareTo (Object o)
		{ ScEntityPort other = (ScEntityPort)o; return _name.compareTo(other._name); }
	void setIsClock (boolean b)
		{ _isClock = b; }
	public boolean isClock ()
		{ return _isClock; }

	String _name;
	private int _index;
	private boolean _isOutput;
	private int _width;
	private String _type;
	private ScEntityPort _reset;
	private String _resetState;
	private boolean _isClock;
};
