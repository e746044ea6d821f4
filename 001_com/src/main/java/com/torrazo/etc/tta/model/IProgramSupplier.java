/*
 * Declares how a Program, the subprogram name and a move-format encoding flag are handed to an
 * implementer.
 */
package com.torrazo.etc.tta.model;

import com.torrazo.etc.tta.Program;

public interface IProgramSupplier {
	public void setProgram(Program program,String subProgram, boolean moveFormatEncoding);
	public void setSubProgram(String subProgram);
	public boolean containsProgram();
}
