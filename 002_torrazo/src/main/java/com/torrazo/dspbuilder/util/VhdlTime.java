package com.torrazo.dspbuilder.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class represents Vhdl time values as a double-precision floating point number.  The double precision
 * number is always in seconds, other units of time can be converted to / from seconds based on the value
 * of a {@link UNIT}.
 */
public class VhdlTime{

	// Each UNIT of time carries the power of ten of its size in seconds.

	/**
	 * UNIT is an enum to represent in Java the VHDL TIME units typed as a string.
	 */
	public static enum UNIT { fs(-15),ps(-12),ns(-9),us(-6),ms(-3),sec(0);
		public static final int ORDER_BASE = 10;

		// Base of the powers of ten
		private static final double TEN = 10.0;

		private int order;

		UNIT(int order){
			this.order=order;
		}

		public int getOrder(){
			return(order);
		}

		double toFemto(double value){
			// Scales by the gap to femtoseconds, e.g. 2 ns gives 2 * 10^6 fs.
			return value * Math.pow(TEN, order-fs.order);
		}

		public double toSeconds(double value) {
			// Dividing by 10^-order equals multiplying by 10^order, e.g. 3 us gives 3e-6 s.
			return value / Math.pow(TEN, -order);
		}

		public double secondsToUnit(double value) {
			return value * Math.pow(TEN, -order);
		}

	};

	private double seconds;	

	/**
	 * Pattern used to match time values expressed as a string.
	 */
	private static final Pattern PARSE_PATTERN = Pattern.compile("^\\s*((\\d*\\.)?\\d+)\\s*(\\S+)\\s*$");
	
	private static final int VALUE_GROUP = 1; 
	private static final int UNIT_GROUP = 3;

	/**
	 * Construct a VhdlTime from a String specification of the form "&lt;number&gt; &lt;unit&gt;", e.g. "1.5 ns".
	 * @param strValue String presentation of a VHDL time value
	 * @throws NumberFormatException
	 */
	public VhdlTime(String strValue) {
		Matcher matcher = PARSE_PATTERN.matcher(strValue);
		if(!matcher.find()){
			throw new NumberFormatException("Unable to parse '" + strValue + "' expected '<Double> <Unit>'");
		}
		double value = Double.parseDouble(matcher.group(VALUE_GROUP));
		try{
			UNIT unit = UNIT.valueOf(matcher.group(UNIT_GROUP));
			seconds = unit.toSeconds(value);
		}catch(IllegalArgumentException e){
			throw new NumberFormatException("Unable to parse '" +strValue+"' unknown unit " + matcher.group(UNIT_GROUP));
		}
	}


	/**
	 * Picks the "best" unit for a time value, e.g. 1000 ps is best expressed in ns
	 * @param time
	 * @return The "best" units for a time value
	 */
	public static UNIT bestUnit(double time) {
		UNIT baseUnit = null;
		for(UNIT unit:UNIT.values()) {
			// Keeps the largest unit in which the value is at least 1, e.g. 1.5e-9 s gives ns
			// (1.5) rather than ps (1500).
			if(unit.secondsToUnit(time)>=1.0) {
				if((baseUnit==null)||(baseUnit.getOrder() < unit.getOrder())) {
					baseUnit=unit;
				}
			}
		}
		// Values below 1 fs, zero and negatives fall back to fs.
		if(baseUnit==null) {
			baseUnit = UNIT.fs;
		}
		return(baseUnit);
	}

	/**
	 * Creates a string representation of the "best" units for a value.
	 * @param time
	 * @return A string in the representation, number and units separated by a space
	 */
	public static String toString(double time) {
		UNIT baseUnit = bestUnit(time);
		String number = Double.toString(baseUnit.secondsToUnit(time));
		// Drop a trailing fraction of zeros so that e.g. 1.0 ns is shown as 1 ns.
		number = number.replaceFirst("\\.0*$","");
		return number + " " + baseUnit.toString();
	}

	/**
	 * Construct a VhdlTime with a value (double) and unit
	 */
	public VhdlTime(double value, UNIT unit) {
		seconds = unit.toSeconds(value);
	}


	/**
	 * Return the double time converted to seconds.
	 * @return time represented in this value as a double-precision value in seconds
	 */
	public double getSeconds() {
		return(seconds);
	}
	
	/**
	 * Return the time as a double scaled to the units specified
	 */
	public double getTimeInUnits(UNIT unit) {
		return unit.secondsToUnit(seconds);
	}
	
	@Override
	public String toString() {
		return(VhdlTime.toString(seconds));
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == this){
			return true;
		}
		if(!(obj instanceof VhdlTime)){
			return false;
		}
		// Exact double comparison, so values converted from different units may differ by
		// rounding, e.g. 1000 ps against 1 ns.
		return ((VhdlTime)obj).seconds == seconds;
	}

	@Override
	public int hashCode() {
		// Consistent with equals since both depend only on the seconds value.
		return (new Double(seconds)).hashCode();
	}

}
