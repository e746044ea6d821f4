package com.torrazo.etc.tta.parse;

import antlr.Token;

import com.torrazo.etc.tta.HexUtils;
import com.torrazo.etc.tta.model.IBits;

/**
 * A wrapper class for the operations found within the TTA program so that we
 * can place the address the instruction is held at and the
 * encoded representation, bits.
 */
public class AddressedASTNode extends TTAAST {

	/** For serialisation* */
	private static final long serialVersionUID = 8039610567560158667L;

	public long address;

	public IBits bits;

	public String op;

	/**
	 * Construct empty node.
	 */
	public AddressedASTNode() {
		super();
	}

	/**
	 * Construct token from input token
	 * 
	 * @param tok
	 *            input token
	 */
	public AddressedASTNode(Token tok) {
		super(tok);
	}

	/** Returns the contents of this AST node as a string */
	public String toString() {
		return "word " + address + ":" + bits + ":" + super.toString();
	}

	public String toHexStringRaw() {
		byte[] line = HexUtils.binStringToByteArray(bits.getBinaryString());
		String hexString = HexUtils.byteArrayToHexString("", line);
		return hexString;
	}
	
	/**
	 * Format the instruction as a hex file data record with address and checksum.
	 * @throws Error if more than 255 bytes of data
	 */
	public String toHexStringCoded() {
		byte[] dataLine = HexUtils.binStringToByteArray(bits.getBinaryString());
		int bytesOfData = dataLine.length;
		// The byte count has to fit in the record's single length byte.
		if (bytesOfData > 255) {  // if more than 255 bytes per line
			throw new Error("Cannot write a hex file that contains more than 255 bytes of data");
		}
		// The record layout is: length, address high, address low, record type 0 (data), the data
		// bytes, and a checksum.
		byte[] line = new byte[4 + bytesOfData + 1];
		line[0] = (byte) bytesOfData;
		// For address 300 this gives high byte 1 and low byte 44, i.e. 0x01 and 0x2C.
		byte address_hi = (byte) (address / 256);
		byte address_lo = (byte) (address - (256 * address_hi));
		line[1] = address_hi;
		line[2] = address_lo;
		line[3] = 0;
		for (int dataByte = 0; dataByte<bytesOfData; dataByte++) {
			line[4+dataByte] = dataLine[dataByte];
		}
		byte checkSum = 0;
		// The byte sum wraps modulo 256, which the checksum relies on.
		for (int checkByte = 0;checkByte<line.length-1;checkByte++) {
			checkSum += line[checkByte];
		}
		// This is the two's complement of the sum, so all bytes of the record add to 0 modulo 256.
		checkSum = (byte) ((~(checkSum)) + 1);
		line[line.length-1] = checkSum;
		String hexString = HexUtils.byteArrayToHexString(":", line);
		return hexString;
	}
}
