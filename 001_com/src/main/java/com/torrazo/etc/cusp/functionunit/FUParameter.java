/*
 * Holds one parameter value for a FunctionUnit as a string, optionally backed by a template that
 * supplies the name, default and bounds. A template-built parameter starts at the template
 * default. A copied parameter shares the other's template, string and type entry but belongs to
 * the new unit. The name/value constructor has no template. getValue evaluates the string through
 * MiniEval against the owning unit before reading it as an int.
 */
package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.language.symboltable.MiniEval;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableTypeEntry;

/** This is an actual parameter that is tied to an instance
 *
 */
public class FUParameter {
	private FunctionUnit _fu;
	private FUParameterTemplate _pt;
	String _paramName;
	private String _value;
	private SymbolTableTypeEntry _typeValue;

	/** Instantiate a new parameter for the given fu
	 *
	 * @param pt
	 * @param fu
	 */
	FUParameter(FUParameterTemplate pt, FunctionUnit fu) {
		_fu = fu;
		_pt = pt;
		_paramName = pt.getParamName();
		_value = pt.getDefault();
	}

	/** Dupe a param from another instance
	 *
	 * @param other
	 * @param fu
	 */
	FUParameter(FUParameter other, FunctionUnit fu) {
		_fu = fu;
		_pt = other._pt;
		_paramName = other.getParamName();
		_value = other.getString();
		_typeValue = other.getTypeValue();
	}

	FUParameter(FunctionUnit fu, String name, String value) {
		_fu = fu;
		_pt = null;
		_paramName = name;
		_value = value;
	}

	public String getParamName() {
		return _paramName;
	}

	public int getValue() {
		// Integer.parseInt throws NumberFormatException if the evaluated text is not a decimal
		// integer.
		return Integer.parseInt(MiniEval.eval(_value, _fu));
	}

	public String getString() {
		return _value;
	}

	public void setValue(int value) {
		// Bounds are inclusive and are checked only when a template exists and its flag is set, so
		// a template-less parameter accepts any int.
		if (_pt != null) {
			if (_pt._checkMin && value < _pt.getMin()) {
        			CuspLogger log = CuspLogger.getLogger("com.torrazo.etc.cusp.language");
				log.die("Minimum value for parameter " + _paramName + " on "
						+ _fu.getTypeName() + " is " + _pt.getMin()
						+ " - setValue(" + value + ")");
			}
			if (_pt._checkMax && value > _pt.getMax()) {
        			CuspLogger log = CuspLogger.getLogger("com.torrazo.etc.cusp.language");
				log.die("Maximum value for parameter " + _paramName + " on "
						+ _fu.getTypeName() + " is " + _pt.getMax()
						+ " - setValue(" + value + ")");
			}
		}
		_value = Integer.toString(value);
	}

	public void setString(String s) {
		_value = s;
	}

	public SymbolTableTypeEntry getTypeValue() {
		return _typeValue;
	}

	public void setTypeValue(SymbolTableTypeEntry typeValue) {
		_typeValue = typeValue;
	}

	/**
	 * This and the following delegations need a template; on a parameter made by the name/value
	 * constructor, _pt is null and they throw NullPointerException.
	 */
	public int getRequired() {
		return _pt.getRequired();
	}

	public boolean checkMin() {
		return _pt.checkMin();
	}

	public boolean checkMax() {
		return _pt.checkMax();
	}

	public int getMin() {
		return _pt.getMin();
	}

	public int getMax() {
		return _pt.getMax();
	}
}
