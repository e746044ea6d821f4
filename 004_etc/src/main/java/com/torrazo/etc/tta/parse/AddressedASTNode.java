package com.torrazo.etc.tta.parse;

import com.torrazo.etc.tta.HexUtils;
import com.torrazo.etc.tta.model.IBits;

/**
 * Instances of this class provide storage for the contents of the op
 * as well as it memory address and its coded value
 */
public class AddressedASTNode {
	public long address;
	public IBits bits;
	public String op;

	@Override
	public String toString()
	{
		return "word " + address + ":" + bits + ":" + super.toString();
	}

	/** return the hex string from the bit values contained in this op */
	public String toHexStringRaw() {
		byte[] line = HexUtils.binStringToByteArray(bits.getBinaryString());
		return HexUtils.byteArrayToHexString("",line);
	}

	public String toHexStringCoded() {
		byte[] dataLine = HexUtils.binStringToByteArray(bits.getBinaryString());

		// Create a line with:
		//    1 byte for the byte count
		//    2 bytes for the address
		//    1 byte for the type
		//    n bytes for the data
		//    1 byte for the checksum

		int bytesOfData = dataLine.length;
		// The byte count field is a single byte, so a record holds at most 255 data bytes. Error
		// is unchecked and escapes ordinary Exception handlers.
		if (bytesOfData > 255) {
			throw new Error("Cannot write a hex file that contains more than 255 bytes of data");
		}
		byte[] line = new byte[4 + bytesOfData + 1];
		line[0] = (byte)bytesOfData;
		// For example, address 0x1234 gives hi 0x12 and lo 0x34.
		byte address_hi = (byte)(address/256);
		byte address_lo = (byte)(address - address_hi*256);
		line[1] = address_hi;
		line[2] = address_lo;
		// Record type 0 is a data record.
		line[3] = 0;

		// Now copy the original contents to the line
		for (int i = 0; i < bytesOfData; i++) {
			line[4+i] = dataLine[i];
		}

		// The checksum is calculated now
		byte checkSum = 0;
		for (int i = 0; i < line.length-1; i++) {
			checkSum += line[i];
		}
		// Two's complement of the byte sum, so all bytes of the line sum to zero modulo 256. For
		// example, 01 00 10 00 AB sums to 0xBC, giving checksum 0x44.
		checkSum = (byte)(~checkSum + 1);

		// Store the checksum at the end
		line[line.length-1] = checkSum;

		return HexUtils.byteArrayToHexString(":", line);
	}
}
