/*
 * Gives a functional unit a list of named, positioned parameters whose current values are kept in
 * a table keyed by parameter. setParameterisation installs the list and seeds each value from its
 * default; values can then be set by position, by name, or from argument strings such as "8" or
 * "A=>8". Each stored value is also written as the width of the sockets that its parameter lists.
 * The values are read back for the documentation text, the type instantiation string, and the
 * inner VHDL adapter, which adds a generic for every VHDL name of each parameter.
 */
package com.torrazo.etc.tta.core;

import antlr.collections.AST;

import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.vhdl.DefaultFU_VHDL;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;
import com.torrazo.etc.vhdl.VHDLGrammar;

import java.util.Hashtable;

public class ParameterisedFUInstance 
extends DefaultFUInstance
{
	
	/**
	 * Starts as an empty array, so the lookups and loops work before setParameterisation is
	 * called.
	 */
	private IParameterisation[] _params = new IParameterisation[0];
	private Hashtable<IParameterisation,Object> _currentParamValues = 
		new Hashtable<IParameterisation,Object>();

	/**
	 * Returns the first parameter whose matchName accepts the name, or null if none does.
	 */
	protected IParameterisation _getParameter(final String name) {
		for (int i = 0; i < _params.length; i++) {
			if (_params[i].matchName(name)) {
				return _params[i];
			}
		}
		return null;
	}
	
	protected IParameterisation _getParameter(final int position) {
		for (int i = 0; i < _params.length; i++) {
			if (_params[i].getPosition()==position) {
				return _params[i];
			}
		}
		return null;
	}

	/**
	 * Replacing the table drops values set for the previous list. Seeding goes through
	 * _setParameter, so the defaults also set socket widths.
	 */
	public void setParameterisation(final IParameterisation[] parameters) {
		_params = parameters;

		// Every parameter starts out with its default value.
		_currentParamValues = new Hashtable<IParameterisation,Object>();
		for (int i = 0; i < _params.length; i++) {
			_setParameter(_params[i], _params[i].getDefaultValue());
		}
	}
	
	public Object getParameterValue(final String name) {
		final IParameterisation p = _getParameter(name);
		final Object value = p == null ? null : _currentParamValues.get(p);
		return value;
	}
	
	/**
	 * An unknown name gives null and then a NullPointerException; a String value gives a
	 * ClassCastException.
	 */
	public int getParameterIntValue(String name) {
		final Object value = getParameterValue(name);
		final Number valueAsNumber = (Number)value;
		final int valueAsInt = valueAsNumber.intValue();
		return valueAsInt;
	}
	
	public String getParameterStringValue(String name) {
		final Object value = getParameterValue(name);
		final String valueAsString = (String) value;
		return valueAsString;
	}
	
	public void setParameter(final int position, final Object value) {
		final IParameterisation p = _getParameter(position);
		if (p == null)
			throw new Error("Unknown parameter (" + 
					position + ") on " + getName() + " set to " + value);
		_setParameter(p, value);
	}

	public void setParameter(final String name, final Object value) {
		final IParameterisation p = _getParameter(name);
		if (p == null) {
			throw new Error("Unknown parameter (" + 
					name + ") on " + getName() + " set to " + value);
		}
		
		_setParameter(p,value);
	}
	
	/**
	 * A String is parsed to a Long only when the current value is a Number, so "8" from
	 * setParameters keeps a numeric parameter numeric. Each socket the parameter lists then takes
	 * the value as its width, so the value must be a Number whenever the parameter has sockets.
	 */
	private void _setParameter(final IParameterisation p, Object value) {
		final Object currentValue = _currentParamValues.get(p);
		if (currentValue != null && currentValue instanceof Number && value instanceof String) {
			value = new Long(Long.parseLong((String) value));
		}
		_currentParamValues.put(p, value);
		final ISocketInstance sockets[] = p.getSockets();
		for (int i = 0; i < sockets.length; i++) {
			sockets[i].setWidth(((Number) value).intValue());
		}
	}
	
	/**
	 * An argument without = is set by its index in the array. Otherwise the text before = is the
	 * name, and a > right after = is skipped, so both A=8 and A=>8 set A to "8".
	 */
	public void setParameters(final String []parms) {
		if (parms == null) {
			return;
		}

		for (int position = 0; position < parms.length; position++) {
			String arg= parms[position];

			int argIndexOfEqual= arg.indexOf('=');

			if (argIndexOfEqual == -1) {
				setParameter(position, arg);
			} else {
				final String name= arg.substring(0, argIndexOfEqual);
				final String value;
				if (arg.charAt(argIndexOfEqual+1) == '>') {
					value= arg.substring(argIndexOfEqual+2);
				} else {
					value= arg.substring(argIndexOfEqual+1);
				}
				setParameter(name,value);
			}
		}
	}

	public String documentation(final String prefix) {
		final String basicDocumentation = super.documentation(prefix);

		final StringBuffer sb = new StringBuffer();

		sb.append(prefix);

		sb.append(prefix + "PARAMETERS:" + "\n");

		for (int i = 0; i < _params.length; i++) {
			final IParameterisation p = _params[i]; 
			sb.append(p.getDescription(prefix + "\t"));
			// Compares object references, so a value equal to the default but held in a different
			// object, such as a Long parsed from a string, is still listed.
			if (p.getDefaultValue() != 
					(Object)_currentParamValues.get(p)) {
				sb.append(prefix + "\t" + "Current Value: " +
						_currentParamValues.get(p) + "\n");
			}
		}

		final String documentation = basicDocumentation + sb.toString();

		return documentation;
	}
	
	public Object newAdapter(final Class<?> c, final Object inst) {
		
		if (c.isAssignableFrom(FU_VHDL.class)) {
			return new FU_VHDL(this);
		}
		
		return super.newAdapter(c, inst);
		
	}
	
	/**
	 * Runs the base component instantiation, then adds generic associations from the current
	 * parameter values.
	 */
	public class FU_VHDL extends DefaultFU_VHDL {

		public FU_VHDL(final IFUInstance fu) {
			super(fu);
		}
		
		public antlr.collections.AST instantiateComponent(final IMachine_VHDL machine,
				final AST file, final antlr.collections.AST entity, final antlr.collections.AST body,
				final antlr.collections.AST tb_body, final antlr.collections.AST tb_comp_decl, 
				final antlr.collections.AST tb_comp_inst) 
		{
			final antlr.collections.AST ci = super.instantiateComponent(
					machine, file, entity, body, tb_body, tb_comp_decl, tb_comp_inst);
			
			final VHDLGrammar g = VHDLGrammar.getGrammar();

			for (int i = 0; i < _params.length; i++) {
				final IParameterisation p = _params[i];
				// Looks the value up by the parameter's first name, so an earlier parameter that
				// also matches that name would supply the value.
				final Object value = getParameterValue(p.getNames()[0]);
				final String[] vhdlNames = p.getVHDLNames();
				for (int generic = 0; generic < vhdlNames.length; generic++) {
					// Wraps a String that does not already start with a double quote in quotes;
					// any other value is written with toString.
					if (value instanceof String && !((String) value).startsWith("\""))
						g.addGenericAssociation(ci,vhdlNames[generic],
								"\""+value+"\"");
					else
						g.addGenericAssociation(ci,vhdlNames[generic],
								value.toString());
				}
			}
			
			return ci;
		}	
	}

	/**
	 * Appends the parameters in list order, e.g. base + " (A=>8, B=>4)"; an empty list gives "
	 * ()".
	 */
	public String getTypeInstantiation() {

		final StringBuffer sb = new StringBuffer();

		sb.append(super.getTypeInstantiation());

		sb.append(" (");

		for (int i = 0; i < _params.length; i++) {
			final IParameterisation p = _params[i]; 
			final Object value = getParameterValue(p.getNames()[0]);
			sb.append(p.getNames()[0]);
			sb.append("=>");
			sb.append(value);
			if (i != _params.length - 1) {
				sb.append(", ");
			}
		}

		sb.append(")");

		final String instantiation = sb.toString();

		return instantiation;
	}
}
