/*
 * Builds one interface description for a function unit, with its name, SystemC-type string and
 * property values resolved through MiniEval against the unit and a name map, and later prints that
 * interface's simulation code for a named section. create returns null when the interface's
 * condition evaluates to "0", so callers must skip nulls. Otherwise the constructor fixes every
 * value once. Ports are attached afterwards through setPorts, and until then getPorts returns
 * null. Instances order by resolved name, which ScEntityInstance also uses as the key when
 * grouping ports per interface.
 */
package com.torrazo.etc.cusp.synth.output.c;

import com.torrazo.etc.cusp.functionunit.FUIfProperty;
import com.torrazo.etc.cusp.functionunit.FUInterface;
import com.torrazo.etc.cusp.functionunit.FUSimBlock;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.symboltable.MiniEval;

import java.io.PrintWriter;
import java.util.Map;
import java.util.Vector;

/**
 * <p>This is specialised class for representing a CUSP interface.
 * This differs from FUInterface in that things like $NAME are replaced
 * with local values, e.g. function unit names.
 * </p>
 **/

class ScEntityIface implements Comparable<Object>
{
	public static ScEntityIface create (FUInterface fuIface, FunctionUnit fu, String baseName, Map<String,String> fuNameMap)
		{
			String cond = fuIface.getCondition();
			if (cond != null && cond.length() > 0)
				{
					// Only a condition that evaluates to exactly "0" drops the interface; any
					// other result keeps it.
					if (MiniEval.eval(cond, fu, fuNameMap).equals("0"))
						{ return null; }
				}
			return new ScEntityIface(fuIface, fu, baseName, fuNameMap);
		}
	private ScEntityIface (FUInterface fuIface, FunctionUnit fu, String baseName, Map<String,String> fuNameMap)
		{
			_fu = fu;
			_fuNameMap = fuNameMap;
			_sims = fuIface.getSimBlocks();
			_name = MiniEval.replace(fuIface.getName(), fu, fuNameMap);
			_busType = fuIface.getBusType();
			_busDirection = fuIface.getDirection();
			// A non-empty clock or reset name gets the prefix, e.g. base "fu_x_d_" and "clk" gives
			// "fu_x_d_clk". An empty or absent one falls back to plain "clock" or "reset", the
			// names of the default ports ScEntityInstance registers first. Either way the result
			// is never empty.
			_clock = _specialPort(fuIface.getClock(), baseName, "clock");
			_reset = _specialPort(fuIface.getReset(), baseName, "reset");
			_scType = MiniEval.replace(fuIface.getScType(), fu, fuNameMap);
			Vector<String> propertyVector = new Vector<String>();
			FUIfProperty[] fuProps = fuIface.getProperties();
			for (int p=0; p<fuProps.length; p++)
				{
					FUIfProperty prop = fuProps[p];
					String cond = prop.getCondition();
					if (cond != null && cond.length() > 0)
						{
							// Properties are filtered by the same "0" rule. Each kept one becomes
							// "name=value", where only the value is evaluated and the name is used
							// verbatim.
							if (MiniEval.eval(cond, fu, fuNameMap).equals("0"))
								{ continue; }
						}
					String value = MiniEval.eval(prop.getValue(), fu, fuNameMap);
					propertyVector.add(prop.getName()+"="+value);
				}
			_properties = propertyVector.toArray(new String[propertyVector.size()]);
		}
	private String _specialPort(String portName, String baseName, String defaultName)
		{
			if (portName == null || portName.length() == 0)
				{
					portName = defaultName;
				}
			else
				{
					portName = baseName+portName;
				}
			return portName;
		}
	public String getName (){ return _name; }
	public String getBusType (){ return _busType; }
	public String getDirection (){ return _busDirection; }
	public String getClock (){ return _clock; }
	public String getReset (){ return _reset; }
	public String getScType (){ return _scType; }
	void setPorts (ScEntityPort[] ports){ _ports = ports; }
	public ScEntityPort[] getPorts (){ return _ports; }
	/**
	 * Prints every sim block whose section matches and whose condition is absent or not "0". With
	 * a null writer it only probes, returning true at the first such block. Lines are trimmed and
	 * re-indented in steps of 4: a leading "}" dedents before printing, a trailing "{" indents
	 * after, and a trailing ":" prints one step left. For example, "if (a) {", "x;", "}" at indent
	 * 4 print at 4, 8 and 4.
	 */
	public boolean writeCode (String sectionName, PrintWriter pw, int indent)
		{
			String spaces = "                                ";
			boolean wroteAny = false;
			for (int i=0; i<_sims.length; i++) 
				{ 
					FUSimBlock sim = _sims[i];
					String secName = sim.getSection();
					if (secName.equals(sectionName))
						{ 
							String cond = sim.getCondition();
							if (cond == null || !MiniEval.eval(cond, _fu, _fuNameMap).equals("0"))
								{
									if (pw == null)
										{ return true; }	// early exit; if there is any code
									String code = MiniEval.replace(sim.getCode(), _fu, _fuNameMap);
									String[] lines = code.split("\n");
									for (int l=0; l<lines.length; l++)
										{
											String codeLine = lines[l].trim();
											if (codeLine.length() == 0)
												{ continue; }
											int printIndent = indent;
											if (codeLine.startsWith("}"))
												{
													if (indent > 0)
														{ indent -= 4; }
													printIndent = indent;
												}
											if (codeLine.endsWith(":") && printIndent >= 4)
												{ printIndent -= 4; }
											// One blank line goes before the first printed line
											// only, separating this interface's code from earlier
											// output; the return value says whether anything was
											// printed.
											if (!wroteAny)
												{ pw.println(""); }
											pw.println(spaces.substring(0, printIndent)+codeLine);
											wroteAny = true;
											if (codeLine.endsWith("{"))
												{ indent += 4; }
										}
								}
						}
				}
			return wroteAny;
		}

	public int compareTo (Object o)
		{ ScEntityIface other = (ScEntityIface)o; return _name.compareTo(other._name); }

	public String[] getProperties ()
		{ return _properties; }

	private FunctionUnit _fu;
	private Map<String,String> _fuNameMap;
	private FUSimBlock[] _sims;
	private String _name;
	private String _busType;
	private String _busDirection;
	private String _clock;
	private String _reset;
	private String _scType;
	private ScEntityPort[] _ports;
	private String[] _properties;
};
