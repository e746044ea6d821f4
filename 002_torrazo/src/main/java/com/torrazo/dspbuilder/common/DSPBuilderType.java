/*
 * Describes a fixed-point signal type as a port kind plus an integer width bwl and a fractional
 * width bwr, and converts numbers between decimal, binary and hex strings in that format. toString
 * writes the text form and valueOf reads it back, and the constructor normalizes the widths so
 * that equality and hashing agree. Writing a value goes from decimalToBinary or doubleToBinary
 * into bigDecimalToBinary. That method scales and rounds in getBigInteger, optionally clamps, and
 * then pads or cuts the two's complement bits to getWidth. binaryToDecimal reverses this, quantize
 * chains both directions, and join and meet rank port kinds along a fixed lattice.
 */
package com.torrazo.dspbuilder.common;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class captures the signed-ness of some signal and the number of integer
 * and fractional bits associated with it. It also provides a pretty-printer.
 */

public class DSPBuilderType {
	private static final int BASE_16 = 16;
	
	/**
	 * A one-bit constant type; the constructor gives it bwl 1 and bwr 0, so it prints as "BIT [1,
	 * 0]".
	 */
	public static final DSPBuilderType SINGLE_BIT = new DSPBuilderType(1, 0,
			DSPBuilderPortType.BIT);

	/**
	 * Accepts text such as "FRAC [16, 15]": group 1 is the type token, and groups 2 and 3 are
	 * unsigned digit runs, so a minus sign or trailing text fails the match.
	 */
	private static final Pattern PARSE_PATTERN = Pattern.compile(
			"^(\\S+)\\s*\\[\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\]$");

	private static final int BWR_GROUP = 3;
	private static final int BWL_GROUP = 2;
	private static final int TYPE_GROUP = 1;

	/**
	 * Each kind carries a long display name, the short prefix used by toMatLabDisplayString, and a
	 * complex flag; SIMULINK has an empty prefix.
	 */
	public enum DSPBuilderPortType {
		BIT("Single Bit", "BIT", false),
		INT("Signed Integer", "INT", false),
		UINT("Unsigned Integer", "UINT", false),
		FRAC("Signed Fractional", "SBF", false),
		CXINT("Complex Signed Integer", "CXINT", true),
		CXUINT("Complex Unsigned Integer", "CXUINT", true),
		CXFRAC("Complex Fractional", "CXFRAC", true),
		SIMULINK("Simulink", "", false);
		
		private String displayName;
		private String shortDisplayName;
		private boolean complex;
		
		private DSPBuilderPortType(String displayName, String shortDisplayName, boolean complex) {
			this.displayName = displayName;
			this.shortDisplayName = shortDisplayName;
			this.complex = complex;
		}
		
		public String getDisplayName() {
			return displayName;
		}
		
		public String getShortDisplayName() {
			return shortDisplayName;
		}

		public boolean isComplex() {
			return complex;
		}
	}
	
	static public enum DSPBuilderRoundMode {
		TRUNCATE("Truncate"),
		ROUND_TO_PLUS_INFINITY("Round To Plus Infinity"),
		ROUND_TO_MINUS_INFINITY("Round To Minus Infinity"),
		ROUND_TOWARDS_ZERO("Round Towards Zero"),
		ROUND_AWAY_FROM_ZERO("Round Away From Zero"),
		CONVERGENT_ROUNDING("Convergent Rounding");
		
		private String displayName;
		public String getDisplayName() {
			return displayName;
		}
		private DSPBuilderRoundMode(String disp) {
			displayName = disp;
		}
		
		/**
		 * Matches the display name ignoring case, so "truncate" gives TRUNCATE, but the constant
		 * name "ROUND_TOWARDS_ZERO" has underscores where the display name has spaces, so it does
		 * not match and throws.
		 */
		public static DSPBuilderRoundMode typeFromString(String round) {
			for (DSPBuilderRoundMode r : DSPBuilderRoundMode.values()) {
				if (round.equalsIgnoreCase(r.getDisplayName())) {
					return r;
				}
			}
			throw new IllegalArgumentException("Attempt to constuct " +
					"DSPBuilderRoundMode object from string '" + round +"'");
		}
	}
	
	static public enum DSPBuilderSaturateMode {
		WRAP,
		SATURATE;
		
		/**
		 * Unlike the round modes, this match is case-sensitive against two fixed words, so "wrap"
		 * or "WRAP" throws; a null argument throws NullPointerException from equals.
		 */
		public static DSPBuilderSaturateMode typeFromString(String sat) {
			if (sat.equals("Wrap")) {
				return WRAP;
			} else if (sat.equals("Saturate")) {
				return SATURATE;
			} else {
				throw new IllegalArgumentException("Attempt to constuct " +
						"DSPBuilderSaturateMode object from string '" + sat +"'");
			}
		}
	}
	
	private int bwl;
	private int bwr;
	private DSPBuilderPortType type;

	/**
	 * Normalizes the widths so that equal types compare equal. BIT gets bwl 1 unless -1 is passed,
	 * and only FRAC and CXFRAC keep bwr; for example, (8, 4, INT) is stored as INT [8, 0].
	 */
	public DSPBuilderType(int bwl, int bwr, DSPBuilderPortType type) {
		if ((bwl != -1) && type.equals(DSPBuilderPortType.BIT)) {
			this.bwl = 1;
		} else {
			this.bwl = bwl;
		}

		if (type.equals(DSPBuilderPortType.FRAC) || type.equals(DSPBuilderPortType.CXFRAC)) {
			this.bwr = bwr;
		} else {
			this.bwr = 0;
		}

		this.type = type;
	}

	public int getBwl() {
		return bwl;
	}

	public int getBwr() {
		return bwr;
	}

	/**
	 * SIMULINK counts as signed here, while BIT, UINT and CXUINT are unsigned; this choice decides
	 * the saturation bounds in bigDecimalToBinary.
	 */
	public boolean isSigned() {
		switch (type) {
		case INT:
		case FRAC:
		case CXINT:
		case CXFRAC:
		case SIMULINK:
			return true;
		default:
			return false;
		}
	}
	
	public boolean isComplex() {
		switch (type) {
		case CXINT:
		case CXFRAC:
		case CXUINT:
			return true;
		default:
			return false;
		}
	}

	public String getVHDLType() {
		switch (getType()) {
		case CXINT:
		case CXFRAC:
		case CXUINT:
			return "DSPB_COMPLEX";
		case BIT:
			return "STD_LOGIC";
		default:
			return "STD_LOGIC_VECTOR";
		}
	}

	public DSPBuilderPortType getType() {
		return type;
	}

	/**
	 * Compares the normalized fields, so two INT types built with different bwr values are equal.
	 * hashCode hashes toString, which prints exactly these three fields, keeping the two methods
	 * consistent.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof DSPBuilderType) {
			DSPBuilderType t = (DSPBuilderType) obj;
			return ((type.equals(t.getType())) && (bwl == t.bwl) && (bwr == t.bwr));
		}
		return false;
	}

	public int hashCode() {
		return (this.toString()).hashCode();
	}

	/**
	 * The type token must be an enum constant name such as "FRAC", not the short "SBF" or a
	 * display name. parseInt throws NumberFormatException for widths beyond int range, and the
	 * result passes through the constructor's normalization, so toString output parses back to an
	 * equal type.
	 */
	public static DSPBuilderType valueOf(String s) {
		s = s.trim();
		
		Matcher matcher = PARSE_PATTERN.matcher(s);
		if (!matcher.find()) {
			throw new IllegalArgumentException("Expecting <TYPE> [<bwl>, <bwr>] got '" + s + "'");
		}
		
		String stype = matcher.group(TYPE_GROUP);
		String sbwl = matcher.group(BWL_GROUP);
		String sbwr = matcher.group(BWR_GROUP);
		
		DSPBuilderPortType type = null;
		try {
			type = DSPBuilderPortType.valueOf(stype);
		} catch( IllegalArgumentException e) {
			throw new IllegalArgumentException("Expecting a valid DSPBuilderType got " + stype);
		}
		int bwl = Integer.parseInt(sbwl);
		int bwr = Integer.parseInt(sbwr);

		return new DSPBuilderType(bwl,bwr,type);
	}

	public String toString() {
		return type.toString() + " [" + bwl + ", " + bwr + "]";
	}
	
	/**
	 * INT [8, 0] gives "INT_8", FRAC [16, 15] gives "SBF_16_15" and BIT gives "BIT"; SIMULINK
	 * falls through to "Unknown".
	 */
	public String toMatLabDisplayString(){
		
			switch (type) {
			
			case INT: 
			case CXINT:
			case CXUINT:
			case UINT:  return type.getShortDisplayName() + "_" + bwl;
			case FRAC: 
			case CXFRAC: return type.getShortDisplayName() + "_" +bwl + "_" + bwr;
			case BIT:   return type.getShortDisplayName();
			default:    return "Unknown";
			}
	}
	
	/**
	 * Total bit count of the binary form; FRAC [2, 2] is four bits, and bigDecimalToBinary pads or
	 * cuts its output to this count.
	 */
	public int getWidth() {
		return bwl + bwr;
	}

	private static final BigDecimal TWO = BigDecimal.valueOf(2);
	
	// WARNING: the array is indexed by bytes, but java bytes are signed, so
	// callers must convert appropriately 

	private static String [] byteToString;
	static {
		// Fills a 256-entry table of 8-character binary strings by left-padding with zeros, so 5
		// becomes "00000101".
		int size = 256;
		byteToString = new String[size];
		for (int b=0; b<size; b++) {
			String padding = "00000000";
			String val = Integer.toBinaryString(b);
			val = padding.substring(val.length()) + val;
			byteToString[b] = val;
		}
	}
	

	/**
	 * If this type is signed then this routine should interpret the MSB as
	 * a sign bit and perform a sign extend before translating.
	 */
	
	public String binaryToDecimal(String binary) {
		// Reads the bits as unsigned; for INT and FRAC, a leading 1 subtracts 2^(string length),
		// not 2^getWidth. For FRAC [2, 2], "1110" gives 14 - 16 = -2, and dividing by 2^2 gives
		// -0.5. Dividing by a power of two always terminates, so divide without a MathContext does
		// not throw. Complex and SIMULINK types return "0", and an empty string makes BigInteger
		// throw NumberFormatException.
		binary = binary.trim();

		String decimal = null;

		BigDecimal value = new BigDecimal(new BigInteger(binary,2));
		
		switch (getType()) {
			case INT:
			case FRAC:
				if (binary.startsWith("1")) {
					value = value.subtract(TWO.pow(binary.length()));
				}
				if (getType() ==  DSPBuilderPortType.FRAC) {
					value = value.divide(TWO.pow(getBwr()));
				}
				break;
			case BIT:
			case UINT:
				break;
			default:
				return "0";
		}
		
		decimal = value.toString();
		return decimal;
	}
	
	/**
	 * Leading zeros are dropped and letters come out in lower case, so "00011111" gives "1f".
	 */
	public String binaryToHex(String binary) {
		BigInteger value = new BigInteger(binary.trim(),2);
		
		return value.toString(BASE_16);
	}
	/**
	 * Interprets the binary string as unsigned, scaling by the fractional
	 * bits for fractional types.
	 */
	
	public String binaryToUnsignedDecimal(String binary) {
		// Only FRAC is scaled, not CXFRAC; for FRAC [2, 2], "1110" gives 14 / 4 = 3.5.
		binary = binary.trim();

		String decimal = null;

		BigDecimal value = new BigDecimal(new BigInteger(binary,2));
		
		if (getType() ==  DSPBuilderPortType.FRAC) {
			value = value.divide(TWO.pow(getBwr()));
		}

		decimal = value.toString();

		return decimal;
	}
	
	
	/**
	 * With WRAP nothing is clamped, so cutting to width drops the high bits. For INT [8, 0], 200
	 * gives the bytes 00 C8, which is sixteen bits, cut to "11001000".
	 */
	private String bigDecimalToBinary(BigDecimal value, DSPBuilderRoundMode roundMode, DSPBuilderSaturateMode satMode){
		
		BigInteger integerValue = getBigInteger(value, roundMode);
		
		if(satMode == DSPBuilderSaturateMode.SATURATE){ // Saturate
			BigInteger minValue;
			BigInteger maxValue;
			if(!isSigned()){
				minValue = BigInteger.ZERO;
				// UINT [8, 0] saturates to 0..255, INT [8, 0] to -128..127; BIT and CXUINT are
				// unsigned like UINT, other types use the full width as signed.
				maxValue = BigInteger.ONE.shiftLeft(getBwl()).subtract(BigInteger.ONE);
			} else if(getType() == DSPBuilderPortType.INT) {
				minValue = BigInteger.ONE.shiftLeft(getBwl()-1).negate();
				maxValue = BigInteger.ONE.shiftLeft(getBwl()-1).subtract(BigInteger.ONE);
			} else {
				// The remaining signed types clamp over the full width in scaled units; FRAC [2,
				// 2] has width 4, giving -8..7, which is -2 to 1.75 in value.
				minValue = BigInteger.ONE.shiftLeft(getWidth()-1).negate();
				maxValue = BigInteger.ONE.shiftLeft(getWidth()-1).subtract(BigInteger.ONE);
			}
			
			if(integerValue.compareTo(minValue) < 0){
				integerValue = minValue;
			} else if(integerValue.compareTo(maxValue) > 0){
				integerValue = maxValue;
			}
		}
		
		int width = getWidth();

		// toByteArray returns the shortest big-endian two's complement form with room for a sign
		// bit, so 200 needs a leading zero byte and -2 is the single byte FE.
		byte [] byteArray = integerValue.toByteArray();
		
		String binaryValue = "";
		for( byte b : byteArray) {
			int a = 256;
			if (b < 0) {
				binaryValue += byteToString[a+b];
			} else {
				binaryValue += byteToString[b];
			}
		}
		
		// Given that we have only rounded the value we are allowed to lose
		// bits non zero from the top 

		int length = width - binaryValue.length();
		// When there are too few bits, the value is extended with its sign; INT [12, 0] with -1
		// gives "11111111", padded with four more 1s.
		if(length > 0){
			
			char padChar;
			if(integerValue.signum() == -1){
				padChar = '1';
			} else {
				padChar = '0';
			}
			
			StringBuilder paddedValue = new StringBuilder(width);
			for(int i=0; i< length;i++){
				paddedValue.append(padChar);
			}
			paddedValue.append(binaryValue);
			return paddedValue.toString();
			
		} // chop
		// When there are too many bits, only the low getWidth bits are kept; FRAC [2, 2] with -0.5
		// scales to -2, giving "11111110", kept as "1110".
		return binaryValue.substring(-length);

	}



	/**
	 * Copies the value through its string form, multiplies by 2^bwr so the fraction becomes whole
	 * units, then rounds to scale 0 by mode. A null mode matches no branch, and toBigInteger then
	 * drops any fraction toward zero.
	 */
	private BigInteger getBigInteger(BigDecimal inputValue,
			DSPBuilderRoundMode roundMode) {
		
		BigDecimal value = new BigDecimal(inputValue.toString());
		
		if(getBwr() != 0){
			BigDecimal shift = TWO.pow(getBwr());
			
			value = value.multiply(shift);
		} 
		
		// TRUNCATE uses FLOOR, so -2.5 becomes -3, not -2.
		if(roundMode == DSPBuilderRoundMode.TRUNCATE){
			value = value.setScale(0,RoundingMode.FLOOR);
		} else if(roundMode == DSPBuilderRoundMode.ROUND_AWAY_FROM_ZERO) {
			// Ties go away from zero: 2.5 becomes 3 and -2.5 becomes -3.
			value = value.setScale(0,RoundingMode.HALF_UP);
		} else if(roundMode == DSPBuilderRoundMode.ROUND_TO_MINUS_INFINITY) {
			// 0.5 is exact as a double, and compareTo ignores scale, so a remainder of 0.50 still
			// counts as a tie; remainder keeps the sign, hence abs. Ties floor (2.5 to 2, -2.5 to
			// -3), and other values round to nearest (2.6 to 3).
			double halfDouble = 0.5;
			BigDecimal half = new BigDecimal(halfDouble);
			BigDecimal fractionPart = value.remainder(BigDecimal.ONE);
			if(fractionPart.abs().compareTo(half) ==0 ){
				value = value.setScale(0,RoundingMode.FLOOR);
			} else {
				value = value.setScale(0,RoundingMode.HALF_DOWN);
			}
		} else if(roundMode == DSPBuilderRoundMode.ROUND_TO_PLUS_INFINITY) {
			// Mirrors the case above: ties use CEILING (2.5 to 3, -2.5 to -2), and other values
			// round to nearest.
			double halfDouble = 0.5;
			BigDecimal half = new BigDecimal(halfDouble);
			BigDecimal fractionPart = value.remainder(BigDecimal.ONE);
			if(fractionPart.abs().compareTo(half) ==0){
				value = value.setScale(0,RoundingMode.CEILING);
			} else {
				value = value.setScale(0,RoundingMode.HALF_DOWN);
			}
		} else if(roundMode == DSPBuilderRoundMode.ROUND_TOWARDS_ZERO) {
			// Rounds to nearest with ties toward zero: 2.5 becomes 2, -2.5 becomes -2, and 2.7
			// becomes 3.
			value = value.setScale(0,RoundingMode.HALF_DOWN);
		} else if(roundMode == DSPBuilderRoundMode.CONVERGENT_ROUNDING) {
			// Ties go to the even neighbour: 2.5 becomes 2 and 3.5 becomes 4.
			value = value.setScale(0,RoundingMode.HALF_EVEN);
		}
		
		return value.toBigInteger();
	}
	
	/**
	 * Returns the scaled, rounded integer with no saturation or width cut; FRAC [2, 2] with 0.3
	 * truncates 1.2 to "1".
	 */
	private String bigDecimalToBigInteger(BigDecimal value, DSPBuilderRoundMode roundMode) {
		
		BigInteger integerValue = getBigInteger( value,roundMode);
		
		return integerValue.toString();
	}

	/**
	 * Given a number to be represented as a decimal string convert to binary in a manner consistent with the current object.
	 * 
	 * @param decimal
	 * @return binary corresponding to input number
	 */
	public String decimalToBinary(String decimal, DSPBuilderRoundMode roundMode, DSPBuilderSaturateMode satMode) {
		// A BigDecimal built from a string is exact, so "0.1" converts without the binary error of
		// the double overloads; malformed text throws NumberFormatException.
		BigDecimal value = new BigDecimal(decimal);
		return bigDecimalToBinary(value,roundMode,satMode);
	}
	
	/**
	 * Given a number to be represented as a decimal string convert to binary in a manner consistent with the current object.
	 * 
	 * @param decimal
	 * @return binary corresponding to input number
	 */
	
	public String decimalToBinary(String decimal) {
		return decimalToBinary(decimal, DSPBuilderRoundMode.TRUNCATE, DSPBuilderSaturateMode.WRAP);
	}
	// As above only using a double as input
	
	public String doubleToBinary(double value,  DSPBuilderRoundMode roundMode, DSPBuilderSaturateMode satMode) {
		// new BigDecimal(double) keeps the double's exact binary value, so 0.1 arrives slightly
		// above one tenth.
		return bigDecimalToBinary(new BigDecimal(value),roundMode,satMode);
	}

	public String doubleToBinary(double value) {
		return doubleToBinary(value, DSPBuilderRoundMode.TRUNCATE, DSPBuilderSaturateMode.WRAP);
	}
		
	public String doubleToBigInteger(double value,  DSPBuilderRoundMode roundMode) {
		return bigDecimalToBigInteger(new BigDecimal(value),roundMode);
	}

	public String doubleToBigInteger(double value) {
		return doubleToBigInteger(value, DSPBuilderRoundMode.TRUNCATE);
	}

	// Provide round trip conversion

	public String quantize(String originalValue, DSPBuilderRoundMode roundMode, DSPBuilderSaturateMode satMode) {
		// Shows what a value becomes once stored. FRAC [2, 2] with "0.3" and TRUNCATE floors 1.2
		// to 1, giving the bits "0001", which read back as 1 / 4 = "0.25"; complex types come back
		// as "0" from binaryToDecimal.
		return binaryToDecimal(doubleToBinary(Double.parseDouble(originalValue),roundMode,satMode));
	}

	public String quantize(String originalValue) {
		return quantize(originalValue, DSPBuilderRoundMode.TRUNCATE, DSPBuilderSaturateMode.WRAP);
	}

	/**
	 * Ranks kinds from most general (CXFRAC) to least (BIT); SIMULINK is absent, and the trailing
	 * null lets a null argument match.
	 */
	static private DSPBuilderPortType[] latticeOrder = {
		DSPBuilderPortType.CXFRAC,
		DSPBuilderPortType.CXINT,
		DSPBuilderPortType.CXUINT,
		DSPBuilderPortType.FRAC,
		DSPBuilderPortType.INT,
		DSPBuilderPortType.UINT,
		DSPBuilderPortType.BIT,
		null // Bottom is next
	};
	
	/**
	 * Returns whichever argument appears first, which is the more general one: join(INT, CXUINT)
	 * is CXUINT. A SIMULINK argument never matches, so join(SIMULINK, INT) is INT and
	 * join(SIMULINK, SIMULINK) is null.
	 */
	public static DSPBuilderPortType join (DSPBuilderPortType t1, DSPBuilderPortType t2) {
		for (DSPBuilderPortType t : latticeOrder) {
			if (t == t1 || t == t2) return t;
		}
		return null;
		
	}
	
	/**
	 * Scans from the end and returns the less general argument: meet(INT, CXUINT) is INT. Because
	 * null is scanned first, any null argument yields null.
	 */
	public static DSPBuilderPortType meet (DSPBuilderPortType t1, DSPBuilderPortType t2) {
		for (int i=latticeOrder.length-1; i>=0; i--) {
			DSPBuilderPortType t = latticeOrder[i];
			if (t == t1 || t == t2) return t;
		}
		return null;
	}
	
}
