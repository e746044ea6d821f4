package com.torrazo.dspbuilder.util.tbdiff;

import com.torrazo.dspbuilder.common.DSPBuilderType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a data file extract so that it can be compared to
 * another file which represents a simulation output.
 * 
 * First line of file contains the data type
 */
public class TypedDataFile {


	/**
	 * Reads the first line of the file and instantiate the data file with correct
	 * type and file handle for that files.
	 * @param name The display name of the data file.
	 * @param sourceFile The source file to read.
	 * @throws IOException if first line is not a valid datatype or if a read error occurred
	 */
	public TypedDataFile(String name, File sourceFile) throws IOException {
		this.name = name;
		in = new BufferedReader(new FileReader(sourceFile));
		// The first line must be a DSPBuilderType constant name; the reader is left open on the
		// first sample line.
		String stype = in.readLine();
		if (stype!=null) {
			try {
				type = DSPBuilderType.valueOf(stype);
			} catch (IllegalArgumentException e) {
				throw new IOException("Invalid data type '"+stype+"' in file "+sourceFile.getName());
			}
		} else {
			throw new IOException("Missing data type in file "+sourceFile.getName());
		}
	}

	/**
	 * Return the data type for the input data file.
	 */
	public DSPBuilderType getType() {
		return type;
	}
	
	/**
	 * Read a line of the file or return null if the file is consumed
	 * @return The next line from the file or null
	 * @throws IOException if a read error occurs
	 */
	protected String readLine() throws IOException {
		return in.readLine();
	}
	
	
	/**
	 * Compare the sample values of two data files.<br>
	 * File format is to have the data type on the first line followed by all sample values
	 * in binary format (one sample per line).
	 * A difference is recorded if the two files do not have the same number of samples.
	 * @param against The data file to compare this file against.
	 * @param maxErrors The number of differences at which the comparison is aborted.
	 * @return Returns a list of differences or an empty list.
	 * @throws IOException If a read error occurs.
	 */
	public List<Difference> diff(TypedDataFile against, int maxErrors) throws IOException {
		// Reads both files forward from their current position, so diff can be run only once per
		// pair of open files.
		List<Difference> differences = new ArrayList<Difference>();

		// Check the types first
		if (getType()==null) {
			differences.add(new TypeDifference(this, against));
		}
		// Type differences count toward maxErrors, so with maxErrors of 1 a type mismatch aborts
		// before any value is read.
		if (!getType().equals(against.getType())) {
			differences.add(new TypeDifference(this, against));
		}
		
		int count = 0;
		int unknowns = 0;
		
		String expectedString;
		while ((expectedString=readLine())!=null) {
			count++;
			String actualString = against.readLine();
			// Against has too few lines
			if (actualString==null) {
				// The line just read from this file has no partner, so the shorter file has
				// count-1 values.
				int shortLen = count-1;
				// Consume the rest of this file
				while (readLine()!=null) {
					count++;
				}
				int longLen = count;
				differences.add(new EOFDifference(against, this, shortLen, longLen));
				break;
			}

			// Values containing unknowns (X) are not compared but counted
			if ((!expectedString.contains("X")) && (!actualString.contains("X"))) {
				if (!expectedString.equals(actualString)) {
					differences.add(new MismatchDifference(count, this, expectedString, against, actualString));
				}
			} else {
				unknowns++;
			}

			// Abort if the maximum number of differences is reached.
			if (differences.size()>=maxErrors) {
				differences.add(new TooManyMismatchDifference(maxErrors));
				return differences;
			}
		}

		if (unknowns>0) {
			differences.add(new ModelSimUnknownMisMatchDifference(unknowns));
		}
		
		// Check whether the other file still contains values
		if (against.readLine()!=null) {
			int shortLen = count;
			count++;
			// Consume the other file
			while (against.readLine()!=null) {
				count++;
			}
			int longLen = count;
			differences.add(new EOFDifference(this, against, shortLen, longLen));
		}
		
		return differences;
	}

	/**
	 * The friendly name of this data file
	 * @return
	 */
	public String getDisplayName() {
		return name;
	}
	
	/**
	 * Close the resources associated with this file.
	 */
	public void close() {
		try {
			in.close();
		} catch (IOException e) {}
	}
	
	private BufferedReader in;
	private DSPBuilderType type;
	private String name;
}
